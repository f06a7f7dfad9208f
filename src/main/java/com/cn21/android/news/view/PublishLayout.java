/*
 * Lays out a publish bar's buttons by position instead of by XML rules. onFinishInflate finds the
 * center, left and right buttons, and each onLayout, after RelativeLayout has placed them, moves
 * the left and right buttons. The left button is centered at one sixth of the width and the right
 * at five sixths, both centered vertically. The center button keeps its XML position.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.cn21.android.news.R;

/**
 * 描述：发表点按键控件
 * **/
public class PublishLayout extends RelativeLayout {

	private ImageButton centerButton;
	private ImageButton rightButton;
	private ImageButton leftButton;
	
	public PublishLayout(Context context) {
		super(context);
	}
	
	public PublishLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PublishLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 描述：根据控件自身宽度设置摆放位置
	 * **/
	private void layoutButtons(){
		int layoutHeight = PublishLayout.this.getHeight();
		int layoutWidth = PublishLayout.this.getWidth();
		int buttonHeight = leftButton.getHeight();
		int buttonWidth = leftButton.getWidth();
		
		//设置左边按键的位置
		int leftLeft = (int)(layoutWidth/6f - buttonWidth/2f);
		int leftleft = leftLeft + buttonWidth;
		int leftTop = (int)(layoutHeight/2f - buttonHeight/2f);
		int leftBottom = buttonHeight + leftTop;
		leftButton.layout(leftLeft, leftTop, leftleft, leftBottom);
		
		//设置右边按键的位置
		int rightRight = (int)(layoutWidth*5f/6f + buttonWidth/2f);
		int rightLeft = rightRight - buttonWidth;
		int rightTop = (int)(layoutHeight/2f - buttonHeight/2f);
		int rightBottom = buttonHeight + rightTop;
		rightButton.layout(rightLeft, rightTop, rightRight, rightBottom);
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		centerButton = (ImageButton) findViewById(R.id.pl_im_center);
		rightButton = (ImageButton) findViewById(R.id.pl_im_right);
		leftButton = (ImageButton) findViewById(R.id.pl_im_left);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Skips the custom placement when any button id is missing, for example when the view has
		// no inflated children.
		if(rightButton == null || centerButton == null || leftButton == null){
			return;
		}
		// Runs after super.onLayout so these bounds replace the ones RelativeLayout just gave.
		layoutButtons();
	}
}
