/*
 * Handles a click on a push notification. If the click asks for a read receipt and a login token
 * and a numeric message id are present, it sends a read call on an IO thread and only logs a
 * failure. Without waiting for that call, it opens H5Activity. The page is the message's own URL
 * or, failing that, the saved server base address plus the "my messages" page with the current
 * token.
 */
package com.telvator.client.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import rx.Subscriber;
import rx.schedulers.Schedulers;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;

/**
 * 点击推送通知：需要回执时告诉服务器消息已读，然后打开消息页面
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the click action is handled; any other action returns before an extra or a
        // preference is read.
        if (!"notification_clicked".equals(intent.getAction())) {
            return;
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String messageUrl = intent.getStringExtra("messageUrl");
        String messageId = intent.getStringExtra("messageId");
        // The isDigitsOnly check keeps Long.parseLong below from throwing on ids such as "12a";
        // such an id, like an empty or missing one, skips the receipt but still opens the page.
        if ("true".equals(intent.getStringExtra("messageReceipt")) && !TextUtils.isEmpty(UserHelper.getToken())
                && !TextUtils.isEmpty(messageId) && TextUtils.isDigitsOnly(messageId)) {
            // Subscribed on Schedulers.io() with no observeOn, so the callbacks run off the main
            // thread; the reply is discarded and only errors are logged.
            ApiFactory.getFactory().create(UserApi.class)
                    .sendMessageRead(defaultSharedPreferences.getString("base_address_url", "") + "/uc/msg/read", "XMLHttpRequest", UserHelper.getToken(), UserHelper.getUserId(), Long.parseLong(messageId))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<BaseData>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("NotificationReceiver", "messageRead result：onError:" + e);
                        }

                        @Override
                        public void onNext(BaseData baseData) {
                        }
                    });
        }
        Intent intentH5 = new Intent(context, H5Activity.class);
        intentH5.putExtra("h5_title", "推送消息");
        // A missing or empty messageUrl falls back to the base address; if "base_address_url" was
        // never saved, the URL starts with the path alone.
        if (TextUtils.isEmpty(messageUrl)) {
            intentH5.putExtra("h5_url", defaultSharedPreferences.getString("base_address_url", "") + "/h5/mytask?accessToken=" + UserHelper.getToken() + "#/myMessage");
        } else {
            intentH5.putExtra("h5_url", messageUrl);
        }
        /*在非Activity的Context中启动Activity需要加上标签*/
        intentH5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentH5);
    }
}
