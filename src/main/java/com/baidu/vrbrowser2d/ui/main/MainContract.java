/*
 * Defines the two halves of the main screen's model-view-presenter pair: Presenter takes lifecycle
 * events, intents and tab clicks from MainActivity, and View is what the presenter drives in
 * return.
 */
package com.baidu.vrbrowser2d.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.baidu.sw.library.base.PresenterBindable;
import com.baidu.sw.library.base.Releasable;
import com.baidu.vrbrowser.common.bean.channelaction.ChannelActionBean;

/**
 * MainActivity implements View. It calls restoreState or initialize once in onCreate, and
 * unregisterEventBus in onDestroy.
 */
public interface MainContract {
	public interface Presenter extends Releasable {
		/**
		 * Receives a fragment id from the tab click listener, not a button position.
		 */
		void selectTab(int tabId);

		void selectTabPage(int tabId, int pageId);

		/**
		 * The uri may be null.
		 */
		void handleIntentUri(Uri uri);

		void handleExtras(Bundle extras);

		void openPage(String pageId, String categoryId);

		void handleResume();

		/**
		 * Replaces the default back handling entirely.
		 */
		void handleBackPressed();

		void onNonTabClicked();

		void handleStart();

		void onVideoTabSelected();

		void onTabChanged();

		void restoreState();

		void initialize();

		void unregisterEventBus();
	}

	public interface View extends PresenterBindable<MainContract.Presenter> {
		void showNoGyroDialog();

		void launchActivity(Intent intent);

		void launchActivityForResult(Intent intent, int requestCode);

		void switchFragment(Fragment from, Fragment to, int toFragmentId);

		void showChannelAction(ChannelActionBean actionBean);

		void reportAppUseTime(boolean fromForeground);

		/**
		 * The array is in button order and is committed in one transaction.
		 */
		void addFragments(Fragment[] fragments);

		void closeActivity();

		void launchActivityClass(Class<?> clazz);

		boolean isAlive();
	}
}
