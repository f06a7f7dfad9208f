/*
 * Shows one selectable user in a first-follow picker. Construction inflates view_select_person and
 * keeps its name, avatar, check, role badge and circular overlay children. setPersonView fills the
 * name and avatar and picks a role badge from the user's roles. It applies the selected look from
 * isChoose and attaches a PersonClickListener wrapping this view. The listener field is
 * package-visible.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.utils.ImageLoader2;

public class FirstFollowPersonView extends RelativeLayout {

	private TextView nameText; 
	private ImageView avatarView;
	private ImageView checkIcon;
	private ImageView roleIcon;
	private RelativeLayout itemLayout;
	private CircularImage selectedOverlay;
	
	private Context context;
	
	PersonItemListener itemClickListener;
	
	public FirstFollowPersonView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}
	
	public FirstFollowPersonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}
	
	public FirstFollowPersonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	/**
	 * All three constructors run this first; every other method depends on the child references it
	 * sets.
	 */
	private void initView(Context context){
		inflate(context, R.layout.view_select_person, this);
		nameText = (TextView)findViewById(R.id.fflvp_person_name);
		avatarView = (ImageView)findViewById(R.id.fflvp_person_logo);
		checkIcon = (ImageView)findViewById(R.id.fflvp_person_check);
		roleIcon = (ImageView)findViewById(R.id.fflvp_person_role);
		itemLayout = (RelativeLayout)findViewById(R.id.fflvp_person_layout);
		selectedOverlay = (CircularImage)findViewById(R.id.fflvp_person_overlay);
	}
	
	/**
	 * Selection shows both the check icon and the circular overlay on the avatar; deselect uses
	 * GONE for both, so neither takes up space.
	 */
	public void select(){
		checkIcon.setVisibility(View.VISIBLE);
		selectedOverlay.setVisibility(View.VISIBLE);
	}
	
	public void deselect(){
		checkIcon.setVisibility(View.GONE);
		selectedOverlay.setVisibility(View.GONE);
	}
	
	public void setOnItemClickListener(PersonItemListener listener){
		this.itemClickListener = listener;
	}
	
	public void setPersonView(final UserEntity entity){
		nameText.setText(entity.nickName);
		ImageLoader2.loadAvatar(context, entity.iconUrl, avatarView);
		
		// UserEntity.getRoleFlag converts the roles value to a flag. 2 shows the author badge, 1
		// the famous badge, and any other value hides the badge; for example, flag 1 fails the
		// first test and matches the second.
		if(2 == UserEntity.getRoleFlag(entity.roles)){
			roleIcon.setVisibility(View.VISIBLE);
			roleIcon.setImageResource(R.drawable.ic_role_author);
		} else if(1 == UserEntity.getRoleFlag(entity.roles)){
			roleIcon.setVisibility(View.VISIBLE);
			roleIcon.setImageResource(R.drawable.ic_role_famous);
		} else {
			// Hiding it explicitly keeps a view that is bound again to a user with no role from
			// showing the previous user's badge.
			roleIcon.setVisibility(View.GONE);
		}
		
		if(entity.isChoose){
			select();
		} else {
			deselect();
		}
		
        // The click target is the inner layout, and a new listener object wrapping this view is
        // set on every bind.
        itemLayout.setOnClickListener(new PersonClickListener(this));
	}

}
