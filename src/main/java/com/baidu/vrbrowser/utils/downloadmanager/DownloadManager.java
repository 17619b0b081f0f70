/*
 * Wraps the Netroid request library behind a singleton so the app can fetch files, JSON API
 * responses and images through one shared request queue. init builds the disk cache, image loader
 * and file downloader. It must run before any request method, because it also creates the static
 * url-to-task map that file downloads register in. DownloadFile hands each file to Netroid's
 * downloader and records a DownloadTask under its url. It fans every listener event out to all
 * callbacks attached to that task, and drops the map entry when the download finishes if the map
 * still holds that task. Network changes and the wifi-only setting go through onReceive and
 * onWifiSwitchChange, which pause every waiting or running task when wifi is required but
 * unavailable.
 */
package com.baidu.vrbrowser.utils.downloadmanager;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.MyApplication;
import com.baidu.vrbrowser.bean.APIBean;
import com.baidu.vrbrowser.download.bean.APIObjectBean;
import com.baidu.vrbrowser.constant.SharedPreferencesKeys;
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

import org.json.JSONObject;

public class DownloadManager {

    private DownloadManager()
    {

    }

    /**
     * Creates the instance on the first call and returns the same object afterwards; init must
     * still be called separately before any download.
     */
    public static DownloadManager getInstance()
    {
        if (instance == null)
        {
            instance = new DownloadManager();
        }

        return instance;
    }

    public void init()
    {
        // Four request threads and three file downloads allowed in parallel.
        initNetroid(4,3);

        // The map is only created here, so getDownloadTask, addDownloadTask and the count and
        // pause loops throw NullPointerException if called before init.
        mapDownloadFile = new HashMap<String, DownloadTask>();
    }

    public void unInit()
    {
        // Tears down the shared Netroid state only; the task map is left untouched, so tasks
        // recorded earlier stay listed.
        unInitNetroid();
    }

    /**
     * Same setup as the two-argument version, with 4 threads and a single parallel file download.
     */
    private void initNetroid() {
        File cacheDir = new File(MyApplication.getContext().getCacheDir(), "vrbrowser");
        DiskCache cache = new DiskCache(cacheDir, 1024 * 1024 * 50);

        Netroid.init(cache, 4);

        SelfImageLoader imageLoader = new SelfImageLoader(Netroid.getRequestQueue(), new BitmapImageCache(2 * 1024 * 1024),
                MyApplication.getContext().getResources(), MyApplication.getContext().getAssets());
        Netroid.setImageLoader(imageLoader);

        Netroid.setFileDownloder(new FileDownloader(Netroid.getRequestQueue(), 1));
    }

    /**
     * Builds a 50 MB (52,428,800-byte) disk cache in the app cache directory's vrbrowser folder.
     * It also builds an image loader backed by a 2 MB in-memory bitmap cache plus the app's
     * resources and assets, and a file downloader with fileDownloadNum parallel slots, all kept as
     * Netroid's shared state.
     */
    private void initNetroid(int threadNum, int fileDownloadNum) {
        File cacheDir = new File(MyApplication.getContext().getCacheDir(), "vrbrowser");
        DiskCache cache = new DiskCache(cacheDir, 1024 * 1024 * 50);

        // The request queue has to exist before the image loader and file downloader below,
        // because both are constructed from Netroid.getRequestQueue().
        Netroid.init(cache, threadNum);

        SelfImageLoader imageLoader = new SelfImageLoader(Netroid.getRequestQueue(), new BitmapImageCache(2 * 1024 * 1024),
                MyApplication.getContext().getResources(), MyApplication.getContext().getAssets());
        Netroid.setImageLoader(imageLoader);

        Netroid.setFileDownloder(new FileDownloader(Netroid.getRequestQueue(), fileDownloadNum));
    }

    private void unInitNetroid()
    {
        Netroid.destroy();
    }

    /**
     * Called on connectivity broadcasts; with the wifi-only preference on, any waiting or running
     * download is paused once wifi is not available. Nothing here resumes paused tasks when wifi
     * returns.
     */
    public void onReceive()
    {
        LogUtils.d("DownloadManager", "onReceive network change");
        // The preference counts as on when it has never been stored.
        Boolean isCacheOnlyWhenWifiOpen = SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);
        if (isCacheOnlyWhenWifiOpen) {
            if (!NetworkHelper.isWifiAvailable()) {
                pauseAllDownloadingTask();
            }
        }
    }

    /**
     * Called when the user toggles the wifi-only setting. Turning it on without wifi pauses active
     * downloads, while turning it off leaves already paused tasks paused.
     */
    public void onWifiSwitchChange(boolean isChecked)
    {
        LogUtils.d("DownloadManager", "onWifiSwitchChange isChecked: " + isChecked);
        if (isChecked) {
            if (!NetworkHelper.isWifiAvailable()) {
                pauseAllDownloadingTask();
            }
        }
    }

    /**
     * Only onSuccess must be implemented; the error, progress, pause, waiting and begin hooks
     * default to doing nothing, so callers override just the ones they need.
     */
    public static abstract class OnFileDownloadCallback<T>{
        public abstract void onSuccess(T response);

        public void onError(String error)
        {

        }

        public void onProgressChange(long fileSize, long downloadedSize)
        {

        }

        public void onDownloadPause(long fileSize, long downloadedSize)
        {

        }

        public void onDownloadWaiting(long fileSize, long downloadedSize)
        {

        }

        public void onDownloadBegin(long fileSize, long downloadedSize)
        {

        }
    }

    /**
     * Used by DownloadJson and DownloadImage, where the fetched JSON object or bitmap is passed
     * through unchanged.
     */
    public static abstract class OnCommonDownloadCallback<T>{
        public abstract void onSuccess(T response);

        public void onError(String error)
        {

        }
    }

    /**
     * onSuccess receives the data list taken out of a successful API envelope by DownloadAPI.
     */
    public static abstract class OnListDownloadCallback<T>{
        public abstract void onSuccess(List<T> response);

        public void onError(String error)
        {

        }
    }

    /**
     * onSuccess receives the single data object taken out of a successful API envelope by
     * DownloadAPIObject.
     */
    public static abstract class OnObjectDownloadCallback<T>{
        public abstract void onSuccess(T response);

        public void onError(String error)
        {

        }
    }

    /**
     * Starts a Netroid download of url into path and returns a task that other callers can look up
     * by url to attach callbacks, pause or discard. A new task replaces any earlier map entry for
     * the same url. Each callback list is walked by index on every event, so callbacks added to
     * the task later also receive later events.
     */
    public DownloadTask DownloadFile(String path, final String url, final OnFileDownloadCallback<Void> callback) {
        final DownloadTask task = new DownloadTask(url);
        task.addCallback(callback);
        // The listener closes over task, so it reads the task's current callback list rather than
        // only the callback passed to this method.
        task.controller = Netroid.getFileDownloader().add(path, url, new Listener<Void>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(Void response) {
                LogUtils.d("FileDownloadManager", "onSuccess" + response);

                // Null entries are skipped below because addCallback accepts null.
                List<OnFileDownloadCallback<Void>> listCallback = task.callbackList;
                for (int i=0;i<listCallback.size();i++)
                {
                    OnFileDownloadCallback<Void> callback = listCallback.get(i);
                    if (callback != null)
                    {
                        callback.onSuccess(response);
                    }
                }
            }

            @Override
            public void onError(NetroidError error) {
                LogUtils.d("FileDownloadManager", "onError" + error.getMessage());

                List<OnFileDownloadCallback<Void>> listCallback = task.callbackList;
                for (int i=0;i<listCallback.size();i++)
                {
                    OnFileDownloadCallback<Void> callback = listCallback.get(i);
                    if (callback != null)
                    {
                        callback.onError(error.toString());
                    }
                }
            }

            @Override
            public void onFinish() {
                LogUtils.d("FileDownloadManager", "onFinish");
                // Runs after success or error and drops this task's map entry for the url, so finished
                // tasks no longer count as downloading.
                if (getDownloadTask(url) == task) {
                    // The identity check stops an older task from removing a newer task that a
                    // later DownloadFile call registered under the same url.
                    removeDownloadTask(url);
                }
            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {
                // The controller's current status, not the sizes, decides which hook this progress
                // event turns into.
                int status = task.controller.getStatus();
                LogUtils.d("FileDownloadManager", "onProgressChange status " + status);
                List<OnFileDownloadCallback<Void>> inCallbacks = task.callbackList;
                // status: 0 = waiting, 1 = downloading, 2 = paused
                switch (status) {
                    case 1:
                    {
                        // isDownloadBegin is true on a new task and is set again by the waiting
                        // and paused cases. So onDownloadBegin fires once at the first running
                        // update and again after each resume. For example, updates with statuses
                        // waiting, running, running fire waiting, then begin plus progress, then
                        // progress only.
                        if (task.isDownloadBegin)
                        {
                            LogUtils.d("FileDownloadManager", "onProgressChange download begin + url: " + task.url);
                            task.isDownloadBegin = false;
                            for (int i=0;i<inCallbacks.size();i++) {
                                OnFileDownloadCallback<Void> callback = inCallbacks.get(i);
                                if (callback != null) {
                                    callback.onDownloadBegin(fileSize, downloadedSize);
                                }
                            }
                        }

                        for (int i=0;i<inCallbacks.size();i++)
                        {
                            OnFileDownloadCallback<Void> callback = inCallbacks.get(i);
                            if (callback != null)
                            {
                                callback.onProgressChange(fileSize, downloadedSize);
                            }
                        }
                    }
                    break;
                    case 0:
                    {
                        LogUtils.d("FileDownloadManager", "onProgressChange download waiting + url: " + task.url);
                        // Re-arms the begin flag so the next running update reports a fresh start.
                        task.isDownloadBegin = true;

                        for (int i=0;i<inCallbacks.size();i++) {
                            OnFileDownloadCallback<Void> callback = inCallbacks.get(i);
                            if (callback != null) {
                                callback.onDownloadWaiting(fileSize, downloadedSize);
                            }
                        }
                    }
                    break;
                    case 2:
                    {
                        LogUtils.d("FileDownloadManager", "onProgressChange download pause + url: " + task.url);
                        // A resumed download reports onDownloadBegin again before its next
                        // progress call.
                        task.isDownloadBegin = true;

                        for (int i=0;i<inCallbacks.size();i++) {
                            OnFileDownloadCallback<Void> callback = inCallbacks.get(i);
                            if (callback != null) {
                                callback.onDownloadPause(fileSize, downloadedSize);
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        // Registered after add returns, so the task is stored with its controller already set; an
        // existing entry for this url is overwritten, not merged.
        addDownloadTask(url, task);
        return task;
    }

    /**
     * Returns null when no task is recorded for url, including after it finished or was discarded.
     */
    public DownloadTask getDownloadTask(String url)
    {
        DownloadTask task = mapDownloadFile.get(url);
        return task;
    }

    public void addDownloadTask(String url, DownloadTask task)
    {
        String logStr = String.format("[status debugging] add one download task, url = %s", url);
        LogUtils.d("Test", logStr);
        mapDownloadFile.put(url, task);
    }

    public void removeDownloadTask(String url)
    {
        String logStr = String.format("[status debugging] remove one download task, url = %s", url);
        LogUtils.d("Test", logStr);
        mapDownloadFile.remove(url);
    }

    /**
     * Unknown urls are ignored; otherwise the task stops its controller and removes itself from
     * the map.
     */
    public void discardDownloadTask(String url)
    {
        DownloadTask task = mapDownloadFile.get(url);
        if (task != null) {
            task.discard();
        }
    }

    /**
     * Walks every recorded task and counts those waiting or running, leaving paused ones out. For
     * example, tasks with statuses 1, 0 and 2 give 2.
     */
    public int getNumDownloadingTask()
    {
        int nResNum = 0;

        Iterator<Map.Entry<String, DownloadTask>> iterator = mapDownloadFile.entrySet().iterator();

        String logStr = String.format("[status debugging] download task size = %d ", mapDownloadFile.size());
        LogUtils.d("Test", logStr);
        while(iterator.hasNext()){
            Map.Entry<String, DownloadTask> obj = iterator.next();
            // counts downloading (1) and waiting (0) tasks
            if ((obj.getValue().getDownloadStatus() == 1)
                    || (obj.getValue().getDownloadStatus() == 0))
            {
                nResNum++;
            }
        }
        return nResNum;
    }

    /**
     * Pauses only tasks in status 1 or 0, so tasks that are already paused are not paused twice.
     */
    public void pauseAllDownloadingTask()
    {
        Iterator<Map.Entry<String, DownloadTask>> iterator = mapDownloadFile.entrySet().iterator();

        while(iterator.hasNext()){
            Map.Entry<String, DownloadTask> obj = iterator.next();

            if ((obj.getValue().getDownloadStatus() == 1)
                    || ((obj.getValue().getDownloadStatus() == 0)))
            {
                DownloadTask downloadTask = obj.getValue();
                downloadTask.pause();
            }
        }
    }

    /**
     * Fetches url as a JSON object and passes the result, or the error message, straight to the
     * callback, with no envelope check.
     */
    public void DownloadJson(String url, final OnCommonDownloadCallback<JSONObject> callback)
    {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response)
            {
                callback.onSuccess(response);
            }

            @Override
            public void onError(NetroidError error)
            {
                callback.onError(error.getMessage());
            }
        });

        jsonObjectRequest.setForceUpdate(true);
        Netroid.add(jsonObjectRequest);
    }

    /**
     * Parses the response with Gson into type and forwards its data list only when code is 0 and
     * message is "ok". Any other pair reaches onError formatted as, for example, "api error,
     * errcode=3, errmsg=bad". A null parse result becomes "gson parse api error". The request
     * carries the app's cuid header and is returned to the caller.
     */
    public Request DownloadAPI(String url, final Type type, final OnListDownloadCallback callback)
    {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response)
            {
                Gson gson = new Gson();

                // type must describe APIBean or a subclass; any other class makes this assignment
                // throw ClassCastException.
                APIBean apiData = gson.fromJson(response.toString(), type);

                if (apiData != null) {
                    if ((apiData.getCode() == 0) && (apiData.getMessage().equals("ok"))) {
                        callback.onSuccess(apiData.getData());
                    } else {
                        callback.onError(String.format("api error, errcode=%d, errmsg=%s", apiData.getCode(), apiData.getMessage()));
                    }
                } else  {
                    callback.onError("gson parse api error");
                }
            }

            @Override
            public void onError(NetroidError error)
            {
                callback.onError(error.getMessage());
            }
        });

        jsonObjectRequest.addHeader("cuid", MyApplication.getCUID());

        jsonObjectRequest.setForceUpdate(true);
        Netroid.add(jsonObjectRequest);
        return jsonObjectRequest;
    }

    /**
     * Follows the same envelope rules as DownloadAPI, but type must resolve to APIObjectBean and
     * the callback receives its single data object instead of a list.
     */
    public Request DownloadAPIObject(String url, final Type type, final OnObjectDownloadCallback callback)
    {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response)
            {
                Gson gson = new Gson();
                APIObjectBean apiObjectBean = gson.fromJson(response.toString(), type);

                if (apiObjectBean != null) {
                    if ((apiObjectBean.getCode() == 0) && (apiObjectBean.getMessage().equals("ok"))) {
                        callback.onSuccess(apiObjectBean.getData());
                    } else {
                        callback.onError(String.format("api error, errcode=%d, errmsg=%s", apiObjectBean.getCode(), apiObjectBean.getMessage()));
                    }
                } else  {
                    callback.onError("gson parse api error");
                }
            }

            @Override
            public void onError(NetroidError error)
            {
                callback.onError(error.getMessage());
            }
        });

        jsonObjectRequest.addHeader("cuid", MyApplication.getCUID());

        jsonObjectRequest.setForceUpdate(true);
        Netroid.add(jsonObjectRequest);

        return jsonObjectRequest;
    }

    /**
     * All four overloads hand the request to the shared Netroid image loader built in initNetroid,
     * so init must have run first.
     */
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
     * Max width and height of 0 decode the image at full size, and RGB_565 stores 2 bytes per
     * pixel instead of ARGB_8888's 4, halving memory at the cost of alpha.
     */
    public void DownloadImage(String url, final OnCommonDownloadCallback<Bitmap> callback) {
        ImageRequest imageRequest = new ImageRequest(
                url,
                new Listener<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap response) {
                        callback.onSuccess(response);
                    }
                    @Override
                    public void onError(NetroidError error) {
                        callback.onError(error.getMessage());
                    }
                },
                0, // maxWidth
                0, // maxHeight
                Bitmap.Config.RGB_565 // decodeConfig
        );

        // The cached response is allowed to be reused for 10 days.
        imageRequest.setCacheExpireTime(TimeUnit.DAYS, 10);
        Netroid.add(imageRequest);
    }

    public static void cancelRequest(Object arg) {
        Netroid.cancelRequest(arg);
    }
    /**
     * Static state behind the singleton; the map holds each url's most recent DownloadTask and is
     * created by init, then pruned by onFinish and discard.
     */
    private static DownloadManager instance = null;
    private static Map<String, DownloadTask> mapDownloadFile = null;
}
