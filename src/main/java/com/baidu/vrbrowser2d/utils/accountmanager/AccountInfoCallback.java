/*
 * Declares three listener interfaces through which AccountManager reports its results: saving sex
 * and age, fetching them from the server, and reading them from local preferences, each through a
 * single onComplete call.
 */
package com.baidu.vrbrowser2d.utils.accountmanager;

public interface AccountInfoCallback {

    /**
     * 保存用户信息回调
     */
    interface OnSaveAccountInfoListener {
        /**
         * true保存成功，false保存失败
         */
        void onComplete(boolean saveSuccess);
    }

    /**
     * 获取用户信息回调
     */
    interface OnGetAccountInfoListener {
        /**
         * 返回用户信息
         */
        void onComplete(int sex, int age, boolean isSuccess);
    }

    /**
     * 从本地获取用户信息回调
     */
    interface OnGetAccountInfoCacheListener {
        /**
         * 返回用户信息
         */
        void onComplete(int sex, int age);
    }
}
