/*
 * Static setup for the SDK. standard stores run-mode flags, the app name and a first-run server
 * address in default SharedPreferences, then initialises RetrofitFactory with a base URL. init
 * keeps the application context that PreferencesHelper reads through getContext, and counts
 * started activities to tell H5Activity when the app moves between foreground and background. init
 * must run before anything calls getContext, which returns null until then.
 */
package sdk.webview.fmc.com.fmcsdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.RetrofitFactory;

/**
 * SDK入口：standard写入运行模式和默认地址，init给静态工具类提供context并监听前后台切换
 */
public class FMSdk {
    /**
     * Holds the application context rather than an activity, so keeping it in a static field does
     * not hold any screen alive.
     */
    private static Context context;
    /**
     * Number of activities between onStart and onStop; 0 means none is visible.
     */
    private static int startedCount = 0;

    public static void standard(boolean standard, String appName, String versionKey, String defaultUrl, Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("standard", standard);
        // IS_SDK is always the opposite of standard, so readers of either key agree.
        edit.putBoolean("IS_SDK", !standard);
        edit.putString("APP_NAME", appName);
        // A non-empty saved address wins over defaultUrl; only a missing or empty value is
        // replaced.
        if (TextUtils.isEmpty(prefs.getString("base_address_url", ""))) {
            edit.putString("base_address_url", defaultUrl);
        }
        edit.apply();
        // 接口都使用完整地址，这里的地址只作为Retrofit的baseUrl（须以/结尾）
        RetrofitFactory.init(defaultUrl.endsWith("/") ? defaultUrl : defaultUrl + "/", ctx);
    }

    public static void init(Context ctx) {
        // getApplicationContext makes the Application cast on the next line hold for a normal app
        // context.
        context = ctx.getApplicationContext();
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A count going from 0 to 1 means the app came to the foreground, and
                // isBackground(0) is sent if an H5Activity instance exists.
                startedCount++;
                if (startedCount == 1 && H5Activity.instance != null) {
                    H5Activity.instance.isBackground(0);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Moving between two of the app's activities never reaches 0, because the next one
                // starts before the previous one stops. Reaching 0 sends isBackground(1).
                startedCount--;
                if (startedCount == 0 && H5Activity.instance != null) {
                    H5Activity.instance.isBackground(1);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Returns null if init has not been called.
     */
    public static Context getContext() {
        return context;
    }
}
