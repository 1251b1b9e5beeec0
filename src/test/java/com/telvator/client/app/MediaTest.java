/*
 * Tests the H5 home's bridge calls that open other screens and services: video recording and
 * upload, small video and RTMP playback, QR scanning, NFC, the GPS location service and the person
 * info screen. The @Before signs admin in through the server's /sso form and the login screen's
 * single sign-on path, then keeps h5, page and js for the test. Each test calls a bridge method,
 * opens the intent it started, drives that screen through Robolectric shadows, feeds its result
 * back to the home with receiveResult where needed, and reads the page's javascript: answer or the
 * server's records. Media players are collected as they are created so playback can be checked on
 * the latest one.
 */
package com.telvator.client.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvator.client.app.activity.FristActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fmserver.FmServer;
import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.H5ForNfcActivity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.h5.JsInterface;
import sdk.webview.fmc.com.fmcsdk.service.LocationService;

import static com.telvator.client.app.TestSupport.nextStarted;
import static com.telvator.client.app.TestSupport.open;
import static com.telvator.client.app.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Videos, scan, NFC, the GPS track and the person info screen, started from the H5 home's bridge. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    @After
    public void close() {
        TestSupport.closeAll();
    }

    /**
     * The test application, used for permissions, files, system services and the started-service
     * queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener registered in home(), in creation order, so the last entry is
     * the newest player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private String base;
    private H5Activity h5;
    private WebView page;
    private JsInterface js;

    /** admin signs in on the server's single sign-on page; the login screen takes the token and opens the H5 home. */
    @Before
    public void home() throws Exception {
        base = TestSupport.server();
        // Registered before any screen opens, so every player the app creates, even one created
        // during setup, is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION");
        // The redirect is not followed, so its Location header keeps the token; the request is
        // sent only when that header is read below.
        HttpURLConnection sso = (HttpURLConnection) new URL(base + "/sso").openConnection();
        sso.setInstanceFollowRedirects(false);
        sso.setDoOutput(true);
        sso.getOutputStream().write("loginName=admin&password=admin123".getBytes("UTF-8"));
        Robolectric.buildActivity(FristActivity.class).setup();
        LoginActivity login = open(nextStarted());
        login.findViewById(R.id.login_btn_sso).performClick();
        shadowOf(login).receiveResult(next(), Activity.RESULT_OK,
                new Intent().putExtra("token", sso.getHeaderField("Location").replaceFirst(".*token=", "")));
        h5 = open(next());
        page = TestSupport.page(h5);
        js = (JsInterface) shadowOf(page).getJavascriptInterface("android");
    }

    private static Intent next() throws Exception {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    private String answer(String callback) throws Exception {
        // String.valueOf turns a null last URL into "null", so polling before any URL was loaded
        // does not throw.
        until(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:" + callback + "("));
        return shadowOf(page).getLastLoadedUrl();
    }

    private JSONObject videoAnswer() throws Exception {
        // The regex removes everything before the first '{' and after the last '}', so
        // javascript:videoBack('{"id":"-1"}') leaves {"id":"-1"}.
        return new JSONObject(answer("videoBack").replaceAll("^[^{]*|[^}]*$", ""));
    }

    /** The page asks for media and the user picks "record video": the RecordVideoActivity request. */
    private Intent recordRequest() {
        js.takePhoto("1", "1", "task", "t", "7", "picBack", "true", "okBack", "0", "videoBack", "0", "");
        // Every shown dialog with the record option is clicked, because the media choice dialog
        // need not be the latest.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.tv_record_video) != null) {
                dialog.findViewById(R.id.tv_record_video).performClick();
            }
        }
        // Null when no dialog offered recording and nothing was started.
        return nextStarted();
    }

    @Test
    public void recordedVideoIsUploadedAndPageGetsItsUrl() throws Exception {
        Intent request = recordRequest();
        Activity recorder = open(request);
        // The first click starts recording and the second stops it, which sets the activity's
        // result.
        recorder.findViewById(R.id.btn_record).performClick();
        recorder.findViewById(R.id.btn_record).performClick();
        Intent result = shadowOf(recorder).getResultIntent();
        File video = new File(result.getStringExtra("RECORD_VIDEO_OK"));
        // The file gets an MP4 header, the bytes a recording would start with, before the home
        // uploads it.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}); // what the recorder wrote
        shadowOf(h5).receiveResult(request, Activity.RESULT_OK, result);
        JSONObject json = videoAnswer();
        assertEquals(video.getPath(), json.getString("localUrl"));
        // The server names the stored file with a number, a dash and the original name, as in
        // base/files/123-name.mp4.
        assertTrue(json.getString("videoUrl").matches(base + "/files/\\d+-" + video.getName())); // as the server stored it
    }

    @Test
    public void failedUploadTellsPageAndKeepsVideoInH5Videos() throws Exception {
        Intent request = recordRequest();
        File video = new File(app.getFilesDir(), "v.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        // Only the next upload fails, so the 500 hits this video's request and nothing else.
        FmServer.failNext("/uc/file/upload", "500");
        shadowOf(h5).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("RECORD_VIDEO_OK", video.getPath()));
        // A failed upload answers the page with id "-1" instead of a server id.
        assertEquals("-1", videoAnswer().getString("id"));
        List<Record> kept = DBManager.getDBManager(app).getRecords("h5_videos", null);
        // The newest row in h5_videos is this video, kept under its local path.
        assertEquals(video.getPath(), kept.get(kept.size() - 1).getString("videoLocalUrl"));
    }

    /** A microphone another app holds: MediaRecorder.start throws as a device's does. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            // Throwing here reaches the recorder's start path, where the failure must close the
            // screen with a toast.
            throw new IllegalStateException("start failed");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void failedRecordingClosesRecorderWithToast() throws Exception {
        Activity recorder = open(recordRequest());
        recorder.findViewById(R.id.btn_record).performClick();
        assertTrue(recorder.isFinishing());
        assertEquals(app.getString(R.string.record_error), ShadowToast.getTextOfLatestToast());
    }

    /** Creates the activity's surface as the window does; true when the last player plays the source. */
    private boolean plays(Activity activity, int surface, DataSource source) {
        // Registering a 5000 ms duration for the source lets the shadow player prepare it; without
        // media info for a source the player cannot load it.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(5000, 0));
        SurfaceView view = activity.findViewById(surface);
        // The fake holder gets no surface from a real window, so each registered callback is told
        // the surface exists, which is what starts playback.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        // Runs the main-thread work that preparing and starting the player queued.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = players.get(players.size() - 1);
        return source.equals(shadowOf(player).getDataSource()) && player.isPlaying();
    }

    @Test
    public void smallVideoAndRtmpStreamPlay() throws Exception {
        js.openSmallVideo(base + "/files/clip.mp4");
        // The small video screen must play the very address the page passed.
        assertTrue(plays(open(next()), R.id.id_surfaceview, DataSource.toDataSource(app, Uri.parse(base + "/files/clip.mp4"))));
        js.openRtmpVideoActivity("3", "1号梯", "cam", "A座", "在线", "rtmp://127.0.0.1/live/3");
        Activity rtmp = open(next());
        assertEquals("名称：1号梯", ((TextView) rtmp.findViewById(R.id.tv_rtmp_name)).getText().toString());
        assertEquals("状态：在线", ((TextView) rtmp.findViewById(R.id.tv_rtmp_status)).getText().toString());
        // The RTMP source is compared as a plain string source, as it was given, not resolved
        // through the app context.
        assertTrue(plays(rtmp, R.id.rtmp_surfaceview, DataSource.toDataSource("rtmp://127.0.0.1/live/3")));
    }

    @Test
    public void scannedCodeGoesToScanCallback() throws Exception {
        js.openScan("scanBack");
        Intent request = next();
        Activity capture = open(request);
        // The capture screen's private camera field is read so preview frames can be injected as
        // the camera would send them.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // NV21 uses 1.5 bytes per pixel: 640 × 480 = 307200 luma bytes plus 153600 bytes of
        // chroma, 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2]; // NV21 at the camera's 640x480 preview size
        // A frame of all-equal zeros holds no code, so the screen must stay open.
        shadowOf(camera).invokePreviewCallback(frame); // nothing in sight: keeps scanning
        assertFalse(capture.isFinishing());
        BitMatrix code = new QRCodeWriter().encode("EL-1001", BarcodeFormat.QR_CODE, 640, 480);
        for (int i = 0; i < 640 * 480; i++) {
            // Only the luma plane is written, dark 16 for set modules and light 235 for the rest;
            // pixel i sits at x = i % 640, y = i / 640, so i = 641 is (1, 1).
            frame[i] = (byte) (code.get(i % 640, i / 640) ? 16 : 235);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        // The capture screen's own result code and intent are handed back as the platform would
        // deliver them.
        shadowOf(h5).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("javascript:scanBack('EL-1001')", answer("scanBack"));
    }

    @Test
    public void nfcTagGoesToNfcCallback() throws Exception {
        js.openNfc("nfcBack");
        Activity nfc = Robolectric.buildActivity(H5ForNfcActivity.class, next()).setup() // tag held to the open screen
                .newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[]{4, -94, 31})).get();
        assertTrue(nfc.isFinishing());
        // Each id byte becomes two upper-case hex digits: 4 is 04, -94 (162 unsigned) is A2, 31 is
        // 1F.
        assertEquals("javascript:nfcBack('04A21F')", answer("nfcBack"));
    }

    @Test
    public void locationServiceStoresAndSendsPointEachCycle() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(113.9);
        // The shadow LocationManager returns this fix as the last known GPS location, so the
        // service has a position without waiting for updates.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Intent gps;
        do {
            // Started services are taken from the queue in order until LocationService turns up;
            // other services started at sign-in are skipped.
            gps = shadowOf(app).getNextStartedService(); // H5Activity starts it for IS_GPS "1"
        } while (!gps.getComponent().getClassName().equals(LocationService.class.getName()));
        // Counted first, so only points sent by this service instance are checked.
        int sent = FmServer.locations().size();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, gps).create().startCommand(0, 1);
        until(() -> FmServer.locations().size() == sent + 1);
        // The sent point carries longitude and latitude, and then the same pair the other way
        // round, as the saved Position does.
        assertEquals("1:113.9,22.5,22.5,113.9", FmServer.locations().get(sent));
        // The same fix is also stored locally, the value the page reads through getLongAndLat.
        assertEquals("{\"sLon\":\"113.9\",\"sLat\":\"22.5\",\"Position\":\"22.5,113.9\"}", TestSupport.prefs().getString("LON_LAT_DESC", ""));
        // Advancing the main looper's clock a minute lets the service's next cycle run and send a
        // second point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // TRAJECTORY_CYCLE of the saved setting
        until(() -> FmServer.locations().size() == sent + 2);
        // Destroying the service stops its cycle so it sends nothing after the test.
        service.destroy();
    }

    @Test
    public void personInfoShowsSavedUsersName() throws Exception {
        js.openPresionInfoActivity();
        // The name comes from the user saved at sign-in, not from the bridge call.
        assertEquals("管理员", ((TextView) open(next()).findViewById(R.id.tv_user_name)).getText().toString());
    }
}
