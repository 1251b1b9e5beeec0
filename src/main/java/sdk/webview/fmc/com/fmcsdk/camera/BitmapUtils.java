/*
 * Writes a Bitmap as a JPEG into the H5 photo directory under the given name and closes the stream
 * whether or not writing succeeded.
 */
package sdk.webview.fmc.com.fmcsdk.camera;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;

public class BitmapUtils {

    /**
     * 以JPEG保存到H5照片目录下的imageName
     */
    public static void saveJPGE_After(Context context, Bitmap bitmap, String imageName, int quality) {
        // Declared outside try so finally can close whatever was opened; it stays null if opening
        // the file failed.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(ImageUtils.getH5ImagePath(imageName, context));
            // quality is the 0 to 100 JPEG quality that Bitmap.compress takes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (IOException e) {
            // IO errors are only printed, so callers get no signal that the file is missing or
            // only partly written.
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
}
