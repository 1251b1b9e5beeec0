/*
 * Maps a stored language code to a Locale and applies it to a context's resources.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * 语言切换。语言码：0 简体中文，1 英文，2 繁体中文
 */
public class Language {

    public static Locale getLocal(int lang) {
        // Any code other than 1 or 2, including negative ones, falls back to simplified Chinese.
        if (lang == 1) {
            return Locale.ENGLISH;
        } else if (lang == 2) {
            return Locale.TRADITIONAL_CHINESE;
        }
        return Locale.SIMPLIFIED_CHINESE;
    }

    public static void switchLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        // This changes the Configuration held by these Resources; views already inflated keep
        // their old text until they are recreated.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
