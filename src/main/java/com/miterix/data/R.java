package com.miterix.data;

public final class R { private R() {} }
