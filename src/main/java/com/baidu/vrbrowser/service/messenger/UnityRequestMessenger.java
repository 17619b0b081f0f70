/*
 * Client side of a two-process link: init binds a MessengerChannel to the main service and starts
 * a HandlerThread whose Messenger receives the replies. Once connected, it sends a handshake
 * carrying its pid and that reply Messenger, then sends each request event as a what 0 Message.
 * Replies arrive as what 1 Messages: a confirm records the main process pid, and anything else
 * becomes a UnityResponseEvent on the default EventBus. Connection status (connected,
 * disconnected, bind failed) is posted to the EventBus as UnityConnectEvent, and mLocker guards
 * the channel and init flag across threads.
 */
package com.baidu.vrbrowser.service.messenger;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.service.event.BaseEvent;
import com.baidu.vrbrowser.service.event.UnityConnectEvent;
import com.baidu.vrbrowser.service.event.UnityRequestEvent;
import com.baidu.vrbrowser.service.event.UnityResponseEvent;
import com.baidu.vrbrowser.service.internal.MessengerChannel;

import org.greenrobot.eventbus.EventBus;

public class UnityRequestMessenger extends BaseMessenger{
    private static final String TAG = "UnityRequestMessenger";
    private MessengerChannel mMessengerChannel;
    private Messenger mGetReplyMessenger;
    private HandlerThread mHandlerThread;

    /**
     * Pid of the main process, taken from the confirm reply; it stays -1 until the confirm
     * arrives.
     */
    private int mMainProcessId = -1;

    private ServiceListener mServiceListener = new ServiceListener() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "[UnityTrace][unityclient] connected.");
            // Handshake message: what 0 with the unityclient_connected key, which the response
            // side handles apart from ordinary requests.
            Message msg = Message.obtain(null, 0);
            Bundle data = new Bundle();
            data.putBoolean("unityclient_connected", true);
            data.putInt("processid", android.os.Process.myPid());
            msg.setData(data);
            // The response side stores replyTo as its client Messenger, so the confirm and every
            // later reply come back through this Messenger.
            msg.replyTo = mGetReplyMessenger;
            try {
                mMessengerChannel.sender().send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Posted even if the handshake send threw, because the RemoteException is only
            // printed.
            onNotifyStatus(UnityConnectEvent.Reason.kMainServiceConnected);
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "[UnityTrace][unityclient] disconnected.");
            super.onServiceDisconnected(name);
            // Skipped after unInit, which clears mIsInited before unbinding.
            if (mIsInited) {
                onNotifyStatus(UnityConnectEvent.Reason.kMainServiceDisconnected);
            }
        }
    };

    @Override
    public boolean init(final Context context) {
        // A repeated init returns true at once without binding again.
        synchronized (mLocker) {
            if (mIsInited) {
                return mIsInited;
            }

            LogUtils.d(TAG, "[UnityTrace][unityclient] init.");

            // The reply Messenger's handler runs on this dedicated thread, so reply handling and
            // its EventBus posts happen off the caller's thread.
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mGetReplyMessenger = new Messenger(new MessengerHandler(mHandlerThread.getLooper()));

            this.mMessengerChannel = new MessengerChannel();
            this.mMessengerChannel.setListener(mServiceListener);
            // On bind failure the thread is stopped and kMainServiceBindFailed is posted;
            // mIsInited stays false, so a later init starts over with a new thread and channel.
            boolean sucess = mMessengerChannel.bind(context);
            if (!sucess) {
                mHandlerThread.quit();
                onNotifyStatus(UnityConnectEvent.Reason.kMainServiceBindFailed);
            }
            mIsInited = sucess;
            return mIsInited;
        }
    }


    @Override
    public void unInit() {
        synchronized (mLocker) {
            if (mIsInited) {
                LogUtils.d(TAG, "[UnityTrace][unityclient] unint.");
                mIsInited = false;
                mMessengerChannel.unBind();
                // The listener is detached and the references dropped, so isConnected returns
                // false and send returns early until the next init.
                mMessengerChannel.setListener(null);
                this.mMessengerChannel = null;
                mGetReplyMessenger = null;
                mHandlerThread.quit();
                mHandlerThread = null;
            }
        }
    }

    @Override
    public boolean reset(){
        super.reset();
        synchronized (mLocker){
            // Rebinds the existing channel; a failed rebind posts kMainServiceBindFailed but
            // leaves mIsInited unchanged.
            boolean sucess = mMessengerChannel.reBind();
            if(!sucess) {
                onNotifyStatus(UnityConnectEvent.Reason.kMainServiceBindFailed);
            }
            return sucess;
        }
    }

    @Override
    public boolean isConnected(){
        synchronized (mLocker){
            // False before init and after unInit, when the channel is null.
            return mMessengerChannel != null && mMessengerChannel.isConnected();
        }
    }

    @Override
    public void send(BaseEvent event) {
        try{
            if(event == null){
                LogUtils.e(TAG, "[UnityTrace][unityclient][send] event is null.");
                return;
            }
            // Checks run in order (null event, no connection, null Bundle from UnityRequestEvent),
            // and each failed check logs and drops the event.
            if(!isConnected()){
                LogUtils.e(TAG, String.format("[UnityTrace][unityclient][send] connecte failed. data=%s",event.toString()));
                return;
            }

            Bundle bundle = UnityRequestEvent.obtainBundle(event);
            if(bundle == null){
                LogUtils.e(TAG, "[UnityTrace][unityclient][send] bundle is null.");
                return;
            }

            synchronized (mLocker){
                // Rechecked under the lock because unInit may null the channel after isConnected
                // has returned.
                if (mMessengerChannel == null) {
                    return;
                }
                // Requests go out as what 0, the code the response side treats as a request; a
                // RemoteException is caught and printed.
                mMessengerChannel.sender().send(super.obtain(bundle, 0));
            }

        }catch (RemoteException e){
            e.printStackTrace();
        }
    }


    private void onNotifyStatus(UnityConnectEvent.Reason reason){
        UnityConnectEvent event = new UnityConnectEvent();
        event.reason = reason;
        EventBus.getDefault().post(event);
    }

    /**
     * Runs on mHandlerThread's looper and handles only what 1; other codes go to Handler's default
     * handling.
     */
    private class MessengerHandler extends Handler {
        public MessengerHandler() {}

        public MessengerHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1://消息：返回
                {
                    Bundle data = msg.getData();
                    // A reply holding unityclient_connected_confirm completes the handshake; any
                    // other reply is turned into a UnityResponseEvent and posted.
                    if(data.containsKey("unityclient_connected_confirm")){
                        synchronized (mLocker){
                            LogUtils.d(TAG, "[UnityTrace][unityclient] received mainservice connected confirm.");
                            mMainProcessId = data.getInt("processid");
                        }
                    }else{
                        BaseEvent response = UnityResponseEvent.obtainEvent(data);
                        EventBus.getDefault().post(response);
                    }
                }
                break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
