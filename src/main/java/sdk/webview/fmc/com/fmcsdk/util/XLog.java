/*
 * Every file write goes through one synchronized writeLog. It builds the folder from the APP_NAME
 * preference (default "fmsdk"), creates the folder on demand, and appends one timestamped line per
 * call.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：i(String)只输出到logcat；带Context的写法同时追加到当天的日志文件
 * <external storage>/fmc/<APP_NAME>/log/yyyy-MM-dd.log（FileUtil.deleteLogFiles按文件名前10位清理）
 */
public class XLog {
    private static final String TAG = "XLog";

    public static void i(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String msg, Context context) {
        i(msg);
        writeLog(TAG + ": " + msg, context);
    }

    public static void H5Log(String tag, String log, Context context) {
        Log.i(String.valueOf(tag), String.valueOf(log));
        writeLog(tag + ": " + log, context);
    }

    /**
     * It is synchronized on the class so that lines from different threads do not interleave, and
     * so that only one caller sees the day's file missing and starts the cleanup.
     */
    private static synchronized void writeLog(String line, Context context) {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fmc/"
                + PreferenceManager.getDefaultSharedPreferences(context).getString("APP_NAME", "fmsdk") + "/log";
        File logDir = new File(dir);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        Date now = new Date();
        String fileName = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log";
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        // This test must run before the FileWriter below creates today's file; otherwise the
        // cleanup would never run.
        if (!new File(logDir, fileName).exists()) {
            // 每天第一次写日志时清除三天前的日志
            FileUtil.deleteLogFiles(context);
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(logDir, fileName), true);
            // The appended file is opened in append mode, and a line reads like "14:03:07.215
            // XLog: msg".
            writer.write(time + " " + line + "\n");
        } catch (IOException e) {
            Log.e(TAG, "写日志失败:" + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
