/*
 * Shared base for messengers: an init flag and a lock for subclasses to guard state with, a reset
 * that succeeds by default, and a Message builder that wraps a Bundle.
 */
package com.baidu.vrbrowser.service.messenger;

import android.os.Bundle;
import android.os.Message;

public abstract class BaseMessenger implements IMessenger{
    private static final String TAG = "UnityEventBuilder";
    protected boolean mIsInited = false;
    protected Object mLocker = new Object();




    @Override
    public boolean reset(){
        return true;
    }

    protected Message obtain(Bundle bundle, int what){
        Message msg = Message.obtain(null, what);
        msg.setData(bundle);
        return msg;
    }
}
