/*
 * Holds one permission name string constant inside a nested permission class.
 */
package com.google.example.easypermissions;

public final class Manifest {
  public static final class permission {
    public static final String vrbrowser = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.baidu.vrbrowser";
  }
}
