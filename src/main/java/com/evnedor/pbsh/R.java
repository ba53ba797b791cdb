package com.evnedor.pbsh;

public final class R {
    private R() {
    }
}
