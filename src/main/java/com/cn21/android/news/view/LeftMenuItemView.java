/*
 * Left menu row with an icon and a label, inflated from view_left_menu_item into this layout. The
 * styled constructor reads the normal and pressed icon ids from the leftMenuView attributes;
 * setSelected and setUnSelected swap between them and change the label colour.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;

public class LeftMenuItemView extends RelativeLayout{

	private Context context;
	private ImageView columnIcon;
	private TextView columnTxt;
	private int nomalIcon,pressIcon;

	public LeftMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.leftMenuView);
		// Indices 0 and 1 are the first two attributes of the leftMenuView styleable; a missing
		// one gives 0.
		nomalIcon = ta.getResourceId(0, 0);
		pressIcon = ta.getResourceId(1, 0);
		ta.recycle();
		initView();
	}

	/**
	 * Inflates the children without icon attributes, so both icons stay 0.
	 */
	public LeftMenuItemView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	private void initView(){
		// Passing this as the root adds the inflated children directly to this layout.
		View v = LayoutInflater.from(context).inflate(R.layout.view_left_menu_item, LeftMenuItemView.this);
		columnIcon = (ImageView) v.findViewById(R.id.column_icon);
		columnTxt = (TextView) v.findViewById(R.id.column_txt);
	}

	public void setText(String str) {
		columnTxt.setText(str);
	}

	public void setSelected() {
		columnTxt.setTextColor(Color.WHITE);
		columnIcon.setImageResource(pressIcon);
	}

	public void setUnSelected() {
		// Alpha 77 of 255 shows the label as about 30% opaque white.
		columnTxt.setTextColor(Color.argb(77, 255, 255, 255));
		columnIcon.setImageResource(nomalIcon);
	}
}
