/*
 * Plays the video at the "url" extra on a full SurfaceView. The player's life follows the surface:
 * surfaceCreated sets the source and prepares asynchronously, the prepared listener starts
 * playback, and surfaceDestroyed releases the player and nulls it. openVideo builds a new player
 * on the next surfaceCreated, and onStop only stops playback.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;

public class MediaSurfaceActivity extends BaseActivity {

    private SurfaceView mSurfaceView;
    private MediaPlayer mPlayer;
    private SurfaceHolder holder;
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_surface;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        setVideo();

        setListener();

    }

    private void initView() {
        mSurfaceView = findViewById(R.id.id_surfaceview);
        // The player is created here so that setListener in init has an instance to attach to
        // before the surface exists.
        mPlayer = new MediaPlayer();
        holder = mSurfaceView.getHolder();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        url = getIntent().getStringExtra("url");
    }

    private void setVideo() {
        // Playback is tied to the surface, because setDisplay needs a live holder.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openVideo();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // After release the instance cannot be reused, so the field is nulled for
                // openVideo to detect.
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
        });
    }

    private void openVideo() {
        // the player is released when the surface goes away, so build a new one on return
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            // A new player has no listeners, so the start-on-prepared listener is attached again.
            setListener();
        }
        mPlayer.reset();
        Uri uri = Uri.parse(url);
        try {
            mPlayer.setDataSource(this, uri);
            mPlayer.setDisplay(holder);
            // Preparation runs in the background; onPrepared starts playback once it is done.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPlayer.start();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers a stop after surfaceDestroyed has already released the player.
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // This screen uses no presenter.
        return null;
    }
}
