/*
 * Base for models that cache a fetched list as a JSON array in the file at mSavePath and read it
 * back as objects of mClazz. Subclasses call saveDataJsonToLocalFile after a successful fetch and
 * readDataFromLocalFile as a fallback or first source. Both run off the main thread and lock on
 * the model instance, so reads and writes by one model do not interleave. With caching disabled,
 * reads report a null list at once without touching disk.
 */
package com.baidu.vrbrowser.ui.common.model;

import android.os.AsyncTask;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.utils.FileHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 本地缓存model
 */
public abstract class CacheModel extends IModel {
    protected static final String TAG = "CacheModel";

    protected Class mClazz;
    /**
     * Subclasses use it to parse network responses, while the cache reader decodes each element
     * with mClazz instead.
     */
    protected TypeToken mTypeToken;
    protected String mSavePath;
    /**
     * JSON array used when the cache file reads back empty, for example before the first
     * successful save.
     */
    protected String mDefaultDataJson = null;

    protected boolean mCacheEnable = true;

    public CacheModel(TypeToken typeToken, Class clazz, String savePath) {
        mTypeToken = typeToken;
        mClazz = clazz;
        mSavePath = savePath;

        // Without a path there is no file to cache into, so caching starts disabled.
        if (null == mSavePath) {
            mCacheEnable = false;
        }
    }

    public void setCacheEnable(boolean enable) {
        mCacheEnable = enable;
    }

    public void setDefaultDataJson(String json){
        mDefaultDataJson = json;
    }

    protected void saveDataJsonToLocalFile(final List beans) {
        if (!mCacheEnable) return;
        // Null or empty lists are not written, so the previous cache stays in place.
        if (beans == null || beans.size() <= 0) return;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Holding the model's lock means a concurrent read in doInBackground cannot see
                // the file between the delete and the write.
                synchronized (CacheModel.this) {
                    FileHelper.deleteFromCommonFile(mSavePath);
                    Gson gson = new Gson();
                    JsonArray jsonArray = new JsonArray();
                    for (int i = 0; i < beans.size(); i++) {
                        jsonArray.add(gson.toJsonTree(beans.get(i)));
                    }
                    String strJson = jsonArray.toString();
                    FileHelper.writeToCommonFile(mSavePath, strJson);
                }
            }
        });
    }

    protected void readDataFromLocalFile(final List<OnModelLoadedListener> listeners) {
        if (!mCacheEnable) {
            // With caching off, each non-null listener still gets onLoadNewComplete with null
            // data, synchronously on the calling thread.
            if (null != listeners) {
                for (OnModelLoadedListener listener : listeners) {
                    if (null != listener) {
                        listener.onLoadNewComplete(CacheModel.this, null, null);
                    }
                }
            }
            return;
        }

        new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... params) {
                synchronized (CacheModel.this) {
                    LogUtils.d("HeartbeatTag", String.format("read from file %s", mSavePath));
                    String strJson = FileHelper.readFromCommonFile(mSavePath);
                    // Falls back to mDefaultDataJson when nothing is cached. This requires
                    // readFromCommonFile to return a non-null string.
                    if (strJson.isEmpty()) {
                        LogUtils.d("HeartbeatTag", String.format("read from file %s, empty", mSavePath));
                        strJson = mDefaultDataJson;
                    }
                    List beans = null;
                    if (null != strJson && !strJson.isEmpty()) {
                        LogUtils.d("HeartbeatTag", String.format("read from file %s,%s", mSavePath, strJson));
                        Gson gson = new Gson();
                        // The text must be a JSON array of objects. Each element is decoded on its
                        // own as an mClazz instance.
                        JsonArray jsonArray = new JsonParser().parse(strJson).getAsJsonArray();
                        beans = new ArrayList<>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            Object bean = gson.fromJson(jsonArray.get(i).getAsJsonObject(), mClazz);
                            beans.add(bean);
                        }
                    }
                    return beans;
                }
            }

            @Override
            protected void onPostExecute(List beans) {
                // onPostExecute runs on the main thread, so listeners receive the list there.
                // beans is null when neither the file nor the default JSON had content.
                LogUtils.d("HeartbeatTag", String.format("post read %s", mSavePath));
                if (null != listeners) {
                    for (OnModelLoadedListener listener : listeners) {
                        if (null != listener) {
                            listener.onLoadNewComplete(CacheModel.this, null, beans);
                        }
                    }
                }
            }
        }.execute();
    }

    protected void readDataFromLocalFile(final OnModelLoadedListener listener) {
        // Wraps a single listener for the list version. A null listener is skipped by the loops.
        List<OnModelLoadedListener> listeners = new ArrayList<>(1);
        listeners.add(listener);
        readDataFromLocalFile(listeners);
    }
}
