/*
 * Toolbar for the main screen whose title, right button, left button and hint icon are switched
 * per tab. initViews must run first, because it looks up every child view that updateState,
 * setDoubleClickListener and the left-button setters use; until then those fields are null. The
 * right button opens the follow page or the search page depending on the tab. A gesture detector
 * can be attached to the title area.
 */
package com.cn21.android.news.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.FollowActivity;
import com.cn21.android.news.activity.SearchActivity;
import com.cn21.android.news.utils.ActivityStarter;
import com.cn21.android.news.utils.PrefsHelper;

public class MainToolBarView extends Toolbar {
	/**	标题栏布局*/
	private RelativeLayout titleLayout;
	/**	提示图标*/
	private ImageView hintIcon;
	
	/**
	 * Child toolbar looked up by initViews. updateState shows or hides this child rather than the
	 * whole view.
	 */
	private Toolbar toolbar;
	
	Context context;
	
	public MainToolBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void initViews(){
		this.toolbar =  (Toolbar) findViewById(R.id.common_toolbar);
		titleLayout = (RelativeLayout) findViewById(R.id.common_toolbar_layout);
		toolbar.setTitle("");
		leftButton = (ImageView) findViewById(R.id.left_button);
		titleView = (TextView) findViewById(R.id.headTitle);
		rightButton = (ImageView) findViewById(R.id.right_button);
		hintIcon = (ImageView) findViewById(R.id.hint_icon);
	}

	/**
	 * Maps a tab index to toolbar contents: 0 is the follow tab with the follow button, 1 the main
	 * tab with search, 2 the notification tab with no buttons, and 3 hides the toolbar. Any other
	 * value changes nothing. Case 0 leaves the left button as it was, while 1 and 2 hide it,
	 * undoing setLeftBtnResId.
	 */
	public void updateState(int status) {
		switch(status){
		case 0:
			toolbar.setVisibility(View.VISIBLE);
			titleView.setText(context.getString(R.string.follow_tab));
			rightButton.setImageResource(R.drawable.ic_follow_more);
			rightButton.setOnClickListener(followClickListener);
			rightButton.setVisibility(View.VISIBLE);
			// 关注弹层未显示过时显示提示图标
			if (!PrefsHelper.getBoolean("key_follow_is_follow_dialog_show", false)) {
				hintIcon.setVisibility(View.VISIBLE);
			} else {
				hintIcon.setVisibility(View.GONE);
			}
			break;
		case 1:
			toolbar.setVisibility(View.VISIBLE);
			titleView.setText(context.getString(R.string.main_tab));
			rightButton.setImageResource(R.drawable.ic_search);
			rightButton.setOnClickListener(searchClickListener);
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
			hintIcon.setVisibility(View.GONE);
			break;
		case 2:
			toolbar.setVisibility(View.VISIBLE);
			titleView.setText(context.getString(R.string.notification_tab));
			rightButton.setVisibility(View.GONE);
			leftButton.setVisibility(View.GONE);
			hintIcon.setVisibility(View.GONE);
			break;
		case 3:
			// Only the toolbar is hidden. The title and buttons keep their last contents for the
			// next switch back.
			toolbar.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Every touch on the title area goes to the detector, and its result decides whether the event
	 * is consumed. With a null detector, touches are not consumed. titleLayout must already be set
	 * by initViews.
	 */
	public void setDoubleClickListener(final GestureDetector detector){
		titleLayout.setClickable(true);
		titleLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(detector == null){
					return false;
				}
				return detector.onTouchEvent(event);
			}
		});
	}
	
	/**
	 * 跳转到定阅页面 
	 */
	View.OnClickListener followClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FollowActivity.start(context);
		}
	};
	
	/**
	 * Casts the context to Activity, so this view must be created with an Activity context for
	 * search to open.
	 */
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//搜索页面
			ActivityStarter.startActivity((Activity)context, SearchActivity.class);
		}
	};
	/**	左侧按钮*/
	private ImageView leftButton;
	/**	设置主标题*/
	private TextView titleView;
	/**	右侧按钮*/
	private ImageView rightButton;

	/**
	 * 设置左侧按钮点击监听
	 * @param leftBtnClickListener
	 */
	public void setLeftBtnClickListener(View.OnClickListener leftBtnClickListener) {
		// Needs initViews to have run, since leftButton is assigned there.
		leftButton.setOnClickListener(leftBtnClickListener);
	}

	/**
	 * Also makes the left button visible. updateState for tabs 1 and 2 hides it again.
	 */
	public void setLeftBtnResId(int resId) {
		leftButton.setImageResource(resId);
		leftButton.setVisibility(View.VISIBLE);
	}
}
