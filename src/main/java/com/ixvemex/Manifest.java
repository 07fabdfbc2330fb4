/*
 * Exposes the app's custom push-message permission name as a constant.
 */
package com.ixvemex;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.ixvemex.permission.JPUSH_MESSAGE";
  }
}
