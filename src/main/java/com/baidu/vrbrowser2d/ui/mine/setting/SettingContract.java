/*
 * Pairs the settings view and presenter interfaces. The view exposes the host activity and the UI
 * operations the presenter calls back into. The presenter receives the user's actions: logout,
 * update checks, storage and orientation choices, and privacy taps.
 */
package com.baidu.vrbrowser2d.ui.mine.setting;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.baidu.sw.library.base.PresenterBindable;
import com.baidu.sw.library.base.Releasable;

public interface SettingContract {

    interface SettingView extends PresenterBindable<SettingPresenter> {
        boolean isViewAdded();

        Activity getHostActivity();

        void finishView();

        void refreshList();

        void showConnectionError();

        void openWebPage(@Nullable String url);
    }

    interface SettingPresenter extends Releasable {
        void onLogout();

        void onCheckUpdate();

        void onStorageSelected(StorageSelectCellConfig.StorageType type);

        void onOrientationSelected(int orientation);

        void onStorageClick();

        void onPrivacyClick();
    }
}
