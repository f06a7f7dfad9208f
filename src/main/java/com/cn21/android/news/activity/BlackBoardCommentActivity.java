/*
 * Collects a comment on a topic, or a reply to one review when a non-zero reviewId is passed, and
 * sends it through CommentManager. The static starters open the screen for result with request
 * code 2 and no animation. The two callbacks route each request's start, success and failure back
 * here, where isSubmitting, the loading view and the send button are toggled. On success the new
 * reviewId and the typed text return as result 2 and the screen closes. A click on the root
 * layout, the input losing focus, or the root's bottom growing by more than a quarter of the
 * screen height also close it.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.logic.CommentManager;
import com.cn21.android.news.manage.logic.CommentReplyCallback;
import com.cn21.android.news.manage.logic.CommentSubmitCallback;
import com.cn21.android.news.model.CommentEntity2;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.ToastUtils;

public class BlackBoardCommentActivity extends BaseActivity3 implements View.OnClickListener, View.OnLayoutChangeListener {
	private RelativeLayout rootLayout;
	private EditText inputEdit;
	ImageView sendButton;
	private int screenHeight;
	/**
	 * A quarter of screenHeight, set in onCreate. For example, 480 when screenHeight is 1920.
	 */
	private int keyboardThreshold;

	/**
	 * Set when a request starts and cleared on success or failure. While it is true, onClick
	 * ignores the send button.
	 */
	private boolean isSubmitting = false;

    private String topicId;
    private long reviewId;
    private String reviewNickName;
    /**
     * Derived in onCreate: a reviewId of 0 means a new comment, anything else means a reply.
     */
    private boolean isReply;

    /**
     * Casts context to Activity, so it must be given an Activity to get result code 2 back.
     */
    public static void start(Context context, String topicId) {
		Intent intent = new Intent(context, BlackBoardCommentActivity.class);
        intent.putExtra("topicId", topicId);
        ((Activity)context).startActivityForResult(intent, 2);
        ((Activity)context).overridePendingTransition(0, 0);
	}

    public static void startReply(Context context, String topicId, long reviewId, String reviewNickName) {
        Intent intent = new Intent(context, BlackBoardCommentActivity.class);
        intent.putExtra("topicId", topicId);
        intent.putExtra("reviewId", reviewId);
        intent.putExtra("reviewNickName", reviewNickName);
        ((Activity) context).startActivityForResult(intent, 2);
        ((Activity) context).overridePendingTransition(0, 0);
    }

	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.comment_root_layout);
		rootLayout.setOnClickListener(new CloseOnClickListener(this));
        // Layout changes feed onLayoutChange, which closes the screen when the root grows past
        // keyboardThreshold.
        rootLayout.addOnLayoutChangeListener(this);

        sendButton = (ImageView) findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);

		inputEdit = (EditText) findViewById(R.id.input_edit);
		inputEdit.addTextChangedListener(new CommentTextWatcher(this));
		// Losing focus closes the screen.
		inputEdit.setOnFocusChangeListener(new CloseOnFocusChangeListener(this));
	}

	public void onSubmitStart() {
		showLoading();
		isSubmitting = true;
		// Disabling send also blocks repeat taps until an outcome arrives.
		sendButton.setEnabled(false);
	}

    public void onCommentSuccess(CommentEntity2 commentEntity) {
        isSubmitting = false;

        hideLoading();

        Intent intent = new Intent();
        intent.putExtra("reviewId", commentEntity.reviewId);
        // Returns whatever the input holds at success time alongside the server's reviewId.
        intent.putExtra("commentContent", inputEdit.getText().toString());
        setResult(2, intent);
        closeActivity();
    }

	public void onCommentError(String message) {
		hideLoading();
		isSubmitting = false;
		// On failure the send button is re-enabled and the text is kept, so the user can retry.
		sendButton.setEnabled(true);

		ToastUtils.show(this, message);
	}

    public void onReplyStart() {
        showLoading();
        isSubmitting = true;
        sendButton.setEnabled(false);
    }

    public void onReplySuccess(CommentEntity2 replyEntity) {
        isSubmitting = false;

        hideLoading();

        Intent intent = new Intent();
        intent.putExtra("reviewId", replyEntity.reviewId);
        intent.putExtra("commentContent", inputEdit.getText().toString());
        setResult(2, intent);
        closeActivity();
    }

    public void onReplyError(String message) {
        hideLoading();
        isSubmitting = false;
        sendButton.setEnabled(true);

        ToastUtils.show(this, message);
    }

    /**
     * Created once per activity and reused for every request.
     */
    CommentSubmitCallback submitCallback = new BlackBoardCommentSubmitCallback(this);
    CommentReplyCallback replyCallback = new BlackBoardCommentReplyCallback(this);

    public void submitComment(String comment) {
        // Comments target topicId. Results come back through submitCallback.
        CommentManager.getInstance().comment(this, comment, topicId, 1, submitCallback);
    }

    @Override
    public void closeActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    public void submitReply(String reply) {
        // Replies target reviewId, not topicId, and results come back through replyCallback.
        CommentManager.getInstance().reply(this, reply, reviewId, 1, replyCallback);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_button:
            // A logged-out user is sent to login instead of sending, and the typed text stays in
            // the field.
            if (!LoginUtils.isLoggedIn())  {
                LoginUtils.goToLogin(this);
            } else {
                if (!isSubmitting) {
                    if (isReply) {
                        submitReply(inputEdit.getText().toString());
                    } else {
                        submitComment(inputEdit.getText().toString());
                    }
                }
            }
			break;
		}
	}

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blackboard_comment);

        topicId = getIntent().getStringExtra("topicId");

        // A missing reviewId defaults to 0, which selects comment mode below.
        reviewId = getIntent().getLongExtra("reviewId", 0);
        reviewNickName = getIntent().getStringExtra("reviewNickName");

		initViews();

        if (reviewId == 0) {
            isReply = false;
        } else {
            isReply = true;
            // In reply mode the hint is the reply prefix followed by the reviewer's nickname.
            inputEdit.setHint(getString(R.string.comment_reply) + reviewNickName);
        }

        screenHeight = DisplayUtils.getScreenHeight(this);
        keyboardThreshold = screenHeight / 4;
	}

    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Skips layouts where either bottom is 0, as on the first pass. Closes when the bottom
        // rises by more than keyboardThreshold, for example 1200 to 1900 with a threshold of 480.
        if (oldBottom != 0 && bottom != 0) {
            if (bottom - oldBottom > keyboardThreshold) {
                closeActivity();
            }
        }
    }
}
