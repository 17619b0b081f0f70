/*
 * Lets an implementer receive a presenter, which is passed as a plain Object.
 */
package com.baidu.sw.library.base;

public interface PresenterBindable<T> {
    void setPresenter(Object presenter);
}
