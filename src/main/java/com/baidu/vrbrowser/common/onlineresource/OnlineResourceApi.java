/*
 * Declares the asynchronous API for fetching online resources such as feeds, game, app, video and
 * brand lists, details, hot words, search suggestions and screen size. Results come back through
 * the two callback types declared here. Because the interface extends Lifecycle and
 * OnlineResourceCache, one implementation covers both lifecycle handling and cache handling.
 */
package com.baidu.vrbrowser.common.onlineresource;

import com.baidu.sw.library.base.Lifecycle;
import com.vincestyling.netroid.Request;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 在线资源 API 接口
 */
public interface OnlineResourceApi extends Lifecycle, OnlineResourceCache {

	/**
	 * Callback for calls that yield a list. Subclasses must implement onSuccess, but onError does
	 * nothing by default, so a caller that does not override it never hears about failures.
	 */
	abstract class ListCallback<T> {
		public abstract void onSuccess(List<T> items);
		public void onError(String errorMessage) {}
	}

	/**
	 * Callback for calls that yield one object. Like ListCallback, only onSuccess is required, and
	 * errors are ignored unless onError is overridden.
	 */
	abstract class ItemCallback<T> {
		public abstract void onSuccess(T item);
		public void onError(String errorMessage) {}
	}

	// ==================== 通用请求与 feeds ====================
	Request getList(String url, Type dataType, ListCallback callback);
	/**
	 * The methods that return a netroid Request give the caller a handle to the issued request,
	 * unlike the void methods.
	 */
	Request loadFeedDetail(String id, ItemCallback callback);
	/**
	 * The feeds methods return nothing, so the caller hears back only through the callback.
	 */
	void loadHistoryFeeds(JSONObject params, ItemCallback callback);
	Request loadVideoDetailList(String id, ListCallback callback);
	Request fetchAppListTyped(String url, Type type, ListCallback callback);
	void loadMainFeeds(JSONObject params, ItemCallback callback);

	// ==================== 游戏列表、视频详情、热词 ====================
	void loadGameListPage(int offset, int num, RequestConfig config, ListCallback callback);
	void loadVideoDetail(int id, ItemCallback callback);
	void loadHotWords(ListCallback callback);

	// ==================== 应用列表与详情、品牌列表 ====================
	void loadAppListPage(int offset, int num, RequestConfig config, ListCallback callback);
	void loadAppDetail(int id, ItemCallback callback);
	void loadBrandList(ListCallback callback);

	// ==================== 视频列表及其他查询 ====================
	void loadVideoListPage(String pageKey, String categoryKey, int offset, int num, RequestConfig config, ListCallback callback);
	void loadVideoTagListSize(String pageKey, String categoryKey, ItemCallback callback);
	void getJson(String url, ItemCallback callback);
	void loadVideoRecommendList(int id, ListCallback callback);
	void searchSuggest(String keyword, ItemCallback callback);
	void loadScreenSize(String model, ItemCallback callback);
}
