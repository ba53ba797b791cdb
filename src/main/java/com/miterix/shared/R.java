package com.miterix.shared;

public final class R {
    private R() {
    }
}
