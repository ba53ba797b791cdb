/*
 * Request body for a 1:1 check by name and id number, with no photo.
 */
package com.evnedor.pbsh;

import java.util.HashMap;

public final class ScanFace1v1Params extends HashMap {
        public ScanFace1v1Params(String name, String idCard) {
            this.put("trade", "GOVERNMENT");
            this.put("checkWay", "scanFace1V1");
            this.put("certName", name);
            this.put("certNo", idCard);
        }
    }
