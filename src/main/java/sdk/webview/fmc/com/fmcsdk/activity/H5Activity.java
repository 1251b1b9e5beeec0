/*
 * Hosts an X5 WebView page and gives its script native services: camera and album images, video
 * recording and upload, code scanning, NFC, location, small local data files, token lookup and
 * network status. Page script calls the JsInterface methods on this activity. Each such method
 * stores the name of the page's JavaScript callback in a field, does the native work directly or
 * through startActivityForResult or the presenter, then posts a message to `handler`;
 * handleMessage answers by loading "javascript:callback('...')". init must run first: it works out
 * h5Url from the intent or a push payload, then posts MSG_INIT_UI, which builds the WebView and
 * registers the network receivers that onDestroy later removes. The page's own file chooser uses a
 * separate route through uploadPicture, REQUEST_CODE_ALBUM/REQUEST_CODE_CAMERA and
 * uploadMessageAboveL.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.bean.NFCResult;
import sdk.webview.fmc.com.fmcsdk.bean.NotificationSound;
import sdk.webview.fmc.com.fmcsdk.bean.PhotoUploadBean;
import sdk.webview.fmc.com.fmcsdk.bean.RecordError;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;
import sdk.webview.fmc.com.fmcsdk.bean.UploadVideDataBean;
import sdk.webview.fmc.com.fmcsdk.camera.BitmapUtils;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.h5.H5Presenter;
import sdk.webview.fmc.com.fmcsdk.h5.H5View;
import sdk.webview.fmc.com.fmcsdk.h5.H5WebViewClient;
import sdk.webview.fmc.com.fmcsdk.h5.JsInterface;
import sdk.webview.fmc.com.fmcsdk.h5.X5WebView;
import sdk.webview.fmc.com.fmcsdk.service.LocationService;
import sdk.webview.fmc.com.fmcsdk.service.UploadImageService;
import sdk.webview.fmc.com.fmcsdk.util.DownloadFileManager;
import sdk.webview.fmc.com.fmcsdk.util.FileUtil;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.NetworkUtils;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.SoundUtils;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBusSubscriber;
import sdk.webview.fmc.com.fmcsdk.view.AvatarSelectDialog;
import sdk.webview.fmc.com.fmcsdk.view.ChangePasswordDialog;
import sdk.webview.fmc.com.fmcsdk.view.GPSCustomDialog;
import sdk.webview.fmc.com.fmcsdk.view.NoticeTipsDialog;
import sdk.webview.fmc.com.fmcsdk.view.ShowMediaDialog;

/**
 * desc   : 采用x5内核
 */
public class H5Activity extends BaseActivity<H5View, H5Presenter> implements H5WebViewClient.OnReceivedErrorListener,
        JsInterface.HtmlInterface, H5View {
    /**
     * Message codes for `handler`; more are declared further down (0x7a–0x7e), and all of them
     * must stay distinct because one switch in handleMessage dispatches on them.
     */
    private static final int MSG_INIT_UI = 0x6e;
    private static final int SHOW_DIALOG = 0x6f;
    private static final int HIDE_DIALOG = 0x70;
    private static final int TAKEPIC_SUCCESS = 0x71;
    private static final int TAKEPHOTO_EDITIMAGE_SUCCESS = 0x72;
    private static final int SCAN_SUCCESS = 0x73;
    private static final int TAKEPIC_UPLOAD = 0x74;
    private static final int TAKEPIC_FOR_URL_SUCCESS = 0x75;
    private static final int GET_ACCESSTOKEN_SUCCESS = 0x76;
    private static final int ONKEYDOWN_SUCCESS = 0x77;
    private static final int NETWORK_ONLINE = 0x78;
    private static final int ONE_CLICK = 0x79;
    private static final int NETWORK_OFFLINE = 0x7f;
    private static final int RECORD_VIDEO_FOR_URL_SUCCESS = 0x85;
    private static final int RELOAD_URL = 0x80;
    private static final int GET_LOCATION_SUCCESS = 0x81;
    private static final int INIT_CALLBACK_HTMLT_RESULT = 0x82;
    private static final int NFC_SUCCESS = 0x83;
    /**
     * Request code for the gallery image picker; onActivityResult copies the picked image and
     * sends it to the image editor.
     */
    private static final int OPEN_ABLUM = 0x18;
    private static final int IS_BACKGROUND = 0x84;
    private static final int WIFI_STATUS = 0x86;
    private static final int IS_SHOW_HOME_BACK = 0x87;
    /**
     * Request code for CaptureActivity; the scan result returns to scanCallback through
     * SCAN_SUCCESS.
     */
    private static final int SCAN_CODE = 0x9;
    FrameLayout webFramlayout;
    TitleBar titlebar;
    LinearLayout llSearch;
    EditText edittextSearch;
    Button btSearch;
    Button btSave;
    private X5WebView webView;
    private boolean isShowHomeBack;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult: camera capture, video
     * recording, video picking and the image editor.
     */
    public static final int TAKEPIC_H5 = 0xe;
    public static final int RECORDVIDEO_H5 = 0xf;
    public static final int ABLUM_VIDEO = 0x10;
    private static final int IMAGEEDIT_OK = 0x13;
    private String h5Url;
    /**
     * Set to the most recent instance on every init, including a repeat init from onNewIntent.
     */
    public static H5Activity instance;
    private ChangePasswordDialog changePasswordDialog;
    /**
     * Fields named ...Callback hold the name of a JavaScript function passed in by the page.
     * handleMessage pastes the name into "javascript:name('payload')", so a newer call of the same
     * kind replaces the function that will get the reply.
     */
    private String getAccessTokenCallback;
    private String takePicCallback;
    private String nfcCallback;
    private Intent uploadImageIntent;
    /**
     * "1" makes handleTakePic return a base64 thumbnail. Any other value uploads the image, or
     * falls back to the offline-error path.
     */
    private String takePhotoType = "1";
    /**
     * File name of the photo currently in progress. The camera, editor, base64 encoding, upload
     * and deletion all use it, and it is kept across recreation through onSaveInstanceState.
     */
    private String imageName = "";
    private String isH5Home;
    private String title = "";
    /**
     * True only when init started LocationService. onDestroy stops that service only while this is
     * set.
     */
    private boolean isGPSOpen;
    private Intent gpsIntent;
    private String gpsCallback;
    private String locationDescribe;
    /**
     * The page reports its init result here. When the value is the string "false",
     * INIT_CALLBACK_HTMLT_RESULT shows a reload dialog.
     */
    private String initHtmleCallbackResult = "false";
    //是否离线上传图片
    private String offlineIsUploadImage = "true";
    private String scanCallback;
    private PowerManager.WakeLock wakeLock;
    /**
     * Shared by saveImageDataToDB and uploadVideoError to hold the open database between
     * beginTransaction and endTransaction.
     */
    private SQLiteDatabase db;
    private String ownerId;
    private String ownerObject;
    private String ownerType;
    private String takePhotoOkCallback;
    private String getH5DataForLocalCallback;
    private String saveH5DataToLocalCallBack;
    private String recordVideoCallback;
    private String currentLanguageCallback;
    private String wifiCallback;
    private String isShowHomeBackCallback;
    private Intent foregroundIntent;
    /**
     * "1" means the page forced offline mode. The connectivity receiver and getNetworkState then
     * do nothing, and getWorkStatus always reports offline.
     */
    private String networkMode = "0";
    /**
     * Starts true and is set to false by a disconnect broadcast. The connected branch of
     * mConnectivityChanged sends NETWORK_ONLINE only while this is false.
     */
    private boolean isConnect = true;
    private String connectType = "MOBILE";
    /**
     * Network type of the last connected broadcast, or -1 after a disconnect. It is static, so its
     * value carries over to a later instance of this activity.
     */
    private static int lastType = -1;
    private boolean wifiSignalStrongFlag = false;
    private boolean wifiSignalWeakFlag = true;
    private boolean signalRecovery;
    /**
     * Raw RSSI in dBm and its 0–3 level bucket, both filled by wifiConnectivityChanged.
     */
    private int wifilevel;
    private int wifiStrength;
    /**
     * Counts NETWORK_ONLINE messages, for logging only.
     */
    int reconnectCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes before init so that init's getIntent() reads the new extras. Because
        // webView already exists, init then loads the new URL into the existing view instead of
        // building another one.
        super.onNewIntent(intent);
        setIntent(intent);
        XLog.i("onNewIntent", this);
        init(null);
    }

    @Override
    protected void init(@Nullable Bundle savedInstanceState) {
        // Resizes the layout for the soft keyboard so page inputs stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        instance = this;
        // Views must be bound before the title bar is used further down.
        findview();
        if (standard) {
            String firstNotice = sharedPrefs.getString("FIRST_NOTICE", "");
            // The notice dialog keeps appearing on each init while the FIRST_NOTICE preference is
            // empty.
            if (TextUtils.isEmpty(firstNotice)) {
                NoticeTipsDialog noticeTipsDialog = new NoticeTipsDialog(context);
                noticeTipsDialog.show();
            }
            isShowHomeBack = false;
            // The forced-password check runs only for a logged-in user (non-empty id) who did not
            // log in through OSS. Its answer comes back in getpwdEnforcedSuccess.
            if (!sharedPrefs.getBoolean("IS_LINK_OSS_LOGIN", false)) {
                if (!TextUtils.isEmpty(UserHelper.getUserId()))
                    presenter.getpwdEnforced(UserHelper.getToken(), UserHelper.getUserId());//查询是否需要修改密码
            }
            // Trajectory recording starts only when IS_GPS is exactly "1" and a TRAJECTORY_CYCLE
            // value exists. That value is passed to LocationService as "gpsTime".
            SystemSetting data = PreferencesHelper.getData(SystemSetting.class);
            if (null != data) {
                SystemSetting.RecordBean record = data.getRecord();
                if (null != record) {
                    String is_gps = record.getIS_GPS();//是否开启轨迹记录
                    if (!TextUtils.isEmpty(is_gps) && is_gps.equals("1")) {
                        if (!TextUtils.isEmpty(record.getTRAJECTORY_CYCLE())) {
                            gpsIntent = new Intent(getApplicationContext(), LocationService.class);
                            gpsIntent.putExtra("gpsTime", record.getTRAJECTORY_CYCLE());
                            startService(gpsIntent);
                            isGPSOpen = true;
                        }
                    }
                }
            }
            // The upload service is started on every standard init and stopped in onDestroy.
            uploadImageIntent = new Intent(getApplicationContext(), UploadImageService.class);
            startService(uploadImageIntent);
            presenter.updateDeviceId();
            presenter.getJpushalias();
            presenter.checkAppVersion(this);
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A lock from an earlier init, such as one reached through onNewIntent, is released
            // before a new one is taken. Otherwise the old lock would stay held with no reference
            // to it. The partial lock keeps the CPU running with the screen off until onDestroy.
            if (null != wakeLock) {
                wakeLock.release();
            }
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LocationService.class.getName());
            wakeLock.acquire();
        } else {
            // Outside standard mode, the page is told (through isShowHomeBack) to show its own
            // home/back control.
            isShowHomeBack = true;
        }
        if (null != savedInstanceState) {
            // Restores the in-progress photo name after the process was recreated while the camera
            // was open, so the TAKEPIC_H5 result can still find the file.
            imageName = savedInstanceState.getString("imageName");
        }
        // When this extra is true the title bar is shown with h5_title; when it is false or
        // missing the title bar is hidden.
        boolean hideH5Header = getIntent().getBooleanExtra("hideH5Header", false);
        title = getIntent().getStringExtra("h5_title");
        h5Url = getIntent().getStringExtra("h5_url");
        // With no h5_url extra, the URL comes from a JSON payload, either the intent data string
        // or the "JMessageExtra" extra, and is read from n_extras.url.
        if (TextUtils.isEmpty(h5Url)) {
            String stringData = "";
            if (null != getIntent().getData()) {
                stringData = getIntent().getData().toString();
            }
            if (TextUtils.isEmpty(stringData)) {
                if (null != getIntent().getExtras()) {
                    stringData = getIntent().getExtras().getString("JMessageExtra");
                }
            }
            // With no payload, init stops here. No WebView is created and the title bar is left as
            // it is.
            if (TextUtils.isEmpty(stringData)) return;
            XLog.i("H5:" + stringData);
            try {
                JSONObject jsonObject = new JSONObject(stringData);
                // getJSONObject throws when n_extras is missing; the catch below then leaves h5Url
                // empty.
                JSONObject n_extras = jsonObject.getJSONObject("n_extras");
                String url = n_extras.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    // An absolute URL is used only when its host matches the base address host and
                    // it carries a placeholder. For example, with base host h, an http URL on host
                    // h containing "#accessToken#" gets the current token in its place. A URL on
                    // another host, or one with no placeholder, leaves h5Url unset.
                    if (url.startsWith("http")) {
                        if (isBaseAddressHost(url)) {
                            if (url.contains("#accessToken#")) {
                                h5Url = url.replace("#accessToken#", UserHelper.getToken());
                            } else if (url.contains("{accessToken}")) {
                                h5Url = url.replace("{accessToken}", UserHelper.getToken());
                            }
                        }
                    } else {
                        // A relative URL has its placeholder replaced and is then prefixed with
                        // the base_address_url preference. Without a placeholder, h5Url stays
                        // unset.
                        if (url.contains("#accessToken#")) {
                            h5Url = sharedPrefs.getString("base_address_url", "") + url.replace("#accessToken#", UserHelper.getToken());
                        } else if (url.contains("{accessToken}")) {
                            h5Url = sharedPrefs.getString("base_address_url", "") + url.replace("{accessToken}", UserHelper.getToken());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The URL is logged with the token masked, because the URL can carry the token after
        // substitution.
        XLog.i("H5:" + maskToken(h5Url));
        if (hideH5Header) {
            titlebar.setVisibility(View.VISIBLE);
            titlebar.setTitle(title);
        } else {
            titlebar.setVisibility(View.GONE);
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            // Build.VERSION.SDK is a string and is parsed here. Any parse failure is caught, so
            // hardware acceleration is simply not requested.
            if (Integer.parseInt(Build.VERSION.SDK)  //做兼容处理
                    >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow()
                        .setFlags(
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On the first init the WebView is built 10 ms later through the handler, which runs on
        // this thread after init returns. The RxBus subscriptions are made only here, so a repeat
        // init does not subscribe twice.
        if (null == webView) {
            handler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);
            receiveNfcResult();
        } else {//新的intent在已有的web view里打开
            webView.loadUrl(h5Url);
        }
    }

    // 判断链接是否指向服务器地址
    private boolean isBaseAddressHost(String url) {
        // Hosts are compared case-insensitively. An empty or unparsable base address gives false,
        // and a URL with no host fails equalsIgnoreCase(null).
        String baseHost = Uri.parse(sharedPrefs.getString("base_address_url", "")).getHost();
        String host = Uri.parse(url).getHost();
        return !TextUtils.isEmpty(baseHost) && baseHost.equalsIgnoreCase(host);
    }

    // 日志中隐藏访问令牌
    private static String maskToken(String url) {
        // Every occurrence of the current token is replaced with "***". With a null URL or an
        // empty token the input is returned as it is.
        String token = UserHelper.getToken();
        if (url == null || TextUtils.isEmpty(token)) {
            return url;
        }
        return url.replace(token, "***");
    }

    private void modifiyPassword() {
        // forcePasswordChange(true) makes the dialog mandatory. Cancelling goes to login or clears
        // user data, and confirming calls the presenter, whose success path is
        // modifyPasswordSuccess.
        changePasswordDialog = new ChangePasswordDialog(H5Activity.this);
        changePasswordDialog.show();
        changePasswordDialog.forcePasswordChange(true);
        changePasswordDialog.setClicklistener(new ChangePasswordDialog.ClickListenerInterface() {
            @Override
            public void doConfirm(String OldPsd, String NewPsd, String showNewPsd) {
                presenter.modifyPassword(OldPsd, NewPsd, showNewPsd);
            }

            @Override
            public void doCancel() {
                Utility.startLoginActivityOrClearData(H5Activity.this);
            }
        });
    }

    @Override
    public void modifyPasswordSuccess() {
        // Clears the PSD_MODIFIY flag and closes the forced dialog if it is open.
        sharedPrefs.edit().putString("PSD_MODIFIY", "0").apply();
        if (changePasswordDialog != null) {
            changePasswordDialog.dismiss();
        }
    }

    @Override
    public void getpwdEnforcedSuccess(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Only the exact string "1" forces the change; an empty result or any other value is
        // ignored.
        if (result.equals("1")) {//密码强制修改
            modifiyPassword();
        }
    }

    private void initWebViewSetting() {
        // The view is created in code and fills webFramlayout. The JsInterface is registered as
        // "android", so page script reaches this activity's HtmlInterface methods through
        // window.android.
        webView = new X5WebView(this, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webFramlayout.addView(webView, layoutParams);
        webView.setWebViewClient(new H5WebViewClient(webView, this, context));
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new JsInterface(this, this), "android");
        XLog.i(maskToken(h5Url));
        // In debug start mode "&isdebug=true" is appended, so h5Url is expected to already have a
        // query string. For example, "...?a=1" becomes "...?a=1&isdebug=true".
        if (sharedPrefs.getBoolean("open_start_mode", false)) {
            webView.loadUrl(h5Url + "&isdebug=true");
        } else {
            webView.loadUrl(h5Url);
        }
        // Posts NETWORK_ONLINE so the page gets onNetworkOnline() once loading has started; this
        // also increments reconnectCount.
        setNetworkMode("0");

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    public class WebChromeClient extends com.tencent.smtt.sdk.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Network image loading is unblocked only when progress reaches 100.
            if (newProgress == 100) {
                webView.getSettings().setBlockNetworkImage(false);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            // Returning true commits this activity to answering valueCallback exactly once. That
            // happens in onActivityResult or in uploadPicture's cancel listener, which both clear
            // the field afterwards.
            uploadMessageAboveL = valueCallback;
            uploadPicture();
            return true;
        }
    }

    @Override
    public void onreceivedSuccess(String url) {
        // A pending clearLocalStorage flag is handled once per page load. The CLEAR_STORAGE case
        // calls the page's clearCacheForApp and resets the flag.
        if (sharedPrefs.getBoolean("clearLocalStorage", false)) {
            handler.sendEmptyMessage(CLEAR_STORAGE);
        }
    }

    @Override
    public void takePhoto(String takePhotoType, String showCamera, String ownerObject, String ownerType, String ownerId, String takePicCallback) {
        // The takePhoto overloads differ only in how many fields they set. Fields an overload does
        // not take, such as offlineIsUploadImage or takePhotoOkCallback here, keep whatever an
        // earlier call stored.
        this.takePhotoType = takePhotoType;
        this.takePicCallback = takePicCallback;
        this.ownerObject = ownerObject;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        // Android 6+ goes through the runtime permission check, which starts the camera itself
        // once every permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyPermissions();
        } else {
            nativeTakePhoto();
        }
    }

    @Override
    public void takePhoto(String takePhotoType, String showCamera, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage) {
        this.offlineIsUploadImage = offlineIsUploadImage;
        this.takePhotoType = takePhotoType;
        this.takePicCallback = takePicCallback;
        this.ownerObject = ownerObject;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyPermissions();
        } else {
            nativeTakePhoto();
        }

    }

    @Override
    public void takePhoto(String takePhotoType, String showCamera, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage, String takePhotoOkCallback) {
        this.offlineIsUploadImage = offlineIsUploadImage;
        this.takePhotoType = takePhotoType;
        this.takePicCallback = takePicCallback;
        this.ownerObject = ownerObject;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        this.takePhotoOkCallback = takePhotoOkCallback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyPermissions();
        } else {
            nativeTakePhoto();
        }
    }

    @Override
    public void takePhoto(String takePhotoType, String showCamera, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage, String takePhotoOkCallback, String showType) {
        this.offlineIsUploadImage = offlineIsUploadImage;
        this.takePhotoType = takePhotoType;
        this.takePicCallback = takePicCallback;
        this.ownerObject = ownerObject;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        this.takePhotoOkCallback = takePhotoOkCallback;
        // showType "1" first lets the user choose between camera and gallery; any other value
        // opens the camera directly.
        if (showType.equals("1")) {//显示是否有相册
            showAlbumDialog();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                applyPermissions();
            } else {
                nativeTakePhoto();
            }
        }
    }

    @Override
    public void takePhoto(String takePhotoType, String showCamera, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage, String takePhotoOkCallback, String showType, String recordVideoCallback, String isFileList, String fileListCallBack) {
        this.offlineIsUploadImage = offlineIsUploadImage;
        this.takePhotoType = takePhotoType;
        this.takePicCallback = takePicCallback;
        this.ownerObject = ownerObject;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        this.takePhotoOkCallback = takePhotoOkCallback;
        // This overload also covers video, so recordVideoCallback is stored for the
        // RECORD_VIDEO_FOR_URL_SUCCESS reply.
        this.recordVideoCallback = recordVideoCallback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissionList = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.CAMERA);
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.RECORD_AUDIO);
                }
                if (!permissionList.isEmpty()) {
                    String[] stringPermission = permissionList.toArray(new String[permissionList.size()]);  //将List转为数组
                    // The dialog arguments are stashed because onRequestPermissionsResult has to
                    // reopen selectMedia with them after the user grants access.
                    mediaShowType = showType;
                    mediaIsFileList = isFileList;
                    mediaFileListCallBack = fileListCallBack;
                    ActivityCompat.requestPermissions(this, stringPermission, REQUEST_CODE_ALBUM);
                } else {
                    selectMedia(showType, isFileList, fileListCallBack);
                }
            }
        } else {
            selectMedia(showType, isFileList, fileListCallBack);
        }
    }

    private void selectMedia(String showType, String isFileList, String fileListCallBack) {
        // Each choice dismisses the dialog and starts a different flow. Camera uses TAKEPIC_H5
        // through nativeTakePhoto, gallery image uses OPEN_ABLUM, recording uses RECORDVIDEO_H5
        // and gallery video uses ABLUM_VIDEO.
        ShowMediaDialog showMediaDialog = new ShowMediaDialog(H5Activity.this, showType, isFileList, fileListCallBack);
        showMediaDialog.setClicklistener(new ShowMediaDialog.ClickListenerInterface() {
            @Override
            public void takePhoto() {
                nativeTakePhoto();
                showMediaDialog.dismiss();
            }

            @Override
            public void selectAlubm() {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, OPEN_ABLUM);
                showMediaDialog.dismiss();
            }

            @Override
            public void recordVideo() {
                Intent intent = new Intent();
                intent.setClass(H5Activity.this, RecordVideoActivity.class);
                startActivityForResult(intent, RECORDVIDEO_H5);
                showMediaDialog.dismiss();
            }

            @Override
            public void selectVideo() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, ABLUM_VIDEO);
                showMediaDialog.dismiss();
            }


        });

        showMediaDialog.show();
    }


    //选择图片对话框
    private void showAlbumDialog() {
        // Camera or gallery chooser. The camera branch asks for the missing permissions under
        // REQUEST_CODE_CAMERA, so granting them resumes with nativeTakePhoto.
        final AvatarSelectDialog avatarSelectDialog = new AvatarSelectDialog(H5Activity.this);
        avatarSelectDialog.show();
        avatarSelectDialog.setClicklistener(new AvatarSelectDialog.ClickListenerInterface() {
            @Override
            public void takePhoto() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<String> permissionList = new ArrayList<>();
                    if (ContextCompat.checkSelfPermission(H5Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (ContextCompat.checkSelfPermission(H5Activity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.CAMERA);
                    }

                    if (ContextCompat.checkSelfPermission(H5Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }

                    if (ContextCompat.checkSelfPermission(H5Activity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.RECORD_AUDIO);
                    }

                    if (!permissionList.isEmpty()) {
                        String[] stringPermission = permissionList.toArray(new String[permissionList.size()]);  //将List转为数组
                        ActivityCompat.requestPermissions(H5Activity.this, stringPermission, REQUEST_CODE_CAMERA);
                    } else {
                        nativeTakePhoto();
                    }
                } else {
                    nativeTakePhoto();
                }
                // The dialog closes whether the camera started or a permission request is still
                // pending.
                avatarSelectDialog.dismiss();
            }

            @Override
            public void selectAlubm() {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, OPEN_ABLUM);
                avatarSelectDialog.dismiss();
            }
        });

    }

    @Override
    public void openScan(String scanCallback) {
        this.scanCallback = scanCallback;
        Intent intent = new Intent(context, CaptureActivity.class);
        // The result comes back under SCAN_CODE; onActivityResult reads "isscan" and "scan_result"
        // from it.
        intent.putExtra("bletooth", "1");
        startActivityForResult(intent, SCAN_CODE);
    }

    @Override
    public void back() {
        finish();
    }

    @Override
    public void gotoLogin() {
        // Login is opened only in standard mode; in other modes the call does nothing.
        if (standard) {
            startLogin();
        }
    }

    @Override
    public void gotoIndex() {
        reloadWebview();
    }

    @Override
    public void getAccessToken(String getAccessTokenCallback) {
        // The message is queued before the callback name is stored. handleMessage reads
        // getAccessTokenCallback when it processes the message, not when the message is sent.
        Message message = handler.obtainMessage(GET_ACCESSTOKEN_SUCCESS);
        message.obj = UserHelper.getToken();
        message.sendToTarget();
        this.getAccessTokenCallback = getAccessTokenCallback;
    }

    @Override
    public void getAccessTokenSuccess(String tooken) {

    }

    @Override
    public void getAccessTokenOnError() {

    }


    @Override
    public void callPhone(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        startActivity(dialIntent);
    }

    @Override
    public void downloadFile(String title, String downLoadUrl, String fileName) {
        String url = "";
        // Any URL that does not start with "http" is treated as relative and prefixed with the
        // base_address_url preference.
        if (downLoadUrl.startsWith("http")) {
            url = downLoadUrl;
        } else {
            url = sharedPrefs.getString("base_address_url", "") + downLoadUrl;
        }
        DownloadFileManager downloadFileManager = new DownloadFileManager();
        downloadFileManager.showDownloadDialog(context, title, url, fileName);
    }

    @Override
    public void delPhoto(String timestamp) {
        // Scans every h5_image record and deletes each one whose timeStamp matches, so duplicate
        // timestamps are all removed.
        List<Record> h5Images = DBManager.getDBManager(H5Activity.this).getRecords("h5_image", null);
        for (Record record : h5Images) {
            if (record.getString("timeStamp").equals(timestamp)) {
                Utility.deleteH5Image(context, record);
            }
        }
    }

    @Override
    public void getBasePicture(String ownerObject, String ownerId, String ownerType, String basePicture) {
        // The base64 image is written to a newly named file and queued in h5_image with the
        // current time, the same way a photo that failed to upload is stored.
        String imageName = ImageUtils.getImageName(H5Activity.this) + ".jpg";
        String imagePath = ImageUtils.getH5ImagePath(imageName, H5Activity.this);
        ImageUtils.base64ToImage(basePicture, imagePath);
        saveImageDataToDB(ownerId, ownerObject, ownerType, imageName, System.currentTimeMillis());
    }

    @Override
    public void uploadedOfflineData(String offlineData) {
        XLog.i(offlineData + ":uploadedOfflineData");
        // Stores the page's string as it is for other code to read.
        sharedPrefs.edit().putString("uploadedOfflineData", offlineData).apply();
    }

    @Override
    public void saveH5DebugLog(String tag, String log) {
        XLog.H5Log(tag, log, context);
    }

    @Override
    public void getNativeCurrentLanguage(String currentLanguageCallback) {
        this.currentLanguageCallback = currentLanguageCallback;
        // The handler answers with the lang_code preference, or "zh-CN" when none is stored.
        handler.sendEmptyMessage(SET_CURRENT_LANGUAGE);
    }

    @Override
    public void getWorkStatus() {
        // With no network, or with forced offline mode, the page gets onNetworkOffline().
        // Otherwise the call goes to getNetworkState, and no online message is sent from here.
        if (NetworkUtils.isAvailable(H5Activity.this)) {
            if (networkMode.equals("1")) {
                handler.sendEmptyMessage(NETWORK_OFFLINE);
            } else {
                getNetworkState();
            }
        } else {
            handler.sendEmptyMessage(NETWORK_OFFLINE);
        }
    }

    @Override
    public void reloadWebview() {
        // Posted rather than run directly, so that clearView and loadUrl run on the handler's
        // thread.
        handler.sendEmptyMessage(RELOAD_URL);
    }

    @Override
    public void openPresionInfoActivity() {
        Intent intent = new Intent();
        intent.setClass(H5Activity.this, PresionInfoActivity.class);
        startActivity(intent);
    }

    @Override
    public void getLongAndLat(String gpsCallback) {
        this.gpsCallback = gpsCallback;
        // No fix is taken here. The handler replies with the LON_LAT_DESC preference, or a
        // placeholder JSON with zero coordinates when none is stored.
        handler.sendEmptyMessage(GET_LOCATION_SUCCESS);
    }

    @Override
    public void setNetworkMode(String networkMode) {
        // Besides notifying the page, this value gates mConnectivityChanged, getWorkStatus and
        // getNetworkState.
        this.networkMode = networkMode;
        if (networkMode.equals("1")) {
            handler.sendEmptyMessage(NETWORK_OFFLINE);
        } else {
            handler.sendEmptyMessage(NETWORK_ONLINE);
        }
    }

    @Override
    public void initCallback(String initHtmleCallbackResult) {
        // Only the exact string "false" shows the reload dialog.
        this.initHtmleCallbackResult = initHtmleCallbackResult;
        handler.sendEmptyMessage(INIT_CALLBACK_HTMLT_RESULT);
    }

    @Override
    public void openNfc(String nfcCallback) {
        this.nfcCallback = nfcCallback;
        Intent intent = new Intent(context, H5ForNfcActivity.class);
        // false marks a direct NFC read. The RxBus NFCResult subscriber then answers nfcCallback
        // instead of scanCallback.
        intent.putExtra("scanToOpenNfc", false);
        startActivity(intent);
    }

    //WIFI信号值
    @Override
    public void getWifiStatus(String wifiCallback) {
        this.wifiCallback = wifiCallback;
        Message message = handler.obtainMessage(WIFI_STATUS);
        // Replies "0" on Wi-Fi and "1" on any other connection, or with no connection at all.
        if (NetworkUtils.isWifi(context)) {
            message.obj = "0";
        } else {
            message.obj = "1";
        }
        message.sendToTarget();
    }

    @Override
    public void openRtmpVideoActivity(String id, String name, String type, String address, String status, String rtmmUrl) {
        Intent intent = new Intent();
        intent.putExtra("rtmpId", id);
        intent.putExtra("rtmpName", name);
        intent.putExtra("rtmpType", type);
        intent.putExtra("rtmpAddress", address);
        intent.putExtra("rtmpStatus", status);
        intent.putExtra("rtmpUrl", rtmmUrl);
        intent.setClass(H5Activity.this, RtmpVideoActivity.class);
        startActivity(intent);
    }

    @Override
    public void isShowHomeBack(String callback) {
        this.isShowHomeBackCallback = callback;
        // Replies 'true' or 'false' according to isShowHomeBack, which init sets from the standard
        // mode.
        handler.obtainMessage(IS_SHOW_HOME_BACK).sendToTarget();
    }

    @Override
    public void uploadImgForClientSuccess(UploadImage uploadImage, String uploadImageUrl) {
        // After a successful upload only the full-size local image is deleted, and the presenter's
        // result is returned to takePicCallback as JSON.
        FileUtil.deleteOneFile(ImageUtils.getH5ImagePath(imageName, H5Activity.this));
        PhotoUploadBean photoUploadSuccessList = presenter.getUploadImageSuccessList(uploadImage);
        sendJsonToH5(photoUploadSuccessList);
    }

    @Override
    public void uploadImgForClientOnError(int code) {
        try {
            String result = FileUtil.encodeBase64FileToThum(imageName, H5Activity.this);
            long fileSize = FileUtil.getFileSize(ImageUtils.getH5ImageThumPath(imageName, H5Activity.this));
            Message message = handler.obtainMessage(TAKEPIC_SUCCESS);
            long timeStamp = System.currentTimeMillis();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            bundle.putLong("fileSize", fileSize);
            bundle.putInt("code", code);//为2默认上传图片失败 图片存在本地
            bundle.putLong("timeStamp", timeStamp);
            message.obj = bundle;
            message.sendToTarget();
            // Uses the owner fields stored by the last takePhoto call.
            if (offlineIsUploadImage.equalsIgnoreCase("true")) {//需要离线上传则存数据库
                saveImageDataToDB(ownerId, ownerObject, ownerType, imageName, timeStamp);
            } else {//否则删除本地图片
                Utility.deleteH5ImageNotUpload(imageName, H5Activity.this);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each row is inserted inside its own transaction. endTransaction in finally commits only if
     * setTransactionSuccessful was reached, so an insert failure rolls back and is ignored.
     */
    public void saveImageDataToDB(String ownerId, String ownerObject, String ownerType, String imageUrl, long timeStamp) {
        try {
            DBManager instance = DBManager.getDBManager(context);
            db = instance.getDB();
            db.beginTransaction();
            Record record = new Record("h5_image");
            record.setValue("ownerId", ownerId);
            record.setValue("ownerObject", ownerObject);
            record.setValue("ownerType", ownerType);
            record.setValue("imageUrl", imageUrl);
            record.setValue("timeStamp", timeStamp);
            instance.insert(record);
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            if (null != db) {
                db.endTransaction();
            }
        }

    }

    @Override
    public void openSmallVideo(String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.setClass(H5Activity.this, MediaSurfaceActivity.class);
        startActivity(intent);
    }

    @Override
    public void setAvatarAuth(String result) {
        sharedPrefs.edit().putString("ISSHOWAVATAR", result).apply();
    }

    @Override
    public void uploadVideoSuccess(String videoUrl, String local, String id) {
        // The presenter builds the reply bean and Gson turns it into JSON; recordVideoCallback
        // receives it through the handler.
        UploadVideDataBean uploadVideoSuccessList = presenter.getUploadVideoSuccessList("视频上传成功", videoUrl, local, id);
        String json = new Gson().toJson(uploadVideoSuccessList);
        Message message = handler.obtainMessage(RECORD_VIDEO_FOR_URL_SUCCESS);
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        message.obj = bundle;
        message.sendToTarget();
        ToastMessage(getResources().getString(R.string.upload_success));
    }

    @Override
    public void uploadVideoError(String localUrl) {
        // The failure reply uses id "-1" and an empty URL. The local path is then stored in
        // h5_videos together with the owner fields from the last takePhoto call.
        UploadVideDataBean uploadVideoSuccessList = presenter.getUploadVideoSuccessList("视频上传失败", "", localUrl, "-1");
        String json = new Gson().toJson(uploadVideoSuccessList);
        Message message = handler.obtainMessage(RECORD_VIDEO_FOR_URL_SUCCESS);
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        message.obj = bundle;
        message.sendToTarget();
        ToastMessage(getResources().getString(R.string.upload_failure));

        //失败保存视频地址
        try {
            DBManager db1 = DBManager.getDBManager(context);
            db = db1.getDB();
            db.beginTransaction();
            Record record = new Record("h5_videos");
            record.setValue("ownerId", ownerId);
            record.setValue("ownerObject", ownerObject);
            record.setValue("ownerType", ownerType);
            record.setValue("videoUrl", "");
            record.setValue("videoLocalUrl", localUrl);
            record.setValue("timeStamp", System.currentTimeMillis());
            db1.insert(record);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            XLog.i(e.getMessage());
        } finally {
            if (null != db) {
                db.endTransaction();
            }
        }
    }

    @Override
    public void getH5DataForLocal(String uuid, String fileName, String json) {
        // The third argument is used as the callback function name, not as data.
        getH5DataForLocalCallback = json;
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        // Stays "" when the file is missing or unreadable, so the page still gets a reply with an
        // empty string.
        bundle.putString("json", "");
        try {
            // Data lives in the app's private files directory as h5data_<uuid>. The file is read
            // into a buffer sized by file.length().
            File file = new File(getFilesDir(), "h5data_" + uuid);
            byte[] buffer = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            in.read(buffer);
            in.close();
            // Escaped because the handler pastes the text into a single-quoted JavaScript literal.
            bundle.putString("json", escapeJs(new String(buffer, "UTF-8")));
        } catch (Exception e) {
            XLog.i("getH5DataForLocal:" + e.getMessage());
        }
        handler.obtainMessage(GET_H5DATA_FOR_LOCAL, bundle).sendToTarget();
    }

    @Override
    public void saveH5DataToLocal(String uuid, String json, String callback) {
        saveH5DataToLocalCallBack = callback;
        String saveResult = "true";
        try {
            // FileOutputStream replaces any earlier content for the same uuid. The page gets the
            // string 'true', or 'false' if anything threw.
            FileOutputStream out = new FileOutputStream(new File(getFilesDir(), "h5data_" + uuid));
            out.write(json.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            saveResult = "false";
        }
        handler.obtainMessage(SAVE_H5DATA_TO_LOCAL, saveResult).sendToTarget();
    }

    @Override
    public void deleteH5DataForLocal(String uuid) {
        // Removes the file written by saveH5DataToLocal for this uuid.
        FileUtil.deleteOneFile(new File(getFilesDir(), "h5data_" + uuid).getPath());
    }


    private void startLogin() {
        Utility.startLoginActivity(context);
    }

    private void sendJsonToH5(PhotoUploadBean photoUploadSuccessList) {
        String json = new Gson().toJson(photoUploadSuccessList);
        Message message = handler.obtainMessage(TAKEPIC_FOR_URL_SUCCESS);
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        message.obj = bundle;
        message.sendToTarget();
    }

    public void nativeTakePhoto() {
        // Starts a one-shot location request so locationDescribe can be passed to the editor. The
        // fix arrives asynchronously; if it comes after the camera returns, the editor gets the
        // earlier value or null.
        getGps();
        // Every capture gets a fresh name, which replaces imageName for the rest of the flow.
        imageName = ImageUtils.getImageName(this) + ".jpg";
        // Devices of this brand use the helper that writes straight to the H5 image path; all
        // others use CameraActivity with the file name. Both return under TAKEPIC_H5.
        if (Build.BRAND.equalsIgnoreCase("nokia")) {
            Utility.startPhotoActivityForH5(this, TAKEPIC_H5, ImageUtils.getH5ImagePath(imageName, context));
        } else {
            Intent intent1 = new Intent(this, CameraActivity.class);
            intent1.putExtra("imagename", imageName);
            startActivityForResult(intent1, TAKEPIC_H5);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the in-progress name so init can restore it if the activity is recreated while the
        // camera is open.
        outState.putString("imageName", imageName);
        XLog.i("onSaveInstanceState---" + imageName, context);
        super.onSaveInstanceState(outState);
    }

    /**
     * These codes serve twice: as permission request codes and as activity request codes for the
     * file chooser's gallery and camera.
     */
    private static final int REQUEST_CODE_ALBUM = 0x01;
    private static final int REQUEST_CODE_CAMERA = 0x02;
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 0x03;
    private String mediaShowType;
    private String mediaIsFileList;
    private String mediaFileListCallBack;
    private static final int GET_H5DATA_FOR_LOCAL = 0x7e;
    private static final int SAVE_H5DATA_TO_LOCAL = 0x7d;
    private static final int CLEAR_STORAGE = 0x7b;
    private static final int SET_CURRENT_LANGUAGE = 0x7c;
    private static final int DOUBLE_CLICK = 0x7a;
    private ValueCallback<Uri> uploadMessage;
    /**
     * Reply for the page's file chooser. It is set to null after each reply so a later result
     * cannot answer it again.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A captured photo always goes through ImageEditActivity. intentType 0 marks the camera
        // and 1 the gallery.
        if (requestCode == TAKEPIC_H5) {
            if (resultCode == RESULT_OK) {//相机拍照
                Intent intent2 = new Intent(this, ImageEditActivity.class);
                intent2.putExtra("imageName", imageName);
                intent2.putExtra("locationDescribe", locationDescribe);
                intent2.putExtra("intentType", 0);
                startActivityForResult(intent2, IMAGEEDIT_OK);
            }
        } else if (requestCode == SCAN_CODE) {
            // data is null when scanning was cancelled, and then the page gets no reply. A result
            // not flagged "isscan" goes through Utility.getScanCode before being sent.
            if (data != null) {
                boolean isH5Scan = data.getBooleanExtra("isscan", false);
                String result = data.getStringExtra("scan_result");
                if (!isH5Scan) {
                    result = Utility.getScanCode(result);
                }
                Message message = handler.obtainMessage(SCAN_SUCCESS);
                message.obj = result;
                message.sendToTarget();
            }
        } else if (requestCode == IMAGEEDIT_OK) {
            // Only result code 10 from the editor counts as accepted. takePhotoOkCallback, if set,
            // gets an immediate thumbnail, and handleTakePic then delivers the photo to
            // takePicCallback. Any other result deletes the image.
            if (resultCode == 10) {
                if (!TextUtils.isEmpty(takePhotoOkCallback)) {//如果takePhotoOkCallback不为空的
                    takePhotoEditImageOkCallBack();
                }
                handleTakePic();
            } else {
                FileUtil.deleteOneFile(ImageUtils.getH5ImagePath(imageName, this));
            }
        } else if (requestCode == OPEN_ABLUM) {
            if (data == null) {
                return;
            }
            // The picked image is located through the MediaStore DATA column, decoded, and saved
            // again as a quality-100 JPEG under a fresh imageName. It then enters the same editor
            // flow as a camera photo.
            imageName = ImageUtils.getImageName(H5Activity.this) + ".jpg";
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            //通过媒体获取数据
            Cursor c = getContentResolver().query(selectedImage,
                    filePathColumns,    //查询字段
                    null,               //条件
                    null,               //参数
                    null);              //排序
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            String picturePath = c.getString(columnIndex);
            c.close();
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            BitmapUtils.saveJPGE_After(context, bitmap, imageName, 100);
            Intent intent2 = new Intent(this, ImageEditActivity.class);
            intent2.putExtra("imageName", imageName);
            intent2.putExtra("locationDescribe", locationDescribe);
            intent2.putExtra("intentType", 1);
            startActivityForResult(intent2, IMAGEEDIT_OK);
        } else if (requestCode == RECORDVIDEO_H5) {//录制视频
            if (data != null) {
                String extra = data.getStringExtra("RECORD_VIDEO_OK");
                // The recorder returns the video path in RECORD_VIDEO_OK. The presenter uploads it
                // and answers through uploadVideoSuccess or uploadVideoError.
                presenter.uploadVideo(extra);
            }
        } else if (requestCode == ABLUM_VIDEO) {//选择视频
            if (data == null) {
                return;
            }
            Uri selectedVideo = data.getData();
            String[] filePathColumn = {MediaStore.Video.Media.DATA};
            // The video's file path is resolved through the DATA column and uploaded the same way
            // as a recorded video.
            Cursor cursor = getContentResolver().query(selectedVideo, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String filePath = cursor.getString(columnIndex);
            cursor.close();
            presenter.uploadVideo(filePath);
        } else if (resultCode != RESULT_OK) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
        // This block runs for every successful result, but `result` is filled only for the two
        // file-chooser request codes.
        if (resultCode == RESULT_OK) {
            Uri result = null;   //单独指定Uri类型变量用于回传的处理
            switch (requestCode) {
                case REQUEST_CODE_ALBUM:
                    result = data != null ? data.getData() : null;
                    break;
                case REQUEST_CODE_CAMERA:
                    // The photo was written to the path chosen in takePhoto. A media-scan
                    // broadcast makes it visible in the gallery, and the path is remembered so the
                    // next camera choice deletes it first.
                    if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
                        File file2 = new File(mCurrentPhotoPath);
                        Uri localUri = Uri.fromFile(file2);
                        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                        this.sendBroadcast(localIntent);
                        result = Uri.fromFile(file2);
                        mLastPhothPath = mCurrentPhotoPath;
                    }
                    break;
            }

            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(new Uri[]{result});
                uploadMessageAboveL = null;
            }

        }
    }

    private void takePhotoEditImageOkCallBack() {
        // Sends a quick thumbnail with code 2 and a timestamp to takePhotoOkCallback, before
        // handleTakePic does the main delivery. Failures are only logged.
        try {
            String result = FileUtil.encodeBase64FileToThum(imageName, H5Activity.this);
            long fileSize = FileUtil.getFileSize(ImageUtils.getH5ImageThumPath(imageName, H5Activity.this));
            Message message = handler.obtainMessage(TAKEPHOTO_EDITIMAGE_SUCCESS);
            long timeStamp = System.currentTimeMillis();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            bundle.putLong("fileSize", fileSize);
            bundle.putInt("code", 2);
            bundle.putLong("timeStamp", timeStamp);
            message.obj = bundle;
            message.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void handleTakePic() {
        // The encoding and network checks run on a new thread. Every reply to the page is posted
        // back through the handler, and HIDE_DIALOG is sent only if the work throws.
        handler.sendEmptyMessage(SHOW_DIALOG);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Base64 mode replies with a thumbnail and code 2 but no timestamp, and
                    // nothing is saved for offline upload.
                    if (takePhotoType.equals("1")) {//base64
                        String result = FileUtil.encodeBase64FileToThum(imageName, H5Activity.this);
                        long fileSize = FileUtil.getFileSize(ImageUtils.getH5ImageThumPath(imageName, H5Activity.this));
                        Message message = handler.obtainMessage(TAKEPIC_SUCCESS);
                        Bundle bundle = new Bundle();
                        bundle.putString("result", result);
                        bundle.putLong("fileSize", fileSize);
                        bundle.putInt("code", 2);//为2默认上传图片失败 图片存在本地
                        message.obj = bundle;
                        message.sendToTarget();
                    } else {
                        // An upload happens when there is a network and either the wifi_up
                        // preference is off or the device is on Wi-Fi. Every other case takes the
                        // error path with code 2, which saves or deletes the photo according to
                        // offlineIsUploadImage.
                        if (NetworkUtils.isAvailable(context)) {//有网络
                            Boolean isWifiUp = sharedPrefs.getBoolean("wifi_up", false);
                            if (isWifiUp) {//仅wifi上传
                                if (!NetworkUtils.isWifi(context)) {
                                    uploadImgForClientOnError(2);
                                } else {
                                    sendUploadToHandler();
                                }
                            } else {
                                sendUploadToHandler();
                            }
                        } else {
                            uploadImgForClientOnError(2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(HIDE_DIALOG);
                }
            }
        }).start();
    }

    private void sendUploadToHandler() {
        // The upload is handed to the handler so that presenter.uploadImgForClient is called from
        // the handler's thread, not this worker thread.
        try {
            String imagePath = ImageUtils.getH5ImagePath(imageName, H5Activity.this);
            Message message = handler.obtainMessage(TAKEPIC_UPLOAD);
            message.obj = imagePath;
            message.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 转义后作为JS单引号字符串传入
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, a'b followed by a newline becomes a\'b\n, written as
        // literal backslash sequences.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Created during activity construction, so it is bound to the main looper. Every
     * webView.loadUrl reply runs here. Only the SCAN_SUCCESS, NFC_SUCCESS and stored-data payloads
     * go through escapeJs; the others are Gson JSON or fixed strings.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INIT_UI:
                    // The WebView and both receivers are created together. onDestroy relies on
                    // this and uses webView != null as the sign that the receivers were
                    // registered.
                    initWebViewSetting();
                    registerReceiver(mConnectivityChanged, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                    //注册wifi信息
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION); //接受signal强度变化
                    intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); //接受wifi状态变化
                    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    // The Wi-Fi receiver is registered on `context`, while the connectivity
                    // receiver above is registered on the activity itself.
                    context.registerReceiver(wifiConnectivityChanged, intentFilter);
                    getPhoneState(context);
                    break;
                case TAKEPHOTO_EDITIMAGE_SUCCESS:
                    Bundle bundle = (Bundle) msg.obj;
                    // The presenter turns the bundle (thumbnail, size, code, timestamp) and
                    // takePhotoType into the bean sent to the page.
                    PhotoUploadBean base64SuccessList = presenter.getBase64SuccessList(bundle, takePhotoType);
                    Gson gson = new Gson();
                    String json = gson.toJson(base64SuccessList);
                    webView.loadUrl("javascript:" + takePhotoOkCallback + "('" + json + "')");
                    break;
                case TAKEPIC_SUCCESS:
                    Bundle bundle1 = (Bundle) msg.obj;
                    PhotoUploadBean base64SuccessList1 = presenter.getBase64SuccessList(bundle1, takePhotoType);
                    Gson gson1 = new Gson();
                    String json1 = gson1.toJson(base64SuccessList1);
                    webView.loadUrl("javascript:" + takePicCallback + "('" + json1 + "')");
                    break;
                case TAKEPIC_UPLOAD:
                    String imagePath = (String) msg.obj;
                    presenter.uploadImgForClient(imagePath);
                    break;
                case RECORD_VIDEO_FOR_URL_SUCCESS:
                    String json2 = ((Bundle) msg.obj).getString("json");
                    webView.loadUrl("javascript:" + recordVideoCallback + "('" + json2 + "')");
                    break;
                case TAKEPIC_FOR_URL_SUCCESS:
                    String json3 = ((Bundle) msg.obj).getString("json");
                    webView.loadUrl("javascript:" + takePicCallback + "('" + json3 + "')");
                    break;
                case SCAN_SUCCESS:
                    String result = (String) msg.obj;
                    XLog.i("NFC通过扫码返回的内容:" + result);
                    webView.loadUrl("javascript:" + scanCallback + "('" + escapeJs(result) + "')");
                    break;

                case GET_ACCESSTOKEN_SUCCESS:
                    String tooken = (String) msg.obj;
                    webView.loadUrl("javascript:" + getAccessTokenCallback + "('" + tooken + "')");
                    break;
                case NETWORK_ONLINE://网络正常返回给H5
                    reconnectCount++;
                    XLog.i("从断网到有网通知H5" + reconnectCount);
                    // The online and offline notices call global page functions with fixed names,
                    // not stored callback names.
                    webView.loadUrl("javascript:onNetworkOnline()");
                    break;
                case NETWORK_OFFLINE:
                    XLog.i("从有网到断网通知H5");
                    webView.loadUrl("javascript:onNetworkOffline()");
                    break;
                case ONE_CLICK:
                    // A single back press is handed to the page through onNativeGoBack(), so the
                    // page decides how to navigate.
                    handler.sendEmptyMessage(ONKEYDOWN_SUCCESS);
                    break;
                case ONKEYDOWN_SUCCESS:
                    if (webView != null) {
                        webView.loadUrl("javascript:onNativeGoBack()");
                    }
                    break;
                case DOUBLE_CLICK:
                    exit();
                    break;
                case RELOAD_URL:
                    // Reloads the URL worked out in init, not the page currently shown.
                    webView.clearView();
                    webView.loadUrl(h5Url);
                    break;
                case CLEAR_STORAGE:
                    webView.loadUrl("javascript:clearCacheForApp()");
                    // The flag is reset right after the page call, so each setting of
                    // clearLocalStorage clears storage only once.
                    sharedPrefs.edit().putBoolean("clearLocalStorage", false).apply();
                    break;
                case SET_CURRENT_LANGUAGE:
                    String LangCode = sharedPrefs.getString("lang_code", "zh-CN");
                    XLog.i("langCode---" + LangCode);
                    webView.loadUrl("javascript:" + currentLanguageCallback + "('" + LangCode + "')");
                    break;
                case SAVE_H5DATA_TO_LOCAL:
                    String saveResult = (String) msg.obj;
                    webView.loadUrl("javascript:" + saveH5DataToLocalCallBack + "('" + saveResult + "')");
                    break;
                case GET_H5DATA_FOR_LOCAL:
                    Bundle bundle2 = (Bundle) msg.obj;
                    String data = bundle2.getString("json");
                    String uuid = bundle2.getString("uuid");
                    XLog.i("回调了:" + getH5DataForLocalCallback + uuid + "--" + data);
                    webView.loadUrl("javascript:" + getH5DataForLocalCallback + "('" + uuid + "','" + data + "')");
                    break;
                case GET_LOCATION_SUCCESS:
                    String locationData = sharedPrefs.getString("LON_LAT_DESC", "{\"sLon\":\"000.00\", \"sLat\":\"00.00\", \"Position\":\"暂未定位成功\"}");
                    if (null != webView) {
                        webView.loadUrl("javascript:" + gpsCallback + "('" + locationData + "')");
                    }
                    break;
                case INIT_CALLBACK_HTMLT_RESULT:
                    // The dialog's confirm button reloads h5Url and dismisses it; cancel only
                    // dismisses it.
                    if (initHtmleCallbackResult.equals("false")) {
                        final GPSCustomDialog dialog = new GPSCustomDialog(H5Activity.this, "当前无网络或网络异常,系统未加载成功,请在有网络时重试");
                        dialog.show();
                        dialog.setConfirmText("重新加载");
                        dialog.setClicklistener(new GPSCustomDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                reloadWebview();
                                dialog.dismiss();
                            }

                            @Override
                            public void doCancel() {
                                dialog.dismiss();
                            }
                        });
                    }
                    break;
                case NFC_SUCCESS:
                    String content = (String) msg.obj;

                    XLog.i("NFC直接返回的内容:" + content);
                    webView.loadUrl("javascript:" + nfcCallback + "('" + escapeJs(content) + "')");
                    break;
                case IS_BACKGROUND:
                    int isBackground = (int) msg.obj;
                    if (null != webView) {
                        // The int is sent to the page's appScreenStatus as a quoted string, for
                        // example '1'.
                        webView.loadUrl("javascript:appScreenStatus('" + isBackground + "')");
                    }
                    break;
                case WIFI_STATUS:
                    String wifiStatus = (String) msg.obj;
                    webView.loadUrl("javascript:" + wifiCallback + "('" + wifiStatus + "')");
                    break;
                case IS_SHOW_HOME_BACK:
                    webView.loadUrl("javascript:" + isShowHomeBackCallback + "('" + isShowHomeBack + "')");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected H5Presenter createPresenter() {
        return new H5Presenter();
    }

    /**
     * Timestamps of the last two back presses, used to detect a double press.
     */
    long mCurTime;
    long mLastTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // In SDK mode every press goes to the page at once. Otherwise two presses less
                // than 300 ms apart open the exit dialog. For example, a press at 1000 ms queues
                // ONE_CLICK for 1310 ms; a press at 1200 ms sees a 200 ms gap, removes the queued
                // ONE_CLICK and sends DOUBLE_CLICK.
                if (sharedPrefs.getBoolean("IS_SDK", false)) {//sdk
                    handler.sendEmptyMessage(ONE_CLICK);
                } else {
                    mLastTime = mCurTime;
                    mCurTime = System.currentTimeMillis();
                    if ((mCurTime - mLastTime) < 300) {
                        mLastTime = 0;
                        mCurTime = 0;
                        handler.removeMessages(ONE_CLICK);
                        handler.sendEmptyMessage(DOUBLE_CLICK);
                    } else {
                        // The 310 ms delay is longer than the 300 ms window, so a second press can
                        // still cancel the first press's pending message.
                        handler.sendEmptyMessageDelayed(ONE_CLICK, 310);
                    }
                }
            }
            // Back is always consumed here; the activity closes only through the exit dialog or
            // the page.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.remind);
        builder.setMessage(R.string.dialog_suretoexit);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Confirming notifies the page with onNativeGoBack and then finishes the activity.
                handler.sendEmptyMessage(ONKEYDOWN_SUCCESS);
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any exception in this receiver, including a null NetworkInfo at getType(), is
                // swallowed and the broadcast is ignored.
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                boolean isConnected = (info != null && info.isConnected()) ? true : false;
                int currType = info.getType();
                if (info.getTypeName().equals("WIFI")) {
                    connectType = "WIFI";
                } else {
                    connectType = "MOBILE";
                }
                // connectType is updated before this check, so it stays current even in forced
                // offline mode.
                if (networkMode.equals("1")) {
                    return;
                }
                if (isConnected) {
                    // A connected broadcast for the same type as last time is ignored. A change of
                    // type is recorded, and the page is told only after an earlier disconnect. For
                    // example, Wi-Fi up sends nothing; then down sends OFFLINE; then mobile up
                    // sends ONLINE.
                    if (lastType == currType) {
                        return;
                    }
                    lastType = currType;
                    if (!isConnect) {//如果上一次有网 不通知
                        handler.sendEmptyMessage(NETWORK_ONLINE);
                        XLog.i("NETWORK_ONLINE网络" + isConnect);
                        return;
                    }
                    return;
                } else {
                    handler.sendEmptyMessage(NETWORK_OFFLINE);
                    XLog.i("NETWORK_OFFLINE网络" + isConnect);
                    // Resetting lastType ensures the next connected broadcast of any type is
                    // treated as a change.
                    lastType = -1;
                    isConnect = false;
                }
            } catch (Exception e) {
            }
        }
    };

    private BroadcastReceiver wifiConnectivityChanged = new BroadcastReceiver() {
        private Context mContext;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the receiver's context so getWifiInfo can reach WifiManager.
            mContext = context;
            getWifiInfo();
        }

        //获取wifi信号强度
        private void getWifiInfo() {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Values update only while connected to an access point, that is, while the BSSID is
            // non-null. calculateSignalLevel with 4 levels gives a value from 0 to 3.
            if (wifiInfo.getBSSID() != null) {
                wifilevel = wifiInfo.getRssi();
                wifiStrength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
                getNetworkState();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XLog.i("H5onDestory");
        // unregisterReceiver throws for a receiver that was never registered, so both calls are
        // guarded by the WebView existing.
        if (null != webView) {//MSG_INIT_UI时才注册
            unregisterReceiver(mConnectivityChanged);
            unregisterReceiver(wifiConnectivityChanged);
        }

        if (myPhoneListener != null && telephonyManager != null) {
            // LISTEN_NONE stops the signal-strength callbacks started in getPhoneState.
            telephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_NONE);
            myPhoneListener = null;
            telephonyManager = null;
        }
        if (null != uploadImageIntent) {
            stopService(uploadImageIntent);
        }
        // Each service or wake lock that init started is stopped or released here. The wake lock
        // field is set to null after release.
        if (isGPSOpen) {
            if (null != gpsIntent) {
                stopService(gpsIntent);
            }
        }
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private boolean mobileSignalStrongFlag = false;
    private boolean mobileSignalWeakFlag = true;
    private TelephonyManager telephonyManager;
    private PhoneStateListener myPhoneListener;
    private int asu;
    private int gprsDbm;

    public void getPhoneState(Context context) {
        // Registers a listener for signal strength changes; onDestroy removes it.
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        //获取SignalStrength对象，监听信号值变化
        myPhoneListener = new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                super.onServiceStateChanged(serviceState);
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                //获取信号强度
                try {
                    // getLevel is reached through reflection. If the lookup or call fails, the
                    // error is logged and signalLevel keeps its earlier value, which starts at 4.
                    Method method = SignalStrength.class.getDeclaredMethod("getLevel");
                    signalLevel = (int) method.invoke(signalStrength);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

                // 获取gsm信号强度
                asu = signalStrength.getGsmSignalStrength();
                // Standard GSM conversion from ASU to dBm. For example, ASU 15 gives -113 + 30 =
                // -83 dBm.
                gprsDbm = -113 + 2 * asu;
                getNetworkState();
                super.onSignalStrengthsChanged(signalStrength);
            }
        };
        //开始监听
        telephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

    }
    private int signalLevel = 4;
    /**
     * Called from getWorkStatus, the Wi-Fi receiver and the signal listener. It returns at once in
     * forced offline mode and sends nothing to the page.
     */
    public void getNetworkState() {
        if (networkMode.equals("1")) {
            return;
        }
    }

    private void receiveNfcResult() {
        // Three RxBus subscriptions tied to the activity lifecycle through bindToLifecycle. They
        // carry NFC or scan codes, notification sounds and recording errors.
        RxBus.getDefault().toObservable(NFCResult.class)
                .compose(this.<NFCResult>bindToLifecycle())
                .subscribe(new RxBusSubscriber<NFCResult>() {
                    @Override
                    public void receive(NFCResult nfcResult) {
                        // scanToOpenNfc decides the reply: scanCallback for reads started from a
                        // scan, nfcCallback for openNfc reads.
                        if (nfcResult.isScanToOpenNfc()) {
                            Message message = handler.obtainMessage(SCAN_SUCCESS);
                            message.obj = nfcResult.getCode();
                            message.sendToTarget();
                        } else {
                            Message message = handler.obtainMessage(NFC_SUCCESS);
                            message.obj = nfcResult.getCode();
                            message.sendToTarget();
                        }
                    }
                });
        RxBus.getDefault().toObservable(NotificationSound.class)
                .compose(this.<NotificationSound>bindToLifecycle())
                .subscribe(new RxBusSubscriber<NotificationSound>() {
                    @Override
                    public void receive(NotificationSound notificationSound) {
                        String extras = notificationSound.getExtras();
                        playSound(extras);
                    }
                });
        RxBus.getDefault().toObservable(RecordError.class)
                .compose(this.<RecordError>bindToLifecycle())
                .subscribe(new RxBusSubscriber<RecordError>() {
                    @Override
                    public void receive(RecordError recordError) {
                        // A recording error shows a toast and closes RecordVideoActivity.
                        ToastMessage(context.getResources().getString(R.string.record_error));
                        AppManager.getAppManager().finishActivity(RecordVideoActivity.class);
                    }
                });
    }

    private void applyPermissions() {
        // Missing camera, storage and audio permissions are requested together under
        // REQUEST_CODE_CAMERA. If all four are already granted, the camera starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(H5Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissionList.size() > 0) {//申请未授权的权限
                String[] stringPermission = permissionList.toArray(new String[permissionList.size()]);  //将List转为数组
                ActivityCompat.requestPermissions(H5Activity.this, stringPermission, REQUEST_CODE_CAMERA);
            } else {//已经获取全部权限
                nativeTakePhoto();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ALBUM || requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_PERMISSION_CAMERA) {
            // One denied permission stops the flow with a toast. An empty grantResults array, from
            // an interrupted request, does nothing.
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        ToastMessage("权限被拒绝将无法调用相机");
                        return;
                    }
                }
                //授权后继续申请权限前的操作
                if (requestCode == REQUEST_CODE_ALBUM) {
                    selectMedia(mediaShowType, mediaIsFileList, mediaFileListCallBack);
                } else if (requestCode == REQUEST_CODE_CAMERA) {
                    nativeTakePhoto();
                } else {
                    takePhoto();
                }
            }
        }
    }

    public void findview() {
        webFramlayout = findViewById(R.id.web_framlayout);
        titlebar = findViewById(R.id.titlebar);
        llSearch = findViewById(R.id.ll_search);
        edittextSearch = findViewById(R.id.edittext_search);
        btSearch = findViewById(R.id.bt_search);
    }

    /**
     * 是否后台运行
     */
    @Override
    public void isBackground(int isBackground) {
        // The int is posted to the handler, which passes it to the page's appScreenStatus.
        Message message = handler.obtainMessage(IS_BACKGROUND);
        message.obj = isBackground;
        message.sendToTarget();
    }

    private void getGps() {
        // A new client is made on each call and reports to mListeners. Battery-saving mode, GPS
        // off, bd09ll coordinates and scan span 0 ask for one network-based fix with a place
        // description.
        LocationClient mLocationClient = new LocationClient(getApplicationContext());
        //声明LocationClient类
        mLocationClient.registerLocationListener(mListeners);
        //注册监听函数
        LocationClientOption mOption = new LocationClientOption();
        //配置定位SDK参数
        mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        mOption.setOpenGps(false); // 关闭gps
        mOption.setCoorType("bd09ll"); // 设置坐标系
        mOption.setAddrType("all");
        mOption.setScanSpan(0);
        mLocationClient.setLocOption(mOption);
        mOption.setIsNeedLocationDescribe(true);
        mLocationClient.start();
    }

    private void playSound(String extras) {
        SoundUtils.playSound(this, extras);
    }

    private BDLocationListener mListeners = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null result or a server error is only logged, and locationDescribe keeps its
            // earlier value.
            if (bdLocation == null || bdLocation.getLocType() == BDLocation.TypeServerError) {
                Log.e("LocationService", "定位失败，请打开GPS或者检查网络");
            } else {
                locationDescribe = bdLocation.getLocationDescribe();
                XLog.i("定位：" + Double.toString(bdLocation.getLatitude()) + "--" + Double
                        .toString(bdLocation.getLongitude()) + "--");
            }
        }
    };
    /**
     * Path of the file-chooser photo being taken, and of the last one delivered. The last one is
     * deleted before the next capture.
     */
    private String mCurrentPhotoPath;
    private String mLastPhothPath;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            takePhoto();
        }
    };
    private Thread mThread;

    public void uploadPicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(H5Activity.this);
        builder.setTitle("请选择图片上传方式");
        // Cancelling the dialog answers the page's chooser with null so it is not left waiting.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
        });

        builder.setPositiveButton("相机", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean hasLastPhoto = !TextUtils.isEmpty(mLastPhothPath);
                // When an earlier photo exists, it is deleted on a worker thread and the camera is
                // then started through mHandler. This path starts the camera without checking the
                // permission again.
                if (hasLastPhoto) {
                    mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File file = new File(mLastPhothPath);
                            if (file != null) {
                                file.delete();
                            }
                            mHandler.sendEmptyMessage(1);
                        }

                    });
                    mThread.start();
                } else {
                    // Without the camera permission, the request goes out under
                    // REQUEST_CODE_PERMISSION_CAMERA, and granting it calls takePhoto.
                    if (ActivityCompat.checkSelfPermission(H5Activity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(H5Activity.this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CODE_PERMISSION_CAMERA);
                    } else {
                        takePhoto();
                    }
                }
            }
        });
        //相册
        builder.setNegativeButton("相册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chooseAlbumPic();
            }
        });
        builder.create().show();
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A random UUID name followed by "_upload.png" in the app's external pictures directory
        // keeps each capture separate.
        String fileName = UUID.randomUUID().toString();
        File imgFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName + "_upload" + ".png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(this, getApplication().getPackageName() + ".fileprovider", imgFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
        }
        // Stored for onActivityResult, which turns this path into the Uri sent to the page.
        mCurrentPhotoPath = imgFile.getAbsolutePath();
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void chooseAlbumPic() {
        // Opens any app that can return an openable image. The chosen content Uri comes back under
        // REQUEST_CODE_ALBUM and is passed to the page's chooser as it is.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), REQUEST_CODE_ALBUM);
    }


}
