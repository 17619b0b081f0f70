/*
 * Owns one UnityEventReceiver: init creates and starts a new one, and unInit shuts it down and
 * drops it.
 */
package com.baidu.vrbrowser.common.unity;

import com.baidu.sw.library.app.BaseModel;

public class UnityDataModel implements BaseModel {
    UnityEventReceiver mUnityEventReceiver;

    @Override
    public void init() {
        mUnityEventReceiver = new UnityEventReceiver();
        mUnityEventReceiver.init();
    }

    @Override
    public void unInit() {
        // The null check lets unInit run before init or twice without failing.
        if (mUnityEventReceiver != null) {
            mUnityEventReceiver.unInit();
            mUnityEventReceiver = null;
        }
    }
}
