/*
 * The app's shared toolbar: it inflates toolbar_layout into itself and wires the left icon, right
 * text and right icon, with no save button, plus a user header. setUserInfo fills the center with
 * an avatar, name and role badge and makes the center open RNFollowActivity for that user. Other
 * setters change the left icon, title, right text, right icon and progress bar directly, and taps
 * on the three wired children go through onClick to one ToolBarListener method each.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.ui.mine.RNFollowActivity;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.video.DimenUtil;

/**
 * @desc 应用统一导航栏
 */
public class ToolBarView extends Toolbar implements View.OnClickListener {

    //视图内部控制
    private Context context;
    /**
     * Checked on every tap, so it may be null or set after construction.
     */
    private ToolBarListener clickListener;

    //Views
    private Toolbar toolbar;
    private ImageView leftIv;
    private CircularImage userHead;
    private TextView centerTitleTv;
    private TextView rightTv;
    private ImageView rightIv;
    private RelativeLayout centerLayout;
    private ProgressBar progressBar;
    private ImageView userVipIv;

    public ToolBarView(Context context) {
        this(context, null);
    }

    public ToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflate(context, R.layout.toolbar_layout, this);
        // setLeftPadding and setToolbarHeight act on this inner Toolbar from the layout, not on
        // this view; its title is set empty.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        leftIv = (ImageView) findViewById(R.id.left_iv);
        userHead = (CircularImage) findViewById(R.id.user_head);
        centerTitleTv = (TextView) findViewById(R.id.center_title);
        rightTv = (TextView) findViewById(R.id.right_tv);
        rightIv = (ImageView) findViewById(R.id.right_iv);
        userVipIv = (ImageView) findViewById(R.id.user_is_vip);
        centerLayout = (RelativeLayout) findViewById(R.id.center_layout);


        rightTv.setOnClickListener(this);
        rightIv.setOnClickListener(this);
        leftIv.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.sub_progress_bar);
    }

    /**
     * The avatar loads through ImageLoaderUtils into userHead, which is then made visible; the
     * title gets a fixed #444444 color and 16sp size, overriding earlier title setters.
     */
    public void setUserInfo(final String userId, String userHeadImgUrl, String userName, String roleFlagSource) {
        ImageLoaderUtils.loadHeadImage(context, userHeadImgUrl, userHead);
        userHead.setVisibility(VISIBLE);
        centerTitleTv.setText(userName);
        centerTitleTv.setTextColor(Color.parseColor("#444444"));
        centerTitleTv.setTextSize(16);
        // userId is final so the click handler can capture it; each call replaces the previous
        // handler.
        centerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RNFollowActivity.launch(context, userId);
            }
        });

        // getRoleFlag is read once for each branch tested: 2 shows auth_v_m, 1 shows
        // auth_v_m_blue, anything else hides the badge, so a flag of 0 clears a badge left by an
        // earlier call.
        if (2 == UserEntity.getRoleFlag(roleFlagSource)) {
            userVipIv.setVisibility(VISIBLE);
            userVipIv.setImageResource(R.mipmap.auth_v_m);
        } else if (1 == UserEntity.getRoleFlag(roleFlagSource)) {
            userVipIv.setVisibility(VISIBLE);
            userVipIv.setImageResource(R.mipmap.auth_v_m_blue);
        } else {
            userVipIv.setVisibility(GONE);
        }
    }

    //left
    public void setLeftIvResource(int resource) {
        leftIv.setImageResource(resource);
    }

    public void setLeftIvBg(int resource) {
        leftIv.setBackgroundResource(resource);
    }

    public void setLeftIvVisibility(int visibility) {
        leftIv.setVisibility(visibility);
    }

    public void setLeftPadding(int padding) {
        // Sets top, right and bottom padding to 0 along with the left value.
        toolbar.setPadding(padding, 0, 0, 0);
    }

    //center
    public void setCenterTitleSize(int size) {
        // Size is in sp: 16 means 16sp.
        centerTitleTv.setTextSize(size);
    }

    public void setCenterTitleColor(int color) {
        centerTitleTv.setTextColor(color);
    }

    public void setToolbarHeight(int height) {
        // Height is in pixels; setting the params back makes the inner toolbar lay out again.
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = height;
        toolbar.setLayoutParams(params);
    }

    public void setCenterTitleTxt(String title) {
        centerTitleTv.setText(title);
    }

    //right
    public void setRightTxt(String title) {
        rightTv.setText(title);
    }

    public void setRightTxtColor(int color) {
        rightTv.setTextColor(color);
    }

    /**
     * Same effect as setCenterTitleColor.
     */
    public void setCenterTxtColor(int color) {
        centerTitleTv.setTextColor(color);
    }

    public void setRightTxtVisibility(int visibility) {
        rightTv.setVisibility(visibility);
    }

    public void setRightTxtClickable(boolean isClickable) {
        // Passing false stops the right text from sending taps to onClick although it has a
        // listener.
        rightTv.setClickable(isClickable);
    }

    public void setRightIvVisibility(int visibility) {
        rightIv.setVisibility(visibility);
    }

    public void setRightIvResource(int resource) {
        rightIv.setImageResource(resource);
    }

    /**
     * size is in dp: size 24 sets both width and height to dp2px(24), using the passed context
     * rather than the stored one.
     */
    public void setRightIvSize(Context context, int size) {
        ViewGroup.LayoutParams layoutParams = rightIv.getLayoutParams();
        layoutParams.width = DimenUtil.dp2px(context, size);
        layoutParams.height = DimenUtil.dp2px(context, size);
        rightIv.setLayoutParams(layoutParams);
    }

    public void setRightProgressBarVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    //interface
    public void setClickListener(ToolBarListener listener) {
        clickListener = listener;
    }

    public interface ToolBarListener {
        void onLeftClick();

        void onRightTextClick();

        void onRightIconClick();
    }

    /**
     * Returned as a View; cast to ImageView to change its image.
     */
    public View getRightIv() {
        return rightIv;
    }

    public TextView getRightTv() {
        return rightTv;
    }

    public ImageView getLeftIv() {
        return leftIv;
    }

    public TextView getCenterTv() {
        return centerTitleTv;
    }

    @Override
    public void onClick(View view) {
        // Only the three wired ids are matched; anything else is ignored, as is every tap when no
        // listener is set.
        switch (view.getId()) {
            case R.id.left_iv:
                if (clickListener != null)
                    clickListener.onLeftClick();
                break;

            case R.id.right_tv:
                if (clickListener != null)
                    clickListener.onRightTextClick();
                break;

            case R.id.right_iv:
                if (clickListener != null)
                    clickListener.onRightIconClick();
                break;
        }
    }
}
