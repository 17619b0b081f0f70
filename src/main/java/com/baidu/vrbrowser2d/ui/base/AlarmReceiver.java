package com.baidu.vrbrowser2d.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the background alarm that BaseStatActivity and StatisticActivity set in onPause and
 * hands it, as their session-end message, to the handler of the activity base that set it.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static final String sAlarmActionOfAppToBackgroundOfMainProcess =
            "com.baidu.vrbrowser2d.ui.base.BaseStatActivity.AlarmAction";
    public static final String ALARM_ACTION = "com.baidu.vrbrowser2d.ui.base.StatisticActivity.AlarmAction";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (sAlarmActionOfAppToBackgroundOfMainProcess.equals(action)) {
            BaseStatActivity.handler.sendEmptyMessage(BaseStatActivity.MSG_SESSION_END);
        } else if (ALARM_ACTION.equals(action)) {
            StatisticActivity.handler.sendEmptyMessage(StatisticActivity.MSG_SESSION_END);
        }
    }
}
