/*
 * Stores objects as fastjson text in default SharedPreferences.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;

/**
 * 以JSON保存对象到默认配置，键为类的简单名
 */
public class PreferencesHelper {

    private static SharedPreferences prefs() {
        // Needs FMSdk.init to have run first; otherwise getContext returns null.
        return PreferenceManager.getDefaultSharedPreferences(FMSdk.getContext());
    }

    public static void saveData(Object data) {
        // Saving another object of the same class overwrites the earlier one, and classes with the
        // same simple name in different packages share a key.
        prefs().edit().putString(data.getClass().getSimpleName(), JSON.toJSONString(data)).apply();
    }

    /**
     * 没有保存过时返回null
     */
    public static <T> T getData(Class<T> cls) {
        String json = prefs().getString(cls.getSimpleName(), "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, cls);
    }

    public static void clear(Class<?> cls) {
        // After clear(User.class), UserHelper returns "" for both the token and the user id.
        prefs().edit().remove(cls.getSimpleName()).apply();
    }
}
