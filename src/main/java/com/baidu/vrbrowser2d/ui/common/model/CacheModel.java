/*
 * Base for list models that keep the last good result as a JSON array, both in a file at mSavePath
 * and as a string in mCacheData. saveDataJsonToLocal serialises the beans on a background writer.
 * loadDataFromLocal serves mCacheData when it is set; otherwise it reads the file on a background
 * reader. Parsing turns each array element into an instance of mClazz. File reads in
 * loadDataFromLocalFile and writes lock the model instance, so they do not interleave. A null save
 * path turns caching off, and loads then report a null list.
 */
package com.baidu.vrbrowser2d.ui.common.model;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser2d.utils.eventsbus.PreloadMessageEvent;
import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class CacheModel extends IModel {

    protected static final String TAG = "CacheModel";

    //local file path need inject from subclass
    protected String mSavePath;

    // inject json string from subclass when subclass has default resource
    protected String mDefaultDataJson = null;

    // inject from subclass
    protected TypeToken mTypeToken;
    /**
     * Element class used to parse each cached array entry, while mTypeToken describes the whole
     * response type for downloads.
     */
    protected Class mClazz;

    /**
     * Raw JSON of the last cache read or write; a non-empty value lets loads skip the file.
     */
    protected String mCacheData = null;
    protected boolean mCacheEnable = true;

    public CacheModel(TypeToken typeToken, Class clazz, String savePath) {
        mTypeToken = typeToken;
        mClazz = clazz;
        mSavePath = savePath;

        // A null path disables both writing and reading of the cache.
        if (null == mSavePath) {
            mCacheEnable = false;
        }
    }
    

    public void setDefaultDataJson(String json) {
        mDefaultDataJson = json;
    }

    /**
     * Fills mCacheData from the file off the main thread, then posts a PreloadMessageEvent so that
     * screens can reload from memory. The event is posted whatever the read returned.
     */
    public void preLoadLocalFileToMemCache() {
        if (mCacheEnable) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    mCacheData = FileHelper.readFromCommonFile(mSavePath);
                    // 预加载完成，通知缓存相关pager刷新数据
                    EventBus.getDefault().post(new PreloadMessageEvent("preload finished!"));
                    LogUtils.d(TAG, String.format("preLoadLocalFileToMemCache success %s", mCacheData));
                    return null;
                }
            }.executeOnExecutor(ThreadPoolService.fileReadThreadPool);
        }
    }


    /**
     * Returns false when mCacheData is null or empty, so the caller falls back to the file.
     * Otherwise it parses the JSON synchronously on the calling thread and delivers it to each
     * non-null listener.
     */
    protected boolean loadDataFromMemCache(List<OnModelLoadedListener> listeners) {
        boolean loadSuccess = false;
        if (!TextUtils.isEmpty(mCacheData)) {
            LogUtils.d(TAG, String.format("load data from men %s", mCacheData));
            List beans = parseJson(mCacheData);
            if (listeners != null) {
                for (OnModelLoadedListener listener : listeners) {
                    if (null != listener) {
                        listener.onLoadNewComplete(this, null, beans);
                    }
                }
            }
            loadSuccess = true;
        }
        return loadSuccess;
    }

    /**
     * Reading and parsing run on the file-read pool, and onPostExecute delivers the list back on
     * the main thread. An empty read still calls the listeners, with a null list.
     */
    protected void loadDataFromLocalFile(final List<OnModelLoadedListener> listeners) {
        new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... params) {
                synchronized (CacheModel.this) {
                    String strJson = FileHelper.readFromCommonFile(mSavePath);
                    List list = null;
                    if (strJson != null && !strJson.isEmpty()) {
                        LogUtils.d(TAG, String.format("save %s to mem cache %s",
                                mSavePath, strJson));
                        mCacheData = strJson;
                        list = parseJson(strJson);
                    } else {
                        LogUtils.d(TAG, "load data from local file returns null");
                    }
                    return list;
                }
            }

            @Override
            protected void onPostExecute(List list) {
                // listener后调的话需要在调用线程刷新
                if (listeners != null) {
                    for (OnModelLoadedListener listener : listeners) {
                        if (null != listener) {
                            listener.onLoadNewComplete(CacheModel.this, null, list);
                        }
                    }
                }
            }
        }.executeOnExecutor(ThreadPoolService.fileReadThreadPool);
    }

    /**
     * Null or empty lists are not written, so an empty response keeps the previous cache.
     */
    protected void saveDataJsonToLocal(final List beans){
        if (mCacheEnable && beans != null && beans.size() > 0) {
            LogUtils.d(TAG, String.format("save data to local file %s", beans.toString()));
            ThreadPoolService.postToFileWriteInBackground(new Runnable() {
                @Override
                public void run() {
                    synchronized (CacheModel.this) {
                        // The old file is deleted before writing, and mCacheData is updated in the
                        // same locked block so memory and file match.
                        FileHelper.deleteFromCommonFile(mSavePath);

                        Gson gson = new Gson();
                        JsonArray jsonArray = new JsonArray();
                        for (int i = 0; i < beans.size(); i ++) {
                            JsonElement element= gson.toJsonTree(beans.get(i));
                            jsonArray.add(element);
                        }
                        String strJson = jsonArray.toString();
                        mCacheData = strJson;
                        FileHelper.writeToCommonFile(mSavePath, strJson);
                    }
                }
            });
        }
    }

    /**
     * Input must be a JSON array whose elements are objects; Gson's getAsJsonArray and
     * getAsJsonObject throw otherwise.
     */
    private List parseJson(String strJson) {
        Gson gson = new Gson();
        JsonArray jsonArray = new JsonParser().parse(strJson).getAsJsonArray();
        List beans = new ArrayList<>();
        for(int i = 0; i < jsonArray.size(); i ++){
            Object bean = gson.fromJson(jsonArray.get(i).getAsJsonObject(), mClazz);
            beans.add(bean);
        }
        LogUtils.d(TAG, String.format("parseJson success %s", beans.toString()));
        return beans;
    }

    protected void loadDataFromLocal(OnModelLoadedListener listener) {
        // Wraps the single listener in a list so that the memory and file paths, which take lists,
        // can share one delivery loop.
        List<OnModelLoadedListener> listeners = new ArrayList<>(1);
        listeners.add(listener);

        // With caching off, the listener receives a null list at once, on the calling thread.
        if (!mCacheEnable) {
            for (OnModelLoadedListener iterator: listeners) {
                if (null != iterator) {
                    iterator.onLoadNewComplete(this, null, null);
                }
            }
            return;
        }

        if (!loadDataFromMemCache(listeners)) {
            LogUtils.d(TAG, "load data from men cache fail");
            loadDataFromLocalFile(listeners);
        }
    }

}
