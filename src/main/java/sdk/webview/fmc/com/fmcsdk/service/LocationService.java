/*
 * Periodic location reporting. onStartCommand reads gpsTime seconds from the intent and posts a
 * Runnable on the main-thread Handler that starts the Baidu LocationClient and reschedules itself
 * every period. Each start produces one location callback. The listener stops the client, stores
 * longitude, latitude and place description as JSON under LON_LAT_DESC, and posts them with the
 * saved token to /uc/mobile/location. onDestroy removes the Runnable and stops the client, which
 * ends the cycle.
 */
package sdk.webview.fmc.com.fmcsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;

/**
 * 轨迹记录：每gpsTime秒定位一次，保存LON_LAT_DESC并上报服务器
 */
public class LocationService extends Service {
    /**
     * Created while the service is constructed on the main thread, so locate runs on the main
     * looper.
     */
    private Handler handler = new Handler();
    private LocationClient locationClient;
    private long period;

    private Runnable locate = new Runnable() {
        @Override
        public void run() {
            locationClient.start();
            // The next start is timed from this run, not from when a result arrives, so a slow fix
            // does not shift the schedule.
            handler.postDelayed(this, period);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(listener);
        LocationClientOption option = new LocationClientOption();
        // Results are in Baidu's bd09ll coordinates, not WGS-84, and are sent to the server in
        // that system.
        option.setCoorType("bd09ll");
        // A scan span of 0 requests a single fix per start; the Runnable provides the repetition.
        option.setScanSpan(0);
        // Without this, getLocationDescribe has no text to return.
        option.setIsNeedLocationDescribe(true);
        locationClient.setLocOption(option);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // gpsTime is a string of seconds; for example "30" gives 30000 ms. A missing or
        // non-numeric value throws NumberFormatException.
        period = Long.parseLong(intent.getStringExtra("gpsTime")) * 1000;
        // Removing the pending run first means a repeated start command restarts one loop with the
        // new period instead of adding a second loop.
        handler.removeCallbacks(locate);
        handler.post(locate);
        // After the process is killed, the same intent is delivered again, so gpsTime is still
        // present.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(locate);
        locationClient.stop();
    }

    private BDLocationListener listener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // The client is stopped after every callback, including failures, and the next
            // scheduled start wakes it again.
            locationClient.stop();
            // A null result or a server-error result is only logged; it is neither stored nor
            // sent.
            if (bdLocation == null || bdLocation.getLocType() == BDLocation.TypeServerError) {
                XLog.i("轨迹定位失败");
                return;
            }
            String lon = String.valueOf(bdLocation.getLongitude());
            String lat = String.valueOf(bdLocation.getLatitude());
            String describe = bdLocation.getLocationDescribe();
            try {
                JSONObject json = new JSONObject();
                json.put("sLon", lon);
                json.put("sLat", lat);
                json.put("Position", describe);
                // Stored before the upload, so the latest fix is kept locally even when sending
                // fails.
                PreferenceManager.getDefaultSharedPreferences(LocationService.this).edit().putString("LON_LAT_DESC", json.toString()).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The token is "" when no user is saved. Errors are only logged and the fix is not
            // resent; the next period sends a fresh one.
            ApiFactory.getFactory().create(UserApi.class)
                    .sendLocation(PreferenceManager.getDefaultSharedPreferences(LocationService.this).getString("base_address_url", "") + "/uc/mobile/location",
                            "XMLHttpRequest", UserHelper.getToken(), lon, lat, describe)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<BaseData>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            XLog.i("轨迹上报失败:" + e.getMessage());
                        }

                        @Override
                        public void onNext(BaseData baseData) {
                        }
                    });
        }
    };
}
