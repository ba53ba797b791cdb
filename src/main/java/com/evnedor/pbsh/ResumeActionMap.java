/*
 * HashMap that an instance initializer fills with the single entry "action" to "resume".
 */
package com.evnedor.pbsh;

import java.util.HashMap;

public final class ResumeActionMap extends HashMap {
    {
        put("action", "resume");
    }
}
