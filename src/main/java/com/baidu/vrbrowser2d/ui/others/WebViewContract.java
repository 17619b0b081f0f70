/*
 * Pairs the web page screen with its presenter: the View lets the presenter add JavaScript
 * interfaces, run page functions, show share dialogs and toasts and open pages, while the
 * Presenter follows the screen's lifecycle.
 */
package com.baidu.vrbrowser2d.ui.others;

import android.os.Bundle;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;

public interface WebViewContract {
    interface View extends BaseView<Presenter>{

        void addJavascriptInterface(Object object, String name);
        void excuteJavascriptFunction(String functionName, String param);
        void showShareDialog(Bundle bundle);
        void showToast(int resId);
        void openPage(String viewUrl);
    }
    interface Presenter extends BasePresenter{
        void destroy();
        void onResume();

        void setView(WebViewContract.View view);
        void addJavascriptInterface();
    }
}
