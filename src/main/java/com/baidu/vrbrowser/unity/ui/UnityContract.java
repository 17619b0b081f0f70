/*
 * Declares the view–presenter pair for the Unity screen. The presenter is asked for data through
 * request methods, and results reach the view as callbacks that each carry one string, often JSON,
 * so parsing is left to the implementer. UnityView and UnityPresenter narrow the general pair and
 * add a few more calls. The default setPresenter in UnityView sends the generic overload to the
 * UnityPresenter one by cast, so an implementer writes only the narrow version.
 */
package com.baidu.vrbrowser.unity.ui;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;
import com.baidu.vrbrowser.module.glass.settings.GlassSettingParams;

public class UnityContract {

	/**
	 * Each callback hands over its result as a raw string; the implementer decides how to parse or
	 * show it.
	 */
	interface View extends BaseView<Presenter> {

		void onUpdateHotSearchWord(String json);

        void onCommonNotificationFrom2DTo3D(String json);

        void onUpdateWebList(String json);

        void onUpdateSearchResult(String type, String json);

        void onShowVRScene(String jsonObject);

		void onAddBookmark(String url);

		void onIsExistBookmark(String result);

		void onUpdataBookmark(String url);

		void onDeleteBookmark(String url);

		void onGetBookmarkCount(String search);

		void onGetAllBookmark(String json);

		void onGetBookmark(String json);

		void onUpdatePreferenceSettingData(String data);

		void onUpdateUserConfigure(String url);

		void setVideoTagListSize(String url);

		void setNewVideoTagList(String url);

		void appendMoreVideoTagList(String url);

		void onProgressChange(String s);

		void onGetUpdateInfo(String s);

		void onDownloadUpdateFileResult(String s);

		void onBatteryChange(String batteryStatus);

        void onServiceDisconnected();
	}

	/**
	 * Every method here returns void except getServiceConnectStatus, so any result has to come
	 * back to the view some other way, such as the View callbacks.
	 */
	interface Presenter extends BasePresenter {

		void requestNavSceneInfo(int type);

		void requestHotWord();

		void requestKeyWordForTest(int type, String wordJson);

        void requestKeyword(int type, String keyword);

		void requestBookmark(int start, int count);

        void requestAllBookmark();

        void getBookmarkCount();

        void addBookmark(String url);

        void isExistBookmark(String url);

        void updataBookmark(String url);

        void deleteBookmark(int id);

        void getPreferenceSettingData(int data);

        void setPreferenceSettingData(int type,String data);

        void commonDataReport(int key, String value);

        void checkUpdate();

        void getUserConfigure();

        void getVideoTagListSize(String type, String filter);

        void loadNewVideoTagList(String type, String filter);

        void loadMoreVideoTagList(String type, String filter);

        void getWebList();

        void onCreate();

        void onDestroy();

        void downloadUpdateFile();

        void installApp();

        int getServiceConnectStatus();

        void beforeDestroy();
	}

	/**
	 * The view that UnityActivity is: the View callbacks plus the local video list and the page
	 * list configuration. A Presenter handed to it is the UnityPresenter that it holds.
	 */
	interface UnityView extends View {

		/**
		 * This is the overload an implementation must supply; the generic Presenter overload below
		 * forwards to it.
		 */
		void setPresenter(UnityPresenter presenter);

		@Override
		default void setPresenter(Presenter presenter) {
			// A Presenter that is not a UnityPresenter makes this cast throw ClassCastException,
			// so only a UnityPresenter may be passed to the generic overload.
			setPresenter((UnityPresenter) presenter);
		}

		void onUpdateLocalVideoList(String json);

		void onUpdatePageListConfigure(String json);
	}

	/**
	 * The requests under the names that UnityActivity calls them by.
	 */
	interface UnityPresenter extends Presenter {

		void destroy();

		void onExit();

		void launchGlassSetting(GlassSettingParams params);

		void requestUserConfigure();

		void requestPageListConfigure();

		void requestWebList();

		void requestLocalVideoList();

		void requestVideoTagListSize(String type, String filter);

		void requestSearchResult(int type, String keyword);

		void requestTestSearchResult(int type, String keyword);

		void requestHotSearchWord();

		void requestBookmarkCount();

		void updateBookmark(String url);

		void setHideNoWifi();
	}
}
