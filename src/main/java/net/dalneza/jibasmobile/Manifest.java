/*
 * Holds the name of this app's C2D_MESSAGE permission as a constant.
 */
package net.dalneza.jibasmobile;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="net.dalneza.jibasmobile.permission.C2D_MESSAGE";
  }
}
