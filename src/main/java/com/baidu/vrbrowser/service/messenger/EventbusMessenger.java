/*
 * In-process messenger that posts each event directly to the default EventBus; init and unInit
 * only flip the inherited flag, and it always reports itself connected.
 */
package com.baidu.vrbrowser.service.messenger;

import android.content.Context;

import com.baidu.vrbrowser.service.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;

public class EventbusMessenger extends BaseMessenger{



    @Override
    public boolean init(Context context) {
        if(!mIsInited){
            mIsInited = true;
        }
        return mIsInited;
    }


    @Override
    public void unInit() {
        if(mIsInited){
            mIsInited = false;
        }
    }

    @Override
    public boolean isConnected(){
        return true;
    }

    @Override
    public void send(BaseEvent event) {
        EventBus.getDefault().post(event);
    }
}
