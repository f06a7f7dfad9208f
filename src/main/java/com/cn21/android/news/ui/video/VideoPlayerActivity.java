/*
 * Full-screen video screen that plays the URL passed in its intent and forwards controller events
 * to overridable hooks. onCreate sets the layout; readIntent then fills videoUrl and videoTitle
 * before findViews gets the root layout and setupPlayer hands that URL to the player, so this
 * order matters. The controller is laid over the player, and its back, share, error and progress
 * events go through PlayerControllerListener to protected methods that, by default, only log.
 * Lifecycle methods pause, resume and destroy the controller, and controllerPaused pairs each
 * resume with an earlier pause.
 */
package com.cn21.android.news.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.video.NiceVideoPlayer;
import com.cn21.android.news.video.VideoController;

import java.util.Map;

public class VideoPlayerActivity extends BaseActivity {
    /**
     * Filled by readIntent and read by subclasses; playVideo can point the player at another URL
     * without changing them.
     */
    protected String videoUrl;
    protected String videoTitle;


    protected RelativeLayout rootLayout;
    protected NiceVideoPlayer player;
    protected VideoController controller;
    /**
     * True from onPause until the next onResume.
     */
    private boolean controllerPaused;

    /**
     * Only video_url and video_title are passed. Outside an activity context
     * FLAG_ACTIVITY_NEW_TASK is added, as Android requires.
     */
    public static void startVideo(Context context, String videoUrl, String videoTitle) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("video_url", videoUrl);
        intent.putExtra("video_title", videoTitle);
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0); // disable transition
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        initViews();
    }

    protected void initViews() {
        // readIntent must come before findViews, because setupPlayer passes videoUrl to the
        // player.
        readIntent();
        findViews();
    }

    protected void readIntent() {
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("video_url");
        videoTitle = intent.getStringExtra("video_title");
    }

    protected void findViews() {
        this.rootLayout = (RelativeLayout) findViewById(R.id.video_root);
        setupPlayer();
    }


    /**
     * The null check covers calls made before setupPlayer has assigned the player.
     */
    protected void playVideo(String videoPlayUrl, Map<String, String> headers) {
        if (this.player != null) {
            this.player.setUp(videoPlayUrl, headers);
        }
    }

    protected void setupPlayer() {
        this.player = (NiceVideoPlayer) findViewById(R.id.video_player);

        // The player gets videoUrl before the controller exists; setController links the two
        // afterwards.
        player.setUp(videoUrl, null);
        controller = new VideoController(this);

        controller.setOnControllerListener(new PlayerControllerListener());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The controller fills the root layout, on top of the player.
        rootLayout.addView(controller, params);

        player.setController(controller);
        // post defers start to the view's message queue, so it runs after onCreate has returned
        // rather than during setup.
        player.post(new Runnable() {
            @Override
            public void run() {
                player.start();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag lets the matching onResume know the controller was paused.
        controller.pause();
        controllerPaused = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows every onPause, including a pause without a stop.
        if (controllerPaused) {
            // The first onResume after creation finds the flag false, so resume is skipped and
            // playback relies on the start posted in setupPlayer.
            controllerPaused = false;
            controller.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.destroy();
    }

    @Override
    public void onBackPressed() {
        // In full screen, back only leaves full screen; otherwise the screen closes with no
        // transition.
        if (player.isFullScreen()) {
            player.exitFullScreen();
        } else {
            finish();
            overridePendingTransition(0, 0); // disable transition
        }
    }

    /**
     * Consulted only by the controller's back button, not by onBackPressed; returning true keeps
     * the screen open when that button is pressed.
     */
    protected boolean isInterceptBack() {
        return false;
    }

    /**
     * Forwards each controller event to the matching protected hook, so subclasses override the
     * hooks rather than this listener.
     */
    class PlayerControllerListener implements VideoController.OnControllerListener {

        @Override
        public void onBack() {
            if (!isInterceptBack()) {
                finish();
                overridePendingTransition(0, 0); // disable transition
            }
        }

        @Override
        public void onShare() {
            onShareClick();
        }

        @Override
        public void onError() {
            onPlayerError();
        }

        @Override
        public void onProgress(long total, long position) {
            onPlayProgress(total, position);
        }
    }

    /**
     * Subclasses override these hooks; the defaults only log.
     */
    protected void onShareClick() {
        DebugLog.info("VideoActivity", "shareClick");
    }

    protected void onPlayerError() {
        DebugLog.info("VideoActivity", "playerError");
    }

    protected void onPlayProgress(long total, long position) {
        DebugLog.info("VideoActivity", "playProgress");
    }
}
