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
	 * Classes nested in an interface are implicitly public and static, so callers create them
	 * without an outer instance.
	 */
	abstract class ListCallback<T> {
		public abstract void onSuccess(List<T> items);
		/**
		 * onError has an empty default, so an implementation can override only onSuccess. In that
		 * case errors are dropped without notice.
		 */
		public void onError(String errorMessage) {}
	}

	abstract class ItemCallback<T> {
		public abstract void onSuccess(T item);
		public void onError(String errorMessage) {}
	}

	// ==================== 请求执行 ====================
	Request requestList(String url, Type dataType, ListCallback callback);
	/**
	 * Methods that return a Request give the caller a handle to the queued netroid request.
	 */
	Request requestDetail(String url, ItemCallback callback);
	/**
	 * The submit methods return nothing, so the caller hears back only through the callback.
	 */
	void submitJsonDetail(JSONObject params, ItemCallback callback);
	Request fetchAppList(String url, ListCallback callback);
	Request fetchAppListTyped(String url, Type type, ListCallback callback);
	void submitRequest(JSONObject params, ItemCallback callback);

	// ==================== 游戏相关接口 ====================
	void loadGameListPage(int offset, int num, RequestConfig config, ListCallback callback);
	void loadGameDetail(int id, ItemCallback callback);
	void loadDefaultGameList(ListCallback callback);

	// ==================== 应用相关接口 ====================
	void loadAppListPage(int offset, int num, RequestConfig config, ListCallback callback);
	void loadAppDetail(int id, ItemCallback callback);
	void loadDefaultAppList(ListCallback callback);

	// ==================== 视频相关接口 ====================
	void loadVideoListPage(String pageKey, String categoryKey, int offset, int num, RequestConfig config, ListCallback callback);
	void loadCategoryItem(String pageKey, String categoryKey, ItemCallback callback);
	void loadDetail(String tag, ItemCallback callback);
	void loadAppListByType(int type, ListCallback callback);
	void loadRecommendation(String tag, ItemCallback callback);
	void loadSearchResult(String query, ItemCallback callback);
}
