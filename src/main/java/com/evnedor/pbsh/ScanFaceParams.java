/*
 * Request body for a plain face scan, holding only trade and checkWay.
 */
package com.evnedor.pbsh;

import java.util.HashMap;

public final class ScanFaceParams extends HashMap {
        public ScanFaceParams() {
            this.put("trade", "GOVERNMENT");
            this.put("checkWay", "scanFace");
        }
    }
