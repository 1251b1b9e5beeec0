/*
 * Robolectric tests of start-up routing. FristActivity sends a user with no recorded login to
 * LoginActivity and a logged-in user to WelcomeActivity, which then opens H5Activity or
 * LoginActivity depending on the session flag. The tests also check the preferences and crash
 * handler the Application sets up, and the back key on the login screen.
 */
package com.telvator.client.app;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.telvator.client.app.activity.FristActivity;
import com.telvator.client.app.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;

import static com.telvator.client.app.TestSupport.nextStarted;
import static com.telvator.client.app.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private String launch() {
        // setup() runs FristActivity's start-up, and the class of the first activity it started is
        // the routing result.
        Robolectric.buildActivity(FristActivity.class).setup();
        return nextStarted().getComponent().getClassName();
    }

    private void storeUser() {
        User user = new User();
        user.setAccessToken("t1");
        user.setUserId("1");
        PreferencesHelper.saveData(user);
    }

    @Test
    public void noUserOpensLoginAndWritesDefaults() {
        assertEquals(LoginActivity.class.getName(), launch());
        // Each fallback is the opposite of the expected value, so a key that was never written
        // fails the assertion.
        assertTrue(prefs().getBoolean("sound", false));
        assertTrue(prefs().getBoolean("vibrate", false));
        assertFalse(prefs().getBoolean("wifi_up", true));
        assertFalse(prefs().getBoolean("open_offLine_mode", true));
    }

    @Test
    public void userWithoutFirstOpenOpensLogin() {
        // A stored user alone is not enough: without the flags startLoginActivityForH5Home writes,
        // the app still routes to login.
        storeUser();
        assertEquals(LoginActivity.class.getName(), launch());
    }

    /** Runs WelcomeActivity past its 2 s and returns the screen it opens. */
    private String welcomeNext() throws Exception {
        // Intents left over from earlier steps are drained first, so the one read later belongs to
        // WelcomeActivity.
        while (nextStarted() != null) {
        }
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        final Intent[] next = new Intent[1];
        // This keeps polling until WelcomeActivity's delayed start of the next screen has been
        // recorded.
        TestSupport.until(() -> (next[0] = nextStarted()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void loggedInUserGoesWelcomeThenH5Home() throws Exception {
        storeUser();
        // This marks the session as logged in and opens H5Activity at once. A fresh launch then
        // passes through WelcomeActivity back to the H5 home.
        Utility.startLoginActivityForH5Home(RuntimeEnvironment.getApplication());
        assertEquals(H5Activity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(WelcomeActivity.class.getName(), launch());
        assertEquals(H5Activity.class.getName(), welcomeNext());
    }

    @Test
    public void endedSessionGoesWelcomeThenLogin() throws Exception {
        storeUser();
        Utility.startLoginActivityForH5Home(RuntimeEnvironment.getApplication());
        // Coming after the login was recorded, this clears fmc_islogin, so WelcomeActivity sends
        // the user to login instead of the H5 home.
        Utility.startLoginActivity(RuntimeEnvironment.getApplication());
        assertEquals(LoginActivity.class.getName(), welcomeNext());
    }

    @Test
    public void applicationSetsUpSdkAndCrashScreen() {
        // No activity is built here; these values and the crash handler come only from the
        // Application's onCreate, which Robolectric runs before each test.
        assertTrue(prefs().getBoolean("standard", false));
        assertFalse(prefs().getBoolean("IS_SDK", true));
        assertEquals("zte", prefs().getString("APP_NAME", ""));
        assertEquals("http://127.0.0.1:8080", prefs().getString("base_address_url", ""));
        // The handler is matched by package prefix, so any handler class from that crash-screen
        // library passes.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("cat.ereza.customactivityoncrash"));
    }

    @Test
    public void backKeyOnLoginFinishesEveryTrackedActivity() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The check uses ">=" rather than an exact count, which tolerates entries AppManager may
        // already hold.
        assertTrue(AppManager.getAppManager().getActivitySize() >= 2);
        // Back on the login screen finishes every activity AppManager tracks, including the
        // WelcomeActivity started before it.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(welcome.isFinishing());
        assertTrue(login.isFinishing());
    }
}
