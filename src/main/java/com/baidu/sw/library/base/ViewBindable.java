/*
 * A contract for binding an entity of type T, plus the release method inherited from Releasable.
 */
package com.baidu.sw.library.base;

public interface ViewBindable<T> extends Releasable {
    void bind(T entity);
}
