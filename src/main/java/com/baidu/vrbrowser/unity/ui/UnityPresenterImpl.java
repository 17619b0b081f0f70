/*
 * Maps each request of the activity's contract onto the inherited UnityPresenter method that
 * serves it, and answers some requests itself. Glass settings go to the unity model's data source,
 * the stored page list configuration and the local video list go back to the view, and the no-wifi
 * consent goes to NetworkUtils. The view is held only weakly, so the answers made in this class
 * first check that it still exists.
 */
package com.baidu.vrbrowser.unity.ui;

import android.support.annotation.NonNull;

import com.baidu.sw.library.config.ConfigManager;
import com.baidu.vrbrowser.common.localvideo.LocalVideoInfo;
import com.baidu.vrbrowser.common.localvideo.LocalVideoManager;
import com.baidu.vrbrowser.common.localvideo.LocalVideoSource;
import com.baidu.vrbrowser.module.glass.settings.GlassSettingParams;
import com.baidu.vrbrowser.unitymodel.UnityModelEntry;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The presenter of UnityActivity: UnityPresenter's requests and answers under the names that the
 * activity uses, plus the requests that the Unity process answers itself.
 */
public class UnityPresenterImpl extends UnityPresenter implements UnityContract.UnityPresenter {

    /**
     * Only a weak hold on the view: get returns null once the view is collected, and the answers
     * made here are then dropped.
     */
    private final WeakReference<UnityContract.UnityView> mUnityView;

    public UnityPresenterImpl(@NonNull UnityContract.UnityView view) {
        super(view);
        mUnityView = new WeakReference<>(view);
    }

    @Override
    public void start() {
        // The contract's lifecycle names map to the base class's: start runs onCreate, while
        // onExit and destroy are two separate steps.
        onCreate();
    }

    @Override
    public void destroy() {
        onDestroy();
    }

    @Override
    public void onExit() {
        // Runs beforeDestroy, which is separate from destroy's onDestroy.
        beforeDestroy();
    }

    @Override
    public void launchGlassSetting(GlassSettingParams params) {
        UnityModelEntry.getInstance().getUnityDataSource().launchGlassSetting(params);
    }

    @Override
    public void requestUserConfigure() {
        getUserConfigure();
    }

    /**
     * The page list configuration that the main process last accepted.
     */
    @Override
    public void requestPageListConfigure() {
        UnityContract.UnityView view = mUnityView.get();
        if (view != null) {
            // Sends the locally stored copy under pageListConfigLocal, not pageListConfigV2, as
            // the string that ConfigManager returns.
            view.onUpdatePageListConfigure(ConfigManager.getInstance().getString(PrefKeys.pageListConfigLocal));
        }
    }

    @Override
    public void requestWebList() {
        getWebList();
    }

    @Override
    public void requestLocalVideoList() {
        LocalVideoManager.getInstance().searchDefault(new LocalVideoSource.SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchFinish(List<LocalVideoInfo> paths) {
                // The search answers through this callback, so the view is looked up again here
                // because it may be gone by then.
                UnityContract.UnityView view = mUnityView.get();
                if (view != null) {
                    // Gson serialises the whole list as one JSON array; an empty result becomes
                    // "[]".
                    view.onUpdateLocalVideoList(new Gson().toJson(paths));
                }
            }
        });
    }

    @Override
    public void requestVideoTagListSize(String tagName, String subTagName) {
        getVideoTagListSize(tagName, subTagName);
    }

    @Override
    public void requestSearchResult(int requestId, String keyword) {
        requestKeyword(requestId, keyword);
    }

    @Override
    public void requestTestSearchResult(int requestId, String keyword) {
        requestKeyWordForTest(requestId, keyword);
    }

    @Override
    public void requestHotSearchWord() {
        requestHotWord();
    }

    @Override
    public void requestBookmarkCount() {
        getBookmarkCount();
    }

    @Override
    public void updateBookmark(String bookString) {
        updataBookmark(bookString);
    }

    @Override
    public void setHideNoWifi() {
        // Sets the process-wide flag that NetworkUtils also reports as the mobile network consent;
        // this call can only turn it on.
        NetworkUtils.setHideNoWifi(true);
    }
}
