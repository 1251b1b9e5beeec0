/*
 * Converts date strings for callers that need epoch milliseconds.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

    /**
     * "yyyy-MM-dd" 转为毫秒时间戳，格式不对时返回0
     */
    public static long dateToStamptime(String date) {
        try {
            // Gives midnight in the device's default time zone. Lenient parsing rolls out-of-range
            // fields over, and a null date throws.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
