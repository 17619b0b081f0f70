/*
 * Holds the same permission name as a constant in this package.
 */
package com.baidu.sw.library;

public final class Manifest {
  public static final class permission {
    public static final String vrbrowser="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.baidu.vrbrowser";
  }
}
