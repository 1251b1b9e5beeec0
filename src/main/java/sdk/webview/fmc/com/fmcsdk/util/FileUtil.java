/*
 * Static helpers for files used by the web view layer. They Base64-encode a file or a size-capped
 * JPEG thumbnail, format byte counts, delete files and directory trees, and prune old dated log
 * files. The methods share no state; each works only from its arguments and the file system.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * Sizes the buffer to the file length and fills it with a single read call. NO_WRAP produces
     * one line with no newlines.
     */
    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    /**
     * "#.00" keeps two decimals: 1536 gives "1.50KB" and 512 gives "512.00B". Zero is handled on
     * its own because the pattern would format it as ".00".
     */
    public static String formatFileSize(long fileS){
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if(fileS == 0){
            fileSizeString = "0B";
        }else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * Decodes the compressed image from ImageUtils, re-encodes it as JPEG at or below 60 KB where
     * possible, writes that to the thumbnail path, then reads the file back and Base64-encodes it.
     * getBitmap yields null for a missing or undecodable file, and the compress call then throws
     * out of this method.
     */
    public static String encodeBase64FileToThum(String path,Context mContext) throws Exception {
        String compressPath = ImageUtils.getH5ImagePath(path,mContext);
        Bitmap bm = getBitmap(compressPath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // The threshold is 60 * 1024 = 61440 bytes. The first pass repeats quality 100, then steps
        // 95, 90, and so on. After the pass at quality 0, quality drops to -5 and the loop stops
        // even if the output is still larger.
        while ( baos.toByteArray().length > 60 * 1024) {  //循环判断如果压缩后图片是否大于60kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
            quality -= 5;//每次都减少5
            if (quality<0){ //质量降到0以下时停止
                break;
            }
        }
        // Write failures are only logged. The read below then uses whatever file sits at the
        // thumbnail path.
        try {
            FileOutputStream fos = new FileOutputStream(ImageUtils.getH5ImageThumPath(path,mContext));// 把压缩后的数据写入缩略图文件
            baos.writeTo(fos);
            fos.close();
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = new File(ImageUtils.getH5ImageThumPath(path,mContext));
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    /**
     * Returns null when the path does not exist or decoding throws.
     */
    private static Bitmap getBitmap(String strPath) {
        Bitmap bitmap = null;
        try {
            File file = new File(strPath);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(strPath);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * File.length reports 0 for a missing file, so no error reaches the caller.
     */
    public static  long getFileSize(String path){
        File file = new File(path);
        long length = file.length();
        return length;
    }
    /**
     * 删除文件或目录
     */
    public static void deleteFile(File f) {
        try {
            if (f.isFile()) {
                f.delete();
                return;
            }
            // Deletes depth-first, because a directory can only be removed once it is empty.
            // Failures are caught and logged, so the caller gets no result.
            if (f.isDirectory()) {
                File[] childFile = f.listFiles();
                if (childFile == null || childFile.length == 0) {
                    f.delete();
                    return;
                }
                for (int i = 0; i < childFile.length; i++) {
                    deleteFile(childFile[i]);
                }
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除apk目录
    public static void deleteApkFile(String path){
        File file = new File(path);
        if(file.exists() && file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile != null) {
                for (int i = 0; i < childFile.length; i++) {
                    deleteFile(childFile[i]);
                }
            }
        }
    }

    /**
     * Clears the contents of the WebView Local Storage folder under the app's data directory,
     * leaving the folder in place.
     */
    public static void deleteLocalStorageFile(Context mContext){
        String PathStr = "/data/data/" + mContext.getPackageName() + "/app_webview/Local Storage";
        File file = new File(PathStr);
        if(file.exists() && file.isDirectory()) {
            File[] childFile = file.listFiles();
            for (int i = 0; i < childFile.length; i++) {
                deleteFile(childFile[i]);
            }
        }
    }

    /**
     * 删除一个文件
     */
    public static void deleteOneFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 清除三天前的日志
     */
    public static void deleteLogFiles(Context mContext) {
        String sdpath =
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/fmc/"
                        + PreferenceManager.getDefaultSharedPreferences(mContext)
                        .getString("APP_NAME", "fmsdk") ;
        String logParh = sdpath + "/log";
        File logFile = new File(logParh);
        File[] childFiles = logFile.listFiles();
        if(childFiles == null){
            return;
        }
        if (childFiles.length >= 0) {
            for (int i = 0; i < childFiles.length; i++) {
                String filename = childFiles[i].getName();
                String dateFormat = filename.substring(0, 10);
                long lastTime = DateUtil.dateToStamptime(dateFormat);
                long diff = System.currentTimeMillis() - lastTime;
                long day = diff / (24 * 60 * 60 * 1000);
                if (day > 3) {
                    if (childFiles[i].delete()) {
                        XLog.i(childFiles[i].getName() + "删除成功");
                    }
                }
            }

        }
    }

}
