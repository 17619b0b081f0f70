package com.baidu.vrbrowser.appmodel.model.account;

import com.baidu.vrbrowser.appmodel.model.accountmanager.AccountManager;

/**
 * The signed-in user as the feeds and the setting page ask for it; the account itself is kept by
 * AccountManager.
 */
public class AppCacheManager {
    private static final AppCacheManager INSTANCE = new AppCacheManager();

    private AppCacheManager() {
    }

    public static AppCacheManager getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return AccountManager.getInstance().getUserId();
    }

    public boolean isLoggedIn() {
        return AccountManager.getInstance().isLogin();
    }

    public void logout() {
        AccountManager.getInstance().logout();
    }
}
