/*
 * Holds the app's custom cloud-to-device message permission name as a constant.
 */
package br.com.valsatro.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "br.com.valsatro.app.permission.C2D_MESSAGE";
  }
}
