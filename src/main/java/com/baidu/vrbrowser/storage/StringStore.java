/*
 * Lifecycle-managed store mapping integer keys to string values.
 */
package com.baidu.vrbrowser.storage;

import com.baidu.sw.library.base.Lifecycle;

public interface StringStore extends Lifecycle {
    String getValue(int key);
    void  putValue(int key,String value);
}
