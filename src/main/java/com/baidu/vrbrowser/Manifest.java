/*
 * Declares the name string of the application's custom push-info write permission.
 */
package com.baidu.vrbrowser;

public final class Manifest {
  public final static class permission {
    public static final String vrbrowser = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.baidu.vrbrowser";
  }
}
