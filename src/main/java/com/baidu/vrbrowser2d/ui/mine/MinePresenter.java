/*
 * Drives the account page. It reads the login state from AccountManager to fill the view's header,
 * routes header taps to the login or account-info screen, and runs an update check whose answer it
 * reports back as a flag. It keeps the view passed to its constructor and talks to it only through
 * MineContract.View. The update check is asynchronous: checkUpdate sends one request, and
 * onUpdate, called later by Updater, clears the pending state before deciding what to tell the
 * view.
 */
package com.baidu.vrbrowser2d.ui.mine;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.appmodel.model.accountmanager.AccountInfoCallback;
import com.baidu.vrbrowser.appmodel.model.accountmanager.AccountManager;
import com.baidu.vrbrowser.common.cachemodel.zeusmodel.ZeusCmdIDs;
import com.baidu.vrbrowser.heartbeat.update.Updater;
import com.baidu.vrbrowser.utils.SafeCheck;

public class MinePresenter implements MineContract.Presenter , Updater.OnUpdateListener{
    private static final String TAG = "MinePresenter";
    private MineContract.View mView;
    /**
     * Starts true so the first checkUpdate sends a request. onUpdate sets it back, so only calls
     * made while an answer is still pending just log.
     */
    private boolean mIsUpdateHandled = true;

    public MinePresenter(MineContract.View view) {
        mView = view;
    }

    @Override
    public void start() {
        if(AccountManager.getInstance().isLogin()) {
            // The portrait URL is fetched asynchronously. If that fails, the header still switches
            // to the logged-in state with the user name, only without a portrait URL.
            AccountManager.getInstance().getPortraitUrl(new AccountInfoCallback.OnGetPortraitUrlListener() {
                @Override
                public void onComplete(String url, boolean success) {
                    if (success) {
                        mView.updateLoginState(true, AccountManager.getInstance().getUserName(), url);
                    } else  {
                        mView.updateLoginState(true, AccountManager.getInstance().getUserName(), null);

                    }
                }
            });
        } else {
            mView.updateLoginState(false, null, null);
        }
    }

    @Override
    public void checkUpdate() {
        if (mIsUpdateHandled) {
            new Updater().checkUpdate(ZeusCmdIDs.ZeusCmdID_Update, this);
            mIsUpdateHandled = false;
        } else {
            LogUtils.d(TAG, "Update Info is not received for last time. Ignore current checking!");
        }
    }

    @Override
    public void loginClick() {
        mView.toLoginActivity();
    }

    @Override
    public void accountClick() {
        if(AccountManager.getInstance().isLogin()) {
            mView.toAccountInfoActivity();
        } else {
            mView.toLoginActivity();
        }
    }

    @Override
    public void headerClick() {
        // Unlike accountClick, a tap on the header background while logged out does nothing,
        // leaving the login button as the way in.
        if(AccountManager.getInstance().isLogin()) {
            mView.toAccountInfoActivity();
        }
    }

    @Override
    public void onUpdate(Updater.Result res, Updater.UpdateInfoBean updateInfoBean) {
        // Cleared first, so a later checkUpdate can send a new request even when the view is gone
        // and this answer is dropped.
        mIsUpdateHandled = true;
        if(mView == null || !mView.isActive()) {
            return;
        }
        // 根据检查结果标记是否有更新
        if (res == Updater.Result.kRequestResultNoAction) {
            handleNoNeedUpdate();
        } else if (res == Updater.Result.kRequestResultOK) {
            handleUpdate(updateInfoBean);
        } else { // 连接错误
            // Any other result leaves the view's update flag as it was.
            LogUtils.d(TAG, "update connection failed.");
        }
    }

    private void handleUpdate(Updater.UpdateInfoBean updateInfoBean) {
        SafeCheck.checkNotNull(mView);
        mView.markShouldUpdate(true);
    }

    private void handleNoNeedUpdate() {
        SafeCheck.checkNotNull(mView);
        mView.markShouldUpdate(false);
    }
}
