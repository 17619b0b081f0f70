/*
 * Lifecycle contract for a model, with init to set up and unInit to release.
 */
package com.baidu.sw.library.app;

public interface BaseModel {
    void init();
    void unInit();
}
