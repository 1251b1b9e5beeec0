/*
 * Bridge between page script and native code: the WebView exposes an instance of this class, and
 * every annotated method hands its arguments to the HtmlInterface given at construction, unchanged
 * and in the same order. Nothing is checked, converted or returned here, so validation and any
 * answer to the page belong to the implementation. All parameters are strings and every method
 * returns void. Callback parameters are passed like any other string. The nested interface lists
 * the same names and signatures, one for one, as the bridge methods.
 */
package sdk.webview.fmc.com.fmcsdk.h5;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * JS桥（页面中的对象名为android）：每个方法原样交给HtmlInterface
 */
public class JsInterface {
    /**
     * Receives every call; it must be non-null, because no method checks it before forwarding.
     */
    private HtmlInterface htmlInterface;

    /**
     * The handler is set once here and never replaced, so one bridge instance always talks to the
     * same implementation.
     */
    public JsInterface(Context context, HtmlInterface htmlInterface) {
        this.htmlInterface = htmlInterface;
    }

    @JavascriptInterface
    public void takePhoto(String takePhotoType, String showCamera, String ownerObject, String ownerType, String ownerId, String takePicCallback) {
        htmlInterface.takePhoto(takePhotoType, showCamera, ownerObject, ownerType, ownerId, takePicCallback);
    }

    /**
     * The takePhoto overloads grow only by trailing parameters, with 6, 7, 8, 9 and 12 arguments.
     * A page call is matched by how many arguments it passes, and there is no 10- or 11-argument
     * form.
     */
    @JavascriptInterface
    public void takePhoto(String takePhotoType, String showCamera, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage) {
        htmlInterface.takePhoto(takePhotoType, showCamera, ownerObject, ownerType, ownerId, takePicCallback, offlineIsUploadImage);
    }

    @JavascriptInterface
    public void takePhoto(String takePhotoType, String showCamera, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage, String takePhotoOkCallback) {
        htmlInterface.takePhoto(takePhotoType, showCamera, ownerObject, ownerType, ownerId, takePicCallback, offlineIsUploadImage, takePhotoOkCallback);
    }

    @JavascriptInterface
    public void takePhoto(String takePhotoType, String showCamera, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage, String takePhotoOkCallback, String showType) {
        htmlInterface.takePhoto(takePhotoType, showCamera, ownerObject, ownerType, ownerId, takePicCallback, offlineIsUploadImage, takePhotoOkCallback, showType);
    }

    /**
     * Adds recordVideoCallback, isFileList and fileListCallBack after showType. A page that needs
     * any of these three must pass all twelve arguments.
     */
    @JavascriptInterface
    public void takePhoto(String takePhotoType, String showCamera, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage, String takePhotoOkCallback, String showType, String recordVideoCallback, String isFileList, String fileListCallBack) {
        htmlInterface.takePhoto(takePhotoType, showCamera, ownerObject, ownerType, ownerId, takePicCallback, offlineIsUploadImage, takePhotoOkCallback, showType, recordVideoCallback, isFileList, fileListCallBack);
    }

    /**
     * The scan, token, language, GPS, NFC and Wi-Fi requests take only a callback string. Bridge
     * methods return nothing, so any answer must leave through the implementation.
     */
    @JavascriptInterface
    public void openScan(String scanCallback) {
        htmlInterface.openScan(scanCallback);
    }

    /**
     * back, gotoLogin, gotoIndex, getWorkStatus, reloadWebview and openPresionInfoActivity take no
     * arguments, so the page passes no callback name to them.
     */
    @JavascriptInterface
    public void back() {
        htmlInterface.back();
    }

    @JavascriptInterface
    public void gotoLogin() {
        htmlInterface.gotoLogin();
    }

    @JavascriptInterface
    public void gotoIndex() {
        htmlInterface.gotoIndex();
    }

    @JavascriptInterface
    public void getAccessToken(String getAccessTokenCallback) {
        htmlInterface.getAccessToken(getAccessTokenCallback);
    }

    /**
     * phoneNumber is forwarded exactly as the page sent it, with no trimming or format check.
     */
    @JavascriptInterface
    public void callPhone(String phoneNumber) {
        htmlInterface.callPhone(phoneNumber);
    }

    /**
     * Argument order is title, then URL, then file name. If the page swaps them, nothing here
     * detects it.
     */
    @JavascriptInterface
    public void downloadFile(String title, String downLoadUrl, String fileName) {
        htmlInterface.downloadFile(title, downLoadUrl, fileName);
    }

    @JavascriptInterface
    public void delPhoto(String timestamp) {
        htmlInterface.delPhoto(timestamp);
    }

    /**
     * The order here is ownerObject, ownerId, ownerType. takePhoto takes ownerType before ownerId.
     */
    @JavascriptInterface
    public void getBasePicture(String ownerObject, String ownerId, String ownerType, String basePicture) {
        htmlInterface.getBasePicture(ownerObject, ownerId, ownerType, basePicture);
    }

    @JavascriptInterface
    public void uploadedOfflineData(String offlineData) {
        htmlInterface.uploadedOfflineData(offlineData);
    }

    /**
     * tag and log arrive as free text from the page.
     */
    @JavascriptInterface
    public void saveH5DebugLog(String tag, String log) {
        htmlInterface.saveH5DebugLog(tag, log);
    }

    @JavascriptInterface
    public void getNativeCurrentLanguage(String currentLanguageCallback) {
        htmlInterface.getNativeCurrentLanguage(currentLanguageCallback);
    }

    @JavascriptInterface
    public void getWorkStatus() {
        htmlInterface.getWorkStatus();
    }

    @JavascriptInterface
    public void reloadWebview() {
        htmlInterface.reloadWebview();
    }

    @JavascriptInterface
    public void openPresionInfoActivity() {
        htmlInterface.openPresionInfoActivity();
    }

    @JavascriptInterface
    public void getLongAndLat(String gpsCallback) {
        htmlInterface.getLongAndLat(gpsCallback);
    }

    @JavascriptInterface
    public void setNetworkMode(String networkMode) {
        htmlInterface.setNetworkMode(networkMode);
    }

    @JavascriptInterface
    public void initCallback(String initHtmleCallbackResult) {
        htmlInterface.initCallback(initHtmleCallbackResult);
    }

    @JavascriptInterface
    public void openNfc(String nfcCallback) {
        htmlInterface.openNfc(nfcCallback);
    }

    @JavascriptInterface
    public void getWifiStatus(String wifiCallback) {
        htmlInterface.getWifiStatus(wifiCallback);
    }

    @JavascriptInterface
    public void openRtmpVideoActivity(String id, String name, String type, String address, String status, String rtmmUrl) {
        htmlInterface.openRtmpVideoActivity(id, name, type, address, status, rtmmUrl);
    }

    @JavascriptInterface
    public void isShowHomeBack(String callback) {
        htmlInterface.isShowHomeBack(callback);
    }

    @JavascriptInterface
    public void openSmallVideo(String url) {
        htmlInterface.openSmallVideo(url);
    }

    @JavascriptInterface
    public void setAvatarAuth(String result) {
        htmlInterface.setAvatarAuth(result);
    }

    /**
     * The three local-data methods all use uuid as the key. Only saveH5DataToLocal takes a
     * callback; getH5DataForLocal and deleteH5DataForLocal do not.
     */
    @JavascriptInterface
    public void getH5DataForLocal(String uuid, String fileName, String json) {
        htmlInterface.getH5DataForLocal(uuid, fileName, json);
    }

    @JavascriptInterface
    public void saveH5DataToLocal(String uuid, String json, String callback) {
        htmlInterface.saveH5DataToLocal(uuid, json, callback);
    }

    @JavascriptInterface
    public void deleteH5DataForLocal(String uuid) {
        htmlInterface.deleteH5DataForLocal(uuid);
    }

    /**
     * 页面可以调用的原生功能，由H5Activity实现
     */
    public interface HtmlInterface {
        /**
         * Each method mirrors a bridge method above with the same name and parameter order. To
         * give the page a new feature, declare it here and add an annotated forwarder in the outer
         * class, because script can reach only the annotated methods of the outer class.
         */
        void takePhoto(String takePhotoType, String showCamera, String ownerObject, String ownerType, String ownerId, String takePicCallback);

        void takePhoto(String takePhotoType, String showCamera, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage);

        void takePhoto(String takePhotoType, String showCamera, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage, String takePhotoOkCallback);

        void takePhoto(String takePhotoType, String showCamera, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage, String takePhotoOkCallback, String showType);

        /**
         * Implementations must provide all five takePhoto overloads even if they delegate to one,
         * because the bridge forwards each arity separately.
         */
        void takePhoto(String takePhotoType, String showCamera, String ownerObject, String ownerType, String ownerId, String takePicCallback, String offlineIsUploadImage, String takePhotoOkCallback, String showType, String recordVideoCallback, String isFileList, String fileListCallBack);

        void openScan(String scanCallback);

        void back();

        void gotoLogin();

        void gotoIndex();

        void getAccessToken(String getAccessTokenCallback);

        void callPhone(String phoneNumber);

        void downloadFile(String title, String downLoadUrl, String fileName);

        void delPhoto(String timestamp);

        void getBasePicture(String ownerObject, String ownerId, String ownerType, String basePicture);

        void uploadedOfflineData(String offlineData);

        void saveH5DebugLog(String tag, String log);

        void getNativeCurrentLanguage(String currentLanguageCallback);

        void getWorkStatus();

        void reloadWebview();

        void openPresionInfoActivity();

        void getLongAndLat(String gpsCallback);

        void setNetworkMode(String networkMode);

        void initCallback(String initHtmleCallbackResult);

        void openNfc(String nfcCallback);

        void getWifiStatus(String wifiCallback);

        void openRtmpVideoActivity(String id, String name, String type, String address, String status, String rtmmUrl);

        void isShowHomeBack(String callback);

        void openSmallVideo(String url);

        void setAvatarAuth(String result);

        void getH5DataForLocal(String uuid, String fileName, String json);

        void saveH5DataToLocal(String uuid, String json, String callback);

        void deleteH5DataForLocal(String uuid);
    }
}
