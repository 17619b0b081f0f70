/*
 * Declares a callback that takes an integer event and a text message.
 */
package com.baidu.sw.eagleeyes;

public interface UnityCallback{

    void callback(int event);

    void passmsg(String msg);
}
