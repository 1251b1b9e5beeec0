/*
 * Drives the H5 home's JavaScript bridge under Robolectric: each test calls a JsInterface method,
 * steps through the camera and edit screens the home starts, then reads the javascript: URL the
 * home loads back into the page as its answer. The JpegCamera shadow hands the jpeg bytes built in
 * home() to every takePicture call, so the camera screen returns a known picture. Pictures end up
 * as files under ImageUtils paths and, when kept offline, as h5_image rows, which kept() scans.
 * network() swaps the active connection to choose between the upload and keep paths. home() must
 * run first to set the page and bridge fields, and close() destroys the screens opened through
 * TestSupport.
 */
package com.telvator.client.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import fmserver.FmServer;
import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.activity.CameraActivity;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.h5.JsInterface;
import sdk.webview.fmc.com.fmcsdk.service.UploadImageService;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.view.ShowMediaDialog;

import static com.telvator.client.app.TestSupport.nextStarted;
import static com.telvator.client.app.TestSupport.open;
import static com.telvator.client.app.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos taken on the H5 home's bridge, and the offline upload of them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoTest.JpegCamera.class)
public class PhotoTest {
    @After
    public void close() {
        // Destroys the screens TestSupport.open started, so none of them is still alive when the
        // next test runs.
        TestSupport.closeAll();
    }

    /**
     * Static because JpegCamera is a static nested class that Robolectric creates itself, so it
     * can reach only static state; home() refills it before each test.
     */
    private static byte[] jpeg;
    private final Application app = RuntimeEnvironment.getApplication();
    private String base;
    private H5Activity h5;
    private WebView page;
    private JsInterface js;

    /** A camera that delivers a 320x240 blue JPEG, as a device's does. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
            // Skips the shutter and raw callbacks and passes the stored JPEG straight to the final
            // picture callback, with a null camera.
            picture.onPictureTaken(jpeg, null);
        }
    }

    @Before
    public void home() throws Exception {
        // A plain 320x240 blue frame at quality 90. The thumbnail width check and the search for
        // the white time stamp both rely on this size and on blue having a red channel near 0.
        Bitmap blue = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.JPEG, 90, out);
        jpeg = out.toByteArray();
        // Granted up front so takePhoto goes straight to the camera;
        // grantedPermissionCarriesOnWithTheRequest denies CAMERA again to test the request path.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        FmServer.setAppVersion(1, "1.0"); // no update dialog over the home
        h5 = TestSupport.home("admin", "admin123");
        base = TestSupport.server();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // the page is made 10 ms after the start
        page = TestSupport.page(h5);
        // The object the page sees under the name android; the tests call its methods directly, as
        // the page's script would.
        js = (JsInterface) shadowOf(page).getJavascriptInterface("android");
    }

    /** The picture the page asked for: CameraActivity's shutter, then ImageEditActivity's button; returns its name. */
    private String shoot(int editButton) throws Exception {
        // The camera screen that takePhoto asked the home to start. Its imagename extra is the
        // picture's file name, which the tests use to find the file and row.
        Intent request = nextStarted();
        Activity camera = open(request);
        camera.findViewById(R.id.btn_shutter).performClick();
        // The camera's result is handed to the home through receiveResult, as if the camera screen
        // had finished, and the home then starts the edit screen.
        shadowOf(h5).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        Intent editRequest = nextStarted();
        Activity edit = open(editRequest);
        // editButton decides the outcome: btn_edit_confirm keeps the picture and btn_edit_cancel
        // discards it.
        edit.findViewById(editButton).performClick();
        shadowOf(h5).receiveResult(editRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        return request.getStringExtra("imagename");
    }

    /** The page's callback as loaded into it: javascript:callback('{json}'). */
    private JSONObject answer(String callback) throws Exception {
        // Polls until the last loaded URL is a call to the callback. The regex then strips
        // everything before the first { and after the last }, so
        // javascript:picBack('{"code":"2"}') becomes {"code":"2"}.
        until(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:" + callback + "("));
        return new JSONObject(shadowOf(page).getLastLoadedUrl().replaceAll("^[^{]*|[^}]*$", ""));
    }

    /**
     * Returns null once the row is deleted, or when it was never written.
     */
    private Record kept(String imageName) {
        for (Record record : DBManager.getDBManager(app).getRecords("h5_image", null)) {
            if (imageName.equals(record.getString("imageUrl"))) {
                return record;
            }
        }
        return null;
    }

    private File picture(String name) {
        // Where the app stores the full picture for a name. Tests check whether it exists to tell
        // if the app kept or deleted the picture.
        return new File(ImageUtils.getH5ImagePath(name, app));
    }

    /** The active network: none, or a connected one of the type. */
    private void network(Integer type) {
        // null leaves no active network, which drives the offline paths. A type such as TYPE_WIFI
        // or TYPE_MOBILE gives a connected network of that kind.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void base64TypeAnswersStampedPicturesThumbnail() throws Exception {
        js.takePhoto("1", "1", "task", "t", "7", "picBack");
        String name = shoot(R.id.btn_edit_confirm);
        JSONObject json = answer("picBack");
        assertEquals("2", json.getString("code"));
        byte[] thumb = Base64.decode(json.getString("base64"), Base64.DEFAULT);
        // The base64 holds exactly the thumbnail file's bytes rather than the full picture, and
        // that thumbnail is still 320 wide.
        assertArrayEquals(Files.readAllBytes(new File(ImageUtils.getH5ImageThumPath(name, app)).toPath()), thumb);
        assertEquals(320, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
        Bitmap stamped = BitmapFactory.decodeFile(picture(name).getPath());
        int light = 0; // the time, written in white at the bottom left of the blue picture
        // i walks a 160x40 band: x = i % 160 runs from 0 to 159, and y = 200 + i / 160 runs from
        // 200 to 239, the bottom rows of the picture. Pure blue has red near 0, so more than 20
        // pixels with red over 128 show that text was drawn.
        for (int i = 0; i < 160 * 40; i++) {
            light += Color.red(stamped.getPixel(i % 160, 200 + i / 160)) > 128 ? 1 : 0;
        }
        assertTrue(light > 20);
    }

    @Test
    public void uploadTypeSendsPictureToServerAndUrlToPage() throws Exception {
        // Type 2 with upload true sends the file to the server. The answer has code 1 and a
        // /files/<number>-<name> URL, and the local copy is gone.
        js.takePhoto("2", "1", "task", "t", "7", "picBack", "true");
        String name = shoot(R.id.btn_edit_confirm);
        JSONObject json = answer("picBack");
        assertEquals("1", json.getString("code"));
        assertTrue(json.getString("url").matches(base + "/files/\\d+-" + name));
        assertFalse(picture(name).exists());
    }

    @Test
    public void offlinePictureIsKeptThenUploadedByServiceOnWifi() throws Exception {
        // There is no network when the photo is taken, so the upload cannot happen and the picture
        // is kept.
        network(null);
        js.takePhoto("2", "1", "task", "t", "7", "picBack", "true", "okBack");
        String name = shoot(R.id.btn_edit_confirm);
        JSONObject json = answer("picBack");
        assertEquals("2", json.getString("code"));
        until(() -> kept(name) != null);
        // Checks the two fields together by concatenation. The owner is the fifth takePhoto
        // argument, 7.
        assertEquals(json.getString("timeStamp") + "7", kept(name).getString("timeStamp") + kept(name).getString("ownerId"));
        network(ConnectivityManager.TYPE_MOBILE);
        // With wifi_up set, the first service start, on mobile, stops itself and leaves both the
        // file and the row in place.
        TestSupport.prefs().edit().putBoolean("wifi_up", true).apply();
        UploadImageService service = Robolectric.buildService(UploadImageService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf() && picture(name).exists() && kept(name) != null); // not on mobile
        network(ConnectivityManager.TYPE_WIFI);
        // A second start, with a new start id, on Wi-Fi. The upload finishes asynchronously, so
        // the test waits until the row is removed.
        Robolectric.buildService(UploadImageService.class).create().startCommand(0, 2);
        until(() -> kept(name) == null);
        assertFalse(picture(name).exists());
    }

    @Test
    public void offlinePictureNotForUploadIsDeleted() throws Exception {
        network(null);
        // The longer call form with upload false first shows ShowMediaDialog, whose take-photo
        // item then starts the camera.
        js.takePhoto("2", "1", "task", "t", "7", "picBack", "false", "okBack", "0", "videoBack", "0", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick(); // ShowMediaDialog
        String name = shoot(R.id.btn_edit_confirm);
        assertEquals("2", answer("picBack").getString("code"));
        // The file is deleted asynchronously, and no h5_image row is written for it.
        until(() -> !picture(name).exists());
        assertNull(kept(name));
    }

    /** With the camera permission missing, the picture or media dialog the page asked for comes once the user grants it. */
    @Test
    public void grantedPermissionCarriesOnWithTheRequest() throws Exception {
        // With CAMERA denied, the home requests the permission instead of starting the camera.
        shadowOf(app).denyPermissions("android.permission.CAMERA");
        js.takePhoto("1", "1", "task", "t", "7", "picBack");
        grantAsked();
        assertEquals(CameraActivity.class.getName(), nextStarted().getComponent().getClassName());
        js.takePhoto("2", "1", "task", "t", "7", "picBack", "false", "okBack", "0", "videoBack", "0", "");
        grantAsked();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShowMediaDialog);
    }

    private void grantAsked() {
        // Idles so the home makes its permission request before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(h5).getLastRequestedPermission();
        // A zero-filled int array reports PERMISSION_GRANTED, which is 0, for every permission
        // that was asked.
        h5.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    @Test
    public void cancelledEditDeletesPictureAndAnswersNothing() throws Exception {
        // The trailing "1" puts a dialog in front of the camera; its take-photo item is clicked
        // next.
        js.takePhoto("1", "1", "task", "t", "7", "picBack", "true", "okBack", "1");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick(); // AvatarSelectDialog
        String name = shoot(R.id.btn_edit_cancel);
        // Idles so any callback would already have been loaded before checking that none was.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picture(name).exists());
        assertFalse(String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:picBack"));
    }

    @Test
    public void basePictureIsKeptUntilPageDeletesItByTimestamp() throws Exception {
        // The first picture comes with a data-URL prefix and the second without one; both are
        // accepted and stored as rows.
        js.getBasePicture("task", "8", "t", "data:image/jpeg;base64," + Base64.encodeToString(jpeg, Base64.NO_WRAP));
        // The pause gives the two rows different timeStamps, so that delPhoto, which removes by
        // timestamp, hits only the first.
        Thread.sleep(5);
        js.getBasePicture("task", "9", "t", Base64.encodeToString(jpeg, Base64.NO_WRAP));
        List<Record> rows = DBManager.getDBManager(app).getRecords("h5_image", null);
        // Takes the last two rows in insertion order, so the check does not depend on rows written
        // earlier.
        Record first = rows.get(rows.size() - 2), second = rows.get(rows.size() - 1);
        assertEquals("8", first.getString("ownerId"));
        assertArrayEquals(jpeg, Files.readAllBytes(picture(first.getString("imageUrl")).toPath()));
        js.delPhoto(first.getString("timeStamp"));
        assertFalse(picture(first.getString("imageUrl")).exists() || kept(first.getString("imageUrl")) != null);
        assertTrue(picture(second.getString("imageUrl")).exists() && kept(second.getString("imageUrl")) != null);
    }

    @Test
    public void failedDuplicateRemovalEndsItsTransaction() {
        // getRecords with the flag set must throw here. The check that follows is that the
        // transaction it opened was closed anyway.
        DBManager db = DBManager.getDBManager(app);
        assertThrows(SQLiteException.class, () -> db.getRecords("h5_image", null, true)); // h5_image has no "h5_imageid"
        assertFalse(db.getDB().inTransaction());
    }
}
