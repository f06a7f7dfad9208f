/*
 * Is a Toolbar that inflates toolbar_store_view, which holds its own inner Toolbar plus a left
 * icon, centered title, right text, right icon and a progress bar. The setters send each change
 * straight to one of those inner views. Clicks on the left icon, right icon and right text all go
 * to onClick, which routes them by view id to the ToolBarClickListener. The progress bar gets no
 * click handling.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn21.android.news.R;

public class StoreToolBarView extends Toolbar implements View.OnClickListener {
    private Context context;
    private Toolbar toolbar;
    private ImageView leftIcon;
    private TextView centerTitle;
    private TextView rightText;
    private ImageView rightIcon;
    private ToolBarClickListener clickListener;
    private ProgressBar rightProgress;

    public StoreToolBarView(Context context) {
        this(context, null);
    }


    public StoreToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.toolbar_store_view, this);
        toolbar = (Toolbar) findViewById(R.id.ctr_toolbar);
        // The inner toolbar's built-in title is cleared so only the centered TextView shows a
        // title.
        toolbar.setTitle("");

        leftIcon = (ImageView) findViewById(R.id.slv_iv_left);
        centerTitle = (TextView) findViewById(R.id.slv_tv_center_title);
        rightText = (TextView) findViewById(R.id.slv_tv_right);
        rightIcon = (ImageView) findViewById(R.id.slv_iv_right);
        // Setting a click listener also makes each of these views clickable.
        rightText.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        rightProgress = (ProgressBar) findViewById(R.id.v_loading_progress);
    }

    public void setCenterTitleColor(int color) {
        centerTitle.setTextColor(color);
    }

    public void setCenterTitleSize(int size) {
        // The int goes to TextView.setTextSize(float), which reads the value as scaled pixels
        // (sp).
        centerTitle.setTextSize(size);
    }

    public void setCenterTitleTxt(String title) {
        centerTitle.setText(title);
    }

    /**
     * This has the same effect as setCenterTitleColor; both set the centered title's text color.
     */
    public void setCenterTxtColor(int color) {
        centerTitle.setTextColor(color);
    }

    public void setClickListener(ToolBarClickListener listener) {
        this.clickListener = listener;
    }

    public void setLeftIvBg(int res) {
        leftIcon.setBackgroundResource(res);
    }

    public void setLeftIvResource(int res) {
        leftIcon.setImageResource(res);
    }

    public void setLeftIvVisibility(int visibility) {
        leftIcon.setVisibility(visibility);
    }

    public void setLeftPadding(int padding) {
        // Padding is applied to the inner toolbar, not this view, and its top, right and bottom
        // padding are set to 0.
        toolbar.setPadding(padding, 0, 0, 0);
    }

    public void setRightIvResource(int res) {
        rightIcon.setImageResource(res);
    }

    public void setRightIvVisibility(int visibility) {
        rightIcon.setVisibility(visibility);
    }

    public void setRightProgressBarVisibility(int visibility){
        rightProgress.setVisibility(visibility);
    }

    public void setRightTxt(String text) {
        rightText.setText(text);
    }

    public void setRightTxtClickable(boolean clickable) {
        // Passing false stops the right text from handling taps, so onRightTextClick is not called
        // until clickable is set back to true.
        rightText.setClickable(clickable);
    }

    public void setRightTxtColor(int color) {
        rightText.setTextColor(color);
    }

    public void setRightTxtVisibility(int visibility) {
        rightText.setVisibility(visibility);
    }

    public void setToolbarHeight(int height) {
        // Uses the layout params the inner toolbar received when it was inflated into this view.
        // Setting them again makes the new height take effect on the next layout.
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = height;
        toolbar.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Each branch checks that a listener is set, so clicks before setClickListener do nothing.
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.slv_iv_left:
                if (clickListener != null)
                    clickListener.onLeftClick();
                break;
            case R.id.slv_iv_right:
                if (clickListener != null)
                    clickListener.onRightIconClick();
                break;
            case R.id.slv_tv_right:
                if (clickListener != null)
                    clickListener.onRightTextClick();
                break;
        }
    }
}
