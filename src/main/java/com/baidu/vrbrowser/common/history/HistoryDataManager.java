/*
 * Holds the most recent history entries, at most six, in an in-memory cache guarded by one lock,
 * and persists it to a common file as Base64-encoded Gson JSON. loadHistoryAsync reads the file on
 * an AsyncTask and then notifies observers on the main thread; updateHistoryList and
 * clearHistoryList change the cache and notify observers while holding the lock. saveHistoryAsync
 * writes the cache on the file-write thread pool, and destroy queues that save before dropping
 * observers and cancelling the load.
 */
package com.baidu.vrbrowser.common.history;

import android.os.AsyncTask;

import com.baidu.sw.library.utils.Logger;
import com.baidu.sw.library.utils.UrlEncoder;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataManager {

    private static final String LOG_TAG = "HistoryData";
    /**
     * Cap on stored entries: updateHistoryList keeps only the first six of the list it receives.
     */
    private static final int MAX_HISTORY_SIZE = 6;
    private static final String HISTORY_LIST_KEY = "historyDataList";

    /**
     * Null until a load succeeds or the first update; the outer class's methods read and write it
     * only while holding cacheLock.
     */
    private HistoryCache cache;
    private final List<HistoryObserver> observers = new ArrayList<>();
    private final Object cacheLock = new Object();
    /**
     * One task instance per manager: AsyncTask allows execute only once per instance, so a second
     * loadHistoryAsync call throws IllegalStateException.
     */
    private LoadTask loadTask = new LoadTask();

    public static class HistoryCache {
        // keeps the key used in the stored JSON
        @SerializedName("a")
        private List<HistoryBean> historyList;
    }

    public void destroy() {
        // The save is only queued here; it runs later on the file-write pool and takes cacheLock,
        // so it writes the cache as it is when it runs.
        saveHistoryAsync();
        observers.clear();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a load cut short
        // here notifies no observers.
        loadTask.cancel(true);
    }

    /**
     * 添加列表数据监听
     */
    public void addObserver(HistoryObserver ob) { //注册观察者
        Logger.debug(LOG_TAG, String.format("attachObserver"));
        observers.add(ob);
    }

    /**
     * 移除列表数据监听
     */
    public void removeObserver(HistoryObserver ob) {
        Logger.debug(LOG_TAG, String.format("detachObserver"));
        observers.remove(ob);
    }

    /**
     * 异步启动加载历史记录
     */
    public void loadHistoryAsync() {
        loadTask.execute();
    }

    /**
     * 从文件缓存加载历史记录
     */
    private boolean loadHistoryFromFile() {
        boolean ret = false;
        synchronized (cacheLock) {
            try {

                // A missing file, an empty file or an empty decode result returns false and leaves
                // the cache as it was.
                if (FileHelper.isCommonFileExists(HISTORY_LIST_KEY) == false) {
                    Logger.debug(LOG_TAG, String.format("loadHistory file is not exist!"));
                    return ret;
                }

                String json = FileHelper.readFromCommonFile(HISTORY_LIST_KEY);
                if (json.isEmpty()) {
                    Logger.debug(LOG_TAG, String.format("loadHistory json is null!"));
                    return ret;
                }

                String jsonOriginal = UrlEncoder.base64Decode(json);
                if (jsonOriginal.isEmpty()) {
                    Logger.debug(LOG_TAG, String.format("loadHistory jsonOriginal is null!"));
                    return ret;
                }

                Gson gson = new Gson();
                // Replaces the cache wholesale, discarding any entries updateHistoryList added
                // before the load finished.
                cache = gson.fromJson(jsonOriginal, HistoryCache.class);
                ret = true;

            } catch (Exception e) {
                e.printStackTrace();

                // 如果解析错误，说明原始的缓存文件有错误，要删除
                FileHelper.deleteFromCommonFile(HISTORY_LIST_KEY);

                Logger.error(LOG_TAG, String.format("loadHistory exception!"));
            }
        }

        return ret;
    }

    /**
     * 异步启动保存历史记录
     */
    public void saveHistoryAsync() {
        ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileWrite, new Runnable() {
            @Override
            public void run() {
                saveHistoryToFile();
            }
        });
    }

    /**
     * 保存历史记录
     */
    private boolean saveHistoryToFile() {
        boolean ret = false;

        synchronized (cacheLock) {
            try {

                // With nothing loaded or updated yet, no file is touched, so an existing history
                // file survives.
                if (cache == null) {
                    Logger.debug(LOG_TAG, String.format("historyCache cache is null!"));

                    return ret;
                }

                Gson gson = new Gson();

                String json = gson.toJson(cache);
                if (json.isEmpty()) {
                    Logger.debug(LOG_TAG, String.format("historyCache json is null!"));

                    return ret;
                }

                String jsonBase64 = UrlEncoder.base64Encode(json);
                if (json.isEmpty()) {
                    Logger.debug(LOG_TAG, String.format("historyCache jsonBase64 is null!"));

                    return ret;
                }

                // The old file is deleted before writing, so the file holds only the latest
                // snapshot.
                FileHelper.deleteFromCommonFile(HISTORY_LIST_KEY);

                FileHelper.writeToCommonFile(HISTORY_LIST_KEY, jsonBase64);
                ret = true;

                Logger.debug(LOG_TAG, String.format("historyCache finished!"));

            } catch (Exception e) {
                e.printStackTrace();

                Logger.error(LOG_TAG, String.format("historyCache exception!"));
            }

        }

        return ret;
    }

    /**
     * 获取历史记录列表
     */
    public List<HistoryBean> getHistoryList() {

        // Returns the cache's own list, not a copy, or null when nothing is cached; later updates
        // and clears change the list the caller holds.
        List<HistoryBean> historyList = null;

        synchronized (cacheLock) {
            if (cache != null)
                historyList = cache.historyList;
        }

        return historyList;
    }

    /**
     * 更新历史记录列表
     */
    public boolean updateHistoryList(List<HistoryBean> lst) {

        boolean bRet = false;

        // A null or empty list returns false and leaves the cache untouched, so emptying the
        // history goes through clearHistoryList.
        if (lst == null || lst.isEmpty()) {
            return bRet;
        }

        synchronized (cacheLock) {

            Logger.debug(LOG_TAG, String.format("[updateHistoryList] start."));

            if (cache == null)
                cache = new HistoryCache();

            if (cache.historyList == null)
                cache.historyList = new ArrayList<HistoryBean>();

            // Copying first matters when the caller passes the list from getHistoryList: that is
            // the cache's own list, and the clear below would otherwise empty it before anything
            // is copied.
            lst = new ArrayList<HistoryBean>(lst);
            cache.historyList.clear();

            // Example: a list of 9 entries keeps entries 0 to 5; a list of 4 keeps all 4.
            int size = lst.size();
            if (size > MAX_HISTORY_SIZE)
                size = MAX_HISTORY_SIZE;

            for (int i = 0; i < size; i++) {
                cache.historyList.add(lst.get(i));
            }

            // Observers run while cacheLock is held and receive the live cache list.
            for (HistoryObserver ob : observers) {
                ob.onHistoryChanged(cache.historyList);
            }

            bRet = true;
        }

        return bRet;
    }

    public boolean clearHistoryList() {

        boolean ret = false;

        synchronized (cacheLock) {
            // Nothing to clear returns false and notifies no one.
            if (cache == null || cache.historyList == null || cache.historyList.isEmpty()) {
                return ret;
            }

            cache.historyList.clear();

            for (HistoryObserver ob : observers) {
                ob.onHistoryChanged(cache.historyList);
            }

            ret = true;
        }
        return ret;
    }


    /**
     * 在后台加载缓存的历史记录，完成后通知监听者。
     */
    public class LoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            return loadHistoryFile(voids);
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // onPostExecute runs on the main thread, so observers are called there; the load
            // result is passed along but not checked.
            notifyObservers(b);
        }

        protected Boolean loadHistoryFile(Void... voids) {
            /**
             * 启动文件缓存加载任务
             */
            Boolean bRet = loadHistoryFromFile();
            return bRet;
        }

        protected void notifyObservers(Boolean b) {
            super.onPostExecute(b);

            // Observers are notified whenever the cache has a list, even after a failed load if
            // updateHistoryList had filled it first.
            if (cache == null || cache.historyList == null)
                return;

            for (HistoryObserver ob : observers) {
                ob.onHistoryChanged(cache.historyList);
            }
        }

    }

    public interface HistoryObserver {
        void onHistoryChanged(List<HistoryBean> lst);
    }
}
