/*
 * Binds to MessengerService through Context.bindService, keeps the Messenger built from the
 * returned binder, and tracks an integer connection state. Connection callbacks are forwarded to
 * an optional ServiceListener. bind stores the context, reBind reuses it and unBind releases it.
 * All fields are read and written under mLocker.
 */
package com.baidu.vrbrowser.service.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.service.messenger.ServiceListener;

public class MessengerChannel {
    private static final String TAG = "MessengerChannel";

    private Context mContext;
    private Messenger mService;
    private int mConnectState = -1;//-1: unknow, 0: connecting 1: connected, 2: disconnecting, 3: disconnected
    /**
     * Guards every field here, because binding calls and connection callbacks can come from
     * different threads.
     */
    private Object mLocker = new Object();
    private ServiceListener mServiceListener;

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            synchronized (mLocker) {
                LogUtils.d(TAG, "[MessengerChannel] onServiceConnected.");
                // State and Messenger are set before the listener runs, so a listener calling
                // isConnected or sender already sees the new connection.
                mConnectState = 1;
                mService = new Messenger(service);
                if (mServiceListener != null) {
                    mServiceListener.onServiceConnected(className, service);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            synchronized (mLocker) {
                LogUtils.d(TAG, "[MessengerChannel] onServiceDisconnected.");
                mConnectState = 3;
                if (mServiceListener != null) {
                    mServiceListener.onServiceDisconnected(className);
                }
                // Cleared after the listener runs, so the listener can still reach the old
                // Messenger through sender on the same thread.
                mService = null;
            }
        }
    };

    /**
     * Binds to the messenger service.
     */
    public boolean bind(Context context) {
        if (context != null) {
            synchronized (mLocker) {
                mContext = context;
            }
            // Called outside the first lock; bindInternal takes the lock again.
            return bindInternal();
        }
        return false;
    }

    /**
     * Binds to the messenger service again.
     */
    public boolean reBind() {
        // Depends on the context stored by an earlier bind.
        return bindInternal();
    }

    /**
     * Binds to the messenger service.
     */
    private boolean bindInternal() {
        synchronized (mLocker) {
            LogUtils.d(TAG, "[MessengerChannel] bindInternal.");
            // Set to connecting even when bindService returns false, so isConnected stays false in
            // that case.
            mConnectState = 0;
            Intent intent = new Intent();
            intent.setClass(mContext, MessengerService.class);
            return mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds from the messenger service.
     */
    public void unBind() {
        synchronized (mLocker) {
            LogUtils.d(TAG, "[MessengerChannel] unBind.");
            // After this isConnected reports false, and a later reBind needs a fresh bind since
            // the context is cleared.
            mConnectState = 2;
            mContext.unbindService(mConnection);
            mContext = null;
        }
    }

    /**
     * Returns the messenger of the bound service.
     */
    public Messenger sender() {
        synchronized (mLocker) {
            return mService;
        }
    }

    public boolean isConnected() {
        synchronized (mLocker) {
            // Only state 1 counts as connected; connecting, disconnecting and unknown all give
            // false.
            return (mConnectState == 1) ? true : false;
        }
    }

    public void setListener(ServiceListener listener) {
        synchronized (mLocker) {
            mServiceListener = listener;
        }
    }
}
