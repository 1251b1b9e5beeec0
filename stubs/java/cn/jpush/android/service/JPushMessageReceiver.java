// Stand-in for the JPush push service, not the real SDK.
// A push arrives as a broadcast with action "cn.jpush.android.intent.RECEIVE_MESSAGE" (the manifest's
// intent-filter) and String extras "kind" ("message" | "arrived" | "opened"), "extra" (the JSON payload), "title", "content", "msgId".
// "message" goes to onMessage, "arrived" to onNotifyMessageArrived, "opened" to onNotifyMessageOpened.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        if ("message".equals(kind)) {
            CustomMessage message = new CustomMessage();
            message.messageId = intent.getStringExtra("msgId");
            message.title = intent.getStringExtra("title");
            message.message = intent.getStringExtra("content");
            message.extra = intent.getStringExtra("extra");
            onMessage(context, message);
        } else if ("arrived".equals(kind) || "opened".equals(kind)) {
            NotificationMessage message = new NotificationMessage();
            message.msgId = intent.getStringExtra("msgId");
            message.notificationTitle = intent.getStringExtra("title");
            message.notificationContent = intent.getStringExtra("content");
            message.notificationExtras = intent.getStringExtra("extra");
            if ("arrived".equals(kind)) {
                onNotifyMessageArrived(context, message);
            } else {
                onNotifyMessageOpened(context, message);
            }
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }
}
