/*
 * Main-service side of the link: registers a MessageListener with MessengerService and turns each
 * incoming what 0 Message into a UnityRequestEvent on the default EventBus. A handshake holding
 * unityclient_connected instead records the client's pid and replyTo Messenger and is answered at
 * once with a confirm carrying this process's pid. send delivers responses as what 1 Messages
 * through that stored Messenger, so a handshake must come before any response. mLocker guards the
 * client Messenger and the init flag.
 */
package com.baidu.vrbrowser.service.messenger;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.service.event.BaseEvent;
import com.baidu.vrbrowser.service.event.UnityRequestEvent;
import com.baidu.vrbrowser.service.event.UnityResponseEvent;
import com.baidu.vrbrowser.service.internal.MessengerService;

import org.greenrobot.eventbus.EventBus;

public class UnityResponseMessenger extends BaseMessenger {
    private static final String TAG = "UnityResponseMessenger";

    /**
     * Reply target from the handshake's replyTo; each new handshake replaces it.
     */
    private Messenger mUnityClient;

    private int mUnityProcessId = -1;
    private MessageListener mMessageListener = new MessageListener() {
        @Override
        public void onHandleMessage(Message msg) {
                switch (msg.what) {

                    case 0://消息：发送
                    {
                        Bundle data = msg.getData();
                        // The handshake key separates a client announcing itself from an ordinary
                        // request.
                        if(data.containsKey("unityclient_connected")){
                            synchronized (mLocker){
                                LogUtils.d(TAG, "[UnityTrace][mainservice] received unityclient connected.");
                                mUnityProcessId = data.getInt("processid");
                                mUnityClient = msg.replyTo;
                                // confirm locks mLocker again, which works because Java monitors
                                // are reentrant for the thread already holding them.
                                confirm();
                            }
                        }else{
                            BaseEvent request = UnityRequestEvent.obtainEvent(data);
                            EventBus.getDefault().post(request);
                        }
                    }
                    break;
                    default:
                        break;
                }
        }
    };

    @Override
    public boolean init(Context context){
        synchronized (mLocker){
            if(!mIsInited){
                // Guarded by mIsInited, so repeated init calls on this object do not register the
                // listener twice.
                MessengerService.addListener(mMessageListener);
                mIsInited = true;

            }
            return mIsInited;
        }
    }




    @Override
    public void unInit(){
        synchronized (mLocker){
            if(mIsInited){
                mIsInited = false;
                MessengerService.removeListener(mMessageListener);
            }
        }
    }



    @Override
    public boolean isConnected(){
        synchronized (mLocker){
            // Connection state comes from MessengerService, not from whether a client has
            // completed the handshake.
            return MessengerService.isConnected();
        }
    }

    @Override
    public void send(BaseEvent event) {
        try{
            if(event == null){
                LogUtils.e(TAG, "[UnityTrace][mainservice][send] event is null.");
                return;
            }
            // Checks run in order (null event, no connection, null Bundle from
            // UnityResponseEvent), and each failed check logs and drops the event.
            if(!isConnected()){
                LogUtils.e(TAG, String.format("[UnityTrace][mainservice][send] connecte failed. data=%s",event.toString()));
                return;
            }

            Bundle bundle = UnityResponseEvent.obtainBundle(event);
            if(bundle == null){
                LogUtils.e(TAG, "[UnityTrace][mainservice][send] bundle is null.");
                return;
            }

            synchronized (mLocker){
                // Responses use what 1, the only code the client's MessengerHandler handles.
                mUnityClient.send(super.obtain(bundle, 1));
            }
        }catch (RemoteException e){
            e.printStackTrace();
        }
    }

    private void confirm(){
        Bundle bundle = new Bundle();
        // The confirm key lets the client tell this reply apart from ordinary responses and record
        // this pid.
        bundle.putBoolean("unityclient_connected_confirm", true);
        bundle.putInt("processid", android.os.Process.myPid());
        try {
            synchronized (mLocker) {
                mUnityClient.send(super.obtain(bundle, 1));
            }
        }catch (RemoteException e){
            e.printStackTrace();
        }
    }
}
