/*
 * Declares the hot-site grid contract: the view receives load results and opens a url, while the
 * presenter hears of view creation, destruction and site taps.
 */
package com.baidu.vrbrowser2d.ui.home.sitegrid;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;
import com.baidu.vrbrowser.common.bean.SiteBean;

import java.util.List;

public interface SiteGridContract {

    interface View extends BaseView<Presenter> {
        void onLoadNewComplete(String error, List data);
        void startActivity(String url);
    }

    interface Presenter extends BasePresenter {
        void onCreateView();
        void onDestory();
        void onClick(SiteBean siteBean);
    }
}
