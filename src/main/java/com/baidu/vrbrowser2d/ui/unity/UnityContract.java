/*
 * Declares the two-way contract between a Unity-hosting screen and its presenter. The presenter
 * takes update, install, hot-word, keyword and navigation-scene requests. The view receives
 * results and state changes as strings, several of them JSON text. bindUnityActivity is the only
 * member that hands a View to the presenter.
 */
package com.baidu.vrbrowser2d.ui.unity;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;

public class UnityContract {
    interface View extends BaseView<Presenter> {
        void onProgressChange(String progress);

        void onBatteryChange(String battery);

        void onCommonNotificationFrom2DTo3D(String action);

        void onUpdateHotSearchWord(String jsonWordList);

        void onUpdateSearchResult(String word, String searchResultJson);

        void onGetUpdateInfo(String strCheckUpdateResult);

        void onDownloadUpdateFileResult(String strDownloadUpdateFileResult);

        void switchToNavScene(String scene);
    }

    interface Presenter extends BasePresenter {
        void checkUpdate();

        void downloadUpdateFile();

        void installApp();

        void bindUnityActivity(View view);

        void requestHotWord();

        void requestKeyWordForTest(int keywordId, String url);

        void requestKeyword(int keywordId, String word);

        void requestNavSceneInfo(int sceneId);
    }
}
