/*
 * Builds file paths under the app's external Pictures directory and writes base64 images to disk.
 * Each path getter creates its folder first, so a caller can open an output stream on the returned
 * path directly. getImageName supplies a name made from the current time, and base64ToImage writes
 * the decoded bytes to a given path.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片路径：都在 getExternalFilesDir(Pictures) 下（FileProvider的pictures路径）
 * image：启动图等；h5image：H5拍的照片；h5thum：照片的缩略图
 */
public class ImageUtils {

    public static String getImagePath(String name, Context context) {
        return getDir(context, "image") + "/" + name;
    }

    public static String getH5ImagePath(String name, Context context) {
        return getDir(context, "h5image") + "/" + name;
    }

    public static String getH5ImageThumPath(String name, Context context) {
        return getDir(context, "h5thum") + "/" + name;
    }

    /**
     * 以时间命名，不带扩展名
     */
    public static String getImageName(Context context) {
        // The name is 17 digits with millisecond precision, so two calls in the same millisecond
        // return the same name.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static void base64ToImage(String base64, String path) {
        // 页面可能传 data:image/...;base64, 开头的内容
        if (base64.contains(",")) {
            // Everything up to and including the first comma is dropped, and only the rest is
            // decoded.
            base64 = base64.substring(base64.indexOf(",") + 1);
        }
        FileOutputStream out = null;
        try {
            // Decoding happens before the file is opened, so invalid base64 throws, is caught
            // below, and leaves no file behind. The caller is not told.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            out = new FileOutputStream(path);
            out.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String getDir(Context context, String folder) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folder);
        if (!dir.exists()) {
            // The path is returned even if mkdirs fails; a write to it would then fail at the
            // caller.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
