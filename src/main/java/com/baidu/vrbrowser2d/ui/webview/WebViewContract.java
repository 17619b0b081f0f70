/*
 * Pairs a presenter handling bookmarks, JavaScript hooks and lifecycle with a view that performs
 * the UI actions it asks for.
 */
package com.baidu.vrbrowser2d.ui.webview;

import android.os.Bundle;

import com.baidu.sw.library.base.PresenterBindable;
import com.baidu.sw.library.base.Releasable;

/**
 *浏览器的接口类
 */
public interface WebViewContract {
    interface Presenter extends Releasable {
        void addJavascriptInterface();

        void start();

        void attachView(View componentView);

        void destroy();

        void addBookmark(String url, String title, String favicon);
    }

    /**
     * This View is the contract's own type, not android.view.View, and is what
     * Presenter.attachView takes.
     */
    interface View extends PresenterBindable<Presenter> {

        void openShareDialog(Bundle args);

        void bindJsObject(Object obj, String jsImplName);

        void openPage(String url);

        /**
         * params is one string, which the presenter fills with a JSON object's text.
         */
        void callJavascriptFunction(String functionName, String params);
        void showToast(int res);
    }
}
