/*
 * A RelativeLayout row that inflates its own layout, then bind fills it from a user entity with a
 * nickname, avatar, a descriptive line chosen by the entity's itemId, a role badge and a follow
 * button. Tapping the name, info line or avatar opens that user's profile. Tapping the follow
 * button checks the network, login and self-follow before flipping isConcern locally, redrawing
 * the button at once and sending the request through requestFollow. setUserFollowBtn redraws only
 * the button from a user's isConcern.
 */
package com.cn21.android.news.view.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.AddFollowActivity;
import com.cn21.android.news.activity.UserInfoActivity;
import com.cn21.android.news.manage.FollowManager2;
import com.cn21.android.news.model.AddFollowEntity;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ImageLoader2;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.FollowBtnView;

/**
 * 添加关注页面的用户条目视图
 *
 */
public class AddFollowUserView extends RelativeLayout {
	/**
	 * The context is kept for image loading, profile launches, toasts and follow requests made
	 * later from the click listeners.
	 */
	Context context;
	FollowBtnView followBtn;	//关注按钮
	private TextView nickNameView;			//名称
	private TextView infoView;   //名称下面描述信息的地方
	private ImageView avatarView;   //头像View
	private ImageView roleIconView; //认证类型View
	public AddFollowUserView(Context context) {
		this(context, null);
	}

	public AddFollowUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The layout must be inflated into this view before the findViewById calls, or those
		// lookups find nothing.
		inflate(context, R.layout.view_user_add_follow, this);
		
		nickNameView= (TextView) findViewById(R.id.text_user_add_follow_nick_name);
		infoView = (TextView) findViewById(R.id.text_user_add_follow_info) ;
		avatarView = (ImageView) findViewById(R.id.img_user_add_follow_avatar);
		roleIconView = (ImageView) findViewById(R.id.img_user_add_follow_role_icon);
		
		//关注按钮处理
		followBtn = (FollowBtnView) findViewById(R.id.img_user_add_follow_btn);	
	}
	public void bind(final AddFollowEntity entity,final UserEntity userEntity) {
		nickNameView.setText(userEntity.nickName);
		
		ImageLoader2.loadUserIcon(context, userEntity.iconUrl, avatarView);
		//周排行（打赏、合作）显示签名或备注
		if(entity.itemId.equals("WEEKLY_RANKING_GOLD_PUSHER")||entity.itemId.equals("WEEKLY_RANKING_COOPERATE")) {
			if(!TextUtils.isEmpty(userEntity.signature)) {
				infoView.setVisibility(View.VISIBLE);
				infoView.setText(userEntity.signature);
			}else if(!TextUtils.isEmpty(userEntity.memo)) {
				infoView.setVisibility(View.VISIBLE);
				infoView.setText(userEntity.memo);
			}else {
				infoView.setVisibility(View.INVISIBLE);
			}
		}else {//其它ItemId显示属性名和属性值
			infoView.setVisibility(View.VISIBLE);
			// Any other item joins propertyName and propertyValue with a space; a null field
			// prints as "null" through string concatenation.
			infoView.setText(userEntity.propertyName + " " + userEntity.propertyValue);
		}
		//根据角色显示认证图标
		boolean enterprise=UserEntity.getRoleFlag(userEntity.roles)==2;
		boolean verified = UserEntity.getRoleFlag(userEntity.roles)==1;
		if(enterprise){
			//enterprise
			roleIconView.setVisibility(View.VISIBLE);
			roleIconView.setImageResource(R.drawable.user_icon_v);
		}else if(verified) {
			//verified
			roleIconView.setVisibility(View.VISIBLE);
			roleIconView.setImageResource(R.drawable.user_icon_verified);
		}else {
			//Commonuser
			roleIconView.setVisibility(View.GONE);
		}
		// The three profile listeners catch any exception from launching and only print its stack
		// trace.
		nickNameView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					UserInfoActivity.launch(context, userEntity.openid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		infoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					UserInfoActivity.launch(context, userEntity.openid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		avatarView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					UserInfoActivity.launch(context, userEntity.openid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		//根据关注状态设置按钮
		if(userEntity.isConcern == 1){
			followBtn.showFollowed();
		}else {
			followBtn.showFollow();
		}
		
		// The checks run in order: no network shows a toast, not logged in starts login, and the
		// user's own openid shows a toast. Each check returns before any state changes. Otherwise
		// isConcern 0 becomes 1 with the followed look and status 1; any nonzero value becomes 0
		// with the follow look and status 0.
		followBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//如果没联网直接提示
				if (!NetworkUtils.isConnected(context)) {
					ToastUtils.show(context, context.getString(R.string.cannot_network));
					return;
				}
				
				//未登录则跳转登录
				if (!LoginUtils.isLoggedIn()) {
					LoginUtils.startLogin(context);
					return;
				}
				
				//这里是登陆后才出现的情况
				if (userEntity.openid.equals(AccountUtils.getOpenId())) {
					ToastUtils.show(context, "不能关注自己");
					return;
				}
				if(userEntity.isConcern == 0) {
					//添加关注更新，且界面更新
					userEntity.isConcern=1;
					followBtn.showFollowed();
					requestFollow(1,userEntity.openid);
				}else {
					//取消关注更新，且界面更新
					userEntity.isConcern=0;
					followBtn.showFollow();
					requestFollow(0,userEntity.openid);
				}
			}
		});
		
	}
	/**
	 * 关注请求
	 * @param status
	 * @param openId
	 */
	private void requestFollow(int status, String openId) {
		// Status 1 follows and 0 unfollows, sent with the AddFollowActivity simple name. onSuccess
		// only returns early on a null or unsuccessful result, and nothing here undoes the
		// isConcern change already made by the click.
		FollowManager2.getInstance().follow(context, openId, status,AddFollowActivity.class.getSimpleName(), new ApiCallback<BaseEntity>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(BaseEntity data) {
				if (null == data || !data.succeed()) {
					return;
				}
			}
		});
	}
	
	/**
	 * 设置关注按钮
	 * @param data
	 */
	public void setUserFollowBtn(UserEntity data) {
		// Only isConcern equal to 1 shows followed, the same test bind uses for the first display.
		if(data.isConcern==1){
			followBtn.showFollowed();
		}else{
			followBtn.showFollow();
		}
	}
}
