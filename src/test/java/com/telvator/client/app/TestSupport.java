package com.telvator.client.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import fmserver.FmServer;
import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the server replacement on a free port, and the main looper run until an answer comes. */
public class TestSupport {
    private static int port;
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Starts FmServer once and points base_address_url at it; returns that address. */
    public static String server() {
        if (port == 0) {
            port = FmServer.start(0);
        }
        String address = "http://127.0.0.1:" + port;
        prefs().edit().putString("base_address_url", address).apply();
        return address;
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the activity an intent names, as the system would. */
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return (T) screen.get();
    }

    /** Destroys what open() opened, so no screen of an earlier test still listens on the RxBus. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> screen : opened) {
            if (!screen.get().isDestroyed()) {
                screen.destroy();
            }
        }
        opened.clear();
    }

    /** Logs the user in on the server, saves it and opens the H5 home as the app does after a login. */
    public static H5Activity home(String name, String password) throws Exception {
        String base = server();
        PreferencesHelper.saveData(ApiFactory.getFactory().create(UserApi.class)
                .login(base + "/uc/login", "XMLHttpRequest", name, password, "", "", "true").toBlocking().first());
        Utility.startLoginActivityForH5Home(RuntimeEnvironment.getApplication());
        return open(nextStarted());
    }

    /** The H5 home's page (the X5WebView's android.webkit.WebView): getJavascriptInterface("android") is the bridge, getLastLoadedUrl() its last answer. */
    public static WebView page(H5Activity h5) throws Exception {
        ViewGroup frame = h5.findViewById(R.id.web_framlayout);
        until(() -> frame.getChildCount() > 0);
        return (WebView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
    }
}
