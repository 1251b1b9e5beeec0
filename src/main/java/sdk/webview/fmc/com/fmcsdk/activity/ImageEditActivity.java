/*
 * Shows the image named by the "imageName" extra, decoded as a mutable bitmap from the path
 * ImageUtils builds. On confirm, the text is drawn onto that same bitmap, which is then handed to
 * BitmapUtils.saveJPGE_After with quality 100 before the result is sent. Cancel returns at once
 * and draws nothing.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.camera.BitmapUtils;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;

/**
 * 显示拍好（intentType 0）或选好（1）的图片；确定时在图上写当前时间和位置描述，存回原文件，
 * 回 10（H5Activity 据此回调 JS）；取消回 RESULT_CANCELED（H5Activity 删掉图片）。
 */
public class ImageEditActivity extends BaseActivity {

    private String imageName;
    private Bitmap bitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_edit;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        imageName = getIntent().getStringExtra("imageName");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bitmap has to be mutable because drawWatermark draws straight onto it through a
        // Canvas.
        options.inMutable = true;
        // decodeFile returns null when the file is missing or cannot be decoded; the confirm
        // handler checks for that.
        bitmap = BitmapFactory.decodeFile(ImageUtils.getH5ImagePath(imageName, this), options);
        ((ImageView) findViewById(R.id.iv_edit_image)).setImageBitmap(bitmap);

        Button cancel = findViewById(R.id.btn_edit_cancel);
        // Only intentType 0, also the value when the extra is missing, gets the "retake" label;
        // every other value gets "reselect".
        cancel.setText(getIntent().getIntExtra("intentType", 0) == 0 ? R.string.media_retake : R.string.media_reselect);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.btn_edit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null bitmap nothing is drawn or saved, yet result 10 is still returned.
                if (bitmap != null) {
                    drawWatermark();
                    // The text is drawn before saving so the stored image includes it.
                    BitmapUtils.saveJPGE_After(ImageEditActivity.this, bitmap, imageName, 100);
                }
                setResult(10);
                finish();
            }
        });
    }

    // 左下角：时间，下面一行是位置描述（没有定位时不写）
    private void drawWatermark() {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text size follows the image width: a 1000 px wide image gets 40 px text, x = 20 and a
        // first baseline 20 px above the bottom edge.
        paint.setTextSize(bitmap.getWidth() / 25f);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        float x = paint.getTextSize() / 2;
        float y = bitmap.getHeight() - paint.getTextSize() / 2;
        String locationDescribe = getIntent().getStringExtra("locationDescribe");
        // The location goes on the bottom line, then y moves up 1.2 text heights (48 px at 40 px
        // text) so the time sits above it; without a location the time takes the bottom line.
        if (!TextUtils.isEmpty(locationDescribe)) {
            canvas.drawText(locationDescribe, x, y, paint);
            y -= paint.getTextSize() * 1.2f;
        }
        // The time is taken from the device clock and default locale when confirm is pressed, not
        // when the picture was taken.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        canvas.drawText(time, x, y, paint);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
