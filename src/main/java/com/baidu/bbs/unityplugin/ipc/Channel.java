/*
 * Sends string messages to Unity with UnityPlayer.UnitySendMessage, addressed to the
 * OnMessageReceived method of the object named in initialize. Sends made on the main looper thread
 * are handed to a one-thread executor, while sends from any other thread go out directly.
 * initialize must run before send, or send throws.
 */
package com.baidu.bbs.unityplugin.ipc;

import android.os.Looper;

import com.baidu.bbs.xbase.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 引擎通信管道。通信格式请参考{@link UnityMessage}
 */
public final class Channel {
    private static final String TAG = "Android:Channel";
    private static final String MESSAGE_PROCESSOR = "OnMessageReceived";
    static private String sChannleName;
    static private ExecutorService sExecutorService;
    /**
     * With one thread, sends queued from the main thread run one at a time in submission order.
     */
    private static final int UNITY_MESSENGER_THREAD_SIZE = 1;

    public static void initialize(String channelName) {
        sChannleName = channelName;
        sExecutorService = Executors.newFixedThreadPool(UNITY_MESSENGER_THREAD_SIZE);
    }

    public static void send(final String message) {
        if (sChannleName == null || sExecutorService == null) {
            throw new RuntimeException("xbase: Channel' is't created!");
        }

        // A thread with no Looper gets null from myLooper, so it takes the direct path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sExecutorService.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.i(TAG, "Send message to unity in background threads!");
                            UnityPlayer.UnitySendMessage(sChannleName, MESSAGE_PROCESSOR, message);
                        }
                    });
        } else {
            UnityPlayer.UnitySendMessage(sChannleName, MESSAGE_PROCESSOR, message);
        }
    }

    private Channel(){}
}
