/*
 * Opens the camera through CameraPreview.open and attaches a CameraPreview surface callback that
 * reads this activity's camera field. It takes one picture when the shutter is pressed. The JPEG
 * bytes are written to the file ImageUtils builds from the "imagename" extra, and the activity
 * then finishes. The camera is released in onDestroy, whatever path closed the screen.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.camera.CameraPreview;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;

/**
 * 应用内相机：SurfaceView 预览，点快门拍一张 JPEG，写到 ImageUtils.getH5ImagePath(imagename)，
 * 回 RESULT_OK（H5Activity 随后打开 ImageEditActivity）。
 */
public class CameraActivity extends BaseActivity {

    private Camera camera;
    private String imageName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        imageName = getIntent().getStringExtra("imagename");
        // Null means no camera could be opened; the screen closes with a toast and no result set,
        // so the caller gets the default RESULT_CANCELED.
        camera = CameraPreview.open();
        if (camera == null) {
            ToastMessage(R.string.media_open_camera_fail);
            finish();
            return;
        }
        // setDisplayOrientation turns only the on-screen preview; the stored JPEG is rotated
        // separately by setRotation below.
        camera.setDisplayOrientation(90);
        // 竖屏拍照，照片也转 90 度
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(90);
        camera.setParameters(parameters);

        SurfaceView surfaceView = findViewById(R.id.camera_surfaceview);
        // The anonymous subclass hands the preview callback the field through camera(), so the
        // callback always reads its current value.
        surfaceView.getHolder().addCallback(new CameraPreview() {
            @Override
            protected Camera camera() {
                return camera;
            }
        });

        findViewById(R.id.btn_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks a second takePicture while the first is still
                // running; it is never re-enabled because both outcomes of the callback finish the
                // activity.
                v.setEnabled(false);
                camera.takePicture(null, null, pictureCallback);
            }
        });
    }

    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            File file = new File(ImageUtils.getH5ImagePath(imageName, CameraActivity.this));
            // try-with-resources closes the stream on both paths; on a write failure the screen
            // closes after a toast, and the caller gets the default canceled result.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                e.printStackTrace();
                ToastMessage(R.string.media_save_picture_fail);
                finish();
                return;
            }
            // No data is attached; the caller already knows the image name it passed in.
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // camera is null when opening failed; it is set to null after release so this block runs
        // at most once.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
