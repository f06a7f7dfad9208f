/*
 * Holds a login tip bar that a Handler shows and hides with animations. Message code 1 slides the
 * bar down from hiddenOffset to shownOffset while fading it in, and makes it visible. Code 2 runs
 * the reverse slide and fade. Code 3 sets the bar to GONE.
 */
package com.cn21.android.news.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.ViewUtils;

public class LoginTipsBar extends LinearLayout {

    private TextView tipText;

    private Context context;
    /**
     * hiddenOffset is the Y translation where the show animation starts and the fade-out ends. It
     * is built from -50 dp, so the bar starts above its laid-out spot. shownOffset is the resting
     * translation, built from 0 dp.
     */
    float hiddenOffset;//y轴初始滑移量
    float shownOffset;
    public LoginTipsBar(Context context) {
        this(context,null);
    }

    public LoginTipsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.view_login_tips,this);
        tipText = (TextView)this.findViewById(R.id.ltb_tips_text);
        hiddenOffset = DisplayUtils.dip2px(context, -50f);
        shownOffset = DisplayUtils.dip2px(context, 0f);
    }

    private void setTipView(String tipContent){
        tipText.setText(tipContent);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                //show
                ObjectAnimator transAnim = ViewUtils.ofTranslationY(LoginTipsBar.this,hiddenOffset,shownOffset);
                ObjectAnimator fadeAnim = ViewUtils.ofAlpha(LoginTipsBar.this,0f,1f);
                AnimatorSet animatorSet = new AnimatorSet();
                // play().with() runs the slide and the fade at the same time; the set's 500 ms
                // duration applies to both animators.
                animatorSet.play(transAnim).with(fadeAnim);
                animatorSet.setDuration(500);
                animatorSet.start();
                LoginTipsBar.this.setVisibility(View.VISIBLE);
            }else if(msg.what == 2){
                //fade out
                ObjectAnimator transAnim = ViewUtils.ofTranslationY(LoginTipsBar.this,shownOffset,hiddenOffset);
                ObjectAnimator fadeAnim = ViewUtils.ofAlpha(LoginTipsBar.this,1f,0f);
                AnimatorSet animatorSet = new AnimatorSet();
                // Code 2 ends with alpha 0 but leaves the bar VISIBLE and still taking up layout
                // space; only code 3 removes it from layout.
                animatorSet.play(transAnim).with(fadeAnim);
                animatorSet.setDuration(500);
                animatorSet.start();
            }else if(msg.what == 3){
                //hide
                LoginTipsBar.this.setVisibility(View.GONE);
            }
        }
    };
}
