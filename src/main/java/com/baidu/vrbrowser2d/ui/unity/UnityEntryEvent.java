/*
 * Carries a Unity launch request to UnityEntrance: the starting context, optional extras, a
 * request code that defaults to -1 for no result, and whether guides run first. Guides run unless
 * the four-argument constructor turns them off.
 */
package com.baidu.vrbrowser2d.ui.unity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class UnityEntryEvent {
    public static final int DEFAULT_REQUESTCODE = -1;
    public int requestCode = DEFAULT_REQUESTCODE; //启动activity的返回值
    public Context from; //从哪个activity启动unity，这个参数默认实现,否则也可使用application
    public Bundle data;  //用于存放外部传递过来的参数

    public boolean isNeedLandscapeSwitchGuide = true;//是否需要先启动切换全景引导

    public UnityEntryEvent(@NonNull Context from, Bundle data) {
        this.from = from;
        this.data = data;
    }

    public UnityEntryEvent(@NonNull Context from, Bundle data, int requestCode) {
        this.from = from;
        this.data = data;
        this.requestCode = requestCode;
    }

    public UnityEntryEvent(@NonNull Context from, Bundle data, int requestCode, boolean needGuide) {
        this.from = from;
        this.data = data;
        this.requestCode = requestCode;
        this.isNeedLandscapeSwitchGuide = needGuide;
    }
}
