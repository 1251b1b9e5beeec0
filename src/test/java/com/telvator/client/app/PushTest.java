/*
 * Checks how the app handles JPush broadcasts against the local FmServer. Message and arrived
 * pushes post notification 1 or play a sound, chosen by message type, language and how close
 * together the pushes come. The app also sends receipts and heartbeats to the server, and opened
 * pushes start H5Activity with the message URL. logIn() goes through the real LoginPresenter flow
 * with FmServer's captcha, then starts the H5 home and drains the started intents, so each test
 * sees only its own. push() broadcasts and idles, posted() waits a second and reads notification
 * 1, and settle() lets the 10 s sound-count reset run after each test.
 */
package com.telvator.client.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import fmserver.FmServer;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;
import sdk.webview.fmc.com.fmcsdk.interfaces.LoginView;
import sdk.webview.fmc.com.fmcsdk.presenter.LoginPresenter;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;

import static com.telvator.client.app.TestSupport.nextStarted;
import static com.telvator.client.app.TestSupport.prefs;
import static com.telvator.client.app.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A push received (notification, sound, receipt, heartbeat) and opened. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String base;

    /** Logs admin in through LoginPresenter, as the login screen does, and opens the session. */
    @Before
    public void logIn() throws Exception {
        base = TestSupport.server();
        // An array so the anonymous view can set it; until() polls it while the looper runs.
        final boolean[] done = new boolean[1];
        LoginPresenter presenter = new LoginPresenter();
        presenter.attachView(new LoginView() {
            public void loginSuccess() { done[0] = true; }
            public void connentError() { }
            public void agreementContent(AgreementBean bean) { }
            public void AgreementDiffer() { }
            public Context getViewContext() { return app; }
            public void showLoading() { }
            public void hideLoading() { }
        });
        // Creates the captchaKey that the captcha request and FmServer.captcha below both use.
        presenter.getRandomUUID();
        ((HttpURLConnection) new URL(base + "/uc/captcha/getCaptcha?captchaKey=" + presenter.captchaKey).openConnection()).getResponseCode();
        presenter.codeStr = FmServer.captcha(presenter.captchaKey);
        prefs().edit().putBoolean("LOOK_AGREEMENT", true).apply();
        presenter.login("admin", "admin123");
        until(() -> done[0]);
        Utility.startLoginActivityForH5Home(app);
        // Drains the intents started so far, so later started() and nextStarted() calls see only
        // what the test itself causes.
        started();
    }

    /** Lets the app's 10 s sound-count resets run so the next test starts from zero. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** Delivers a push as the JPush service does: a broadcast to the manifest's PushReceiver. */
    private void push(String kind, String extra) {
        // The category is the app's package. The extras kind and extra carry the push's kind and
        // its JSON payload, and idling lets the receiver run.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory(app.getPackageName())
                .putExtra("kind", kind).putExtra("extra", extra));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification posted() {
        // A second of idle lets any delayed posting run before the notification with id 1 is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private Uri raw(int id) {
        // The android.resource form that tests compare with a notification's sound and with
        // MediaPlayer data sources.
        return Uri.parse("android.resource://" + app.getPackageName() + "/" + id);
    }

    private List<Intent> started() {
        List<Intent> all = new ArrayList<>();
        // Pops intents until null, so the queue is empty afterwards.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            all.add(i);
        }
        return all;
    }

    private String message(String id, String type) {
        // The #accessToken# in the URL is replaced by the user's token when the message is opened,
        // as the opened tests check.
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"title\":\"电梯检修\",\"url\":\"/h5/msg?id=" + id + "&accessToken=#accessToken#\"}";
    }

    @Test
    public void toDoMessagePostsNotificationWithDaidanSoundAndSendsReceipt() throws Exception {
        push("message", message("101", app.getString(R.string.message_to_do)));
        Notification n = posted();
        assertEquals(app.getString(R.string.message_to_do), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("电梯检修", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(raw(R.raw.daidan), n.sound);
        // The receipt arrives asynchronously, and FmServer records it as receipt:1:<id>.
        until(() -> FmServer.receipts().contains("receipt:1:101"));
    }

    @Test
    public void traditionalChineseGetsTheSecondSound() {
        // lang 2, with a type string given literally, picks daidan_2 instead of daidan.
        prefs().edit().putInt("lang", 2).apply();
        push("message", message("102", "待辦"));
        assertEquals(raw(R.raw.daidan_2), posted().sound);
    }

    @Test
    public void twoMessagesWithinASecondGetDuoshouji() {
        // Both pushes come before posted()'s one-second idle, so they count as a burst and get the
        // duoshouji sound.
        push("message", message("103", app.getString(R.string.message_to_do)));
        push("message", message("104", app.getString(R.string.message_notice)));
        assertEquals(raw(R.raw.duoshouji), posted().sound);
        // a message a few seconds after the burst, before the 10 s reset, still gets its own notification
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The burst's notification was cancelled, so posted() reads this one, which has the notice
        // sound tongzhi.
        push("message", message("110", app.getString(R.string.message_notice)));
        assertEquals(raw(R.raw.tongzhi), posted().sound);
    }

    @Test
    public void messageWithoutExtrasOrIdStillPostsNotification() {
        // An empty payload, with no JSON at all, still posts a notification with the notice sound.
        push("message", "");
        assertEquals(raw(R.raw.tongzhi), posted().sound);
        // JSON without an id still shows its title as the notification text.
        push("message", "{\"type\":\"" + app.getString(R.string.message_notice) + "\",\"title\":\"电梯检修\"}");
        assertEquals("电梯检修", posted().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void heartbeatAnswered401OpensLogin() throws Exception {
        // The push makes the app send a heartbeat. Its 401 answer logs the user out, clears
        // fmc_islogin and starts LoginActivity.
        FmServer.failNext("/uc/mobile/heartbeat", "401");
        push("message", message("105", app.getString(R.string.message_notice)));
        final Intent[] next = new Intent[1];
        until(() -> (next[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(prefs().getBoolean("fmc_islogin", true));
    }

    @Test
    public void notificationArrivedWhileH5OpenPlaysSoundOfItsType() throws Exception {
        final List<DataSource> played = new ArrayList<>();
        // Records every data source the app gives to MediaPlayer, in order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        // Push is stopped first, so the wait below shows that opening the H5 home restarts it.
        JPushInterface.stopPush(app); // as the launcher does
        ActivityController<H5Activity> h5 = Robolectric.buildActivity(H5Activity.class,
                new Intent(app, H5Activity.class).putExtra("h5_url", base + "/h5/mytask")).setup();
        // H5Presenter.getJpushalias sets the server's alias and resumes push
        until(() -> !JPushInterface.isPushStopped(app));
        // The alias set for admin is stored in the jpush_standin preferences as user_1.
        assertEquals("user_1", app.getSharedPreferences("jpush_standin", 0).getString("alias", ""));
        push("arrived", ""); // no extras: the default sound
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DataSource.toDataSource(app, raw(sdk.webview.fmc.com.fmcsdk.R.raw.msgnotify)), played.remove(0));
        // A to-do type plays newtask, and only one sound is played per push.
        push("arrived", message("106", app.getString(R.string.message_to_do)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, played.size());
        assertEquals(DataSource.toDataSource(app, raw(sdk.webview.fmc.com.fmcsdk.R.raw.newtask)), played.remove(0));
        // two within a second play one sound; one a few seconds later, before the 10 s reset, plays its own
        push("arrived", "");
        push("arrived", "");
        // Three seconds after the pair, still before the 10 s reset, played is cleared so only the
        // next arrival's sound is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        played.clear();
        push("arrived", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, played.size());
        h5.destroy();
    }

    @Test
    public void openedWhileLoggedInOpensMessageUrlWithToken() throws Exception {
        push("opened", message("107", app.getString(R.string.message_notice)));
        List<Intent> opened = started(); // newest first
        // Two intents are started, and the first one popped is H5Activity carrying the message
        // URL.
        assertEquals(2, opened.size());
        // The path is prefixed with the server address, and #accessToken# is replaced by the
        // logged-in user's token.
        assertEquals(base + "/h5/msg?id=107&accessToken=" + UserHelper.getToken(), opened.get(0).getStringExtra("h5_url"));
        assertEquals(H5Activity.class.getName(), opened.get(0).getComponent().getClassName());
        until(() -> FmServer.receipts().contains("receipt:1:107"));
    }

    /** A push's JMessageExtra payload reaching H5Activity, handed on as a new intent to the open one or opening it. */
    @Test
    public void pushPayloadOpensItsLinkInTheOneWebView() throws Exception {
        ActivityController<H5Activity> h5 = Robolectric.buildActivity(H5Activity.class,
                new Intent(app, H5Activity.class).putExtra("h5_url", base + "/h5/mytask")).setup();
        WebView page = TestSupport.page(h5.get());
        // The wake lock taken while the screen opened; it must be released once the payload is
        // handled.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The payload's {accessToken} placeholder is filled the same way, and the link loads into
        // the existing page.
        h5.newIntent(new Intent(app, H5Activity.class).putExtra("JMessageExtra", "{\"n_extras\":{\"url\":\"/h5/msg?accessToken={accessToken}\"}}"));
        assertEquals(base + "/h5/msg?accessToken=" + UserHelper.getToken(), shadowOf(page).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Still one child: the link reused the one WebView instead of adding another.
        assertEquals(1, ((ViewGroup) h5.get().findViewById(R.id.web_framlayout)).getChildCount());
        assertFalse(lock.isHeld());
        h5.destroy();
        // a payload without n_extras, and no payload at all, open and close without a crash
        h5 = Robolectric.buildActivity(H5Activity.class, new Intent(app, H5Activity.class).putExtra("JMessageExtra", "{}")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        h5.destroy();
        Robolectric.buildActivity(H5Activity.class, new Intent(app, H5Activity.class)).setup().destroy();
    }

    @Test
    public void openedWhileLoggedOutOpensOnlyH5() {
        // Goes to the login screen and drains that start before the push is opened.
        Utility.startLoginActivity(app);
        started();
        push("opened", message("108", app.getString(R.string.message_notice)));
        List<Intent> opened = started();
        assertEquals(1, opened.size());
        assertEquals(H5Activity.class.getName(), opened.get(0).getComponent().getClassName());
        // Without a login, the message URL is not passed to H5Activity.
        assertNull(opened.get(0).getStringExtra("h5_url"));
    }

    @Test
    public void clickOnPostedNotificationOpensTheMessage() throws Exception {
        push("message", message("109", app.getString(R.string.message_grab)));
        Notification n = posted();
        // Drained so that nextStarted returns only the screen the tap starts.
        started();
        // Sends the notification's content intent, as a tap on it would.
        n.contentIntent.send();
        Intent opened = nextStarted();
        assertEquals(H5Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(base + "/h5/msg?id=109&accessToken=" + UserHelper.getToken(), opened.getStringExtra("h5_url"));
    }
}
