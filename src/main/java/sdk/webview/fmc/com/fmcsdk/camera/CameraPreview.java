/*
 * Ties a camera preview to the life of a SurfaceView: a subclass supplies the current camera, and
 * the preview starts when the surface is created and stops when it is destroyed. open() wraps
 * Camera.open so that a camera that can't be opened yields null instead of an exception.
 */
package sdk.webview.fmc.com.fmcsdk.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机预览：SurfaceView建好后开始预览，销毁时停止（相机已释放时不再处理）
 */
public abstract class CameraPreview implements SurfaceHolder.Callback {

    /**
     * 打开相机，打不开（被占用或没有权限）时返回null
     */
    public static Camera open() {
        try {
            return Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 界面当前的相机，释放后为null
     */
    protected abstract Camera camera();

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera().setPreviewDisplay(holder);
            camera().startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // camera() is read again for each call, so a camera released before the surface goes away
        // is skipped instead of stopped.
        if (camera() != null) {
            camera().stopPreview();
        }
    }
}
