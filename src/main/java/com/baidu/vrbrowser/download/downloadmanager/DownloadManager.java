/*
 * Wraps the Netroid networking library behind one shared instance. init builds the disk cache, the
 * image loader and the file downloader, and the request methods then queue their work through
 * Netroid. File downloads are tracked by url in a static map of DownloadTask objects. Each task
 * keeps its callbacks and the downloader's controller, and the downloader's listener passes status
 * changes on to every callback the task holds. The JSON, string and API requests attach the header
 * values stored by setRequestParams and force a network fetch. init reads the pool and cache size
 * fields once, so their setters only matter before init, and the task map stays null until init
 * runs.
 */
package com.baidu.vrbrowser.download.downloadmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.download.bean.APIObjectBean;
import com.google.gson.Gson;
import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.cache.BitmapImageCache;
import com.vincestyling.netroid.cache.DiskCache;
import com.vincestyling.netroid.image.NetworkImageView;
import com.vincestyling.netroid.request.ImageRequest;
import com.vincestyling.netroid.request.JsonObjectRequest;
import com.vincestyling.netroid.request.StringRequest;
import com.vincestyling.netroid.toolbox.FileDownloader;
import com.vincestyling.netroid.toolbox.FileDownloader.DownloadController;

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

    private static final String TAG = "FileDownloadManager";

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static DownloadManager instance;
    private Context mApplicationContext = null;

    /**
     * Passed to Netroid.init as the network thread count, and read only when init runs.
     */
    private int mNetworkThreadPoolSize = 6;  /* 下载线程池大小 */
    /**
     * Limits how many file downloads the FileDownloader built in init runs at the same time.
     */
    private int mMaxFileDownloadTaskNum = 5;  /* 文件下载任务大小 */
    /**
     * Only an upper bound: init uses the smaller of this and one eighth of the VM heap limit.
     */
    private int mHttpMemoryCacheSize = 100 * 1024 * 1024;  /* netroid内存缓存大小 */
    /**
     * Size limit for the DiskCache kept in the vrbrowser2d folder of the app's cache directory.
     */
    int mHttpDiskCacheSize = 50 * 1024 * 1024; /* netroid硬盘缓存大小 */
    /**
     * Maps each url to its tracked download, so a url has at most one task. It is created by init,
     * and calling init again replaces it with an empty map.
     */
    private static Map<String, DownloadTask> mapDownloadFile = null;

    /**
     * Header中的参数
     */
    private String mCuid = null;
    /**
     * mCuid null, mSupplyID -1 and mVersionCode -1 each mean unset, and the matching header is
     * then left off the request.
     */
    private int mSupplyID = -1;
    private int mVersionCode = -1;
    /**
     * Sent as Bdvr-First-Start by the JSON, string and API requests. sendWithRequestParams sends
     * its own flag instead.
     */
    private boolean mFirstStart = false;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Static, so it needs no instance. It cancels through Netroid the requests that carry the
     * caller's tag.
     */
    public static void cancelRequest(Object tag) {
        Netroid.cancelRequest(tag);
    }

    /**
     * Must run before downloadFile or the task-map methods, because they use the map created here.
     * If the context were null, initNetroid would skip building Netroid but the map would still be
     * created.
     */
    public void init(@NonNull Context applicationContext) {
        mApplicationContext = applicationContext;
        initNetroid(mNetworkThreadPoolSize, mMaxFileDownloadTaskNum);
        mapDownloadFile = new HashMap<String, DownloadTask>();
    }

    /**
     * Tears down Netroid but leaves the task map and its entries in place.
     */
    public void unInit() {
        unInitNetroid();
    }

    /**
     * Fixed variant that uses 4 network threads and allows one file download at a time. init calls
     * the two-argument version instead.
     */
    private void initNetroid() {
        if (null != mApplicationContext) {
            File dir = new File(mApplicationContext.getCacheDir(), "vrbrowser2d");
            Netroid.init(new DiskCache(dir, mHttpDiskCacheSize), 4);

            final long MAXMEMONRY = Runtime.getRuntime().maxMemory();
            final int cacheSize = (int) Math.min(mHttpMemoryCacheSize, MAXMEMONRY / 8L);
            Netroid.setImageLoader(new SelfImageLoader(Netroid.getRequestQueue(),
                    new BitmapImageCache(cacheSize), mApplicationContext.getResources(), mApplicationContext.getApplicationContext().getAssets()));

            Netroid.setFileDownloder(new FileDownloader(Netroid.getRequestQueue(), 1));
        }
    }

    /**
     * Builds, in order, the disk-cached Netroid setup, the image loader and the file downloader.
     * The last two are built after Netroid.init and use Netroid.getRequestQueue(). Does nothing if
     * no context has been set.
     */
    private void initNetroid(int networkThreadPoolSize, int maxFileDownloadTaskNum) {
        if (null != mApplicationContext) {
            File dir = new File(mApplicationContext.getCacheDir(), "vrbrowser2d");
            Netroid.init(new DiskCache(dir, mHttpDiskCacheSize), networkThreadPoolSize);

            // Worked example: a 512 MB heap limit gives 512 / 8 = 64 MB. That is less than the 100
            // MB cap, so the bitmap cache gets 64 MB.
            final long MAXMEMONRY = Runtime.getRuntime().maxMemory();
            final int cacheSize = (int) Math.min(mHttpMemoryCacheSize, MAXMEMONRY / 8L);
            Netroid.setImageLoader(new SelfImageLoader(Netroid.getRequestQueue(),
                    new BitmapImageCache(cacheSize), mApplicationContext.getResources(), mApplicationContext.getAssets()));

            Netroid.setFileDownloder(new FileDownloader(Netroid.getRequestQueue(), maxFileDownloadTaskNum));
        }
    }

    private void unInitNetroid() {
        Netroid.destroy();
    }

    /**
     * Registers the task in the map after the downloader accepts it. Callbacks see, in order:
     * waiting, begin, progress, then pause, success or error. onFinish drops the entry for this
     * url while it still holds this task.
     */
    public DownloadTask downloadFile(
            final String saveName,
            final String url,
            final OnFileDownloadCallback<Void> callback) {

        // Each call makes a new task. If the url already has one, addDownloadTask below replaces
        // it, and the identity check in the old task's onFinish keeps it from removing the newer
        // entry.
        final DownloadTask task = new DownloadTask(url);
        task.addCallback(callback);

        // Storing the controller on the task lets status, pause, resume and discard on the task
        // reach the downloader.
        task.controller = Netroid.getFileDownloader().add(saveName, url, new Listener<Void>() {
            @Override
            public void onSuccess(Void response) {
                LogUtils.d(TAG, "onSuccess" + response);
                // Iterates the task's live callback list by index and skips null entries.
                List<OnFileDownloadCallback<Void>> callbackList = task.callbackList;
                for (int i = 0; i < callbackList.size(); i++) {
                    if (null != callbackList.get(i)) {
                        callbackList.get(i).onSuccess(response);
                    }
                }
            }

            @Override
            public void onError(NetroidError error) {
                // Callbacks receive error.toString(), not the message logged here.
                LogUtils.d(TAG, "onError" + error.getMessage());
                List<OnFileDownloadCallback<Void>> callbackList = task.callbackList;
                for (int i = 0; i < callbackList.size(); i++) {
                    if (null != callbackList.get(i)) {
                        callbackList.get(i).onError(error.toString());
                    }
                }
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onCancel() {

                // A cancel is reported as a pause only when the controller's status is
                // STATUS_PAUSE. Any other cancel notifies no callback.
                int downLoadStatus = task.controller.getStatus();
                List<OnFileDownloadCallback<Void>> callbackList = task.callbackList;

                if (downLoadStatus == DownloadController.STATUS_PAUSE) {
                    LogUtils.d(TAG, " onCancel pause + url: "
                            + task.url);
                    // Re-arms the begin flag so that the next DOWNLOADING progress after a resume
                    // fires onDownloadBegin again.
                    task.isDownloadBegin = true;

                    for (int i = 0; i < callbackList.size(); i++) {
                        if (null != callbackList.get(i)) {
                            callbackList.get(i).onDownloadPause(task.fileSize, task.downloadedSize);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                LogUtils.d(TAG, "onFinish");
                // Drops the entry only while this url is still mapped to this task.
                if (mapDownloadFile.get(url) == task) {
                    removeDownloadTask(url);
                }
            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {
                // Sizes are stored first, so a later pause report can pass the last known totals.
                task.downloadedSize = downloadedSize;
                task.fileSize = fileSize;

                int downLoadStatus = task.controller.getStatus();
                LogUtils.d(TAG, "onProgressChange status " + downLoadStatus);

                List<OnFileDownloadCallback<Void>> callbackList = task.callbackList;

                // The controller status picks the callbacks. WAITING sets the begin flag and
                // reports waiting. DOWNLOADING reports begin once after the flag was set, then
                // progress. Any other status only updates the stored sizes.
                switch (downLoadStatus) {
                    case DownloadController.STATUS_WAITING:
                        LogUtils.d(TAG, "onProgressChange download waiting + url: "
                                + task.url);
                        task.isDownloadBegin = true;
                        for (int i = 0; i < callbackList.size(); i++) {
                            if (null != callbackList.get(i)) {
                                callbackList.get(i).onDownloadWaiting(fileSize, downloadedSize);
                            }
                        }
                        break;
                    case DownloadController.STATUS_DOWNLOADING:
                        // The DownloadTask constructor starts this flag as true. For example, the
                        // statuses WAITING, DOWNLOADING, DOWNLOADING produce the calls waiting,
                        // begin, progress, progress.
                        if (task.isDownloadBegin) {

                            LogUtils.d(TAG, "onProgressChange download begin + url: "
                                    + task.url);

                            task.isDownloadBegin = false;
                            for (int i = 0; i < callbackList.size(); i++) {
                                if (null != callbackList.get(i)) {
                                    callbackList.get(i).onDownloadBegin(fileSize, downloadedSize);
                                }
                            }
                        }

                        for (int i = 0; i < callbackList.size(); i++) {
                            if (null != callbackList.get(i)) {
                                callbackList.get(i).onProgressChange(fileSize, downloadedSize);
                            }
                        }
                        break;
                }
            }
        });
        addDownloadTask(url, task);
        return task;
    }

    /**
     * Returns null when the url has no tracked task, including after onFinish has removed it.
     */
    public DownloadTask getDownloadTask(String url) {
        return mapDownloadFile.get(url);
    }

    public void addDownloadTask(String url, DownloadTask downloadTask) {
        LogUtils.d("Test", "[status debugging] add one download task, url = " + url);
        mapDownloadFile.put(url, downloadTask);
    }

    public void removeDownloadTask(String url) {
        LogUtils.d("Test", "[status debugging] remove one download task, url = " + url);
        mapDownloadFile.remove(url);
    }

    /**
     * DownloadTask.discard also removes the map entry. A url with no task is ignored.
     */
    public void discardDownloadTask(String url){
        DownloadTask downloadTask = mapDownloadFile.get(url);
        if (downloadTask != null){
            downloadTask.discard();
        }
    }

    /**
     * Counts only the tasks whose controller reports DOWNLOADING or WAITING. Paused entries still
     * in the map are not counted.
     */
    public int getNumDownloadingTask(){
        int count = 0;
        Iterator<Map.Entry<String, DownloadTask>> iterator = mapDownloadFile.entrySet().iterator();
        LogUtils.d("Test", String.format("[status debugging] download task size = %d ", mapDownloadFile.size()));

        while(iterator.hasNext()){
            Map.Entry<String, DownloadTask> map = iterator.next();
            if (map.getValue().getDownloadStatus() == DownloadController.STATUS_DOWNLOADING || map.getValue().getDownloadStatus() == DownloadController.STATUS_WAITING){
                count++;
            }
        }
        return count;
    }

    /**
     * Pauses only DOWNLOADING or WAITING tasks. Their entries stay in the map, so the same task
     * objects can be resumed later.
     */
    public void pauseAllDownloadingTask(){
        Iterator<Map.Entry<String, DownloadTask>> iterator = mapDownloadFile.entrySet().iterator();

        while(iterator.hasNext()){
            Map.Entry<String, DownloadTask> map = iterator.next();
            if (map.getValue().getDownloadStatus() == DownloadController.STATUS_DOWNLOADING || map.getValue().getDownloadStatus() == DownloadController.STATUS_WAITING){
                map.getValue().pause();
            }
        }
    }

    /**
     * Adds the supply id and version headers only when they are set, and never sends cuid, unlike
     * the API methods. setForceUpdate(true) makes each call fetch from the network.
     */
    public void DownloadJson(
            final String url,
            JSONObject jsonRequest,
            final OnCommonDownloadCallback<JSONObject> callback) {

        Listener<JSONObject> listener = new Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(NetroidError error) {
                callback.onError(error.getMessage());
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(url, jsonRequest, listener);
        if(mSupplyID != -1) {
            request.addHeader("Bdvr-Supply-Id", String.valueOf(mSupplyID));
        }

        if(mVersionCode != -1) {
            request.addHeader("Bdvr-Version", String.valueOf(mVersionCode));
        }

        request.addHeader("Bdvr-First-Start", String.valueOf(mFirstStart));
        request.setForceUpdate(true);
        Netroid.add(request);
    }

    /**
     * Same as the three-argument form, called with a null request body.
     */
    public void DownloadJson(
            final String url,
            final OnCommonDownloadCallback<JSONObject> callback) {
        DownloadJson(url, null, callback);
    }

    /**
     * Same header and cache handling as DownloadJson, but the response is returned as plain text.
     */
    public void downloadString(
            final String url,
            final OnCommonDownloadCallback<String> callback) {

        Listener<String> listener = new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(NetroidError error) {
                callback.onError(error.getMessage());
            }
        };

        StringRequest request = new StringRequest(url, listener);
        if(mSupplyID != -1) {
            request.addHeader("Bdvr-Supply-Id", String.valueOf(mSupplyID));
        }

        if(mVersionCode != -1) {
            request.addHeader("Bdvr-Version", String.valueOf(mVersionCode));
        }

        request.addHeader("Bdvr-First-Start", String.valueOf(mFirstStart));
        request.setForceUpdate(true);
        Netroid.add(request);
    }

    /**
     * Gson parses the whole response into type, which must produce an APIBean. A response counts
     * as success only when code is 0 and message is "ok", and then the callback gets getData().
     * The request is returned so the caller can keep it.
     */
    public Request DownloadAPI(
            final String url,
            final Type type,
            final OnListDownloadCallback callback) {

        Listener<JSONObject> listener = new Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                Gson gson = new Gson();
                APIBean model = gson.fromJson(response.toString(), type);
                if (null != model) {
                    // Example: {code:0, message:"ok", data:[...]} calls onSuccess with the data
                    // list, while code 3 gives "api error, errcode=3, errmsg=..." with the
                    // server's message.
                    if (model.getCode() == 0 && model.getMessage().equals("ok")) {
                        List<?> list = model.getData();
                        callback.onSuccess(list);
                    } else {
                        callback.onError(String.format("api error, errcode=%d, errmsg=%s", model.getCode(), model.getMessage()));
                    }
                } else {
                    callback.onError("gson parse api error");
                }
            }

            @Override
            public void onError(NetroidError error) {
                callback.onError(error.getMessage());
            }
        };

        // Unlike DownloadJson, the cuid header is added here when it is set.
        JsonObjectRequest request = new JsonObjectRequest(url, null, listener);
        if (mCuid != null) {
            request.addHeader("cuid", mCuid);
        }

        if(mSupplyID != -1) {
            request.addHeader("Bdvr-Supply-Id", String.valueOf(mSupplyID));
        }

        if(mVersionCode != -1) {
            request.addHeader("Bdvr-Version", String.valueOf(mVersionCode));
        }

        request.addHeader("Bdvr-First-Start", String.valueOf(mFirstStart));
        request.setForceUpdate(true);
        Netroid.add(request);
        return request;
    }

    /**
     * Expects the list at data.data.detailList. If any level is null, no callback is called. A
     * JSONException is printed and passed to onError.
     */
    public Request DownloadListByIdAPI(
            final String url,
            final Type type,
            final OnListDownloadCallback callback) {

        Listener<JSONObject> listener = new Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getInt and getString throw JSONException when code or message is missing,
                    // and that lands in onError below.
                    int code = response.getInt("code");
                    String message = response.getString("message");
                    if (0 == code && message.equals("ok")) {

                        if(!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");

                            if(!data.isNull("data")) {
                                data = data.getJSONObject("data");

                                if(!data.isNull("detailList")) {
                                    Gson gson = new Gson();
                                    JSONArray jsonData = data.getJSONArray("detailList");
                                    // Only the detailList array is parsed, so type must describe a
                                    // list of items.
                                    List<?> list = gson.fromJson(jsonData.toString(), type);
                                    callback.onSuccess(list);
                                }
                            }
                        }
                    } else {
                        // On a failed status the callback gets only the code as text, for example
                        // "5".
                        callback.onError(String.format("%d", code));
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
        };

        JsonObjectRequest request = new JsonObjectRequest(url, null, listener);
        if (mCuid != null) {
            request.addHeader("cuid", mCuid);
        }

        if(mSupplyID != -1) {
            request.addHeader("Bdvr-Supply-Id", String.valueOf(mSupplyID));
        }

        if(mVersionCode != -1) {
            request.addHeader("Bdvr-Version", String.valueOf(mVersionCode));
        }

        request.addHeader("Bdvr-First-Start", String.valueOf(mFirstStart));
        request.setForceUpdate(true);
        Netroid.add(request);
        return request;
    }

    /**
     * Checks the response the same way as DownloadListByIdAPI. The difference is that Gson parses
     * the whole inner data object into type, not just its detailList. If any level is null, no
     * callback is called.
     */
    public Request downloadListObjectByIdAPI(
            final String url,
            final Type type,
            final OnObjectDownloadCallback callback) {

        Listener<JSONObject> listener = new Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    String message = response.getString("message");
                    if (0 == code && message.equals("ok")) {

                        if(!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");

                            if(!data.isNull("data")) {
                                data = data.getJSONObject("data");

                                if(!data.isNull("detailList")) {
                                    Gson gson = new Gson();
                                    // At this point data is the inner data.data object. Its
                                    // detailList was only checked for presence.
                                    Object listObj = gson.fromJson(data.toString(), type);
                                    callback.onSuccess(listObj);
                                }
                            }
                        }
                    } else {
                        callback.onError(String.format("%d", code));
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
        };

        JsonObjectRequest request = new JsonObjectRequest(url, null, listener);
        if (mCuid != null) {
            request.addHeader("cuid", mCuid);
        }

        if(mSupplyID != -1) {
            request.addHeader("Bdvr-Supply-Id", String.valueOf(mSupplyID));
        }

        if(mVersionCode != -1) {
            request.addHeader("Bdvr-Version", String.valueOf(mVersionCode));
        }

        request.addHeader("Bdvr-First-Start", String.valueOf(mFirstStart));
        request.setForceUpdate(true);
        Netroid.add(request);
        return request;
    }

    /**
     * Like DownloadAPI, but parses into an APIObjectBean and passes getData() on as one object. An
     * API failure reports only the code as text.
     */
    public Request DownloadAPIObject(
            final String url,
            final Type type,
            final OnObjectDownloadCallback callback) {

        Listener<JSONObject> listener = new Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                Gson gson = new Gson();
                APIObjectBean objectModel = gson.fromJson(response.toString(), type);
                if (null != objectModel) {
                    if (objectModel.getCode() == 0 && objectModel.getMessage().equals("ok")) {
                        Object listObj = objectModel.getData();
                        callback.onSuccess(listObj);
                    } else {
                        callback.onError(String.format("%d", objectModel.getCode()));
                    }
                } else {
                    callback.onError("gson parse api error");
                }
            }

            @Override
            public void onError(NetroidError error) {
                callback.onError(error.getMessage());
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(url, null, listener);
        if (mCuid != null) {
            request.addHeader("cuid", mCuid);
        }

        if(mSupplyID != -1) {
            request.addHeader("Bdvr-Supply-Id", String.valueOf(mSupplyID));
        }

        if(mVersionCode != -1) {
            request.addHeader("Bdvr-Version", String.valueOf(mVersionCode));
        }

        request.addHeader("Bdvr-First-Start", String.valueOf(mFirstStart));
        request.setForceUpdate(true);
        Netroid.add(request);
        return request;
    }

    public void DisplayImage(String url, ImageView imageView, int defaultImageResId, int errorImageResId) {
        Netroid.displayImage(url, imageView, defaultImageResId, errorImageResId);
    }

    public void DisplayImage(String url, NetworkImageView imageView, int defaultImageResId, int errorImageResId) {
        Netroid.displayImage(url, imageView, defaultImageResId, errorImageResId);
    }

    public void DisplayImage(String url, ImageView imageView) {
        Netroid.displayImage(url, imageView);
    }

    public void DisplayImage(String url, NetworkImageView imageView) {
        Netroid.displayImage(url, imageView);
    }

    /**
     * Width and height limits of 0 leave the image unscaled. RGB_565 stores two bytes per pixel.
     * The cached result is kept for 10 days, and none of the app's headers are added.
     */
    public void DownloadImage(final String url, final OnCommonDownloadCallback<Bitmap> callback) {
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

        request.setCacheExpireTime(TimeUnit.DAYS, 10);
        Netroid.add(request);
    }

    /**
     * Only onSuccess must be overridden. Errors are ignored unless onError is overridden too.
     */
    public abstract static class OnCommonDownloadCallback<T> {
        public abstract void onSuccess(T response);

        public void onError(String msg) {
        }
    }

    public abstract static class OnObjectDownloadCallback<T> {
        public abstract void onSuccess(T response);

        public void onError(String msg) {
        }
    }

    /**
     * The API methods use this callback raw, so the list's element type is not checked where they
     * call it.
     */
    public abstract static class OnListDownloadCallback<T> {
        public abstract void onSuccess(List<T> response);

        public void onError(String msg) {
        }
    }

    /**
     * The status hooks do nothing by default. downloadFile calls waiting, begin, progress and
     * pause as the controller status changes, and calls onError with error.toString().
     */
    public abstract static class OnFileDownloadCallback<T> {
        public abstract void onSuccess(T response);

        public void onError(String msg) {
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

    /**
     * Read only by init, so it has no effect on a downloader that has already been built.
     */
    public void setNetworkThreadPoolSize(int networkThreadPoolSize) {
        mNetworkThreadPoolSize = networkThreadPoolSize;
    }

    /**
     * Like the pool size, this takes effect only if set before init.
     */
    public void setMaxFileDownloadTaskNum(int maxFileDownloadTaskNum) {
        mMaxFileDownloadTaskNum = maxFileDownloadTaskNum;
    }

    /**
     * Applied at the next init, still capped at one eighth of the heap limit.
     */
    public void setHttpMemoryCacheSize(int httpMemoryCacheSize) {
        this.mHttpMemoryCacheSize = httpMemoryCacheSize;
    }

    /**
     * Applied only when init builds the DiskCache.
     */
    public void setHttpDiskCacheSize(int httpDiskCacheSize) {
        this.mHttpDiskCacheSize = httpDiskCacheSize;
    }

    /**
     * Stores the values the request methods send as headers. Pass null or -1 to leave out cuid,
     * supply id or version.
     */
    public void setRequestParams(String cuid, int supplyID, int versionCode, boolean firstStart) {
        mCuid = cuid;
        mSupplyID = supplyID;
        mVersionCode = versionCode;
        mFirstStart = firstStart;
    }

    /**
     * Queues a request with the headers of setRequestParams, the first-start one taken from
     * firstStart.
     */
    public void sendWithRequestParams(Request request, boolean firstStart) {
        if (mCuid != null) {
            request.addHeader("cuid", mCuid);
        }
        if (mSupplyID != -1) {
            request.addHeader("Bdvr-Supply-Id", String.valueOf(mSupplyID));
        }
        if (mVersionCode != -1) {
            request.addHeader("Bdvr-Version", String.valueOf(mVersionCode));
        }
        request.addHeader("Bdvr-First-Start", String.valueOf(firstStart));
        // Forcing an update makes this request go to the network as well.
        request.setForceUpdate(true);
        Netroid.add(request);
    }

}
