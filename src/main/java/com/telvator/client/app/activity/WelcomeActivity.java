/*
 * Splash screen that fades in a background image for two seconds, then sends the user to login or
 * to the H5 home depending on the stored login flag. The wait runs on the application's shared
 * executor. The result comes back to the main thread through MyHandler as message 1 (not logged
 * in) or 2 (logged in), and the activity then starts the next screen and finishes itself.
 */
package com.telvator.client.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.telvator.client.app.R;
import com.telvator.client.app.application.FMApplication;

import java.lang.ref.WeakReference;

import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.Utility;

public class WelcomeActivity extends BaseActivity {

    private boolean islogin = false;

    private final  MyHandler handler = new MyHandler(this);
    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    ImageView imageView1;
    @Override
    protected void init(Bundle savedInstanceState) {

        imageView1 = findViewById(R.id.imageView1);
        // The path comes from the StartBG preference; when decoding yields null, as for a missing
        // or unreadable file, the image from the layout stays.
        Bitmap image = BitmapFactory.decodeFile(ImageUtils.getImagePath(sharedPrefs.getString("StartBG",""), this));
        if (image!=null){
            imageView1.setImageBitmap(image);
        }
        imageView1.setLayerType( View.LAYER_TYPE_SOFTWARE, null);
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f, 1.0f);
        // Matches the 2000 ms sleep in runnable, so navigation happens as the fade ends.
        alphaAnimation1.setDuration(2000);
        imageView1.setAnimation(alphaAnimation1);
        // Read here on the main thread before the runnable is submitted, so the worker only reads
        // an already set field.
        islogin = sharedPrefs.getBoolean("fmc_islogin", false);

        ((FMApplication)getApplication()).getExecutor().execute(runnable);
    }
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            try {

                //使用等待的方式使Activity在动画播放完成后结束
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An interrupted wait is only logged; navigation still follows immediately.
                logger.info("WelcomeActivity",e.getMessage());
            }
            if (!islogin) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(2);
            }

        }
    };
    private class MyHandler extends Handler{
        /**
         * The weak reference lets the activity be collected if it is gone before the message
         * arrives; handleMessage then does nothing.
         */
        private final WeakReference<WelcomeActivity> mActivty;

        public MyHandler(WelcomeActivity activity) {
            mActivty=new WeakReference<WelcomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WelcomeActivity activity = mActivty.get();
            super.handleMessage(msg);
            if (activity != null) {
                switch (msg.what) {
                    case 1: {
                        activity.startActivity(new Intent(activity,LoginActivity.class));
                        activity.finish();
                        break;
                    }
                    case 2:
                        Utility.startLoginActivityForH5Home(WelcomeActivity.this);
                        activity.finish();
                        break;
                }
            }

        }
    }
}
