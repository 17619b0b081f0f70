/*
 * Loads the account's sex and age into the view and saves edited values through the shared
 * AccountManager. start asks for a cached copy and for the stored profile, and each callback
 * repaints the view, so whichever answer comes last sets the shown values. Saving parses the age
 * first. The view is then finished by the save callback with a success or error toast, or at once
 * without a toast when the manager reports nothing to update.
 */
package com.baidu.vrbrowser2d.ui.mine.AccountInfo;

import android.support.annotation.Nullable;

import com.baidu.vrbrowser.appmodel.model.accountmanager.AccountInfoCallback;
import com.baidu.vrbrowser.appmodel.model.accountmanager.AccountManager;
import com.baidu.vrbrowser2d.R;

public class AccountInfoPresenter implements AccountInfoContract.Presenter
{
    private final AccountInfoContract.View mAccountInfoView;

    public AccountInfoPresenter(@Nullable AccountInfoContract.View accountInfoView) {
        mAccountInfoView = accountInfoView;
        // Binds the pair in both directions, so the view holds this presenter before it can call
        // start.
        mAccountInfoView.setPresenter(this);
    }

    @Override
    public void start() {
        AccountManager.getInstance().getUserInfoCache(new AccountInfoCallback.OnGetAccountInfoCacheListener() {
            @Override
            public void onComplete(int sex, int age) {
                setView(sex, age);
            }
        });

        AccountManager.getInstance().getUserInfo(new AccountInfoCallback.OnGetAccountInfoListener() {
            @Override
            public void onComplete(int sex, int age, boolean bSucc) {
                // Sex and age are applied even when bSucc is false.
                setView(sex, age);
            }
        });
    }

    @Override
    public void saveAccountInfo(int sex, String strAge) {
        // Age stays 0 when the text is not an integer, for example "abc"; "25" gives 25.
        int age = 0;
        try {
            age = Integer.parseInt(strAge);
        } catch (NumberFormatException e) {
            // Empty string, age will be 0.
        }

        boolean needUpdate = AccountManager.getInstance().saveUserInfo(sex, age, new AccountInfoCallback.OnSaveAccountInfoListener() {
            @Override
            public void onComplete(boolean success) {
                if (success) {
                    mAccountInfoView.toastMessage(R.string.account_info_save_success, false);
                    mAccountInfoView.finish();
                } else {
                    mAccountInfoView.toastMessage(R.string.account_info_save_error, true);
                    mAccountInfoView.finish();
                }
            }
        });

        // A false result finishes the view immediately and shows no toast.
        if (!needUpdate) {
            mAccountInfoView.finish();
        }
    }

    private void setView(int sex, int age) {
        mAccountInfoView.showSex(sex);
        // Zero or negative ages show as an empty field, matching the 0 that saveAccountInfo stores
        // for blank input.
        if (age > 0) {
            mAccountInfoView.showAge("" + age);
        } else {
            mAccountInfoView.showAge("");
        }
    }
}
