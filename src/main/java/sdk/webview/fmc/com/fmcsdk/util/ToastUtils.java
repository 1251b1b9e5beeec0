/*
 * Shows a short toast by creating it with empty text and then setting the message.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showShort(Context mContext, String msg) {
        Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.show();
    }
}
