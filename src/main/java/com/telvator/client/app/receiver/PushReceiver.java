/*
 * Handles JPush callbacks for custom messages and for system notifications that arrive or are
 * tapped. A custom message's extra JSON is parsed into shared fields (id, type, title, url,
 * importance). A receipt and a heartbeat are then posted to the server whose base address is kept
 * in default preferences, and a notification is built whose sound depends on language, importance
 * and type. A tapped notification is parsed the same way and opens H5Activity on the message's url
 * or on a default message page. The fields are overwritten by each callback and read later by
 * delayed runnables and network subscribers, so they hold whatever message was parsed last.
 */
package com.telvator.client.app.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.telvator.client.app.R;
import com.telvator.client.app.application.FMApplication;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.H5UploadImage;
import sdk.webview.fmc.com.fmcsdk.bean.NotificationSound;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;

/**
 * 该类用于通知栏监听
 */
public class PushReceiver extends JPushMessageReceiver {
    /**
     * Recreated for every custom message in processCustomMessage; the delayed sound runnable and
     * startNotification configure whichever builder is current when they run.
     */
    private NotificationCompat.Builder notification;
    private NotificationManager nm;
    /**
     * Assigned in onMessage and openMessage before any helper reads the base address, login flag
     * or sound settings; the request helpers rely on that order.
     */
    private SharedPreferences defaultSharedPreferences;
    private String messageId;
    /**
     * Starts as an empty string and is only replaced by optString results, so the equalsIgnoreCase
     * calls in the sound runnable have a non-null receiver.
     */
    private String messageType = "";
    private String messageTitle;
    private String messageSubtitle;
    /**
     * Passed to the click broadcast; each parsed message replaces it with its "receipt" value,
     * which is empty when the key is absent.
     */
    private String messageReceipt = "false";
    /**
     * Only assigned when the pushed url holds an accessToken placeholder; otherwise it keeps the
     * value it already had.
     */
    private String messageUrl = "";
    /**
     * Context of the latest callback, used later by startNotification, the sound runnable and the
     * subscribers that open the login screen.
     */
    private Context context;
    /**
     * Read by the sound runnable, where an empty value becomes "-1" and "1" selects the jiaoyi
     * sound (jiaoyi_2 for language 2).
     */
    private String importance;

    /**
     * 收到自定义消息
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        this.context = context;
        // Preferences must be loaded here, before processCustomMessage reads the sound, vibrate
        // and base address settings from them.
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Language code from "lang" is used by the delayed sound runnable: 0 and 2 get
        // type-specific sounds, any other value plays tongzhi.
        language = defaultSharedPreferences.getInt("lang", 0);
        XLog.i("收到自定义消息" + customMessage);
        processCustomMessage(context, customMessage.extra);
        // Only when AppManager tracks at least one activity is an RxBus event tagged
        // uploadMessageNumber posted to subscribers.
        if(AppManager.getAppManager().getActivitySize() !=0){
            H5UploadImage h5UploadImage = new H5UploadImage();
            h5UploadImage.setUploadImageType("uploadMessageNumber");
            RxBus.getDefault().send(h5UploadImage);
        }

    }

    /**
     * 收到通知消息
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        this.context = context;
        XLog.i("收到通知消息" + notificationMessage);
        String extras = notificationMessage.notificationExtras;
        // Forwards the raw extras string to RxBus subscribers wrapped in a NotificationSound;
        // nothing else is done for an arriving notification.
        RxBus.getDefault().send(new NotificationSound(extras));
    }

    /**
     * 点击通知
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage);
        this.context = context;
        XLog.i("dianji 通知消息" + notificationMessage);
          // All tap handling happens in openMessage, which reads the stored context.
          openMessage(notificationMessage.notificationExtras);
    }
    /**
     * Opens H5Activity for a tapped notification and, for a logged-in user, parses its extras,
     * sends a receipt and heartbeat, and relaunches H5Activity on the message url.
     */
    private void openMessage(String extras){
        Intent intent = new Intent();
        // This first launch happens before the login check, so H5Activity is opened without a url
        // even for a logged-out user.
        intent.setClass(context,H5Activity.class);
            /*在非Activity的Context中启动Activity需要加上标签*/
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When the stored login flag is false, the method stops here, with no parsing, receipt,
        // heartbeat or second launch.
        if(!defaultSharedPreferences.getBoolean("fmc_islogin",false)){
            XLog.i("ISLOGIN=",context);
           return;
        }
        if (!TextUtils.isEmpty(extras)) {
            try {
                JSONObject jsonObject = new JSONObject(extras);
                messageId = jsonObject.optString("id");
                messageType = jsonObject.optString("type");
                messageTitle = jsonObject.optString("title");
                messageSubtitle = jsonObject.optString("subTitle");
                jsonObject.optString("ts");
                messageReceipt = jsonObject.optString("receipt");
                String url = jsonObject.optString("url");
                XLog.i(url);
                if (!TextUtils.isEmpty(url)) {
                    // Absolute urls get only the token substituted; relative ones are also
                    // prefixed with base_address_url. Example: url "/p?t=#accessToken#" with base
                    // "B" and token "T" becomes "B/p?t=T".
                    if (url.startsWith("http")) {
                        // Only the first matching placeholder style is handled, but replace
                        // substitutes every occurrence of that style.
                        if (url.contains("#accessToken#")) {
                            messageUrl = url.replace("#accessToken#", UserHelper.getToken());
                        } else if (url.contains("{accessToken}")) {
                            messageUrl = url.replace("{accessToken}", UserHelper.getToken());
                        }
                    } else {
                        if (url.contains("#accessToken#")) {
                            messageUrl = defaultSharedPreferences.getString("base_address_url", "")+url.replace("#accessToken#", UserHelper.getToken());
                        } else if (url.contains("{accessToken}")) {
                            messageUrl = defaultSharedPreferences.getString("base_address_url", "")+url.replace("{accessToken}", UserHelper.getToken());
                        }
                    }
                }
                XLog.i("messageUrl set: " + !TextUtils.isEmpty(messageUrl));
                importance=jsonObject.optString("importance");

            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here, so malformed extras leave every
                // message field with the previous message's values.
                e.printStackTrace();
            }
        } else {
            XLog.i("extras为空");
        }
        // The receipt needs a token; messageReceipt additionally checks the id.
        if (!TextUtils.isEmpty(UserHelper.getToken())) {
            // 发送消息回执
            messageReceipt();
        } else {
            XLog.i("token为空");
        }
        // The heartbeat is sent whether or not a token exists.
        sendHeartBeat();
        // Records ActivityIsExist as true in default preferences.
        defaultSharedPreferences.edit().putBoolean("ActivityIsExist", true).apply();
        if (!TextUtils.isEmpty(UserHelper.getToken())) {
            Intent intentH5 = new Intent();
            intentH5.putExtra("h5_title", "推送消息");
            intentH5.putExtra("hideH5Header", false);
            XLog.i("messageUrl set: " + !TextUtils.isEmpty(messageUrl),context);
            // Without a url, the default page is used. Example with base "B" and token "T":
            // "B/h5/mytask?accessToken=T#/myMessage".
            if (TextUtils.isEmpty(messageUrl)) {
                intentH5.putExtra("h5_url", defaultSharedPreferences.getString("base_address_url", "")+"/h5/mytask?accessToken=" + UserHelper.getToken() + "#/myMessage");
            } else {
                intentH5.putExtra("h5_url", messageUrl);
            }
            intentH5.setClass(context,H5Activity.class);
            /*在非Activity的Context中启动Activity需要加上标签*/
            intentH5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Second launch of H5Activity, this time carrying the title, header flag and url
            // extras.
            context.startActivity(intentH5);
        }
    }
    private void messageRead() {
        ApiFactory.getFactory().create(UserApi.class)
                .sendMessageRead(defaultSharedPreferences.getString("base_address_url", "") + "/uc/msg/read", "XMLHttpRequest", UserHelper.getToken(), UserHelper.getUserId(), Long.parseLong(messageId))

                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseData>() {

                    @Override
                    public void onNext(BaseData baseData) {
                        if (baseData.getStatus().equals("401") || baseData.getStatus().equals("403")) {
                            XLog.i("点击推送消息token过期");
                            //进入登陆界面
                            Utility.startLoginActivity(context);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
    /**
     * Posts a receipt for messageId to base_address_url + "/uc/msg/receipt" on an io thread and
     * delivers the result on the main thread.
     */
    private void messageReceipt() {
        // TextUtils.isDigitsOnly returns true for an empty string, so the empty check is what
        // keeps "" away from Long.parseLong; ids such as "a1" are skipped too.
        if (TextUtils.isEmpty(messageId) || !TextUtils.isDigitsOnly(messageId)) {
            return;
        }
        ApiFactory.getFactory().create(UserApi.class)
                .sendMessageReceipt(defaultSharedPreferences.getString("base_address_url", "") + "/uc/msg/receipt", "XMLHttpRequest", UserHelper.getToken(), UserHelper.getUserId(), Long.parseLong(messageId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseData>() {
                    @Override
                    public void onCompleted() {
                        Log.e("PushReceiver", "messageReceipt result：onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("PushReceiver", "messageReceipt result：onError:" + e);
                    }

                    // The result is only logged; no status leads to any further action.
                    @Override
                    public void onNext(BaseData baseData) {
                        Log.e("PushReceiver", "messageReceipt result：onNext:" + baseData.getMessage() + "---" + baseData.getStatus());
                        if (baseData.getStatus().equals("401")) {
                        } else if (baseData.getStatus().equals("403")) {
                        }
                    }
                });
    }

    /**
     * Bound to the main looper, so the delayed sound and reset runnables run on the UI thread
     * regardless of which thread delivered the message.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Value of the "lang" preference captured in onMessage.
     */
    private int language;


    /**
     * Parses the custom message, sends a receipt and heartbeat, and shows a notification, delayed
     * by one second when sound is enabled so that bursts of messages share one sound.
     */
    private void processCustomMessage(Context context, String extras) {
        // "notification" is the NotificationManager service name, equal to
        // Context.NOTIFICATION_SERVICE.
        nm = ((NotificationManager) context.getSystemService("notification"));
        notification = new NotificationCompat.Builder(context);
        String msg = extras;
        XLog.i("推送消息：" + msg, context);
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                messageId = jsonObject.optString("id");
                messageType = jsonObject.optString("type");
                messageTitle = jsonObject.optString("title");
                messageSubtitle = jsonObject.optString("subTitle");
                jsonObject.optString("ts");
                messageReceipt = jsonObject.optString("receipt");
                String url = jsonObject.optString("url");
                XLog.i(url);
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("http")) {
                        if (url.contains("#accessToken#")) {
                            messageUrl = url.replace("#accessToken#", UserHelper.getToken());
                        } else if (url.contains("{accessToken}")) {
                            messageUrl = url.replace("{accessToken}", UserHelper.getToken());
                        }
                    } else {
                        if (url.contains("#accessToken#")) {
                            messageUrl = defaultSharedPreferences.getString("base_address_url", "")+url.replace("#accessToken#", UserHelper.getToken());
                        } else if (url.contains("{accessToken}")) {
                            messageUrl = defaultSharedPreferences.getString("base_address_url", "")+url.replace("{accessToken}", UserHelper.getToken());
                        }
                    }
                }
                XLog.i("messageUrl set: " + !TextUtils.isEmpty(messageUrl));
                importance=jsonObject.optString("importance");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Without a token no receipt is sent, but the notification is still shown.
        if (!TextUtils.isEmpty(UserHelper.getToken())) {
            // 发送消息回执
            messageReceipt();
        }
        
        // Default vibration is added only when the vibrate preference is on; it defaults to off.
        if (defaultSharedPreferences.getBoolean("vibrate", false)) {
            notification.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        // Sound defaults to on; with it off, the else branch shows the notification at once
        // without touching the shared count.
        if (defaultSharedPreferences.getBoolean("sound", true)) {
            //处理声音播放
            if (FMApplication.messageSoundCount < 0) {
                FMApplication.messageSoundCount = 0;
            }
            FMApplication.messageSoundCount++;
            // Runs one second later. Example: three messages within a second raise the count to 3;
            // the first runnable sees 3, plays duoshouji, sets -100 and notifies once; the other
            // two see -100, match neither branch and show nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (language == 0) {
                        XLog.i(FMApplication.messageSoundCount + "messageSoundCount");
                        // Exactly one message arrived in the window, so a type-specific sound is
                        // chosen from the latest parsed fields.
                        if (FMApplication.messageSoundCount == 1) {
                            // Empty importance becomes "-1", which never equals "1".
                            if(TextUtils.isEmpty(importance)){
                                importance="-1";
                            }
                            if(importance.equals("1")){
                                notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url", "android.resource://" + context.getPackageName() + "/" + R.raw.jiaoyi)));

                            }else {
                                // The type is compared case-insensitively with string resources;
                                // an unmatched type falls back to tongzhi, the same sound as a
                                // notice.
                                if (messageType.equalsIgnoreCase(context.getString(R.string.message_to_do))) {
                                    notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url", "android.resource://" + context.getPackageName() + "/" + R.raw.daidan)));
                                } else if (messageType.equalsIgnoreCase(context.getString(R.string.message_grab))) {
                                    notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url", "android.resource://" + context.getPackageName() + "/" + R.raw.qiangdan)));
                                } else if (messageType.equalsIgnoreCase(context.getString(R.string.message_notice))) {
                                    notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url", "android.resource://" + context.getPackageName() + "/" + R.raw.tongzhi)));
                                } else {
                                    notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url", "android.resource://" + context.getPackageName() + "/" + R.raw.tongzhi)));
                                }
                            }
                            // Resetting to 0 lets the next message count as a single one again.
                            FMApplication.messageSoundCount = 0;
                            startNotification();
                        } else if (FMApplication.messageSoundCount > 1) {
                            notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url", "android.resource://" + context.getPackageName() + "/" + R.raw.duoshouji)));
                            // Setting -100 keeps the remaining pending runnables of this burst
                            // from showing anything until a new message or the ten-second reset
                            // brings the count back to 0.
                            FMApplication.messageSoundCount = -100;
                            startNotification();
                        }
                    }else if(language==2){
                        if (FMApplication.messageSoundCount == 1) {
                            if(TextUtils.isEmpty(importance)){
                                importance="-1";
                            }
                            if(importance.equals("1")){
                                notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url", "android.resource://" + context.getPackageName() + "/" + R.raw.jiaoyi_2)));

                            }else {
                                if (messageType.equalsIgnoreCase("待辦")) {
                                    notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url", "android.resource://" + context.getPackageName() + "/" + R.raw.daidan_2)));
                                } else if (messageType.equalsIgnoreCase("搶單")) {
                                    notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url", "android.resource://" + context.getPackageName() + "/" + R.raw.qiangdan_2)));
                                } else if (messageType.equalsIgnoreCase(context.getString(R.string.message_notice))) {
                                    notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url", "android.resource://" + context.getPackageName() + "/" + R.raw.tongzhi)));
                                } else {
                                    notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url", "android.resource://" + context.getPackageName() + "/" + R.raw.tongzhi)));
                                }
                            }
                            FMApplication.messageSoundCount = 0;
                            startNotification();
                        } else if (FMApplication.messageSoundCount > 1) {
                            XLog.i(importance+"多个");
                            notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url", "android.resource://" + context.getPackageName() + "/" + R.raw.duoshouji_2)));
                            FMApplication.messageSoundCount = -100;
                            startNotification();
                        }
                    }
                    else {
                        // For any other language, both the single and burst cases use tongzhi;
                        // only the count handling differs.
                        if (FMApplication.messageSoundCount == 1) {
                            if(TextUtils.isEmpty(importance)){
                                importance="-1";
                            }
                            notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url", "android.resource://" + context.getPackageName() + "/" + R.raw.tongzhi)));
                            FMApplication.messageSoundCount = 0;
                            startNotification();
                        } else if (FMApplication.messageSoundCount > 1) {
                            notification.setSound(Uri.parse(defaultSharedPreferences.getString("sound_new_url", "android.resource://" + context.getPackageName() + "/" + R.raw.tongzhi)));
                            FMApplication.messageSoundCount = -100;
                            startNotification();
                        }
                    }
                }
            }, 1000);

            /**
             * 10秒后重置消息声音计数
             */
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FMApplication.messageSoundCount = 0;
                }
            }, 10000);
        } else {
            startNotification();
        }

        // A heartbeat follows every custom message, with or without a token.
        sendHeartBeat();
    }

    /**
     * 通知显示
     */
    private void startNotification() {
        XLog.i("创建通知栏");
        // The broadcast to NotificationBroadcastReceiver carries the id, receipt and url of the
        // latest parsed message.
        Intent broadcast_intent = new Intent(context, NotificationBroadcastReceiver.class);
        broadcast_intent.setAction("notification_clicked");
        broadcast_intent.putExtra("messageId", messageId);
        broadcast_intent.putExtra("messageReceipt", messageReceipt);
        broadcast_intent.putExtra("messageUrl", messageUrl);
        // Fixed request code 2 with FLAG_CANCEL_CURRENT cancels any earlier pending intent with
        // that code, so a tap delivers only the newest extras.
        PendingIntent intent = PendingIntent.getBroadcast(context.getApplicationContext(),
                2, broadcast_intent, PendingIntent.FLAG_CANCEL_CURRENT);
         /* 通知栏出现点击事件 */
        notification.setAutoCancel(true)
                .setContentText(messageTitle)
                .setContentTitle(messageType)
                .setContentIntent(intent)
                .setSmallIcon(R.mipmap.icon);
        // Fixed id 1 replaces any notification already shown instead of stacking a new one.
        nm.notify(1, notification.build());
    }

    /**
     * Calls base_address_url + "/uc/mobile/heartbeat" with the current token; results arrive on
     * the main thread and errors are ignored.
     */
    private void sendHeartBeat() {
        ApiFactory.getFactory().create(UserApi.class)
                .sendHeartBeat(defaultSharedPreferences.getString("base_address_url", "") + "/uc/mobile/heartbeat", "XMLHttpRequest", UserHelper.getToken())

                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseData>() {

                    @Override
                    public void onNext(BaseData baseData) {
                        // Status is compared as a string; 401 or 403 sends the user to the login
                        // screen through the stored context.
                        if (baseData.getStatus().equals("401") || baseData.getStatus().equals("403")) {
                            XLog.i("推送消息token过期");
                            //进入登陆界面
                            Utility.startLoginActivity(context);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
}
