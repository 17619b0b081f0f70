/*
 * Maps panorama image urls to local files, keeping each url's path, camera angle and timestamp in
 * a list saved as URL-encoded JSON in the panorama directory. getImagePath answers from this list
 * when the file exists and the angle matches. Otherwise it joins or starts an ImageLoader download
 * for the url and, when it ends, notifies the callback of every id that waited on it. One lock
 * guards the list, both maps and the dirty flag, and the background read and write tasks take the
 * same lock. initCache sets the file path and starts the load; entries recorded before the load
 * finishes are merged into the loaded list.
 */
package com.baidu.vrbrowser.appmodel.model.panorama;

import android.os.AsyncTask;

import com.baidu.sw.library.utils.Logger;
import com.baidu.sw.library.utils.UrlEncoder;
import com.baidu.vrbrowser.download.downloadmanager.DownloadTask;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.appmodel.model.channelaction.ChannelActionCache;
import com.baidu.vrbrowser.utils.constants.AppConstants;
import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全景图的存取管理类
 */
public class PanoramaImageManager extends ChannelActionCache{
    private static final String TAG = "PanoramaImageManager";

    private static PanoramaImageManager instance = null;

    /**
     * Taken by getImagePath, updateData, takeListeners and the disk tasks, so lookups, list
     * updates and file reads or writes never interleave.
     */
    private final Object lock = new Object();

    /**
     * loadFromDisk swaps in a new list object, so a reference to it is only meaningful while the
     * lock is held. updateData keeps one entry per url it touches by updating an existing match
     * instead of adding.
     */
    private List<PanoramaData> dataList = new ArrayList<>();

    /**
     * Keyed by caller id. A later getImagePath with the same id replaces the earlier listener, so
     * only the latest one hears when a download ends.
     */
    private Map<Integer,PanoramaLoadCallback> listenerMap = new HashMap<>();

    /**
     * Keyed by url. Holds the ids waiting for the running download of that url.
     */
    private Map<String,List<Integer>> urlIdMap = new HashMap<>();

    /**
     * One cache entry. Gson writes its fields under the keys a to d, so those annotations fix the
     * file format; changing them makes existing cache files load with empty fields.
     */
    public static class PanoramaData {
        @SerializedName("a")
        public String url;//全景图网址

        @SerializedName("b")
        public String path;//全景图本地路径

        @SerializedName("c")
        public String cameraAngle;//相机朝向

        @SerializedName("d")
        public long timestamp;//时间戳,代表缓存数据的生成的时间

        /**
         * Measured from timestamp, which updateData refreshes on each cache hit or finished
         * download, so an entry that keeps being used keeps being renewed.
         */
        public boolean isExpired(){
            // 缓存有效期为三天
            return (System.currentTimeMillis() - timestamp) > 259200000L;
        }
    }

    private PanoramaImageManager(){}

    public static PanoramaImageManager getInstance(){
        if(instance == null)
            instance = new PanoramaImageManager();
        return instance;
    }

    /**
     * Sets cacheDir and cacheFilePath, which saveToDisk writes to, clears dirty, then starts
     * loadFromDisk in the background.
     */
    @Override
    public void initCache(){
        cacheDir = AppConstants.panoramaDir;
        dirty = false;
        File panoramaCache = new File(cacheDir,"panoramaDataList.json");
        cacheFilePath = panoramaCache.getPath();
        loadFromDisk();
    }

    @Override
    public void release(){

    }

    /**
     *   读取磁盘上的数据
     */
    private void loadFromDisk(){
        ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileRead, new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        // The directory is created if needed; if it can be neither found nor made,
                        // nothing is read and the in-memory list stays as it is.
                        if(AppConstants.panoramaDir.exists() || AppConstants.panoramaDir.mkdirs()) {
                            if (fileExists(cacheFilePath)) {
                                prepareFiles();

                                String dataListStr = readFile(cacheFilePath);
                                if(!dataListStr.isEmpty()){
                                    // The file holds JSON in URL-encoded form, the mirror of
                                    // saveToDisk's encode step.
                                    String dataListOri = UrlEncoder.decode(dataListStr);
                                    if (!dataListOri.isEmpty()) {
                                        Gson gson = new Gson();
                                        // Keeps the list built by calls that ran before this load,
                                        // because the next statement replaces dataList.
                                        List<PanoramaData> added = dataList;
                                        dataList = gson.fromJson(dataListOri, new TypeToken<List<PanoramaData>>() {
                                        }.getType());
                                        if (dataList != null) {
                                            // Entries added before this load replace loaded
                                            // entries for the same url.
                                            for (PanoramaData data : added) {
                                                if (data != null) {
                                                    PanoramaData old = findData(data.url);
                                                    if (old != null) {
                                                        dataList.remove(old);
                                                    }
                                                    dataList.add(data);
                                                }
                                            }
                                            // Merged entries went through updateData, which set
                                            // dirty, so the file is rewritten if entries expired
                                            // or new ones arrived before the load; the OR keeps a
                                            // flag that was already set.
                                            dirty = removeExpired() || dirty;
                                            if (dirty) {
                                                saveToDisk();//将删除过期数据后的结果存储到磁盘
                                            }
                                        } else {
                                            // Gson yields null when the JSON is the literal null.
                                            // The list held before the load is put back so addData
                                            // can append.
                                            dataList = added;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure, such as a malformed file, deletes the cache file, so the
                        // next start finds nothing to load.
                        deleteFile(cacheFilePath);
                    }
                }
            }
        });
    }

    /**
     * 将全景图的状态列表存储到磁盘上
     */
    private void saveToDisk(){
        ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileWrite, new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        // Each call queues a task. The first one to run clears dirty and writes
                        // the whole list, and later queued tasks skip unless dirty was set again,
                        // so a burst of updateData calls leads to few writes.
                        if (dataList != null && dirty) {
                            dirty = false;
                            Gson gson = new Gson();
                            String str = gson.toJson(dataList);
                            if (!str.isEmpty()) {
                                String dataListStr = UrlEncoder.encode(str);
                                if (!dataListStr.isEmpty()) {
                                    deleteFile(cacheFilePath);
                                    writeFile(cacheFilePath, dataListStr);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 删除过期的全景图,同时删除过期的缓存文件
     */
    private boolean removeExpired(){
        if(dataList == null)
            return false;

        boolean ret = false;
        // Walks backward so that removing by index does not skip the entry after it. An expired
        // entry is dropped, and its file is deleted when it still exists. The return value tells
        // loadFromDisk whether to rewrite the file.
        for(int i = dataList.size()-1 ; i>= 0 ; i--){
            PanoramaData panoramaData = dataList.get(i);
            if(panoramaData != null){
                if(panoramaData.isExpired()){
                    if(!fileExists(panoramaData.path)){
                        dataList.remove(i);
                        ret = true;
                    }
                    else if(panoramaData.isExpired()){
                        deleteFile(panoramaData.path);
                        dataList.remove(i);
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 获取全景图的存储路径,如果本地没有缓存则从远端拉取
     * @param url  全景图的下载地址
     * @param listener 下载状态回调接口
     */
    public void getImagePath(final int id, final String url, final String cameraAngle, final PanoramaLoadCallback listener){
        // Everything here, including the listener call on a cache hit, runs under the lock.
        // updateData takes the same lock again, which Java monitors allow on the same thread.
        synchronized (this.lock) {

            // A null or empty url, or one that yields no file name, fails at once, before the
            // listener is registered.
            if(url == null || url.isEmpty()) {
                if(listener != null){
                    listener.onError();
                }
                return;
            }
            final String fileName = buildFileName(url);
            if(fileName == null || fileName.isEmpty()) {
                if(listener != null){
                    listener.onError();
                }
                return;
            }

            // The listener is registered by id before the cache check because download callbacks
            // find listeners only through ids.
            if(listenerMap != null && listener != null){
                listenerMap.put(id,listener);
            }

            final String filePath = buildFilePath(fileName);

            Logger.debug(TAG,String.format("getImagePath,url=%s,filePath=%s",url,filePath));

            // A hit needs both the same cameraAngle and an existing file. An entry for the url
            // with another angle goes to the download branch, and its angle is overwritten when
            // that download succeeds.
            if(isLocalValid(url, cameraAngle)) {
                if(listener != null) {
                    listener.onSuccess(filePath);
                }

                Logger.debug(TAG,String.format("getImagePath,localExist,url=%s,filePath=%s",url,filePath));
                // Refreshes the entry's timestamp so a used image does not expire, and queues a
                // save.
                updateData(url, filePath, cameraAngle);
            }
            else {
                // A running task for this url is reused. Its callbacks report to every id that
                // requested this url while it ran.
                List<Integer> ids = urlIdMap.get(url);
                if (ids == null) {
                    ids = new ArrayList<>();
                    urlIdMap.put(url, ids);
                }
                if (!ids.contains(id)) {
                    ids.add(id);
                }
                // When a task already exists no callback is attached here; this id is reached only
                // through urlIdMap when that task's own callback runs.
                DownloadTask downloadTask = ImageLoader.getInstance().getTask(url);
                if (downloadTask != null) {
                    Logger.debug(TAG,String.format("getImagePath,exist downloadTask,url=%s,filePath=%s",url,filePath));
                } else {
                    downloadTask = ImageLoader.getInstance().createTask(filePath, url, new ImageLoader.DownloadCallback<Void>() {
                        @Override
                        public void onSuccess(Void response) {
                            Logger.debug(TAG,String.format("getImagePath,download success,url=%s,filePath=%s",url,filePath));
                            // takeListeners removes the url's id list, so each waiting caller is
                            // notified once and a later request starts a new list.
                            for (PanoramaLoadCallback downloadListener : takeListeners(url)) {
                                downloadListener.onSuccess(filePath);
                            }
                            if (dataList != null) {
                                // Records the path and angle captured when this task was created,
                                // that is, those of the request that started it.
                                updateData(url, filePath, cameraAngle);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Logger.debug(TAG,String.format("getImagePath,download error, error=%s,url=%s,filePath=%s",error,url,filePath));
                            for (PanoramaLoadCallback downloadListener : takeListeners(url)) {
                                downloadListener.onError();
                            }
                            // Dropping the task lets the next request for this url start a fresh
                            // download instead of joining the failed one.
                            ImageLoader.getInstance().removeTask(url);
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Deletes the partial file beside filePath on a background
                                    // thread, away from the download callback.
                                    deleteFile(filePath+".tmp");
                                }
                            });
                        }
                    });
                    ImageLoader.getInstance().putTask(url, downloadTask);
                }
            }
        }
    }

    private PanoramaLoadCallback getListener(int id) {
        return listenerMap.get(id);
    }

    /**
     * Collects listeners under the lock but returns them, so the callers above notify them outside
     * the lock; ids with no registered listener are skipped.
     */
    private List<PanoramaLoadCallback> takeListeners(String url) {
        List<PanoramaLoadCallback> ret = new ArrayList<>();
        synchronized (lock) {
            List<Integer> ids = urlIdMap.remove(url);
            if (ids != null) {
                for (Integer waitingId : ids) {
                    PanoramaLoadCallback l = listenerMap.get(waitingId);
                    if (l != null) {
                        ret.add(l);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 当前缓存数据是否可用
     * @return true代表可以使用该缓存中的本地路径，否则不可以使用
     */
    private boolean isLocalValid(String url,String cameraAngle){
        PanoramaData panoramaData = findData(url);
        return (panoramaData != null && panoramaData.cameraAngle.equals(cameraAngle) && fileExists(panoramaData.path));
    }

    /**
     * 在dataList中查找是否存在地址和url相同的项
     */
    private PanoramaData findData(String url){
        PanoramaData ret = null;
        if(dataList != null){
            for(int i=0;i<dataList.size();i++){
                PanoramaData t = dataList.get(i);
                // Entries with a null url never match, so a null url finds nothing; the first
                // match in list order wins.
                if(t != null && t.url != null && t.url.equals(url)){
                    ret = t;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Its one caller is updateData, which holds the lock; a fresh timestamp starts the three-day
     * lifetime.
     */
    private void addData(String url,String path,String cameraAngle){
        PanoramaData data = new PanoramaData();
        data.url = url;
        data.path = path;
        data.cameraAngle = cameraAngle;
        data.timestamp = System.currentTimeMillis();
        dataList.add(data);
    }

    /**
     * An existing entry is updated in place rather than duplicated. A save is queued on every
     * call, and saveToDisk's dirty check lets queued saves collapse into one write.
     */
    private void updateData(String url,String path,String cameraAngle){
        synchronized (this.lock) {
            PanoramaData data = findData(url);
            if (data != null) {
                data.cameraAngle = cameraAngle;
                data.path = path;
                data.timestamp = System.currentTimeMillis();
            }
            else {
                //添加data到缓存
                addData(url, path, cameraAngle);
            }
            dirty = true;
            saveToDisk();
        }
    }
}
