/*
 * Defines how the home screen and its presenter talk. The presenter pushes a list to the view for
 * one of three list slots named by ListViewID, and the view is set through setView.
 */
package com.baidu.vrbrowser.ui.home;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;

import java.util.List;

public interface HomeContract {
    public enum ListViewID {
        ListViewID_Topics,
        ListViewID_Videos,
        ListViewID_Apps
    }

    interface View extends BaseView<Presenter> {
        void setAdapter(ListViewID id, List data);
    }

    interface Presenter extends BasePresenter {

        void setupData();

        void setView(View view);

        void downloadJsData();
    }
}
