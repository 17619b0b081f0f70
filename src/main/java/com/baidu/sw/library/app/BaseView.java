/*
 * Contract for a view that is handed its presenter, typed by T.
 */
package com.baidu.sw.library.app;

public interface BaseView<T> {

    void setPresenter(T presenter);

}
