package com.baidu.vrbrowser.network.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.download.downloadmanager.DownloadTask;
import com.baidu.vrbrowser.network.response.ItemResponse;
import com.baidu.vrbrowser.network.response.ListResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.image.NetworkImageView;
import com.vincestyling.netroid.request.JsonObjectRequest;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * The network side of the app over the download manager: images into views, JSON and API
 * requests parsed with Gson, and file downloads kept as tasks by url. init hands in the values of
 * the request headers, setContext sets up the network stack and release takes it down.
 */
public class ImageLoader {
    private static ImageLoader instance = null;

    private boolean firstStart = false;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * The cuid, supply id and version code go into the request headers, as does whether this is
     * the first start after installing.
     */
    public void init(String cuid, int supplyId, int versionCode, boolean firstStart) {
        this.firstStart = firstStart;
        DownloadManager.getInstance().setRequestParams(cuid, supplyId, versionCode, firstStart);
    }

    public void setContext(Context context) {
        DownloadManager.getInstance().init(context.getApplicationContext());
    }

    public void release() {
        DownloadManager.getInstance().unInit();
    }

    // images

    public void displayImage(String url, ImageView imageView) {
        DownloadManager.getInstance().DisplayImage(url, imageView);
    }

    public void displayImage(String url, ImageView imageView, int defaultImageResId, int errorImageResId) {
        DownloadManager.getInstance().DisplayImage(url, imageView, defaultImageResId, errorImageResId);
    }

    public void displayImage(String url, NetworkImageView imageView, int defaultImageResId, int errorImageResId) {
        DownloadManager.getInstance().DisplayImage(url, imageView, defaultImageResId, errorImageResId);
    }

    public void display(String url, NetworkImageView imageView, int defaultImageResId, int errorImageResId) {
        displayImage(url, imageView, defaultImageResId, errorImageResId);
    }

    public void load(String url, NetworkImageView imageView, int defaultImageResId, int errorImageResId) {
        displayImage(url, imageView, defaultImageResId, errorImageResId);
    }

    public void loadImage(String url, ImageView imageView) {
        displayImage(url, imageView);
    }

    /**
     * Fetches the image as a bitmap; it is kept in the disk cache for ten days.
     */
    public void loadImage(String url, ImageCallback<Bitmap> callback) {
        DownloadManager.getInstance().DownloadImage(url, callback);
    }

    // JSON and API requests

    public void getJson(String url, ImageCallback<JSONObject> callback) {
        DownloadManager.getInstance().DownloadJson(url, callback);
    }

    public void postJson(String url, JSONObject body, ImageCallback<JSONObject> callback) {
        DownloadManager.getInstance().DownloadJson(url, body, callback);
    }

    /**
     * Posts the body with the headers of every request, but "Bdvr-First-Start" tells whether this
     * is the user's first request of this kind rather than the first start.
     */
    public void postJson(String url, boolean firstRequest, JSONObject body, final ImageCallback<JSONObject> callback) {
        JsonObjectRequest request = new JsonObjectRequest(url, body, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(NetroidError error) {
                callback.onError(error.getMessage());
            }
        });
        send(request, firstRequest);
    }

    private void send(Request request, boolean firstStartHeader) {
        DownloadManager.getInstance().sendWithRequestParams(request, firstStartHeader);
    }

    /**
     * Parses the answer to the type; a null result, or a failed parse, goes to onError.
     */
    private abstract static class ParsedListener extends Listener<JSONObject> {
        private final Type type;

        ParsedListener(Type type) {
            this.type = type;
        }

        abstract void onParsed(Object response);

        abstract void onFailed(String message);

        @Override
        public void onSuccess(JSONObject response) {
            Object parsed;
            try {
                parsed = new Gson().fromJson(response.toString(), type);
            } catch (JsonParseException e) {
                parsed = null;
            }
            if (parsed == null) {
                onFailed("gson parse api error");
            } else {
                onParsed(parsed);
            }
        }

        @Override
        public void onError(NetroidError error) {
            onFailed(error.getMessage());
        }
    }

    /**
     * The list in the answer's "data" when code is 0 and message "ok"; the type is the list
     * response (or the older API bean) of the items.
     */
    public Request getList(String url, Type type, final ListResultCallback callback) {
        if (TypeToken.get(type).getRawType() == APIBean.class) {
            return DownloadManager.getInstance().DownloadAPI(url, type, callback);
        }
        JsonObjectRequest request = new JsonObjectRequest(url, null, new ParsedListener(type) {
            @Override
            void onParsed(Object response) {
                ListResponse<?> list = (ListResponse<?>) response;
                if (list.getCode() == 0 && "ok".equals(list.getMessage())) {
                    callback.onSuccess(list.getData());
                } else {
                    callback.onError(String.format("api error, errcode=%d, errmsg=%s", list.getCode(), list.getMessage()));
                }
            }

            @Override
            void onFailed(String message) {
                callback.onError(message);
            }
        });
        send(request, firstStart);
        return request;
    }

    /**
     * The object in the answer's "data" when code is 0 and message "ok"; the type is the item
     * response of the object.
     */
    public Request fetchItem(String url, Type type, final ObjectCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(url, null, new ParsedListener(type) {
            @Override
            void onParsed(Object response) {
                ItemResponse<?> item = (ItemResponse<?>) response;
                if (item.getCode() == 0 && "ok".equals(item.getMessage())) {
                    callback.onSuccess(item.getData());
                } else {
                    callback.onError(String.format("%d", item.getCode()));
                }
            }

            @Override
            void onFailed(String message) {
                callback.onError(message);
            }
        });
        send(request, firstStart);
        return request;
    }

    /**
     * The list at data.data.detailList, typed as a list of the items.
     */
    public Request fetchList(String url, Type type, ListResultCallback callback) {
        return DownloadManager.getInstance().DownloadListByIdAPI(url, type, callback);
    }

    /**
     * The object at data.data, which holds a detailList.
     */
    public Request getItem(String url, Type type, ObjectCallback callback) {
        return DownloadManager.getInstance().downloadListObjectByIdAPI(url, type, callback);
    }

    // file downloads

    /**
     * Downloads the url into the file and keeps the task under the url until it ends.
     */
    public DownloadTask download(String filePath, String url, DownloadCallback<Void> callback) {
        return DownloadManager.getInstance().downloadFile(filePath, url, callback);
    }

    public DownloadTask downloadFile(String filePath, String url, DownloadCallback<Void> callback) {
        return download(filePath, url, callback);
    }

    public DownloadTask createTask(String filePath, String url, DownloadCallback<Void> callback) {
        return download(filePath, url, callback);
    }

    public DownloadTask getTask(String url) {
        return DownloadManager.getInstance().getDownloadTask(url);
    }

    public void addTask(String url, DownloadTask task) {
        DownloadManager.getInstance().addDownloadTask(url, task);
    }

    public void putTask(String url, DownloadTask task) {
        addTask(url, task);
    }

    public void removeTask(String url) {
        DownloadManager.getInstance().removeDownloadTask(url);
    }

    /**
     * Stops the download of the url and drops its task.
     */
    public void cancel(String url) {
        DownloadManager.getInstance().discardDownloadTask(url);
    }

    public void removeCache(String url) {
        cancel(url);
    }

    public abstract static class ImageCallback<T> extends DownloadManager.OnCommonDownloadCallback<T> {
    }

    public abstract static class ListResultCallback<T> extends DownloadManager.OnListDownloadCallback<T> {
    }

    public abstract static class ObjectCallback extends DownloadManager.OnObjectDownloadCallback<Object> {
    }

    public abstract static class DownloadCallback<T> extends DownloadManager.OnFileDownloadCallback<T> {
        public void onProgress(long total, long current) {
        }

        @Override
        public void onProgressChange(long fileSize, long downloadedSize) {
            onProgress(fileSize, downloadedSize);
        }
    }
}
