package com.baidu.vrbrowser.common.onlineresource;

import com.baidu.sw.library.app.BaseModel;
import com.vincestyling.netroid.Request;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public interface OnlineResourceManager extends BaseModel {

    /**
     * The callbacks in this interface are raw types, so T is unchecked. Callers must know which
     * response type each call delivers.
     */
    public void getVideoDetail(final int videoId, final ObjectRequestCallback callback);
    public void getAppDetail(final int appId, final ObjectRequestCallback callback);

    /**
     * Get all video details.
     * @param path The download url.
     * @param model
     * @param callback
     */
    public void getAllVideoDetailList(String path, String model, final ListRequestCallback callback);

    /**
     * Get all video details.
     * @param path The download url.
     * @param callback
     * @return The corresponding http request.
     */
    public Request getVideoDetailList(String path, final ListRequestCallback callback);

    /**
     * Get a single video detail object.
     * @param path The download url.
     * @param callback
     * @return The corresponding http request.
     */
    public Request getVideoDetailObject(String path, final ObjectRequestCallback callback);

    /**
     * Get video details with size and start index.
     * @param path The download url.
     * @param start The number of previous data.
     * @param limit The max data size.
     * @param callback
     */
    public void getVideoDetailListWithStartAndLimit(String path, String playType, int start, int limit, final ListRequestCallback callback);

    /**
     * Like the other Request-returning calls, this one hands back the request so the caller can
     * keep a handle on it.
     */
    public Request downloadListByIdAPI(String baseUrl, Type listType, final ListRequestCallback callback);

    /**
     * Get video tag size.
     * @param path The download url.
     * @param callback
     */
    void getVideoTagListSize(String path, String playType, final ObjectRequestCallback callback);

    /**
     * Get recommened video details, e.g. for relative video recommendation usage.
     * @param size The max data size.
     * @param callback
     */
    void getVideoRecommendList(int size, final ListRequestCallback callback);

    /**
     * Get apps.
     * @param start
     * @param limit
     * @param callback
     */
    void getAppDetaiListlWithStartAndLimit(int start, int limit, final ListRequestCallback callback);

    /**
     * Request with the given api.
     * @param path The api path.
     * @param callback
     */
    Request downloadAPI(String path, Type listType, final ListRequestCallback callback);

    /**
     * Download the given json resource.
     * @param jsonRow
     * @param callback
     */
    void downloadJson(String jsonRow, ObjectRequestCallback callback);

    /**
     * onError defaults to doing nothing. Subclasses must implement only onSuccess, and errors are
     * dropped unless onError is overridden.
     */
    abstract class ObjectRequestCallback<T> {
        public abstract void onSuccess(T response);
        public void onError(String error) {
        }
    }

    /**
     * Same contract as ObjectRequestCallback, but success delivers a List of T.
     */
    abstract class ListRequestCallback<T> {
        public abstract void onSuccess(List<T> response);
        public void onError(String error) {
        }
    }

    /**
     * Get glass param list.
     * @param callback
     */
    void getGlassParamList(final ListRequestCallback callback);

    /**
     * Get hot word list.
     * @param callback
     */
    void getHotWords(final ListRequestCallback callback);

    /**
     * Get main feeds list.
     * @param callback
     */
    void getMainFeeds(JSONObject jsonObject, final ObjectRequestCallback callback);

    void getSearchSuggest(String path, final ObjectRequestCallback callback);

    void getScreenSize(String model, final ObjectRequestCallback callback);
}
