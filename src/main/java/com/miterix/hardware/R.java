package com.miterix.hardware;

public final class R {
    private R() {}
}
