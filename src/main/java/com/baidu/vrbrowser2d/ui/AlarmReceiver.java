/*
 * Turns a broadcast carrying the background-alarm action into a session-end message posted to the
 * shared handler of BaseStatActivity.
 */
package com.baidu.vrbrowser2d.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.baidu.vrbrowser2d.BaseStatActivity;

public class AlarmReceiver extends BroadcastReceiver {

    public static String sAlarmActionOfAppToBackgroundOfMainProcess =
            "AlarmActionOfAppToBackgroundOfMainProcess";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored; a match is only queued, so the session-end
        // work runs later on the handler's looper thread.
        if(intent.getAction().equals(sAlarmActionOfAppToBackgroundOfMainProcess)) {
            Message msg = new Message();
            // app went to background, sent by this receiver
            msg.what = BaseStatActivity.MSG_SESSION_END;

            BaseStatActivity.handler.sendMessage(msg);
        }
    }
}
