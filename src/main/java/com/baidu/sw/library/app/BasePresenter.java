/*
 * Contract for a presenter whose single start method begins its work.
 */
package com.baidu.sw.library.app;

public interface BasePresenter {

    void start();
}
