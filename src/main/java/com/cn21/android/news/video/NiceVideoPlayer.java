/*
 * Plays a URL with MediaPlayer on a SurfaceView filling this layout, and starts only when both a
 * start request and a ready surface exist. start records the request and builds a player only if
 * the surface is ready; otherwise surfaceCreated completes the pending request. Preparation is
 * asynchronous, and onPrepared starts playback and tells the VideoController to begin progress
 * reports. Setup or playback errors go to controller.onPlayError. Full-screen changes only the
 * hosting Activity's orientation and its window fullscreen flag.
 */
package com.cn21.android.news.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * 视频播放器：SurfaceView 上用 MediaPlayer 播放，可切换全屏；播放状态交给 VideoController 显示
 */
public class NiceVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {

    private final SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private VideoController controller;
    private String url;
    private Map<String, String> headers;
    /**
     * Follows the SurfaceHolder callbacks. start builds a player only while this is true.
     */
    private boolean surfaceReady;
    /**
     * Set by start and never cleared here. A surface created later with no player present
     * therefore starts playback.
     */
    private boolean startRequested;
    private boolean fullScreen;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置视频地址与请求头；正在播放时换成新的视频
     */
    public void setUp(String url, Map<String, String> headers) {
        // A non-null player means setUp is switching videos. The old player is released and start
        // runs with the new url and headers.
        boolean playing = mediaPlayer != null;
        this.url = url;
        this.headers = headers;
        if (playing) {
            release();
            start();
        }
    }

    public void setController(VideoController controller) {
        this.controller = controller;
        // Links both ways, so the controller's buttons and progress task can reach this player.
        controller.setPlayer(this);
    }

    /**
     * 开始播放；画面还没准备好时等画面准备好再开始
     */
    public void start() {
        startRequested = true;
        // Returns early with no surface (surfaceCreated retries), with a player already built, or
        // with no url.
        if (!surfaceReady || mediaPlayer != null || url == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The display is attached before preparing, so frames render to the SurfaceView.
        mediaPlayer.setDisplay(surfaceView.getHolder());
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback begins only here, after asynchronous preparation finishes.
                mp.start();
                if (controller != null) {
                    controller.onPlayStarted();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (controller != null) {
                    controller.onPlayError();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also fire a
                // completion callback.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url), headers);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Releasing on failure leaves mediaPlayer null, so a later start can build a new one.
            release();
            if (controller != null) {
                controller.onPlayError();
            }
        }
    }

    public void pause() {
        // Does nothing when there is no player or it is not playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        // Restarts a player that is not playing. Does nothing when no player exists.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public long getDuration() {
        // Returns 0 with no player. MediaPlayer reports time in milliseconds.
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field lets start and setUp treat the player as gone.
            mediaPlayer = null;
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * 横屏全屏播放
     */
    public void enterFullScreen() {
        setFullScreen(true);
    }

    public void exitFullScreen() {
        setFullScreen(false);
    }

    private void setFullScreen(boolean full) {
        fullScreen = full;
        // Only an Activity context can change orientation. Otherwise only the fullScreen field
        // changes.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (full) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (mediaPlayer != null) {
            // A surface recreated while a player exists is reattached to it instead of starting a
            // new player.
            mediaPlayer.setDisplay(holder);
        } else if (startRequested) {
            start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (mediaPlayer != null) {
            // Detaches the display from the destroyed surface. Playback is not stopped here.
            mediaPlayer.setDisplay(null);
        }
    }
}
