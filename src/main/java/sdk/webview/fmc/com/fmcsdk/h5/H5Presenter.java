/*
 * Drives the H5 screen's server work. Each request builds its URL from the saved base address,
 * runs on the io scheduler, comes back on the main thread and reports through BaseSubscriber with
 * a Handler whose success passes the result to the view. The password, device id and push alias
 * calls keep the default error handling, while the image and video uploads override it to tell the
 * view about failures. checkAppVersion compares the server's version with the installed one; if
 * the user confirms, downloadApk fetches the package to external storage and opens the installer.
 * The remaining methods only build result beans for the page.
 */
package sdk.webview.fmc.com.fmcsdk.h5;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.AppVersion;
import sdk.webview.fmc.com.fmcsdk.bean.PhotoUploadBean;
import sdk.webview.fmc.com.fmcsdk.bean.ResultBean;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;
import sdk.webview.fmc.com.fmcsdk.bean.UploadVideDataBean;
import sdk.webview.fmc.com.fmcsdk.util.ToastUtils;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.BaseSubscriber;

/**
 * H5首页：强制改密码、推送设备号和别名、版本更新、图片和视频上传
 */
public class H5Presenter extends BasePresenter<H5View> {

    /**
     * Asks ApiFactory for a UserApi on each call instead of keeping one in a field.
     */
    private UserApi api() {
        return ApiFactory.getFactory().create(UserApi.class);
    }

    /**
     * 查询是否需要强制修改密码
     */
    public void getpwdEnforced(String token, String userId) {
        // Takes the token and user id from the caller, whereas the other requests here read the
        // token from UserHelper.
        api().getpwdEnforced(baseUrl() + "/uc/user/pwdEnforced", "XMLHttpRequest", token, userId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ResultBean>(new Handler<ResultBean>() {
                    @Override
                    public void success(ResultBean bean) {
                        // The string record goes to the view unchanged; interpreting it is the
                        // view's job.
                        view.getpwdEnforcedSuccess(bean.getRecord());
                    }
                }, view));
    }

    public void modifyPassword(String oldPsd, String newPsd, String showNewPsd) {
        // If the two new-password entries differ, it shows a toast and returns, so no request is
        // sent; newPsd must not be null, or equals throws.
        if (!newPsd.equals(showNewPsd)) {
            ToastUtils.showShort(context(), context().getString(R.string.h5_password_not_same));
            return;
        }
        // Only newPsd is sent; showNewPsd is used only for the check above.
        api().modifyPassword(baseUrl() + "/uc/user/modifyPassword", "XMLHttpRequest", UserHelper.getToken(), oldPsd, newPsd)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseData>(new Handler<BaseData>() {
                    @Override
                    public void success(BaseData bean) {
                        // The reply body is not read; reaching success is enough.
                        view.modifyPasswordSuccess();
                    }
                }, view));
    }

    /**
     * 上报推送的设备号
     */
    public void updateDeviceId() {
        // Reads the JPush registration id at the moment of the call and sends it as deviceId.
        api().updateDeviceId(baseUrl() + "/uc/mobile/updateDeviceId", "XMLHttpRequest", UserHelper.getToken(), JPushInterface.getRegistrationID(context()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseData>(new Handler<BaseData>() {
                    // Nothing to do on success; failures go to the default handling.
                    @Override
                    public void success(BaseData bean) {
                    }
                }, view));
    }

    /**
     * 取服务器给的推送别名，设置后恢复推送
     */
    public void getJpushalias() {
        api().getJpushAlias(baseUrl() + "/uc/mobile/jpushAlias", "XMLHttpRequest", UserHelper.getToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ResultBean>(new Handler<ResultBean>() {
                    @Override
                    public void success(ResultBean bean) {
                        // The alias from the record is set with sequence number 0, and resumePush
                        // runs straight after without waiting for the alias result.
                        JPushInterface.setAlias(context(), 0, bean.getRecord());
                        JPushInterface.resumePush(context());
                    }
                }, view));
    }

    /**
     * 服务器上的版本比安装的新时提示下载安装
     */
    public void checkAppVersion(final Context ctx) {
        // APP_NAME falls back to fmsdk; it is sent to the server and also used in the downloaded
        // file name.
        final String appName = prefs().getString("APP_NAME", "fmsdk");
        // Read once here so the success callback resolves a relative download path against the
        // same address.
        final String baseUrl = baseUrl();
        api().getAppVersion(baseUrl + "/uc/mobile/appVersion", "XMLHttpRequest", UserHelper.getToken(), appName)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<AppVersion>(new Handler<AppVersion>() {
                    @Override
                    public void success(AppVersion bean) {
                        final AppVersion.RecordBean record = bean.getRecord();
                        try {
                            // No update is offered when the record is missing or its versionCode
                            // is not higher than the installed one; for example, server 12 against
                            // installed 12 returns here.
                            if (record == null || record.getVersionCode() <= ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode) {
                                return;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // If the package can't be found, the check gives up without telling
                            // the user.
                            return;
                        }
                        // A url that doesn't start with http is treated as a path on the server;
                        // for example, /apk/app.apk becomes baseUrl + "/apk/app.apk".
                        final String url = record.getUrl().startsWith("http") ? record.getUrl() : baseUrl + record.getUrl();
                        // The dialog is built on ctx, not the view context, so ctx must be an
                        // Activity context for it to show.
                        new AlertDialog.Builder(ctx)
                                .setTitle(R.string.h5_update_title)
                                .setMessage(ctx.getString(R.string.h5_update_message, record.getVersionName()))
                                .setPositiveButton(R.string.h5_update_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The file name joins APP_NAME and versionCode; for
                                        // example, fmsdk and 13 give fmsdk13.apk.
                                        downloadApk(ctx, url, appName + record.getVersionCode() + ".apk");
                                    }
                                })
                                .setNegativeButton(R.string.h5_update_cancel, null)
                                .show();
                    }
                }, view));
    }

    /**
     * 安装包下载到 /fmc/<APP_NAME>/apk（替换安装后由InitApkBroadCastReceiver清空），完成后打开安装
     */
    private void downloadApk(final Context ctx, final String url, final String fileName) {
        // The loading indicator is hidden again in both the success and the error callback below.
        view.showLoading();
        // The download runs in fromCallable on the io scheduler, so the blocking read stays off
        // the main thread. An exception from opening, reading or writing ends the Observable with
        // an error, which the second action turns into a toast.
        Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                // The target is <external storage>/fmc/<APP_NAME>/apk; mkdirs creates any missing
                // parents, and its result is not checked.
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/fmc/"
                        + prefs().getString("APP_NAME", "fmsdk") + "/apk");
                dir.mkdirs();
                File apk = new File(dir, fileName);
                InputStream is = new URL(url).openStream();
                FileOutputStream fos = new FileOutputStream(apk);
                byte[] by = new byte[1024];
                int numRead;
                // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                // stream.
                while ((numRead = is.read(by)) > 0) {
                    fos.write(by, 0, numRead);
                }
                fos.close();
                is.close();
                return apk;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File apk) {
                        view.hideLoading();
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        // NEW_TASK lets the installer start even when ctx is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        view.hideLoading();
                        ToastUtils.showShort(ctx, ctx.getString(R.string.msg_download_file_error));
                    }
                });
    }

    public void uploadImgForClient(final String imagePath) {
        // The image is sent as a part typed image/jpeg; on success the view gets the reply
        // together with the local path.
        api().upload(baseUrl() + "/uc/file/upload", "XMLHttpRequest", UserHelper.getToken(), filePart(imagePath, "image/jpeg"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<UploadImage>(new Handler<UploadImage>() {
                    @Override
                    public void success(UploadImage bean) {
                        view.uploadImgForClientSuccess(bean, imagePath);
                    }

                    @Override
                    public boolean operationError(UploadImage baseT, String resultCode, String message) {
                        // Both server-reported and transport failures give the view code 2, and
                        // return true instead of the false that Handler returns by default.
                        view.uploadImgForClientOnError(2);
                        return true;
                    }

                    @Override
                    public boolean error(Throwable e) {
                        view.uploadImgForClientOnError(2);
                        return true;
                    }
                }, view));
    }

    public void uploadVideo(final String localPath) {
        // Uses the same upload endpoint as images, but the part is typed video/mp4 and the local
        // path is passed to each callback so the view can tell which video finished.
        api().upload(baseUrl() + "/uc/file/upload", "XMLHttpRequest", UserHelper.getToken(), filePart(localPath, "video/mp4"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<UploadImage>(new Handler<UploadImage>() {
                    @Override
                    public void success(UploadImage bean) {
                        view.uploadVideoSuccess(bean.getRecord().getUrl(), localPath, bean.getRecord().getId());
                    }

                    @Override
                    public boolean operationError(UploadImage baseT, String resultCode, String message) {
                        // Both kinds of failure report only the local path.
                        view.uploadVideoError(localPath);
                        return true;
                    }

                    @Override
                    public boolean error(Throwable e) {
                        view.uploadVideoError(localPath);
                        return true;
                    }
                }, view));
    }

    /**
     * 上传成功后回给页面的内容（code 1：已上传）
     */
    public PhotoUploadBean getUploadImageSuccessList(UploadImage uploadImage) {
        PhotoUploadBean bean = new PhotoUploadBean();
        // Code "1" is fixed here, whereas getBase64SuccessList copies the code from the Bundle.
        bean.setCode("1");
        bean.setMessage(uploadImage.getMessage());
        bean.setUrl(uploadImage.getRecord().getUrl());
        return bean;
    }

    /**
     * 图片以base64回给页面（code 2：图片存在本地）
     */
    public PhotoUploadBean getBase64SuccessList(Bundle bundle, String takePhotoType) {
        PhotoUploadBean bean = new PhotoUploadBean();
        // Missing Bundle keys read as 0 for the int and the longs and as null for result, so an
        // empty Bundle gives code "0", fileSize "0" and timeStamp "0".
        bean.setCode(String.valueOf(bundle.getInt("code")));
        bean.setBase64(bundle.getString("result"));
        bean.setFileSize(String.valueOf(bundle.getLong("fileSize")));
        bean.setTimeStamp(String.valueOf(bundle.getLong("timeStamp")));
        bean.setTakePhotoType(takePhotoType);
        return bean;
    }

    public UploadVideDataBean getUploadVideoSuccessList(String msg, String videoUrl, String local, String id) {
        // Leaves code unset; only message, both URLs and id are filled.
        UploadVideDataBean bean = new UploadVideDataBean();
        bean.setMessage(msg);
        bean.setVideoUrl(videoUrl);
        bean.setLocalUrl(local);
        bean.setId(id);
        return bean;
    }

    /**
     * 上传用的文件部分（字段名 "file"），离线上传服务也用它
     */
    public static MultipartBody.Part filePart(String path, String type) {
        // The file is not read here: RequestBody.create streams it when the request is written, so
        // the file must still exist then.
        File file = new File(path);
        // The part's filename is the last segment of the path; for example, /sdcard/a/b.jpg gives
        // b.jpg.
        return MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse(type), file));
    }
}
