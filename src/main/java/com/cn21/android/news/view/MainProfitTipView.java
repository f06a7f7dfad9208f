/*
 * Shows a profit bubble with the user's current profit, placed near the right edge of the screen.
 * The constructor adds right padding to the arrow image based on screen width and the arrow
 * bitmap's width. showTip fills in the amount, shows the container and bubble, sets the bubble's x
 * from the same screen-tenths rule, and plays a two-step vertical bounce. Tapping the bubble opens
 * MyProfitActivity and hides the tip, and any touch that reaches this view also hides it.
 */
package com.cn21.android.news.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.MyProfitActivity;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.ViewUtils;

/**
 * 描述：收益提示气泡
 * **/
public class MainProfitTipView extends RelativeLayout implements View.OnClickListener {

	private Context context;
	private View rootView;
	
	private RelativeLayout tipContainer;
	private RelativeLayout bubbleLayout;
	private TextView amountText;
	private ImageView arrowImage;
	
	public MainProfitTipView(Context context) {
		this(context, null);
	}

	public MainProfitTipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MainProfitTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		rootView = inflate(context, R.layout.view_main_profit_tip, this);
		
		tipContainer = (RelativeLayout)findViewById(R.id.mpt_container);
		bubbleLayout = (RelativeLayout)findViewById(R.id.mpt_bubble_layout);
		bubbleLayout.setOnClickListener(this);
		amountText = (TextView)findViewById(R.id.mpt_amount_text);
		arrowImage = (ImageView)findViewById(R.id.mpt_arrow_img);
		//设置箭头的padding
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.red_arrow_white_little);
		int arrowWidth = bitmap.getWidth();
		// The right padding is one tenth of the screen width, minus half the arrow width, minus 8
		// dp in pixels. For example, a 1080 px screen and a 20 px arrow give 108 - 10 - the 8 dp
		// value.
		arrowImage.setPadding(0, 0, DisplayUtils.getScreenWidth(context)/10-arrowWidth/2-DisplayUtils.dip2px(context, 8f), 0);

	}
	
	public void showTip(){
		
		// The profit from AccountUtils is formatted by DisplayUtils and then put into the
		// moneyFormat string resource.
		amountText.setText(String.format(context.getResources().getString(R.string.moneyFormat), 
				DisplayUtils.formatMoney(AccountUtils.getProfit()))); 
		
		tipContainer.setVisibility(View.VISIBLE);
		bubbleLayout.setVisibility(View.VISIBLE);
		
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_arrow_white_little);
		int arrowWidth = bitmap.getWidth();
		// Integer division runs before the multiply by 9. For example, a 1080 px screen, a 200 px
		// bubble and a 20 px arrow give 972 - 100 - 10 = 862. If the bubble has not been laid out
		// yet, getWidth returns 0 and the half-bubble term drops out.
		float x = DisplayUtils.getScreenWidth(context)/10*9-bubbleLayout.getWidth()/2-arrowWidth/2;
		bubbleLayout.setX(x);
		ObjectAnimator leftAnimator = ViewUtils.ofTranslationY(
				bubbleLayout, DisplayUtils.dip2px(context, 15f), -DisplayUtils.dip2px(context, 15f));
		ObjectAnimator rightAnimator = ViewUtils.ofTranslationY(
				bubbleLayout, -DisplayUtils.dip2px(context, 15f), -DisplayUtils.dip2px(context, 8f));
		AnimatorSet animatorSet = new AnimatorSet();
		// after() plays the left animator first, moving from +15 dp to -15 dp, and then the right
		// one, from -15 dp to -8 dp. At 500 ms each, the bounce lasts one second.
		animatorSet.play(rightAnimator).after(leftAnimator);
		animatorSet.setDuration(500);
		animatorSet.start();
	}

	@Override
	public void onClick(View v) {
		MyProfitActivity.start(context);
		tipContainer.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		tipContainer.setVisibility(View.GONE);
		// Returning false leaves the touch unconsumed, so the parent can still send it to other
		// views under this one.
		return false;
	}
}
