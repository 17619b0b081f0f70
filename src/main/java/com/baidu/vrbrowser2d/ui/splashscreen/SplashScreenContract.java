/*
 * Pairs the splash presenter, driven by start, onStart and onDestroy, with a view that supplies a
 * Context and opens the start activity of the given type.
 */
package com.baidu.vrbrowser2d.ui.splashscreen;

import android.content.Context;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;
import com.baidu.vrbrowser2d.constant.AppConst;

public interface SplashScreenContract {
	interface Presenter extends BasePresenter {

		void onStart();

		void onStop();

		void onDestroy();
	}

	interface View extends BaseView<Presenter>{

		void launchMainActivity(AppConst.AppStartActivity eStartType);

		Context getContext();
	}
}
