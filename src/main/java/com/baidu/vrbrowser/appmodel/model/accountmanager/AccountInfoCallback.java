/*
 * Callback interfaces through which AccountManager reports account save, fetch, cached-info and
 * portrait results to callers.
 */
package com.baidu.vrbrowser.appmodel.model.accountmanager;

/**
 * Function : 账号信息回调
 */
public interface AccountInfoCallback {
	/**
	 * 保存账号信息回调通知
	 */
	public interface OnSaveAccountInfoListener{
		public void onComplete(boolean isSuccess);
	}
	
	/**
	 * 获取账号信息回调通知
	 */
	public interface OnGetAccountInfoListener{
		/**
		 * On failure, sex and age carry the locally cached values, or 0 and 0 when not logged in.
		 */
		public void onComplete(int sex, int age, boolean isSuccess);
	}
	
	/**
	 * 获取用户缓存信息，有可能没有登陆
	 */
	public interface OnGetAccountInfoCacheListener{
		/**
		 * Gets only stored values, with 0 for any that was never saved.
		 */
		public void onComplete(int sex, int age);
	}
	
	/**
	 * 获取用户头像Url
	 */
	public interface OnGetPortraitUrlListener{
		public void onComplete(String url, boolean isSuccess);
	}
}
