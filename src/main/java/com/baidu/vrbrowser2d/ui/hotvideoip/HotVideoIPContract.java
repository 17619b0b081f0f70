/*
 * Presenter and view roles for a hot video IP page that shows one brand's details and hands a
 * chosen video to the Unity entry.
 */
package com.baidu.vrbrowser2d.ui.hotvideoip;

import android.content.Intent;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;

public interface HotVideoIPContract {
    interface Presenter extends BasePresenter {
        void switchToUnityActivity(VideoDetailBean detailData);
    }

    interface View extends BaseView<HotVideoIPContract.Presenter> {

        void startActivityForResult(Intent intent, int requestCode);

        /**
         * Receives only the first item of the loaded brand list.
         */
        void updateInfo(VideoDetailBean detail);
    }
}
