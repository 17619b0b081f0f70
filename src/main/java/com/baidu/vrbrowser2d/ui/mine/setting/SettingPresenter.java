/*
 * Runs the settings screen's logout and update check, and is also the update listener that Updater
 * calls back through onUpdate. The view must be passed in at construction, because the constructor
 * registers the presenter with it. A single boolean gate allows only one update check at a time.
 * The gate closes in checkUpdate and reopens on a failure result, when the view is inactive, or
 * when the user answers one of the update dialogs shown on the view's attached activity.
 */
package com.baidu.vrbrowser2d.ui.mine.setting;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.appmodel.model.accountmanager.AccountManager;
import com.baidu.vrbrowser.common.cachemodel.zeusmodel.ZeusCmdIDs;
import com.baidu.vrbrowser.heartbeat.update.Updater;
import com.baidu.vrbrowser.utils.SafeCheck;
import com.baidu.vrbrowser2d.ui.update.UpdateDialog;

/**
 * <br> 类描述: 设置界面的Presenter, 注意设置界面有信息是通过Activity传递的而不是Fragment.
 * <br> 功能详细描述:
 */

public class SettingPresenter implements SettingContract.Presenter, Updater.OnUpdateListener {
    private SettingContract.View mView;
    /**
     * True means no update check is in flight. It is cleared when a request starts and set again
     * when the user closes one of the update dialogs, when a request fails, or when a result
     * arrives while the view is inactive.
     */
    private boolean mIsUpdateHandled = true; //防止短时间内多次更新请求

    /**
     * Links presenter and view both ways; the view is not null-checked, so a null view throws on
     * the setPresenter call.
     */
    public SettingPresenter(SettingContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void logoutClick() {
        // Logout runs before the view finishes, so account state is already cleared when the
        // screen closes.
        AccountManager.getInstance().logout();
        mView.finish();

        return;
    }

    @Override
    public void checkUpdate() {
        if (mIsUpdateHandled) {
            // Cleared before the request is issued. A second click before a dialog is answered
            // only logs.
            mIsUpdateHandled = false;
            // The presenter itself is the listener, so the outcome returns through onUpdate rather
            // than a return value.
            new Updater().checkUpdate(ZeusCmdIDs.ZeusCmdID_Update,  this);
        } else {
            LogUtils.d("StaggeredGridLayoutManager", "Update Info is not received for last time. Ignore current checking!");
        }
    }

    @Override
    public void onUpdate(Updater.Result res, Updater.UpdateInfoBean updateInfoBean) {
        // With no active view no dialog can appear, so the else branch reopens the gate to let a
        // later click start a new check.
        if (mView != null && mView.isActive()) {
            if (res == Updater.Result.kRequestResultNoAction) {
                handleNoNeedUpdate();
            } else if (res == Updater.Result.kRequestResultOK) {
                handleUpdate(updateInfoBean);
            } else {
                mIsUpdateHandled = true;
                LogUtils.d("StaggeredGridLayoutManager", "update connection failed.");
            }
        } else {
            mIsUpdateHandled = true;
        }
    }

    private void handleUpdate(Updater.UpdateInfoBean updateInfoBean) {
        SafeCheck.checkNotNull(mView);
        if (mView.isActive()) {
            // The gate stays closed while this dialog is up and reopens only from its update or
            // cancel button.
            UpdateDialog.showAlertUpdateDialog(mView.getAttachedActivity(), updateInfoBean, new UpdateDialog.OnAlertDialogUpdateCallback() {
                @Override
                public void onAlertDialogUpdateBtnClick(Updater.UpdateInfoBean updateInfoBean1) {
                    // Reopened before the download dialog appears, so a new check is allowed while
                    // that dialog is showing; its success and failure callbacks do nothing.
                    mIsUpdateHandled = true;
                    UpdateDialog.showDownloadProcessDialog(mView.getAttachedActivity(), updateInfoBean1, new UpdateDialog.OnUpdateCallback() {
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
                    mIsUpdateHandled = true;

                }
            });
        }
    }

    private void handleNoNeedUpdate() {
        SafeCheck.checkNotNull(mView);
        if (mView.isActive()) {
            // The only way this path reopens the gate is the user pressing the dialog's button.
            UpdateDialog.showNoNeedUpdateDialog(mView.getAttachedActivity() , new UpdateDialog.OnNoNeedUpdateDialogCallback() {
                @Override
                public void onNoNeedUpdateBtnClick() {
                    mIsUpdateHandled = true;

                }
            });
        }
    }
}
