/*
 * Keeps one process-wide holder for a UnityDataSource, creating the source lazily and tearing it
 * down on unInit. init and getUnityDataSource both create the source on first use. unInit acts
 * only after init: it releases the source and clears the flag, so a later init builds a fresh one.
 * The flag and the source are read and written under a lock on the single instance.
 */
package com.baidu.vrbrowser.unitymodel;

import com.baidu.sw.library.app.BaseModel;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.unitymodel.data.UnityDataSource;
import com.baidu.vrbrowser.unitymodel.data.UnityDataSourceImpl;

public class UnityModelEntry {
    private String mTag = getClass().getSimpleName();
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile UnityModelEntry mInstance;
    private boolean mIsInited = false;
    private UnityDataSource mUnityDataSource;

    public static UnityModelEntry getInstance() {
        if (mInstance == null) {
            synchronized (UnityModelEntry.class) {
                if (mInstance == null) {
                    mInstance = new UnityModelEntry();
                }
            }
        }
        return mInstance;
    }

    public void init() {
        synchronized (this) {
            if (!mIsInited) {
                LogUtils.d(mTag, "modelentry-AppMessengerService begin.");
                getUnityDataSource();
                mIsInited = true;
                LogUtils.d(mTag, "modelentry-AppMessengerService end.");
            }
        }
    }

    public void unInit() {
        synchronized (this) {
            if (mIsInited) {
                mIsInited = false;

                //清理所有的UnityData数据,为下次进入做准备
                LogUtils.d(mTag, "modelentry-unInit begin.");

                //销毁数据源
                if (mUnityDataSource != null) {
                    mUnityDataSource.unInit();
                    mUnityDataSource = null;
                }
                LogUtils.d(mTag, "modelentry-unInit end.");
            }
        }
    }

    private void unInitModel(BaseModel model) {
        if (model != null) {
            model.unInit();
        }
    }

    /**
     * Creates and inits the source on first call even if init was never called; after unInit it
     * builds a new one.
     */
    public UnityDataSource getUnityDataSource() {
        synchronized (this) {
            if (mUnityDataSource == null) {
                mUnityDataSource = new UnityDataSourceImpl();
                mUnityDataSource.init();
            }
            return mUnityDataSource;
        }
    }
}
