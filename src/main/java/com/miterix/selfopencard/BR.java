package com.miterix.selfopencard;

public class BR {
  public static final int _all = 0;
}
