/*
 * Handles a tapped push notification by reading its extras, posting a click event on the default
 * EventBus, storing the item as the push service's current clicked item, and then passing the uri
 * and list title to the service's router.
 */
package com.baidu.vrbrowser.appmodel.model.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.vrbrowser.appmodel.ModelEntry;
import com.baidu.vrbrowser.report.events.PushNotificationEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles the Click of Push Notification
 */
public class BVRPushNotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An absent extra comes back as null and is passed on unchanged.
        String msgId=intent.getStringExtra("msgId");
        String uri=intent.getStringExtra("uri");
        String content=intent.getStringExtra("content");
        String listTitle=intent.getStringExtra("listTitle");

        EventBus.getDefault().post(new PushNotificationEvent.PushNotificationClickEvent(msgId,uri,content));

        PushNotificationModel.PushItem bvrPushItem=new PushNotificationModel.PushItem(msgId,content,uri);
        ModelEntry.getInstance().getPushService().setCurrentClickedBVRPNItem(bvrPushItem);

        PushNotificationModel.NotificationRouter router=ModelEntry.getInstance().getPushService().getNotificationRouter();
        // With no router set, the click is still reported and stored, but nothing is opened.
        if(router!=null){
            router.route(context,uri,listTitle);
        }
    }
}
