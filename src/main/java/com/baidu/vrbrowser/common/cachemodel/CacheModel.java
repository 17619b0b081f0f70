/*
 * Caches a JSON array of model objects both in memory and in the file at mSavePath, using Gson to
 * turn each element into an instance of mClazz and back. saveDataJsonToLocal writes both copies
 * off the main thread, and loadDataFromLocal tries the memory string first, then falls back to the
 * file, handing the parsed list to listeners. mCacheData is the shared state: the preload, the
 * file load and the save all overwrite it, and the last two do so while holding this model's
 * monitor.
 */
package com.baidu.vrbrowser.common.cachemodel;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public abstract class CacheModel extends IModel {
    protected static final String TAG = "CacheModel";
    protected TypeToken mTypeToken;
    protected String mDefaultDataJson ;
    protected String mCacheData ;
    protected String mSavePath ;
    protected Class mClazz;

    protected boolean mCacheEnable = true;

    public CacheModel(TypeToken TypeToken, Class clazz, String savePath) {
        mDefaultDataJson = null;
        mCacheData = null;
        mTypeToken = TypeToken;
        mClazz = clazz;
        mSavePath = savePath;
        // A null path turns caching off: preload and save do nothing, and loadDataFromLocal
        // answers every call with a null list.
        if (mSavePath == null) {
            mCacheEnable = false;
        }
    }

    public void setDefaultDataJson(String data) {
        mDefaultDataJson = data;
    }

    /**
     * 将本地文件缓存到内存中 ，完成init操作 ,由于是文件操作，为了防止卡主线程，整个文件操作会放到子线程中
     * @param listener  完成监听
     */
    public void preLoadLocalFileToMemCache(final PreloadListener listener) {
        if (mCacheEnable) {
            // The read runs on fileReadThreadPool, so onComplete is called on that worker thread,
            // not the main thread.
            new AsyncTask<Void,Void,Void>(){
                @Override
                protected Void doInBackground(Void... params) {
                    String data;
                    data = FileHelper.readFromCommonFile(mSavePath);
                    mCacheData = data;
                    if (listener != null) {
                        listener.onComplete();
                    }
                    LogUtils.d(TAG, String.format("preLoadLocalFileToMemCache success %s", data));
                    return null;
                }
            }.executeOnExecutor(ThreadPoolService.fileReadThreadPool);
        }
    }

    /**
     * 从内存中加载数据
     * @param listeners  listeners个数不定，所以把加载结果反馈给所有的listener
     */
    protected boolean loadDataFromMemCache(List<OnModelLoadedListener> listeners) {
        // Null or empty cache text counts as a miss and returns false; on a hit, parsing and every
        // listener call happen synchronously on the calling thread.
        if (!TextUtils.isEmpty(mCacheData)) {
            LogUtils.d(TAG, String.format("load data from men %s", mCacheData));
            List newsList = parseJson(mCacheData);
            if (listeners != null) {
                for (OnModelLoadedListener listener : listeners) {
                    if (listener != null) {
                        listener.onLoadNewComplete(this, null, newsList);
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 内存中加载失败 ，从文件中加载数据 ,由于是文件操作，为了防止卡主线程，整个文件操作会放到子线程中
     * @param listeners  listeners个数不定，所以把加载结果反馈给所有的listener
     */
    protected void loadDataFromLocalFile(final List<OnModelLoadedListener> listeners) {
        // Does not check mCacheEnable itself; loadDataFromLocal calls it only when caching is on.
        new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... params) {
                // Locking the model serializes this read with the delete-then-write in
                // saveDataJsonToLocal, so it cannot land between the two and find no file.
                synchronized (CacheModel.this) {
                    String data = FileHelper.readFromCommonFile(mSavePath);
                    List rsList;
                    if (data != null && !data.isEmpty()) {
                        LogUtils.d(TAG, String.format("save %s to mem cache %s", mSavePath, data));
                        mCacheData = data;
                        rsList = parseJson(data);
                    } else {
                        LogUtils.d(TAG, "load data from local file returns null");
                        rsList = null;
                    }
                    return rsList;
                }
            }

            @Override
            protected void onPostExecute(List feedBeanList) {
                if (listeners != null) {
                    for (OnModelLoadedListener listener : listeners) {
                        if (listener != null) {
                            listener.onLoadNewComplete(CacheModel.this, null, feedBeanList);
                        }
                    }
                }
            }
        }.executeOnExecutor(ThreadPoolService.fileReadThreadPool);
    }

    /**
     * 把列表数据存储到本地 ,存储是将数据保存到内存和文件,由于是文件操作，为了防止卡主线程，文件操作会放到子线程中
     * @param list 存储的数据列表
     */
    protected void saveDataJsonToLocal(final List list) {
        // A null or empty list is ignored, leaving the previous file and memory copy in place.
        if (mCacheEnable && list != null && list.size() > 0) {
            LogUtils.d(TAG, String.format("save data to local file %s", list.toString()));
            ThreadPoolService.post(ThreadPoolService.ThreadType.kFileWrite, new Runnable() {
                @Override
                public void run() {
                    synchronized (CacheModel.this){
                        // Deleting first leaves the file holding only this list; two beans become
                        // text like [{...},{...}], which parseJson later reads back as two mClazz
                        // objects.
                        FileHelper.deleteFromCommonFile(mSavePath);
                        Gson gson = new Gson();
                        JsonArray jsonArray = new JsonArray();
                        for (int i = 0; i < list.size(); i++) {
                            JsonElement element = gson.toJsonTree(list.get(i));
                            jsonArray.add(element);
                        }

                        String data = jsonArray.toString();
                        mCacheData = data;
                        FileHelper.writeToCommonFile(mSavePath, data);
                    }
                }
            });
        }
    }

    private List parseJson(String jsonData) {
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        // getAsJsonArray throws if the text is not a JSON array, and getAsJsonObject throws for
        // any element that is not an object, so corrupt cache text raises an exception instead of
        // producing a partial list.
        JsonArray array = parser.parse(jsonData).getAsJsonArray();
        List result = new ArrayList<>();
        for (int i=0; i<array.size(); i++) {
            JsonObject item = array.get(i).getAsJsonObject();
            Object obj = gson.fromJson(item, mClazz);
            result.add(obj);
        }
        LogUtils.d(TAG, String.format("parseJson success %s", result.toString()));
        return result;
    }

    /**
     * 从本地加载数据 ,会先从内存中加载，如果内存中加载失败，那么继续 从文件中加载
     * @param listener 加载完成后，结果会分发给这些listener
     */
    protected void loadDataFromLocal(OnModelLoadedListener listener) {
        // Wraps the single listener in a list so it can share the multi-listener delivery code; a
        // null listener is kept but skipped at delivery.
        List<OnModelLoadedListener> listeners = new ArrayList<>(1);
        listeners.add(listener);
        if (!mCacheEnable) {
            for (OnModelLoadedListener iterator : listeners) {
                if (iterator != null) {
                    iterator.onLoadNewComplete(this, null, null);
                }
            }
        } else {
            // A memory hit delivers results before this method returns; a miss delivers them
            // later, from the file read's onPostExecute.
            if (!loadDataFromMemCache(listeners)) {
                LogUtils.d(TAG, "load data from men cache fail");
                loadDataFromLocalFile(listeners);
            }
        }

    }

    /**
     * onComplete fires once the file has been read into mCacheData, whether or not it had content.
     */
    public abstract static class PreloadListener {
        public abstract void onComplete();
    }

}
