/*
 * Provides a full-screen editor for a publish title. start() opens it for request code 2, with a
 * shared-element transition from the caller's view on Lollipop and later. The editor shows how
 * many of 150 characters remain and enables the toolbar OK text only for 1 to 150 characters.
 * confirm() returns the edited text as "publish_title" with result code 2. Every other close goes
 * through closeActivity and returns code 2 with no data, and the finished flag is what links
 * confirm() to closeActivity.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.util.IntentHelper;
import com.cn21.android.news.view.DividerLineView;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

import java.util.Timer;
import java.util.TimerTask;

public class PublishTitleEditActivity extends BaseActivity {
    InputMethodManager inputMethodManager;

    EditText titleEdit;
    private TextView wordCountView, tipView;
    private ToolBarView toolBar;

    /**
     * Counted in characters of the EditText. The remaining count shown is maxLength minus the
     * length, so it can go negative.
     */
    private final int maxLength = 150;
    private String initialTitle;
    private View topDivider, bottomDivider, titleClearView;

    /**
     * True only after confirm(). closeActivity reads it to avoid overwriting the result that
     * carries the title.
     */
    private boolean finished = false;

    /**
     * transView is matched through the "publish_title_view_transition_name" name, which
     * initTitleEdit also gives to titleEdit. Both branches request code 2, the same code that
     * confirm() and closeActivity set as the result.
     */
    public static void start(Activity from, String title, View transView) {
        Intent i = new Intent(from, PublishTitleEditActivity.class);
        i.putExtra("publish_title", title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                    from, transView, "publish_title_view_transition_name");
            ActivityCompat.startActivityForResult(
                    from, i, 2, options.toBundle());
            from.overridePendingTransition(R.anim.mask_out_with_alpha, R.anim.mask_out_with_alpha);
        } else {
            IntentHelper.startActivityForResult(
                    from, i, 2);
        }
    }

    private void readIntent() {
        initialTitle = getIntent().getStringExtra("publish_title");
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    /**
     * Uses three bands. From 1 to 150 it keeps the normal color and enables OK, showing the tip
     * only for 5 or fewer. Above 150 it uses the too-long color, disables OK and hides the tip. At
     * 0 it disables OK and shows the tip. For 3 characters the count reads 147 with the tip
     * visible; for 160 it reads -10 with OK disabled.
     */
    void updateWordCount(int currentLength) {
        if (currentLength > 0 && currentLength <= maxLength) {// normal
            wordCountView.setTextColor(getResources().getColor(R.color.word_count_normal));
            enableRightText();
            if (currentLength <= 5) {
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
        } else if (currentLength > maxLength) { // more than max
            wordCountView.setTextColor(getResources().getColor(R.color.word_count_too_long));
            disableRightText();
            tipView.setVisibility(View.GONE);
        } else if (currentLength == 0) { //0
            wordCountView.setTextColor(getResources().getColor(R.color.word_count_normal));
            disableRightText();
            tipView.setVisibility(View.VISIBLE);
        }
        wordCountView.setText(String.valueOf(maxLength - currentLength));
    }

    private void initViews() {
        initToolBar();
        initTitleEdit();

        titleClearView = findViewById(R.id.publish_clear_title);
        titleClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleEdit.getText().clear();
            }
        });

        focusTitleEdit();

        // legacyFinish is inherited from BaseActivity
        if (isLollipop()) {
            legacyFinish = false;
        } else {
            legacyFinish = true;
        }
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.publish_title_edit_tool_bar_view);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getString(R.string.publish_toolbar_title_edit_title));
        toolBar.setLeftIvResource(R.drawable.img_bar_close);
        toolBar.setRightTxt(getResources().getString(R.string.publish_toolbar_btn_ok));
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                cancel();
            }

            @Override
            public void onTitleClick() {
            }

            @Override
            public void onRightClick() {
                confirm();
            }
        });
    }

    private void initTitleEdit() {
        wordCountView = (TextView) findViewById(R.id.publish_activity_title_word_count);

        titleEdit = (EditText) findViewById(R.id.publish_title_edit);

        titleEdit.setText(initialTitle);
        Editable text = titleEdit.getText();
        if (text != null) {
            // Puts the cursor after the prefilled title.
            titleEdit.setSelection(text.length());
        }
        titleEdit.addTextChangedListener(new TitleTextWatcher(this));

        tipView = (TextView) findViewById(R.id.publish_title_edit_tip_text);

        // Must equal the name start() passes to makeSceneTransitionAnimation, or the
        // shared-element transition has no target.
        ViewCompat.setTransitionName(titleEdit, "publish_title_view_transition_name");

        topDivider = findViewById(R.id.publish_title_edit_top_divider);
        bottomDivider = findViewById(R.id.publish_title_edit_bottom_divider);

        // Both dividers take their height from DividerLineView.getLineHeight.
        ViewGroup.LayoutParams topParams = topDivider.getLayoutParams();
        topParams.height = DividerLineView.getLineHeight(this);
        ViewGroup.LayoutParams bottomParams = bottomDivider.getLayoutParams();
        bottomParams.height = DividerLineView.getLineHeight(this);

        topDivider.setLayoutParams(topParams);
        bottomDivider.setLayoutParams(bottomParams);

        // Sets the counter and the OK state for the prefilled title. It needs toolBar, which
        // initViews creates before calling this method.
        updateWordCount(initialTitle.length());
    }

    private void focusTitleEdit() {
        titleEdit.setFocusable(true);
        titleEdit.setFocusableInTouchMode(true);
        titleEdit.requestFocus();
        titleEdit.requestFocusFromTouch();

        // The keyboard toggle runs 200 ms later on a Timer thread, after focus has been requested
        // above.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 200);
    }

    /**
     * Leaves finished false so closeActivity sets the result with no data.
     */
    final void cancel() {
        finished = false;
        closeActivity();
    }

    final void confirm() {
        String title = titleEdit.getText().toString();

        Intent intent = new Intent();
        intent.putExtra("publish_title", title);
        // Sets the result before finished becomes true, so closeActivity keeps this intent instead
        // of replacing it.
        setResult(2, intent);
        finished = true;
        closeActivity();
    }

    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private void enableRightText() {
        toolBar.setRightTxtColor(getResources().getColor(R.color.publish_toolbar_right_text_enabled));
        toolBar.setRightTxtClickable(true);
    }

    private void disableRightText() {
        toolBar.setRightTxtColor(getResources().getColor(R.color.publish_toolbar_right_text_disabled));
        toolBar.setRightTxtClickable(false);
    }

    /**
     * Without a confirmed title it sets code 2 with no data. On Lollipop and later,
     * finishAfterTransition plays the shared-element return. Earlier versions finish with the mask
     * animations.
     */
    @Override
    public void closeActivity() {
        if(!finished) {
            setResult(2);
        }

        if (isLollipop()) {
            ActivityCompat.finishAfterTransition(this);
        } else {
            finish();
            overridePendingTransition(R.anim.mask_out_with_alpha, R.anim.mask_out_without_alpha);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_activity_edit_title);

        // Must run before initViews, because initTitleEdit reads initialTitle and focusTitleEdit's
        // timer uses inputMethodManager.
        readIntent();

        initViews();
    }
}
