/*
 * Reads the typed account name and, when it is not blank, runs the login, marks the account as
 * logged in, posts a login result on the default EventBus and closes the screen. A blank or
 * whitespace-only name does nothing.
 */
package com.baidu.vrbrowser2d.ui.mine.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.vrbrowser.appmodel.model.accountmanager.AccountManager;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.SimpleAppBarFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Logs in through the account SDK with the typed name, tells the login listeners and closes.
 */
public class LoginActivity extends SimpleAppBarFragment {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout from getLayoutId must already be in place after super.onCreate, or these
        // lookups return null.
        final EditText nameEdit = (EditText) findViewById(R.id.login_account_name);
        findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a name of only spaces counts as empty and is dropped by the
                // next check.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                SapiAccountManager.getInstance().login(LoginActivity.this, name);
                // These steps run in order right after the login call; the posted LoginResult
                // carries success = true to its EventBus subscribers.
                AccountManager.getInstance().loginStatusChange(true);
                LoginShareStatisticEvent.LoginResult result = new LoginShareStatisticEvent.LoginResult();
                result.success = true;
                EventBus.getDefault().post(result);
                // The screen closes only on this path; an empty name keeps it open.
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_login_act;
    }
}
