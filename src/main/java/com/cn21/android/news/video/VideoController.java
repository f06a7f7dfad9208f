/*
 * Overlays back, share and full-screen text buttons on the player and reports progress about once
 * a second. The player calls onPlayStarted after preparation and onPlayError on failure. These
 * start and stop a self-reposting Runnable on the main looper, which passes duration and position
 * to the OnControllerListener while the player is playing. The player reference arrives only
 * through NiceVideoPlayer.setController, and until then the full-screen button does nothing.
 */
package com.cn21.android.news.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 播放器上层的控制条：返回、分享、全屏按钮，每秒报告一次播放进度，出错时通知页面
 */
public class VideoController extends FrameLayout {

    /**
     * 控制条的操作交给页面处理
     */
    public interface OnControllerListener {
        void onBack();

        void onShare();

        void onError();

        void onProgress(long total, long position);
    }

    /**
     * Milliseconds between progress reports.
     */
    private static final long PROGRESS_INTERVAL = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnControllerListener listener;
    private NiceVideoPlayer player;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Skips the report while paused or preparing, but still reschedules, so the loop keeps
            // running until removed.
            if (player != null && listener != null && player.isPlaying()) {
                listener.onProgress(player.getDuration(), player.getCurrentPosition());
            }
            // Reposts itself until removeCallbacks is called in pause, onPlayError or destroy.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public VideoController(Context context) {
        super(context);
        addButton("返回", Gravity.TOP | Gravity.LEFT, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
        addButton("分享", Gravity.TOP | Gravity.RIGHT, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShare();
                }
            }
        });
        addButton("全屏", Gravity.BOTTOM | Gravity.RIGHT, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                // The toggle follows the player's own fullScreen flag.
                if (player.isFullScreen()) {
                    player.exitFullScreen();
                } else {
                    player.enterFullScreen();
                }
            }
        });
    }

    private void addButton(String text, int gravity, OnClickListener onClick) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        // 12 dp padding on each side enlarges the touch area of the text button.
        int padding = DimenUtil.dp2px(getContext(), 12);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(onClick);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
    }

    public void setOnControllerListener(OnControllerListener listener) {
        this.listener = listener;
    }

    void setPlayer(NiceVideoPlayer player) {
        this.player = player;
    }

    void onPlayStarted() {
        // Removing first keeps at most one progress loop when this runs again, for example from
        // resume.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    void onPlayError() {
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.onError();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
        handler.removeCallbacks(progressTask);
    }

    public void resume() {
        if (player != null) {
            player.resume();
        }
        // Restarts progress reporting whenever resume is called, whatever the player's prior
        // state.
        onPlayStarted();
    }

    public void destroy() {
        // Stops the progress loop, then releases the MediaPlayer.
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
        }
    }
}
