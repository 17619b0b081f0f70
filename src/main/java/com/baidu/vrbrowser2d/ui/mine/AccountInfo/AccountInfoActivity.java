/*
 * Puts the account info fragment into the content frame and binds a new presenter to it. Back
 * presses go to the fragment's save instead of closing the screen directly.
 */
package com.baidu.vrbrowser2d.ui.mine.AccountInfo;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.SimpleAppBarFragment;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

/**
 * Hosts AccountInfoFragment. Leaving the screen saves the edited sex and age; the presenter
 * finishes the activity once the save is answered.
 */
public class AccountInfoActivity extends SimpleAppBarFragment {

    private AccountInfoFragment accountInfoFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager already holds the fragment, so it is reused
        // rather than added a second time.
        accountInfoFragment = (AccountInfoFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (accountInfoFragment == null) {
            accountInfoFragment = AccountInfoFragment.newInstance();
            FragmentUtils.addFragmentToActivity(getSupportFragmentManager(), accountInfoFragment, R.id.fl_content);
        }
        new AccountInfoPresenter(accountInfoFragment);
    }

    @Override
    protected void goBackOrFinish() {
        // Nothing is finished here; closing is left to the save path.
        accountInfoFragment.saveAccountInfoAndFinish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so a back press on its own never closes the activity.
        goBackOrFinish();
    }
}
