package com.miterix.domain;

/**
 * Domain 层资源占位.
 */
public final class R { private R() {} }
