package com.baidu.vrbrowser2d.ui.unity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.vrbrowser.report.events.CommonStatisticEvent;

/**
 * A request to open the VR (Unity) mode that also tells where it came from. UnityEntrance handles
 * it as the UnityEntryEvent it is.
 */
public class OpenUnityEvent extends UnityEntryEvent {
    public CommonStatisticEvent.EnterUnity.Source source;

    public OpenUnityEvent(@NonNull Context from, Bundle data, CommonStatisticEvent.EnterUnity.Source source) {
        super(from, data);
        this.source = source;
    }

    public OpenUnityEvent(@NonNull Context from, Bundle data, int requestCode,
                          CommonStatisticEvent.EnterUnity.Source source) {
        super(from, data, requestCode);
        this.source = source;
    }

    public OpenUnityEvent(@NonNull Context from, Bundle data, int requestCode, boolean needGuide,
                          CommonStatisticEvent.EnterUnity.Source source) {
        super(from, data, requestCode, needGuide);
        this.source = source;
    }
}
