/*
 * Declares the local video list screen's two halves: a presenter that loads the device's video
 * files and pushes them to a view, and a view that binds and later rebinds that list.
 */
package com.baidu.vrbrowser.ui.mine.LocalVideos;

import android.content.Context;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;

import java.util.List;

/**
 * 本地视频列表界面布局Contract
 */
public interface LocalVideoContract {

    interface Presenter extends BasePresenter{
        /**
         * 从本地获取视频文件列表并显示到UI上面
         */
        void refreshLocalVideoData(Context context);

        void setupLocalVideoData(Context context);

        /**
         * Attaches the view that later setup and refresh calls push their lists to.
         */
        void setLocalVideoView(LocalVideoView view);
    }

    interface LocalVideoView extends BaseView<LocalVideoContract.Presenter> {

        void setAdapter(List items);

        /**
         * 重新刷新列表的显示相关绑定内容
         */
        void refreshAdapter(List items);
    }
}
