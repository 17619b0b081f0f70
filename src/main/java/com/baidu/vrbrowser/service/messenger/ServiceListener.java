/*
 * Binding callbacks: subclasses must handle connection, while disconnection does nothing by
 * default.
 */
package com.baidu.vrbrowser.service.messenger;

import android.content.ComponentName;
import android.os.IBinder;

public abstract class ServiceListener {
    public abstract void onServiceConnected(ComponentName name, IBinder service);
    public void onServiceDisconnected(ComponentName name){}
}
