/*
 * Uploads offline media in one background pass. onStartCommand checks the network and the wifi_up
 * preference, then a new thread walks the h5_image and h5_videos records and uploads each file
 * with a blocking call. Successful images are passed to Utility.deleteH5Image, successful video
 * records are deleted, and the service stops itself at the end. Items that fail stay in the
 * database for a later start.
 */
package sdk.webview.fmc.com.fmcsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.Collections;

import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.h5.H5Presenter;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.NetworkUtils;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;

/**
 * 上传离线保存的图片（h5_image）和视频（h5_videos），传完的记录删除，然后停止自己
 */
public class UploadImageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When wifi_up is true, uploads happen only on Wi-Fi; for example, with wifi_up true on
        // mobile data the service stops without uploading.
        boolean wifiUp = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("wifi_up", false);
        if (!NetworkUtils.isAvailable(this) || (wifiUp && !NetworkUtils.isWifi(this))) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // upload blocks on the network, so the loops run on their own thread instead of the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBManager dbManager = DBManager.getDBManager(UploadImageService.this);
                for (Record record : dbManager.getRecords("h5_image", null)) {
                    // Image records hold a file name that is resolved inside the h5image folder,
                    // while video records hold the local path itself.
                    String path = ImageUtils.getH5ImagePath(record.getString("imageUrl"), UploadImageService.this);
                    if (upload(path, "image/jpeg")) {
                        Utility.deleteH5Image(UploadImageService.this, record);
                    }
                }
                for (Record record : dbManager.getRecords("h5_videos", null)) {
                    if (upload(record.getString("videoLocalUrl"), "video/mp4")) {
                        dbManager.deleteRecords(Collections.singletonList(record));
                    }
                }
                // Reached after both tables have been walked, whether or not any upload succeeded.
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    private boolean upload(String path, String type) {
        try {
            // toBlocking().first() waits for the single response. Any exception while building or
            // sending the request is logged, and the method returns false so the loop moves on to
            // the next record.
            UploadImage result = ApiFactory.getFactory().create(UserApi.class)
                    .upload(PreferenceManager.getDefaultSharedPreferences(this).getString("base_address_url", "") + "/uc/file/upload",
                            "XMLHttpRequest", UserHelper.getToken(), H5Presenter.filePart(path, type))
                    .toBlocking().first();
            // Only a status of exactly "200" counts as uploaded and lets the caller remove the
            // item.
            return "200".equals(result.getStatus());
        } catch (Exception e) {
            XLog.i("离线上传失败:" + e.getMessage());
            return false;
        }
    }
}
