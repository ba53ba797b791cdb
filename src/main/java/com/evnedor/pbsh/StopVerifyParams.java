/*
 * Single-entry request body that asks a running session to stop verification.
 */
package com.evnedor.pbsh;

import java.util.HashMap;

public final class StopVerifyParams extends HashMap {
        public StopVerifyParams() {
            this.put("action", "stopVerify");
        }
    }
