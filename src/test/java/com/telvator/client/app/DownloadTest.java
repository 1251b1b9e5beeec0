/*
 * Robolectric tests of file handling around the H5 home. They cover downloads requested through
 * the page's "android" JavaScript bridge, the update offered when the local server reports a newer
 * version, the package-replaced receiver that empties the apk folder, and daily log cleanup. Each
 * test logs in against the local server, opens H5Activity the way the app does, and then inspects
 * the files under external storage and the intents the app starts.
 */
package com.telvator.client.app;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import fmserver.FmServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.h5.JsInterface;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;

import static com.telvator.client.app.TestSupport.nextStarted;
import static com.telvator.client.app.TestSupport.open;
import static com.telvator.client.app.TestSupport.server;
import static com.telvator.client.app.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @After
    public void close() {
        TestSupport.closeAll();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Files land under fmc/<APP_NAME>, and the Application stores APP_NAME as "zte", so the
     * H5file, apk and log folders all sit below this one.
     */
    private final File fmc = new File(Environment.getExternalStorageDirectory(), "fmc/zte");
    private String base;

    @Before
    public void mount() {
        // External storage is marked as mounted before each test because the app writes all these
        // files there; base is the server's root URL, which is later stripped from file URLs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        base = server();
    }

    private UserApi api() {
        return ApiFactory.getFactory().create(UserApi.class);
    }

    /** Logs in on the server, then opens the H5 home as the app does (its version check runs there). */
    private H5Activity home(int serverVersion) throws Exception {
        // This makes the server report serverVersion as the latest app version. In these tests 1
        // is the installed version, so 1 offers nothing and 2 is newer.
        FmServer.setAppVersion(serverVersion, serverVersion + ".0");
        // This logs in through the real UserApi and stores the returned User before the H5 home is
        // opened with its token.
        User user = api().login(base + "/uc/login", "XMLHttpRequest", "admin", "admin123", "", "", "true").toBlocking().first();
        PreferencesHelper.saveData(user);
        Utility.startLoginActivityForH5Home(app);
        return open(nextStarted());
    }

    private JsInterface bridge(H5Activity h5) {
        // The WebView sits two levels down: web_framlayout holds a wrapper whose first child is
        // the WebView carrying the "android" bridge.
        ViewGroup x5 = (ViewGroup) ((ViewGroup) h5.findViewById(R.id.web_framlayout)).getChildAt(0);
        return (JsInterface) shadowOf((WebView) x5.getChildAt(0)).getJavascriptInterface("android");
    }

    private Intent started() throws Exception {
        final Intent[] next = new Intent[1];
        // Downloads finish after the bridge call returns, so this polls until an activity start
        // has been recorded.
        until(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    @Test
    public void servedFileIsSavedUnderH5fileAndOpenedWithItsType() throws Exception {
        H5Activity h5 = home(1);
        byte[] pdf = "%PDF-1.4 manual".getBytes(StandardCharsets.UTF_8);
        // Uploading the PDF makes the server serve it; the returned record carries its full URL.
        String url = api().upload(base + "/uc/file/upload", "XMLHttpRequest", UserHelper.getToken(), MultipartBody.Part.createFormData(
                "file", "manual.pdf", RequestBody.create(MediaType.parse("application/pdf"), pdf))).toBlocking().first().getRecord().getUrl();
        // The bridge receives a path relative to the server base, plus the expected size in bytes,
        // here "15" for the 15-byte body.
        bridge(h5).downloadFile("manual.pdf", url.substring(base.length()), String.valueOf(pdf.length));
        Intent view = started();
        File saved = new File(fmc, "H5file/manual.pdf");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is saved as H5file/<name> and opened with ACTION_VIEW, with its MIME type taken
        // from the .pdf extension.
        assertEquals(Uri.fromFile(saved), view.getData());
        assertEquals("application/pdf", view.getType());
        assertEquals("%PDF-1.4 manual", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog holding the update_progress bar was created for the download and is no longer
        // showing once the download ends.
        assertTrue(progress.findViewById(R.id.update_progress) != null && !progress.isShowing());
    }

    @Test
    public void unknownPathOrLostConnectionEndsInErrorDialog() throws Exception {
        JsInterface js = bridge(home(1));
        // A path the server does not serve ends in the file_does_not message, and no file of that
        // name is left in H5file.
        js.downloadFile("none.pdf", "/files/none.pdf", "10");
        String expected = app.getString(R.string.file_does_not);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && expected.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(new File(fmc, "H5file/none.pdf").exists());
        String failed = app.getString(R.string.msg_download_file_error);
        // A failed connection produces the separate msg_download_file_error message.
        js.downloadFile("lost.pdf", "http://127.0.0.1:1/lost.pdf", "10"); // nothing listens on port 1
        until(() -> failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void downloadedFileOpensWithoutRequest() throws Exception {
        H5Activity h5 = home(1);
        File kept = new File(fmc, "H5file/notes.txt");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        // The server does not serve this path, so a view intent can only come from the file
        // already present in H5file.
        bridge(h5).downloadFile("notes.txt", "/files/not-served.txt", "4");
        Intent view = started();
        assertEquals(Uri.fromFile(kept), view.getData());
        assertEquals("text/plain", view.getType());
        for (String[] typed : new String[][]{{"call.mp3", "audio/*"}, {"clip.mp4", "video/*"}, {"plan.dwg", "*/*"}}) {
            Files.write(new File(fmc, "H5file/" + typed[0]).toPath(), new byte[1]);
            bridge(h5).downloadFile(typed[0], "/files/" + typed[0], "1");
            assertEquals(typed[1], started().getType());
        }
    }

    @Test
    public void newerVersionIsDownloadedIntoApkFolderAndOpenedForInstall() throws Exception {
        // Server version 2 is newer than the installed app, so an update prompt appears.
        home(2);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Accepting the prompt downloads the package to apk/zte2.apk and opens it with the
        // package-archive MIME type.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = started();
        File apk = new File(fmc, "apk/zte2.apk");
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved bytes equal exactly what the server returns for version 2, so the whole body
        // was written.
        assertEquals("stand-in apk 2.0\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        home(1);
        // The test waits 1.5 s so that a prompt, if any, has time to appear before asserting that
        // none did.
        long end = System.currentTimeMillis() + 1500;
        until(() -> System.currentTimeMillis() > end);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Robolectric registers manifest receivers by action only (no data scheme): the system's broadcast is handed to the one it found. */
    private void replaced(String pkg) {
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_REPLACED)).get(0);
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg)));
    }

    @Test
    public void replacingThisPackageEmptiesApkFolder() throws Exception {
        File apk = new File(fmc, "apk/zte2.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        // Replacing another package leaves the folder alone; only this app's own package name
        // clears it.
        replaced("com.other.app");
        assertTrue(apk.exists());
        replaced(app.getPackageName());
        assertFalse(apk.exists());
    }

    @Test
    public void dayFirstLogLineRemovesLogsOlderThanThreeDays() throws Exception {
        H5Activity h5 = home(1);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        File log = new File(fmc, "log");
        // Five days back falls outside the three days of logs the cleanup keeps.
        File old = new File(log, day.format(new Date(System.currentTimeMillis() - 5 * 86400000L)) + ".log");
        File today = new File(log, day.format(new Date()) + ".log");
        log.mkdirs();
        assertTrue(old.createNewFile());
        // Removing today's file makes the next line the day's first, which is what triggers the
        // cleanup.
        today.delete();
        // saveH5DebugLog writes through XLog's file log, so the line is the time followed by
        // "page: hello".
        bridge(h5).saveH5DebugLog("page", "hello");
        assertFalse(old.exists());
        assertTrue(new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8).endsWith("page: hello\n"));
    }
}
