package com.dorletra.childsplayel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Holds the custom permission string that the push messaging setup relies on.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dorletra.childsplayel.permission.C2D_MESSAGE";
  }
}
