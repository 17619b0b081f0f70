/*
 * Callback for incoming Messages; the response messenger registers one with MessengerService.
 */
package com.baidu.vrbrowser.service.messenger;

import android.os.Message;

public abstract class MessageListener {
    public abstract void onHandleMessage(Message msg);
}
