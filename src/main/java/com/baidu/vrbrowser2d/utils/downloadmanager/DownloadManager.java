/*
 * Centralizes networking on top of Netroid: init sets up the shared request queue, the disk and
 * image caches and the file downloader, and must run before the task methods, because it also
 * creates the task map. Each file download is wrapped in a DownloadTask kept in a static map keyed
 * by URL. One Netroid listener per task turns controller status codes into begin, waiting,
 * progress, pause, success and error calls on every registered callback. Network and Wi-Fi setting
 * changes pause waiting or running tasks. JSON, API and image requests add headers, wrap the
 * Netroid listener and pass results to the caller's callback.
 */
package com.baidu.vrbrowser2d.utils.downloadmanager;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.sw.library.utils.Utility;
import com.baidu.vrbrowser2d.ProcessUtils;
import com.baidu.vrbrowser2d.bean.APIBean;
import com.baidu.vrbrowser.download.bean.APIObjectBean;
import com.baidu.vrbrowser2d.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.google.gson.Gson;
import com.baidu.vrbrowser.download.downloadmanager.Netroid;
import com.baidu.vrbrowser.download.downloadmanager.SelfImageLoader;
import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.cache.BitmapImageCache;
import com.vincestyling.netroid.cache.DiskCache;
import com.vincestyling.netroid.image.NetworkImageView;
import com.vincestyling.netroid.request.ImageRequest;
import com.vincestyling.netroid.request.JsonObjectRequest;
import com.vincestyling.netroid.toolbox.FileDownloader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {
    /**
     * Created on the first getInstance call and kept afterwards; unInit does not clear it.
     */
    private static DownloadManager instance = null;
    /**
     * Maps each URL to its most recent DownloadTask. It stays null until init runs, so the map
     * methods below need init to have been called first.
     */
    private static Map<String, DownloadTask> mapDownloadFile = null;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Callback for API calls whose payload is a list; only onSuccess must be overridden, and
     * errors are ignored unless onError is overridden.
     */
    public abstract static class OnListDownloadCallback<T> {
        public abstract void onSuccess(List<T> response);

        public void onError(String errorMessage) {
            // do nothing
        }
    }

    public abstract static class OnObjectDownloadCallback<T> {
        public abstract void onSuccess(T response);

        public void onError(String errorMessage) {
            // do nothing
        }
    }

    /**
     * Callback for file downloads. Every hook besides onSuccess is a no-op by default, so
     * subclasses override only the events they care about.
     */
    public abstract static class OnFileDownloadCallback<T> {
        public abstract void onSuccess(T response);

        public void onError(String errorMessage) {
            // do nothing
        }

        public void onProgressChange(long fileSize, long downloadedSize) {
        }

        public void onDownloadPause(long fileSize, long downloadedSize) {
        }

        public void onDownloadWaiting(long fileSize, long downloadedSize) {
        }

        public void onDownloadBegin(long fileSize, long downloadedSize) {
        }
    }

    public abstract static class OnCommonDownloadCallback<T> {
        public abstract void onSuccess(T response);

        public void onError(String errorMessage) {
            // do nothing
        }
    }

    /**
     * Forwards to Netroid, which cancels queued or running requests carrying this tag.
     */
    public static void cancelRequest(Object tag) {
        Netroid.cancelRequest(tag);
    }

    public void init() {
        // Uses four network threads and at most three file downloads at once. The map is created
        // after Netroid is set up and is replaced on each call, so tasks tracked before are no
        // longer reachable.
        initNetroid(4, 3);
        mapDownloadFile = new HashMap<>();
    }

    /**
     * Destroys Netroid but leaves the task map and its tasks as they are.
     */
    public void unInit() {
        unInitNetroid();
    }

    private void initNetroid() {
        File cacheDir = new File(ProcessUtils.getApplicationContext().getCacheDir(), "vrbrowser2d");

        /* Construct the RequestQueue */
        int networkThreadPoolSize = 4;
        Netroid.init(new DiskCache(cacheDir, 50 * 1024 * 1024), networkThreadPoolSize);

        /* Memory cache for images: at most 100 MB or an eighth of the heap */
        final int maxMemoryCache = (int) Math.min(100 * 1024 * 1024, Runtime.getRuntime().maxMemory() / 8);
        Netroid.setImageLoader(new SelfImageLoader(Netroid.getRequestQueue(), new BitmapImageCache(maxMemoryCache),
                ProcessUtils.getApplicationContext().getResources(), ProcessUtils.getApplicationContext().getAssets()));

        int maxFileDownloadTaskNum = 1;
        Netroid.setFileDownloder(new FileDownloader(Netroid.getRequestQueue(), maxFileDownloadTaskNum));
    }

    /**
     * Netroid.init must come first, because the image loader and the file downloader below are
     * both built on the request queue it creates. The disk cache holds up to 50 MiB in a
     * vrbrowser2d folder under the app cache directory.
     */
    private void initNetroid(int networkThreadPoolSize, int maxFileDownloadTaskNum) {
        File cacheDir = new File(ProcessUtils.getApplicationContext().getCacheDir(), "vrbrowser2d");

        /* Construct the RequestQueue */
        Netroid.init(new DiskCache(cacheDir, 50 * 1024 * 1024), networkThreadPoolSize);

        /* Memory cache for images: at most 100 MB or an eighth of the heap */
        final int maxMemoryCache = (int) Math.min(100 * 1024 * 1024, Runtime.getRuntime().maxMemory() / 8);
        // The memory cache limit is the smaller of 100 MiB and an eighth of the max heap: a 256
        // MiB heap gives 32 MiB, a 1 GiB heap gives 100 MiB. The loader also gets the app
        // resources and assets.
        Netroid.setImageLoader(new SelfImageLoader(Netroid.getRequestQueue(), new BitmapImageCache(maxMemoryCache),
                ProcessUtils.getApplicationContext().getResources(), ProcessUtils.getApplicationContext().getAssets()));

        // maxFileDownloadTaskNum caps how many file downloads run at once; others get the waiting
        // status handled in the task listener.
        Netroid.setFileDownloder(new FileDownloader(Netroid.getRequestQueue(), maxFileDownloadTaskNum));
    }

    private void unInitNetroid() {
        /* Destroy netroid, release all resources */
        Netroid.destroy();
    }

    public void onReceive() {
        LogUtils.d("DownloadManager", "onReceive network change");
        // Defaults to true, so when no setting is stored, downloads are treated as Wi-Fi-only.
        boolean wifiOnly = SharedPreferencesHelper.getInstance()
                .getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);
        // Only pauses; nothing here resumes tasks when Wi-Fi comes back.
        if (wifiOnly && !NetworkHelper.isWifiAvailable()){
            pauseAllDownloadingTask();
        }
    }

    public void onWifiSwitchChange(boolean wifiOnly) {
        LogUtils.d("DownloadManager", "onWifiSwitchChange isChecked: " + wifiOnly);
        // Uses the switch value passed in, not the stored preference that onReceive reads.
        if (wifiOnly && !NetworkHelper.isWifiAvailable()){
            pauseAllDownloadingTask();
        }
    }

    /**
     * Starts downloading url into path and tracks the task by url. Calling again for the same url
     * makes a new task and controller and replaces the map entry, while callbacks registered on
     * the old task stay with that task.
     */
    public DownloadTask downloadFile(final String path, final String url, final OnFileDownloadCallback<Void> onFileDownloadListener) {
        final DownloadTask task = new DownloadTask(url);
        // The caller's callback is the first in the list; others can join later through
        // getDownloadTask(url).addCallback.
        task.addCallback(onFileDownloadListener);

        // The controller is stored on the task so the listener can read its status and
        // DownloadTask can pause, resume or discard it.
        task.controller = Netroid.getFileDownloader().add(path, url, new Listener<Void>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(Void response) {
                LogUtils.d("FileDownloadManager", "onSuccess" + response);
                // Callbacks are walked by index over the task's live list, and null entries are
                // skipped.
                List<OnFileDownloadCallback<Void>> callbackList = task.callbackList;
                for (int i = 0; i < callbackList.size(); i++) {
                    OnFileDownloadCallback<Void> callback = callbackList.get(i);
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }
            }

            @Override
            public void onCancel() {
                int curStatus = task.controller.getStatus();
                List<OnFileDownloadCallback<Void>> callbackList = task.callbackList;

                // Only status 2, which is logged as a pause, is reported; any other cancel
                // notifies nobody. isDownloadBegin is set so the next running progress report
                // fires onDownloadBegin again, and the sizes passed are the last ones stored by
                // onProgressChange.
                if (curStatus == 2) {
                    LogUtils.d("FileDownloadManager", " onCancel pause + url: " + task.url);
                    task.isDownloadBegin = true;
                    for (int i = 0; i < callbackList.size(); i++) {
                        OnFileDownloadCallback<Void> callback = callbackList.get(i);
                        if (callback != null) {
                            callback.onDownloadPause(task.fileSize, task.downloadedSize);
                        }
                    }
                }
            }

            @Override
            public void onError(NetroidError error) {
                // Callbacks get error.toString() here, while the request methods below pass
                // error.getMessage().
                LogUtils.d("FileDownloadManager", "onError" + error.getMessage());
                List<OnFileDownloadCallback<Void>> callbackList = task.callbackList;
                for (int i = 0; i < callbackList.size(); i++) {
                    OnFileDownloadCallback<Void> callback = callbackList.get(i);
                    if (callback != null) {
                        callback.onError(error.toString());
                    }
                }
            }

            // Drops the task from the map while url still maps to it; getDownloadTask(url) returns
            // null after this.
            @Override
            public void onFinish() {
                LogUtils.d("FileDownloadManager", "onFinish");
                // Compared by reference because a later downloadFile for the same url replaces the
                // entry, and the old task finishing must not remove the new one.
                if (mapDownloadFile.get(url) == task) {
                    removeDownloadTask(url);
                }
            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {
                // Sizes are stored before the status check so a later pause report carries the
                // latest values.
                task.downloadedSize = downloadedSize;
                task.fileSize = fileSize;
                int curStatus = task.controller.getStatus();
                LogUtils.d("FileDownloadManager", "onProgressChange status " + curStatus);

                List<OnFileDownloadCallback<Void>> callbackList = task.callbackList;

                switch (curStatus) {

                    // Status 0 (waiting) calls onDownloadWaiting on each report and sets
                    // isDownloadBegin for the next running report.
                    case 0:
                        LogUtils.d("FileDownloadManager", "onProgressChange download waiting + url: " + task.url);
                        task.isDownloadBegin = true;
                        for (int i = 0; i < callbackList.size(); i++) {
                            OnFileDownloadCallback<Void> callback = callbackList.get(i);
                            if (callback != null) {
                                callback.onDownloadWaiting(fileSize, downloadedSize);
                            }
                        }
                        break;
                    // Status 1 (running): the first report after creation, waiting or pause fires
                    // onDownloadBegin once, then every report fires onProgressChange. For example,
                    // reports with statuses 1, 1, 0, 1 give begin and progress, progress, waiting,
                    // then begin and progress again.
                    case 1:
                        if (task.isDownloadBegin) {
                            LogUtils.d("FileDownloadManager", "onProgressChange download begin + url: " + task.url);
                            task.isDownloadBegin = false;
                            for (int i = 0; i < callbackList.size(); i++) {
                                OnFileDownloadCallback<Void> callback = callbackList.get(i);
                                if (callback != null) {
                                    callback.onDownloadBegin(fileSize, downloadedSize);
                                }
                            }
                        }

                        for (int i = 0; i < callbackList.size(); i++) {
                            OnFileDownloadCallback<Void> callback = callbackList.get(i);
                            if (callback != null) {
                                callback.onProgressChange(fileSize, downloadedSize);
                            }
                        }
                        break;
                    // Any other status only updates the stored sizes.
                    default:
                        break;
                }
            }
        });

        // Registered after the Netroid add call; a second task for the same url overwrites the
        // earlier entry.
        addDownloadTask(url, task);

        return task;
    }

    /**
     * Returns null before downloadFile for this url and after its onFinish or discard.
     */
    public DownloadTask getDownloadTask(String url) {
        return mapDownloadFile.get(url);
    }

    public void addDownloadTask(String url, DownloadTask task) {
        LogUtils.d("Test", "[status debugging] add one download task, url = " + url);
        mapDownloadFile.put(url, task);
    }

    public void removeDownloadTask(String url) {
        LogUtils.d("Test", "[status debugging] remove one download task, url = " + url);
        mapDownloadFile.remove(url);
    }

    /**
     * Does nothing for an untracked url; otherwise DownloadTask.discard also removes the map
     * entry.
     */
    public void discardDownloadTask(String url) {
        DownloadTask task = mapDownloadFile.get(url);
        if (task != null) {
            task.discard();
        }
    }

    /**
     * Counts tasks whose controller reports waiting or running; with statuses 1, 0 and 2 in the
     * map it returns 2.
     */
    public int getNumDownloadingTask() {
        int downloadingNum = 0;
        Iterator iter = mapDownloadFile.entrySet().iterator();
        String log = String.format("[status debugging] download task size = %d ",mapDownloadFile.size());
        LogUtils.d("Test", log);
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DownloadTask task = (DownloadTask) entry.getValue();
            int status = task.getDownloadStatus();
            // 1: downloading, 0: waiting
            if (status == 1 || status == 0) {
                downloadingNum++;
            }
        }
        return downloadingNum;
    }

    /**
     * Pauses each waiting or running task and leaves tasks in any other status alone.
     */
    public void pauseAllDownloadingTask() {
        Iterator iter = mapDownloadFile.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DownloadTask task = (DownloadTask) entry.getValue();
            int status = task.getDownloadStatus();
            // 1: downloading, 0: waiting
            if (status == 1 || status == 0) {
                task.pause();
            }
        }
    }

    /**
     * Sends a JSON request with optional postParams and the supply ID and version headers, but,
     * unlike the API methods, no cuid header. The response goes straight to the callback without
     * checking code or message.
     */
    public void DownloadJson(String url, JSONObject postParams, final OnCommonDownloadCallback<JSONObject> callback) {
        JsonObjectRequest request = new JsonObjectRequest(url, postParams, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(NetroidError error) {
                callback.onError(error.getMessage());
            }
        });
        request.addHeader("Bdvr-Supply-Id", String.valueOf(BaseApplication.getSupplyID()));
        request.addHeader("Bdvr-Version", String.valueOf(ApplicationUtils.getVersionCode(BaseApplication.getContext())));
        request.setForceUpdate(true);
        Netroid.add(request);
    }

    /**
     * Same request with no post parameters.
     */
    public void DownloadJson(final String url, final OnCommonDownloadCallback<JSONObject> callback) {
        DownloadJson(url, null, callback);
    }

    /**
     * Parses the whole response with Gson into type, which must yield an APIBean. Success needs
     * code 0 and a message of exactly ok, and then the callback gets getData(). For
     * {"code":3,"message":"bad"} onError receives api error, errcode=3, errmsg=bad; a null parse
     * result gives gson parse api error. The request is returned to the caller.
     */
    public Request DownloadAPI(String url, final Type type, final OnListDownloadCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                Gson gson = new Gson();
                APIBean bean = gson.fromJson(response.toString(), type);
                if (bean != null) {
                    if (bean.getCode() == 0 && bean.getMessage().equals("ok")) {
                        callback.onSuccess(bean.getData());
                    } else {
                        callback.onError(String.format("api error, errcode=%d, errmsg=%s", bean.getCode(), bean.getMessage()));
                    }
                } else {
                    callback.onError("gson parse api error");
                }
            }

            @Override
            public void onError(NetroidError error) {
                callback.onError(error.getMessage());
            }
        });
        // The cuid, supply ID and version code headers are added to every API request in this
        // class.
        request.addHeader("cuid", Utility.getCUID());
        request.addHeader("Bdvr-Supply-Id", String.valueOf(BaseApplication.getSupplyID()));
        request.addHeader("Bdvr-Version", String.valueOf(ApplicationUtils.getVersionCode(BaseApplication.getContext())));
        request.setForceUpdate(true);
        Netroid.add(request);
        return request;
    }

    // 这类API数据是分两层的，和其他API接口不同
    public Request DownloadListByIdAPI(String url, final Type type, final OnListDownloadCallback callback) {
        // This call's list sits two levels deep, for example
        // {"code":0,"message":"ok","data":{"data":{"detailList":[...]}}}. If any level is null or
        // missing, neither callback is called. A JSONException, such as a missing code, is printed
        // and passed to onError.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    String msg = response.getString("message");
                    if ((code == 0) && msg.equals("ok")) {
                        if (!response.isNull("data")) {
                            JSONObject response_data = response.getJSONObject("data");

                            if (!response_data.isNull("data")) {
                                JSONObject data = response_data.getJSONObject("data");
                                if (!data.isNull("detailList")) {
                                    Gson gson = new Gson();
                                    JSONArray list = data.getJSONArray("detailList");
                                    // type must describe a list, because the result is assigned to
                                    // List<Object>.
                                    List<Object> objList = gson.fromJson(list.toString(), type);

                                    callback.onSuccess(objList);
                                }
                            }
                        }
                    } else {
                        callback.onError(String.format("api error, errcode=%d, errmsg=%s", code, msg));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onError(NetroidError error) {
                callback.onError(error.getMessage());
            }
        });
        request.addHeader("cuid", Utility.getCUID());
        request.addHeader("Bdvr-Supply-Id", String.valueOf(BaseApplication.getSupplyID()));
        request.addHeader("Bdvr-Version", String.valueOf(ApplicationUtils.getVersionCode(BaseApplication.getContext())));
        request.setForceUpdate(true);
        Netroid.add(request);
        return request;
    }

    /**
     * Same flow as DownloadAPI, but type must yield an APIObjectBean and onSuccess receives a
     * single data object instead of a list.
     */
    public Request DownloadAPIObject(String url, final Type type, final OnObjectDownloadCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                Gson gson = new Gson();
                APIObjectBean bean = gson.fromJson(response.toString(), type);
                if (bean != null) {
                    if (bean.getCode() == 0 && bean.getMessage().equals("ok")) {
                        callback.onSuccess(bean.getData());
                    } else {
                        callback.onError(String.format("api error, errcode=%d, errmsg=%s", bean.getCode(), bean.getMessage()));
                    }
                } else {
                    callback.onError("gson parse api error");
                }
            }

            @Override
            public void onError(NetroidError error) {
                callback.onError(error.getMessage());
            }
        });
        request.addHeader("cuid", Utility.getCUID());
        request.addHeader("Bdvr-Supply-Id", String.valueOf(BaseApplication.getSupplyID()));
        request.addHeader("Bdvr-Version", String.valueOf(ApplicationUtils.getVersionCode(BaseApplication.getContext())));
        request.setForceUpdate(true);
        Netroid.add(request);
        return request;
    }

    /**
     * Delegates to Netroid's image loader with the given resource IDs for the default and error
     * images.
     */
    public void DisplayImage(String url, ImageView imageView, int defaultImageResId, int errorImageResId) {
        Netroid.displayImage(url, imageView, defaultImageResId, errorImageResId);
    }

    public void DisplayImage(String url, NetworkImageView imageView, int defaultImageResId, int errorImageResId) {
        Netroid.displayImage(url, imageView, defaultImageResId, errorImageResId);
    }

    /**
     * Same as above with no default or error image IDs.
     */
    public void DisplayImage(String url, ImageView imageView) {
        Netroid.displayImage(url, imageView);
    }

    public void DisplayImage(String url, NetworkImageView imageView) {
        Netroid.displayImage(url, imageView);
    }

    /**
     * Fetches one bitmap without a view and hands it to the callback. 0, 0 are passed as the max
     * width and height, and RGB_565 stores two bytes per pixel with no alpha.
     */
    public void DownloadImage(String url, final OnCommonDownloadCallback<Bitmap> callback) {
        ImageRequest request = new ImageRequest(url, new Listener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(NetroidError error) {
                callback.onError(error.getMessage());
            }
        }, 0, 0, Bitmap.Config.RGB_565);
        // The cached image is kept for ten days.
        request.setCacheExpireTime(TimeUnit.DAYS, 10);
        Netroid.add(request);
    }
}
