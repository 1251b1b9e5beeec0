/*
 * Shows three labels formatted from extras, then plays the "rtmpUrl" stream on a SurfaceView.
 * Playback follows the surface: a new player is made when the surface is created and released when
 * it is destroyed, so leaving and coming back starts the stream again. A playback error shows a
 * toast and the screen stays open.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import java.io.IOException;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;

/**
 * 播放监控视频流（extra "rtmpUrl"），下面显示名称、地址和状态。和 MediaSurfaceActivity 一样用
 * MediaPlayer + SurfaceView。
 */
public class RtmpVideoActivity extends BaseActivity {

    private MediaPlayer mPlayer;
    private SurfaceHolder holder;
    private String rtmpUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rtmp_video;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_rtmp_name)).setText(getString(R.string.media_rtmp_name, getIntent().getStringExtra("rtmpName")));
        ((TextView) findViewById(R.id.tv_rtmp_address)).setText(getString(R.string.media_rtmp_address, getIntent().getStringExtra("rtmpAddress")));
        ((TextView) findViewById(R.id.tv_rtmp_status)).setText(getString(R.string.media_rtmp_status, getIntent().getStringExtra("rtmpStatus")));
        rtmpUrl = getIntent().getStringExtra("rtmpUrl");

        SurfaceView surfaceView = findViewById(R.id.rtmp_surfaceview);
        holder = surfaceView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // setDisplay needs a live surface, so the player is built here instead of in init.
                play();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The player is released when its surface goes away, so it never draws to a
                // destroyed surface.
                release();
            }
        });
    }

    private void play() {
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts only after prepareAsync completes, which keeps the network setup
                // off the main thread.
                mp.start();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastMessage(R.string.media_play_error);
                // Returning true marks the error as handled, so MediaPlayer does not go on to
                // report completion.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(rtmpUrl);
            mPlayer.setDisplay(holder);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            ToastMessage(R.string.media_play_error);
        }
    }

    private void release() {
        // The null check and reset let release run twice, from surfaceDestroyed and then from
        // onDestroy.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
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
