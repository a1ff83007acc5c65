/*
 * Declares the package-specific C2D_MESSAGE permission name as a constant.
 */
package com.Calnolia;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "io.calnolia.Evelo.permission.C2D_MESSAGE";
  }
}
