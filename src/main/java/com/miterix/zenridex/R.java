package com.miterix.zenridex;

public final class R {
  private R() {
  }
}
