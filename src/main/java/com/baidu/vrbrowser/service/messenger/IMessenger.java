/*
 * Contract for messengers: init with a Context, unInit, reset, query the connection and send
 * events.
 */
package com.baidu.vrbrowser.service.messenger;

import android.content.Context;

import com.baidu.vrbrowser.service.event.BaseEvent;

public interface IMessenger {

    public boolean init(Context context);
    public void unInit();
    public boolean reset();
    public boolean isConnected();
    public void send(BaseEvent event);
}
