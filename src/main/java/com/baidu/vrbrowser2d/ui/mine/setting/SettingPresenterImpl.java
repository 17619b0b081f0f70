/*
 * Handles the settings view's actions: logout, update checks, storage and orientation choices, and
 * the privacy link. An update check starts an Updater request with this object as the listener,
 * and onUpdate picks a dialog from the result. isUpdateAllowed blocks a new request until the user
 * answers that dialog, the request fails or the view is gone. Storage and orientation choices post
 * statistics events on EventBus and ask the view to refresh its list. The constructor binds this
 * presenter to the view, so creating it is enough to connect the two.
 */
package com.baidu.vrbrowser2d.ui.mine.setting;

import android.content.pm.ActivityInfo;

import com.baidu.vrbrowser.appmodel.model.account.AppCacheManager;
import com.baidu.vrbrowser.common.cachemodel.zeusmodel.ZeusCmdIDs;
import com.baidu.vrbrowser.heartbeat.update.Updater;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.ObjectHelper;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser2d.ui.update.UpdateDialog;

import org.greenrobot.eventbus.EventBus;

public class SettingPresenterImpl implements Updater.UpdateListener, SettingContract.SettingPresenter {

    private static final String PRIVACY_URL = "https://www.vendor.example/duty/yinsiquan.html";

    private final SettingContract.SettingView view;

    /**
     * Blocks overlapping update checks. It is cleared when a request starts and set again on a
     * failed request, a dropped result, or when the result dialog is confirmed, cancelled or dismissed.
     */
    private boolean isUpdateAllowed = true;

    public SettingPresenterImpl(SettingContract.SettingView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void release() {
    }

    @Override
    public void onLogout() {
        // Logs the account out and then closes the host activity through finishView.
        AppCacheManager.getInstance().logout();
        view.finishView();
    }

    @Override
    public void onCheckUpdate() {
        // While a request is pending, further checks are only logged and otherwise ignored.
        if (isUpdateAllowed) {
            Updater updater = new Updater();
            updater.requestUpdate(ZeusCmdIDs.ZeusCmdID_Update, this);

            isUpdateAllowed = false;
        } else {
            Logger.log("StaggeredGridLayoutManager", "Update Info is not received for last time. Ignore current checking!");
        }
    }

    @Override
    public void onUpdate(Updater.Result res, Updater.UpdateInfo updateInfoBean) {
        // If the view is gone, the result is dropped but the flag is reset so a later check can
        // run.
        if (view == null || !view.isViewAdded()) {
            isUpdateAllowed = true;
            return;
        }
        // NoAction shows the "no update needed" dialog, OK shows the update dialog with the
        // returned info, and any other result is treated as a failure.
        if (res == Updater.Result.kRequestResultNoAction) {
            showNoUpdateDialog();
        } else if (res == Updater.Result.kRequestResultOK) {
            showUpdateDialog(updateInfoBean);
        } else {
            // allow a later retry after a failed request
            isUpdateAllowed = true;
            Logger.log("StaggeredGridLayoutManager", "update connection failed.");
        }
    }

    private void showUpdateDialog(Updater.UpdateInfo updateInfoBean) {
        ObjectHelper.checkNotNull(view);
        if (view.isViewAdded()) {
            UpdateDialog.showAlertUpdateDialog(view.getHostActivity(), updateInfoBean, new UpdateDialog.OnAlertDialogUpdateCallback() {
                @Override
                public void onAlertDialogUpdateBtnClick(Updater.UpdateInfoBean updateInfoBean) {
                    // The flag is reset before the download dialog opens, so another check can
                    // start while a download runs; the download callbacks do nothing.
                    isUpdateAllowed = true;
                    UpdateDialog.showDownloadProcessDialog(view.getHostActivity(), updateInfoBean, new UpdateDialog.OnUpdateCallback() {
                        @Override
                        public void onUpdateSuccess() {
                        }

                        @Override
                        public void onUpdateFailed() {
                        }
                    });
                }

                @Override
                public void onAlertDialogCancelBtnClick() {
                    isUpdateAllowed = true;
                }
            });
        }
    }


    private void showNoUpdateDialog() {
        ObjectHelper.checkNotNull(view);
        if (view.isViewAdded()) {
            UpdateDialog.showNoNeedUpdateDialog(view.getHostActivity(), new UpdateDialog.OnNoNeedUpdateDialogCallback() {
                @Override
                public void onNoNeedUpdateBtnClick() {
                    isUpdateAllowed = true;
                }
            });
        }
    }

    @Override
    public void onStorageSelected(StorageSelectCellConfig.StorageType type) {
        // A storage type that matches neither case keeps phoneStorage false, the same as SD card,
        // and posts no event.
        boolean phoneStorage = false;
        switch (type) {
            case kStoragePhone:
                phoneStorage = true;
                EventBus.getDefault().post(new MinePageStatisticEvent.CacheOpenEvent());
                break;
            case kStorageSDCard:
                phoneStorage = false;
                EventBus.getDefault().post(new MinePageStatisticEvent.CacheClearEvent());
                break;
            default:
                break;
        }
        // Saves the choice and then refreshes the view so the rows show it.
        StorageHelper.setPhoneStorage(phoneStorage);
        view.refreshList();
    }

    @Override
    public void onStorageClick() {
        EventBus.getDefault().post(new MinePageStatisticEvent.CacheStartEvent());
    }

    @Override
    public void onOrientationSelected(int orientation) {
        // Only the two landscape constants post a ScreenOrientationEvent; any other value skips
        // the statistics event, but the list is still refreshed.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                EventBus.getDefault().post(new MinePageStatisticEvent.ScreenOrientationEvent(orientation));
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                EventBus.getDefault().post(new MinePageStatisticEvent.ScreenOrientationEvent(orientation));
                break;
            default:
                break;
        }
        view.refreshList();
    }

    @Override
    public void onPrivacyClick() {
        // Without a connection the view shows the error toast instead of opening the privacy page.
        if (!NetworkUtils.isNetworkConnected()) {
            view.showConnectionError();
        } else {
            view.openWebPage(PRIVACY_URL);
        }
    }
}
