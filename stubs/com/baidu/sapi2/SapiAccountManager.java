// Stand-in for the account login SDK (not served; sign-in is not rebuilt): not logged in until login() is called, the session kept in SharedPreferences.
package com.baidu.sapi2;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SapiAccountManager {

    private static final String PREFS = "sapi_account";
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();

    private SharedPreferences prefs;
    private final SapiAccountService accountService = new SapiAccountService();

    private SapiAccountManager() {
    }

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    /** Gives the manager its storage, so a session saved by an earlier login is found again. */
    public synchronized void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }

    /** What the login page calls: opens and saves a session for the name; the same name keeps the same uid. */
    public synchronized SapiAccount login(Context context, String displayname) {
        init(context);
        prefs.edit()
                .putString("uid", UUID.nameUUIDFromBytes(displayname.getBytes(StandardCharsets.UTF_8)).toString())
                .putString("displayname", displayname)
                .putString("bduss", UUID.randomUUID().toString())
                .apply();
        return getSession();
    }

    public synchronized boolean isLogin() {
        return getSession() != null;
    }

    public synchronized void logout() {
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    /** Null when nobody is logged in. */
    public synchronized SapiAccount getSession() {
        if (prefs == null || !prefs.contains("bduss")) {
            return null;
        }
        SapiAccount account = new SapiAccount();
        account.uid = prefs.getString("uid", null);
        account.displayname = prefs.getString("displayname", null);
        account.bduss = prefs.getString("bduss", null);
        return account;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }
}
