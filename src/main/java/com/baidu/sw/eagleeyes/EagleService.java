/*
 * Hosts two Device implementations loaded by class name, one for speech and one for the rear
 * camera, and routes integer-coded command broadcasts to them. Device output comes back through
 * the DeviceCallback methods and is rebroadcast on one shared action, with each kind of payload
 * under its own extra key. A heartbeat thread broadcasts instruction 5 every ten seconds while the
 * working flag is set, and onDestroy clears that flag before stopping the devices.
 */
package com.baidu.sw.eagleeyes;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.mtjstatsdk.StatSDKService;

public class EagleService extends Service implements DeviceCallback, Poster {
    public final static String SERVICE_MAN = "com.baidu.sw.eagleservice.man";
    public final static String OPTION = "optionControl";
    public final static String CONTROL_VALUE = "controlValue";
    public final static String MSG_CONTENT = "contentStr";
    private static final String MTJ_ID = "YOUR_MTJ_APP_KEY";
    private Device cap;
    private Device voice;
    /**
     * Written on the main thread and read by the heartbeat thread, hence volatile; clearing it
     * ends the loop after the current ten-second sleep.
     */
    private volatile boolean working = false;
    @Override
    public void onDestroy(){
        working = false;
        // Unregistering before stopping the devices keeps any further command broadcast from
        // reaching a stopped device; either device may be null if its class failed to load.
        unregisterReceiver(receiver);
        if (voice != null)
            voice.stop();
        if (cap != null)
            cap.stop();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(){
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SERVICE_MAN);
        registerReceiver(receiver, filter);
        StatSDKService.setAppChannel(this,"defaultChannel", true, MTJ_ID);
        StatSDKService.setDebugOn(true, MTJ_ID);
        StatSDKService.setAppVersionName("1.0", MTJ_ID);
        try {
            // Loading by class name turns a missing implementation into ClassNotFoundException;
            // instruction 2 is broadcast on success and 4 on failure, and the Handler is created
            // during onCreate, so it is bound to the main thread's looper.
            voice = (Device)Class.forName("com.baidu.sw.speaker.SpeechServant").newInstance();
            voice.setDeviceCallback(this);
            voice.setLogCallback(this);
            voice.setMainHandler(new Handler());
            onInstruction(2);
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            onInstruction(4);
        }
        try {
            // The camera device gets no main handler; success broadcasts instruction 1 and failure
            // broadcasts 3.
            cap = (Device)Class.forName("com.baidu.sw.eagleeyes.deviceimpl.rearcamera.OldCapture").newInstance();
            cap.setDeviceCallback(this);
            cap.setLogCallback(this);
            onInstruction(1);
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            onInstruction(3);
        }
        working=true;
        (new Thread(heartBeat)).start();
    }
    @Override
    public IBinder onBind(Intent intent){
        // Returns null, so clients cannot bind; commands arrive by broadcast instead.
        return null;
    }
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent){
            int option = intent.getIntExtra(OPTION, -1);
            // Options 0, 1 and 11 need the camera, and every other value, including -1 when the
            // extra is missing, needs the speech device; if that device failed to load, the
            // broadcast is dropped, e.g. option 8 with voice null returns here.
            Device target = (option == 0 || option == 1 || option == 11) ? cap : voice;
            if (target == null)
                return;
            switch (option){
                case 0:
                    cap.start(context);
                    break;
                case 1:
                    cap.stop();
                    break;
                case 2:
                    voice.start(context);
                    break;
                case 3:
                    voice.stop();
                    break;
                case 8:
                    voice.sendWithMsg(8, intent.getStringExtra(MSG_CONTENT));
                    break;
                case 10:
                    voice.sendWithInt(10, intent.getIntExtra(CONTROL_VALUE,0));
                    break;
                case 11:
                    cap.sendWithMsg(11, intent.getStringExtra(MSG_CONTENT));
                    break;
                default:
                    voice.sendCmd(option);
                    break;
            }
        }
    };
    @Override
    public void onData(byte[] data) {
        // Data, text and instruction callbacks share this action; listeners tell them apart by the
        // extra key eagleeyesdata, eagleeyesmsg or eagleeyescmd.
        Intent intent = new Intent("com.baidu.sw.eagleeyes");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("eagleeyesdata", data);
        sendBroadcast(intent);
    }
    @Override
    public void onString(String s) {
        Intent intent = new Intent("com.baidu.sw.eagleeyes");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("eagleeyesmsg", s);
        sendBroadcast(intent);
    }

    @Override
    public void onInstruction(int ins) {
        Intent intent = new Intent("com.baidu.sw.eagleeyes");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("eagleeyescmd", ins);
        sendBroadcast(intent);
    }
    @Override
    public void send(String str)
    {
        // Devices receive the service as their log callback, so each event string they post is
        // recorded as a StatSDKService event with a fixed label.
        StatSDKService.onEvent(this, str, "label", MTJ_ID);
    }
    Runnable heartBeat = new Runnable(){
        @Override
        public void run(){
            while (working){
                // An interrupt only prints the trace; the loop keeps going until working is false.
                try { Thread.sleep(10000); } catch (InterruptedException e) { e.printStackTrace(); }
                onInstruction(5);
            }
        }
    };
}
