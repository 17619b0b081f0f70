/*
 * Declares a paired init and unInit contract for implementing classes to fulfil.
 */
package com.baidu.sw.library.base;

public interface Lifecycle {
    public void init();

    public void unInit();

}
