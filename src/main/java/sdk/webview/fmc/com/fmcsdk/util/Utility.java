/*
 * Static helpers used across the SDK screens. They read manifest meta-data, move between the login
 * screen and the H5 home, delete H5 photos from disk and from the h5_image table, start the
 * camera, and trim scanned codes. The login helpers share the "fmc_islogin" flag in default
 * SharedPreferences: startLoginActivityForH5Home sets it to true, while startLoginActivity and
 * startLoginActivityOrClearData set it to false.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;

public class Utility {

    /**
     * 读取application的meta-data，没有时返回null
     */
    public static Object getMetaData(Context context, String key) {
        // Null comes back in three cases: the application has no meta-data bundle, the key is
        // absent, or the package lookup fails.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 打开H5首页，并记录登录状态和本次登录的用户名、地址（下次登录时比较）
     */
    public static void startLoginActivityForH5Home(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This is read before the edit below so that the same base URL is both saved as
        // last_address and used for the page URL. A missing key yields "", which leaves a
        // path-only URL.
        String baseUrl = prefs.getString("base_address_url", "");
        prefs.edit().putBoolean("fmc_islogin", true)
                .putString("firstOpen", "1")
                .putString("last_login_name", prefs.getString("login_name", ""))
                .putString("last_address", baseUrl)
                .apply();
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra("h5_url", baseUrl + "/h5/mytask?accessToken=" + UserHelper.getToken());
        // The context may be the Application rather than an Activity, and Android refuses to start
        // an activity from a non-Activity context without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 结束本次登录：关闭所有界面并打开登录界面
     */
    public static void startLoginActivity(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("fmc_islogin", false).apply();
        // Every tracked screen is finished before LoginActivity is started, so the new login
        // screen is not among those closed.
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 标准模式打开登录界面；SDK模式（登录由宿主负责）只清除用户数据
     */
    public static void startLoginActivityOrClearData(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing "standard" key reads as false, so the default branch only clears the flag and
        // the stored User and opens no screen.
        if (prefs.getBoolean("standard", false)) {
            startLoginActivity(context);
        } else {
            prefs.edit().putBoolean("fmc_islogin", false).apply();
            PreferencesHelper.clear(User.class);
        }
    }

    /**
     * 删除H5照片和缩略图目录
     */
    public static void clearH5ImageData(Context context) {
        FileUtil.deleteFile(new File(ImageUtils.getH5ImagePath("", context)));
        FileUtil.deleteFile(new File(ImageUtils.getH5ImageThumPath("", context)));
    }

    /**
     * 删除h5_image中的一条记录和它的图片
     */
    public static void deleteH5Image(Context context, Record record) {
        // The record's "imageUrl" value is the file name that ImageUtils resolves to both the
        // photo path and the thumbnail path. The files are removed first, then the row.
        deleteH5ImageNotUpload(record.getString("imageUrl"), context);
        DBManager.getDBManager(context).delete(record);
    }

    /**
     * 删除图片和它的缩略图
     */
    public static void deleteH5ImageNotUpload(String imageName, Context context) {
        FileUtil.deleteOneFile(ImageUtils.getH5ImagePath(imageName, context));
        FileUtil.deleteOneFile(ImageUtils.getH5ImageThumPath(imageName, context));
    }

    /**
     * 用系统相机拍照，照片保存到imagePath
     */
    public static void startPhotoActivityForH5(Activity activity, int requestCode, String imagePath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(imagePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 扫码内容为带参数的链接（...code=XXX）时取最后一个"="后的编码，否则原样返回
     */
    public static String getScanCode(String result) {
        if (TextUtils.isEmpty(result) || !result.contains("=")) {
            return result;
        }
        return result.substring(result.lastIndexOf("=") + 1);
    }
}
