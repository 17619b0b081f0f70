/*
 * Gives the main process a Messenger endpoint for the Unity process and passes each incoming
 * Message to every listener registered in this process. The listener list and the bound-client
 * count are static, so they are shared by all instances and outlive any one of them; the lock on
 * sListeners guards both. isConnected is true while at least one onBind has not been matched by an
 * onUnbind.
 */
package com.baidu.vrbrowser.service.internal;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.service.messenger.MessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Service of the main process that the Unity process binds through MessengerChannel. Each message
 * a client sends is handed to the registered listeners (UnityResponseMessenger).
 */
public class MessengerService extends Service {
    private static final String TAG = "MessengerService";

    private static final List<MessageListener> sListeners = new ArrayList<>();
    private static int sBoundClients = 0;

    /**
     * The handler runs on the main looper, so every listener is called on the main thread,
     * whatever thread the client sent from.
     */
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            List<MessageListener> listeners;
            synchronized (sListeners) {
                // Dispatching over a copy lets a listener add or remove listeners during the call,
                // and keeps the lock free while listeners run.
                listeners = new ArrayList<>(sListeners);
            }
            for (MessageListener listener : listeners) {
                listener.onHandleMessage(msg);
            }
        }
    });

    public static void addListener(MessageListener listener) {
        synchronized (sListeners) {
            // Null and repeated listeners are ignored, so each listener is called at most once per
            // message.
            if (listener != null && !sListeners.contains(listener)) {
                sListeners.add(listener);
            }
        }
    }

    public static void removeListener(MessageListener listener) {
        synchronized (sListeners) {
            sListeners.remove(listener);
        }
    }

    public static boolean isConnected() {
        synchronized (sListeners) {
            return sBoundClients > 0;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "[MessengerService] onBind.");
        synchronized (sListeners) {
            sBoundClients++;
        }
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.d(TAG, "[MessengerService] onUnbind.");
        synchronized (sListeners) {
            // Clamped at zero, so an extra onUnbind cannot make the count negative.
            sBoundClients = Math.max(0, sBoundClients - 1);
        }
        // Returning false means the system never calls onRebind.
        return false;
    }
}
