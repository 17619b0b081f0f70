/*
 * Declares the presenter and view roles for a screen that loads one topic's video list by id. It
 * fills the list and title, shows one of two empty states on failure, and opens a preview on item
 * click.
 */
package com.baidu.vrbrowser2d.ui.home.topicfilm;

import android.os.Bundle;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;

import java.util.List;

public interface TopicFilmContract {

    interface Presenter extends BasePresenter {

        void loadData(String id);

        void destroy();

        void handleItemClick(int pos, VideoDetailBean videoDetailBean);

        void setReportFrom(int from);

    }

    interface View extends BaseView<Presenter> {

        void initView();

        void addData(List<VideoDetailBean> list);

        void setTopicTitle(String title);

        void startPreviewActivityWithExtras(Bundle bundle);

        /**
         * The presenter picks this when the server answers with the message "-1", and
         * setErrorEmptyView for any other failure.
         */
        void setInvalidEmptyView();

        void setErrorEmptyView();

    }
}
