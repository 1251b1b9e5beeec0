/*
 * Opens the camera for preview through CameraPreview. The record button calls startRecord or
 * stopRecord depending on whether a MediaRecorder exists. startRecord unlocks the camera and sets
 * up the recorder in the order MediaRecorder requires; stopRecord ends the recording and returns
 * the file path. Each failure goes through recordError, and the success and error paths both free
 * the recorder and the camera before finishing, with onDestroy repeating the release for any other
 * exit.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import java.io.File;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.camera.CameraPreview;
import sdk.webview.fmc.com.fmcsdk.bean.RecordError;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;

/**
 * 录视频（相机 + 麦克风）到 getExternalFilesDir(DIRECTORY_MOVIES) 下的 mp4。按钮第一次开始，第二次停止，
 * 回 RESULT_OK，"RECORD_VIDEO_OK" = 文件路径。出错时发 RxBus RecordError（H5Activity 提示并关掉本页）。
 */
public class RecordVideoActivity extends BaseActivity {

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private SurfaceHolder holder;
    private Button btnRecord;
    /**
     * Set when recording starts and returned when it stops.
     */
    private String videoPath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_video;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        camera = CameraPreview.open();
        if (camera == null) {
            // A camera that cannot be opened takes the same error path as a recording failure.
            recordError();
            return;
        }
        camera.setDisplayOrientation(90);

        SurfaceView surfaceView = findViewById(R.id.record_surfaceview);
        holder = surfaceView.getHolder();
        holder.addCallback(new CameraPreview() {
            @Override
            protected Camera camera() {
                return camera;
            }
        });

        btnRecord = findViewById(R.id.btn_record);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mediaRecorder is non-null only while recording, because every failure path
                // releases it and sets it back to null.
                if (mediaRecorder == null) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        });
    }

    private void startRecord() {
        // The file is named by the current time in milliseconds, in the app's own external files
        // folder.
        videoPath = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), System.currentTimeMillis() + ".mp4").getAbsolutePath();
        mediaRecorder = new MediaRecorder();
        try {
            // The camera must be unlocked before setCamera so the recorder can use it. The setters
            // must follow this order, sources before the output format and the format before the
            // encoders, size and bitrate, with everything set before prepare, or MediaRecorder
            // throws IllegalStateException.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 640x480 at 2 * 1024 * 1024 = 2,097,152 bit/s; a device that cannot record this size
            // fails in prepare or start, which is caught below.
            mediaRecorder.setVideoSize(640, 480);
            mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            // The 90 degree hint is stored in the file so players show it upright, matching the
            // preview's rotation.
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.setPreviewDisplay(holder.getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            recordError();
            return;
        }
        btnRecord.setText(R.string.media_record_stop);
    }

    private void stopRecord() {
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录得太短没有数据时 stop 会抛异常
            e.printStackTrace();
            recordError();
            return;
        }
        // The recorder and camera are freed before the result is sent, so the file is closed when
        // the caller gets the path.
        release();
        Intent data = new Intent();
        data.putExtra("RECORD_VIDEO_OK", videoPath);
        setResult(RESULT_OK, data);
        finish();
    }

    private void recordError() {
        release();
        RxBus.getDefault().send(new RecordError());
        finish();
    }

    /**
     * The recorder is released before the camera it uses; setting both to null lets release run
     * again from onDestroy without effect.
     */
    private void release() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
