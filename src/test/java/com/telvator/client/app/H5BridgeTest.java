/*
 * Drives the H5 home by calling its JsInterface, the object registered on the WebView as
 * "android", directly, and checks the javascript: URL the activity loads back into the page. Every
 * test first signs in through open, which sets h5, page and js, the shared state the helpers read.
 * Side effects are checked in shared preferences, in started intents and dialogs, and by asking
 * the server itself through UserApi. A @Before pins the app version and the @After closes what
 * TestSupport opened, so each test starts from a signed-in home with no update dialog.
 */
package com.telvator.client.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import fmserver.FmServer;
import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.h5.JsInterface;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;
import sdk.webview.fmc.com.fmcsdk.view.ChangePasswordDialog;
import sdk.webview.fmc.com.fmcsdk.view.GPSCustomDialog;
import sdk.webview.fmc.com.fmcsdk.view.NoticeTipsDialog;

import static com.telvator.client.app.TestSupport.home;
import static com.telvator.client.app.TestSupport.nextStarted;
import static com.telvator.client.app.TestSupport.prefs;
import static com.telvator.client.app.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 home and its bridge, the H5 local data and the server answers: the page's calls on `android` and the javascript: answers. */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {
    @After
    public void close() {
        // Runs after every test so activities and state opened by TestSupport do not carry over
        // into the next test.
        TestSupport.closeAll();
    }

    private H5Activity h5;
    private WebView page;
    private JsInterface js;

    @Before
    public void versionUnchanged() {
        FmServer.setAppVersion(1, "1.0"); // no update dialog over the home
    }

    private void open(String name, String password) throws Exception {
        h5 = home(name, password);
        page = TestSupport.page(h5);
        // Calling js's methods directly is how these tests play the page's part; the answer then
        // shows up as the WebView's last loaded URL.
        js = (JsInterface) shadowOf(page).getJavascriptInterface("android");
    }

    /**
     * Only the most recent URL is kept, so a check must come before the next bridge call replaces
     * it.
     */
    private String last() {
        return shadowOf(page).getLastLoadedUrl();
    }

    /** Waits until the page was given this javascript: URL last. */
    private void answers(String expected) throws Exception {
        try {
            // Polls because most answers are posted back asynchronously rather than loaded during
            // the bridge call.
            until(() -> expected.equals(last()));
        } catch (AssertionError e) {
            // If waiting gives up, this repeats the comparison so the failure shows the expected
            // and the actual URL instead of a bare timeout.
            assertEquals(expected, last());
        }
    }

    private static String pwdEnforced() {
        // Blocks on the first emitted answer, so the test reads the server's current value
        // directly, without the app's own handling in between.
        return api().getpwdEnforced(base() + "/uc/user/pwdEnforced", "XMLHttpRequest", UserHelper.getToken(), UserHelper.getUserId())
                .toBlocking().first().getRecord();
    }

    private static UserApi api() {
        return ApiFactory.getFactory().create(UserApi.class);
    }

    /**
     * An empty default means the calls go to a bare path when no address was ever saved.
     */
    private static String base() {
        return prefs().getString("base_address_url", "");
    }

    private static void startedLogin() throws Exception {
        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The default true makes the check fail if the key was never written, not only if it is
        // still true.
        assertFalse(prefs().getBoolean("fmc_islogin", true));
    }

    @Test
    public void eachQueryAnswersItsCallback() throws Exception {
        // Both values are stored before the home opens, so the language and position queries
        // answer exactly these strings.
        prefs().edit().putString("lang_code", "en-US").putString("LON_LAT_DESC", "{\"sLon\":\"116.40\",\"sLat\":\"39.90\"}").apply();
        open("admin", "admin123");
        js.getAccessToken("tokenBack");
        answers("javascript:tokenBack('" + UserHelper.getToken() + "')");
        assertFalse(UserHelper.getToken().isEmpty());
        js.getNativeCurrentLanguage("langBack");
        answers("javascript:langBack('en-US')");
        js.getLongAndLat("gpsBack");
        answers("javascript:gpsBack('{\"sLon\":\"116.40\",\"sLat\":\"39.90\"}')");
        js.isShowHomeBack("backBack");
        answers("javascript:backBack('false')");
        js.getWifiStatus("wifiBack");
        // With no network set on the shadow ConnectivityManager the answer is '1'; only after the
        // active network becomes TYPE_WIFI below does the same query answer '0'.
        answers("javascript:wifiBack('1')"); // mobile network
        shadowOf((ConnectivityManager) h5.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        js.getWifiStatus("wifiOn");
        answers("javascript:wifiOn('0')");
        js.setNetworkMode("1");
        answers("javascript:onNetworkOffline()");
    }

    @Test
    public void localDataIsSavedReadBackAndDeleted() throws Exception {
        open("admin", "admin123");
        // The value holds an apostrophe so the escaping in the answer is tested too.
        js.saveH5DataToLocal("task7", "{\"note\":\"it's done\"}", "saved");
        answers("javascript:saved('true')");
        js.getH5DataForLocal("task7", "", "loaded");
        // The apostrophe comes back as \' (written "\\'" in Java), so it cannot end the page's
        // single-quoted argument early: it's done becomes it\'s done.
        answers("javascript:loaded('task7','{\"note\":\"it\\'s done\"}')");
        js.deleteH5DataForLocal("task7");
        js.getH5DataForLocal("task7", "", "loaded");
        // After deletion the key still answers, with an empty value instead of the stored JSON.
        answers("javascript:loaded('task7','')");
    }

    /**
     * Sets all three password fields before pressing confirm, so each call is one full submission
     * of the dialog.
     */
    private static void fill(Dialog dialog, String old, String first, String second) {
        ((EditText) dialog.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText(first);
        ((EditText) dialog.findViewById(R.id.et_repeat_password)).setText(second);
        dialog.findViewById(R.id.btn_password_confirm).performClick();
    }

    /** zhangsan must change the password (users.txt); the password is set back afterwards for other tests. */
    @Test
    public void forcedPasswordChangeRefusesMismatchAndSendsConfirmedOne() throws Exception {
        open("zhangsan", "zs123456");
        until(() -> ShadowDialog.getLatestDialog() instanceof ChangePasswordDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        fill(dialog, "zs123456", "new123456", "new654321");
        assertEquals(h5.getString(R.string.h5_password_not_same), ShadowToast.getTextOfLatestToast());
        // Still "1" proves the mismatched pair was rejected on the device without a request.
        assertEquals("1", pwdEnforced()); // nothing reached the server
        fill(dialog, "zs123456", "new123456", "new123456");
        // The confirmed change is asynchronous; waiting for PSD_MODIFIY to turn "0" lets it finish
        // before the dialog and the server are checked.
        until(() -> "0".equals(prefs().getString("PSD_MODIFIY", "")));
        assertFalse(dialog.isShowing());
        assertEquals("0", pwdEnforced());
        api().modifyPassword(base() + "/uc/user/modifyPassword", "XMLHttpRequest", UserHelper.getToken(), "new123456", "zs123456").toBlocking().first();
    }

    @Test
    public void twoQuickBackKeysAskToExitOneGoesBackInPage() throws Exception {
        open("admin", "admin123");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Idling 400 ms of main-looper time runs whatever the first presses scheduled; the second
        // press came before that time passed, so the exit question is shown and the page was not
        // sent back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals(h5.getString(R.string.dialog_suretoexit), shadowOf(exit).getMessage());
        assertNotEquals("javascript:onNativeGoBack()", last());
        // A single press, followed by the same idle, is handed to the page as onNativeGoBack
        // instead of asking to exit.
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("javascript:onNativeGoBack()", last());
    }

    /** First-use notice, the page's failed start offering a reload, and a phone call. */
    @Test
    public void noticeIsRememberedFailedStartReloadsAndPhoneIsDialled() throws Exception {
        open("admin", "admin123");
        // Several dialogs may be open over the home, so the notice is picked by type, not as the
        // latest one.
        Dialog notice = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NoticeTipsDialog).findFirst().get();
        notice.findViewById(R.id.btn_notice_ok).performClick();
        assertEquals("1", prefs().getString("FIRST_NOTICE", ""));
        // Reporting a failed start makes the home offer a reload through the GPS-style dialog.
        js.initCallback("false");
        until(() -> ShadowDialog.getLatestDialog() instanceof GPSCustomDialog);
        js.setNetworkMode("1");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gps_confirm).performClick();
        // Confirming reloads the page's start address, which becomes the last loaded URL.
        answers(h5.getIntent().getStringExtra("h5_url"));
        js.callPhone("10086");
        assertEquals("tel:10086", nextStarted().getDataString());
    }

    @Test
    public void gotoLoginEndsSessionAndOpensLogin() throws Exception {
        open("admin", "admin123");
        js.gotoLogin();
        startedLogin();
        // The home finishes itself as well as starting login, so back does not return to a
        // signed-out page.
        assertTrue(h5.isFinishing());
    }

    /** A recorded video's upload, started by the page's takePhoto, meets an expired token. */
    @Test
    public void expiredTokenOnBridgeUploadOpensLogin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        open("admin", "admin123");
        // The upload follows from the recorded-video choice in the dialog this call opens; the
        // result handed back below supplies the file.
        js.takePhoto("2", "1", "task", "t", "7", "picBack", "true", "okBack", "0", "videoBack", "0", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_record_video).performClick();
        Intent request = nextStarted();
        File video = new File(h5.getFilesDir(), "v.mp4");
        // Three arbitrary bytes are enough, since the server is told to fail the upload with 401
        // whatever it receives.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        FmServer.failNext("/uc/file/upload", "401");
        shadowOf(h5).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("RECORD_VIDEO_OK", video.getPath()));
        startedLogin();
        assertTrue(h5.isFinishing());
    }
}
