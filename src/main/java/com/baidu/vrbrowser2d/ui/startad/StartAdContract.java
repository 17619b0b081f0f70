/*
 * Defines the start-advert pair: the presenter handles lifecycle, skip, ad click and back input
 * and exposes the ad's style and path, while the view shows the countdown and bitmap and opens
 * main.
 */
package com.baidu.vrbrowser2d.ui.startad;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;

public interface StartAdContract {
	interface Presenter extends BasePresenter {
		void onCreate();

		void onDestroy();


		void onSkipBtnClick(boolean bClick);

		/**
		 * 用户点击广告
		 */
		void onAdClicked();

		/**
		 * 处理按下返回键
		 */
		void handleBackKeyPressed();

		int getAdShowStyle();

		String getAdPath();

	}

	interface View extends BaseView<Presenter> {
		boolean isActive();

		Context getContext();


		void openMainActiviy(String str);

		void setCountDown(int countDown);

		void setBitmap(final Bitmap bitmap);

		void finishItself();
	}
}
