/*
 * Request body for a person-card comparison: fixed trade and checkWay entries, the holder's name,
 * id number and Base64 photo, and photo quality LOW.
 */
package com.evnedor.pbsh;

import java.util.HashMap;

public final class PersonCardParams extends HashMap {
        public PersonCardParams(String name, String idCard, String imgBase64) {
            this.put("trade", "GOVERNMENT");
            this.put("checkWay", "personCard");
            this.put("certName", name);
            this.put("certNo", idCard);
            this.put("certPhotoBase64Str", imgBase64);
            this.put("certPhotoQuality", "LOW");
        }
    }
