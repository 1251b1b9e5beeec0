/*
 * Scans codes from the live camera preview. It opens the camera, turns on continuous focus where
 * the device supports it, and stores the preview size. It then registers a callback that passes
 * the luminance of every frame to zxing's MultiFormatReader. The first frame that decodes
 * unregisters the callback and returns its text; frames that do not decode are dropped. The camera
 * is released in onDestroy.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;


import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.camera.CameraPreview;

/**
 * 扫码：相机预览帧（NV21）交给 zxing 解码，解出后回 RESULT_OK，"scan_result" = 文字，"isscan" = true。
 */
public class CaptureActivity extends BaseActivity {

    private Camera camera;
    private Camera.Size previewSize;
    /**
     * One reader serves every frame; it is reset after each attempt in onPreviewFrame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        camera = CameraPreview.open();
        if (camera == null) {
            ToastMessage(R.string.media_open_camera_fail);
            finish();
            return;
        }
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        // Not every device offers this mode, and setting an unsupported mode makes setParameters
        // throw, so the parameters are applied only when it is listed.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // The size is read once here; onPreviewFrame uses it to read each frame's buffer, so it
        // must match the size the camera delivers.
        previewSize = parameters.getPreviewSize();
        camera.setPreviewCallback(previewCallback);

        SurfaceView surfaceView = findViewById(R.id.capture_surfaceview);
        surfaceView.getHolder().addCallback(new CameraPreview() {
            @Override
            protected Camera camera() {
                return camera;
            }
        });
    }

    // 每一帧都试着解码，解不出就等下一帧
    final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The crop is the whole frame, from 0,0 at full width and height. In an NV21 frame the
            // first width*height bytes are luminance, e.g. 307200 of the 460800 bytes at 640x480,
            // and that is the part this source reads.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                    0, 0, previewSize.width, previewSize.height, false);
            Result result;
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (NotFoundException e) {
                return;
            } finally {
                // finally runs on both paths, so the reader starts each frame with no state left
                // over from the one before.
                reader.reset();
            }
            // Unregistering first keeps later frames from producing a second result while the
            // activity is finishing.
            camera.setPreviewCallback(null);
            Intent intent = new Intent();
            intent.putExtra("scan_result", result.getText());
            intent.putExtra("isscan", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is removed before release so no frame is delivered to a released camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
