/*
 * An ImageView that fetches a picture over HTTP on a new thread and shows it through a main-looper
 * Handler, since Android views may only be changed on the thread that created them.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络加载图片的 ImageView（登录页的验证码）
 */
public class NetWorkImageView extends ImageView {

    /**
     * The handler is bound to the main looper, so posted work runs on the UI thread whichever
     * thread calls setImageURL.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public NetWorkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 子线程下载图片，主线程显示
     */
    public void setImageURL(final String path) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10000);
                    // Any status other than 200 leaves the current image as it is. A body that
                    // BitmapFactory cannot decode yields null, which clears the image.
                    if (connection.getResponseCode() == 200) {
                        InputStream inputStream = connection.getInputStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmap(bitmap);
                            }
                        });
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // Bad URLs, timeouts and read errors all end up here and are only printed,
                    // with no change to the view.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
