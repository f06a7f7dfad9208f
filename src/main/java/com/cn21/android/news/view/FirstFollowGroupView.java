/*
 * Shows one selectable group in a first-follow picker. Construction inflates view_select_group
 * into this view and keeps its name, logo, check and overlay children. setGroupView fills the name
 * and logo from a GroupEntity and shows the selected or unselected look from its isChoose flag. It
 * then attaches a GroupClickListener that wraps this view, and the listener field is
 * package-visible for code in this package.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.GroupListEntity.GroupEntity;
import com.cn21.android.news.utils.ImageLoader2;

public class FirstFollowGroupView extends RelativeLayout {

	private TextView nameText; 
	private ImageView logoView;
	private ImageView checkIcon;
	private RelativeLayout itemLayout;//定义在xml文件中
	private View backgroundView;
	
	private Context context;
	GroupItemListener itemClickListener;
	
	public FirstFollowGroupView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}
	
	public FirstFollowGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}
	
	public FirstFollowGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	/**
	 * Every constructor calls this before anything else, because select, deselect and setGroupView
	 * dereference the fields it assigns.
	 */
	private void initView(Context context){
	    //取xml中的控件
		inflate(context, R.layout.view_select_group, this);
		nameText = (TextView)findViewById(R.id.fflvg_group_name);
		logoView = (ImageView)findViewById(R.id.fflvg_group_logo);
		checkIcon = (ImageView)findViewById(R.id.fflvg_group_check);
		itemLayout = (RelativeLayout)findViewById(R.id.fflvg_group_layout);
		backgroundView = findViewById(R.id.fflvg_group_overlay);
	}
	
	//选中
	public void select(){
		checkIcon.setVisibility(View.VISIBLE);
		// Selection shows the check icon and tints the overlay with the times color; deselect
		// hides the icon and uses white_smoke.
		backgroundView.setBackgroundColor(context.getResources().getColor(R.color.times));
	}
	
	//未选中
	public void deselect(){
		checkIcon.setVisibility(View.GONE);
		backgroundView.setBackgroundColor(context.getResources().getColor(R.color.white_smoke));
	}
	
	public void setGroupView(final GroupEntity entity){
		nameText.setText(entity.groupName);
		ImageLoader2.loadGroupLogo(context, entity.logoUrl, logoView);
		
		//根据isChoose设置是否选中
		if(entity.isChoose){
			select();
		} else {
			deselect();
		}
	    // Each bind installs a new click listener object on the inner layout rather than on this
	    // view itself.
	    itemLayout.setOnClickListener(new GroupClickListener(FirstFollowGroupView.this));
	}

	public void setOnItemClickListener(GroupItemListener listener){
		this.itemClickListener = listener;
	}
}
