/*
 * A single-method contract whose release call each implementer defines.
 */
package com.baidu.sw.library.base;

public interface Releasable {
    void release();
}
