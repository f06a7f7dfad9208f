/*
 * Plays a floating-bottle animation and then hands off to FloatWindowService. onCreate reads a
 * PushBottleEntity extra, places the bottle, and chains two animation sets. When the first set
 * ends, the bottle moves to the centre, two star images are placed under it, and the second bottle
 * set starts together with both star sets. When the second bottle set ends, the stars are hidden
 * and finishPage runs. finishPage passes the entity to the service and finishes. Touches are
 * swallowed so the sequence cannot be swiped away.
 */
package com.cn21.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.business.DropReplyBottle;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.entity.PushBottleEntity;
import com.cn21.android.news.service.FloatWindowService;
import com.cn21.android.news.utils.Log;
import com.google.gson.JsonObject;

/**
 * 主要功能:飘动瓶子到达
 */
public class BottleArrivedActivity extends BaseActivity {
	private static final String TAG = BottleArrivedActivity.class.getSimpleName();
	private int bottleId;
	private int relayId;
	private TextView dropBottle;
	private TextView pickUpBottle;
	private TextView alertTxt;
	private PushBottleEntity mEntity = null;
	RelativeLayout.LayoutParams params;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottle_float_layout);
		
		// This is null when the launching intent has no such extra. It is forwarded as it is to
		// the service in finishPage.
		mEntity = (PushBottleEntity)getIntent().getSerializableExtra("PushBottleEntity");

		final ImageView bottleImg = (ImageView) findViewById(R.id.bottle_float_img);
		final ImageView star1 = (ImageView) findViewById(R.id.star_float_1);
		final ImageView star2 = (ImageView) findViewById(R.id.star_float_2);



		/*动画开始 */

		final float dexX = ClientUtil.getClientWidth(getApplicationContext())/2;
		
		params = (RelativeLayout.LayoutParams) bottleImg.getLayoutParams();
		params.leftMargin = (int)(dexX/2);
		
		// Passing false keeps each child's own interpolator. setDuration on the set applies 800 ms
		// to the loaded animation, whatever its own duration is.
		AnimationSet set = new AnimationSet(false);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottle_anim_1);  
		set.addAnimation(anim);  
		set.setDuration(800);
		set.setFillAfter(true);//保持动画末态
		// 第一个动画结束后，再执行第二个动画
		
		final AnimationSet set2 = new AnimationSet(false);
		Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.bottle_anim_2);
		set2.addAnimation(anim2);
		set2.setDuration(800);
		set2.setFillAfter(true);//保持动画末态  
		
		//星星动画1
		final AnimationSet starSet = new AnimationSet(false); 
		Animation starAnim = AnimationUtils.loadAnimation(this,R.anim.star_anim_1);
		starSet.addAnimation(starAnim);
		starSet.setDuration(800);
		starSet.setFillAfter(true);//保持动画末态
		//	星星动画2
		final AnimationSet starSet2 = new AnimationSet(false);
		Animation starAnim2 = AnimationUtils.loadAnimation(this,R.anim.star_anim_2);
		starSet2.addAnimation(starAnim2);
		starSet2.setDuration(800);
		starSet2.setFillAfter(true);//保持动画末态
		
		bottleImg.startAnimation(set);
		// Adding the listener after startAnimation still works, because the animation only begins
		// on a later drawn frame.
		set.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override 
			public void onAnimationEnd(Animation animation) {
				params.leftMargin = (int)dexX;
				params.topMargin = 200;//中部出现
				bottleImg.setLayoutParams(params);
				
				// 星星的位置随瓶子的位置调整
				//星星1
				RelativeLayout.LayoutParams params1 =(RelativeLayout.LayoutParams)star1.getLayoutParams();
				// The size is read here, after layout, so it is in real pixels. Example: a 120x80
				// bottle with dexX 360 puts each star at top 280, left 420.
				int bottleHight = bottleImg.getHeight();//根据大动画设定，调整小动画的位置
				int bottleWidth = bottleImg.getWidth();
				params1.topMargin =  200+bottleHight;
				params1.leftMargin = (int)dexX + bottleWidth/2;
				
				star1.setVisibility(View.VISIBLE);
				star1.setLayoutParams(params1);
				//星星2
				RelativeLayout.LayoutParams params2 =(RelativeLayout.LayoutParams)star2.getLayoutParams();
				star2.setVisibility(View.VISIBLE);
				params2.topMargin =  200+bottleHight;
				params2.leftMargin = (int)dexX+bottleWidth/2;
				star2.setLayoutParams(params2);
				
				//开始第二个 和 第三个（星星1）
				bottleImg.startAnimation(set2);
				star1.startAnimation(starSet);
				//开始第四个（星星2 ）
				star2.startAnimation(starSet2);
				
			}
		});
		set2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				star1.setVisibility(View.GONE);
				star2.setVisibility(View.GONE);
				finishPage();
			}
		});
		/*动画结束 */
	}

	/**
	 * 接力瓶子
	 */
	private void dropBottle() {
		// Sends a relay request for relayId and registers the task so BaseActivity cleans it when
		// finishing. It then opens DropBottleActivity and calls finish directly, so
		// FloatWindowService is not started on this path.
		Log.d(TAG, "dropBottle");
		ClientTaskBase taskBase = DropReplyBottle.getInstance().dropRelayBottle(m_listener,relayId);
		autoCancel(taskBase);
		showDropedBottleDialog();
		finish();
	}
	/**
	 * 显示丢瓶子后的动态图
	 */
	private void showDropedBottleDialog(){
		Intent intent = new Intent(BottleArrivedActivity.this, DropBottleActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 不接力
	 */
	private void pickUpBottle() {
		// Opens BottleInfoActivity with bottleId and relayId, then finishes directly, also
		// skipping finishPage and the service.
		Log.d(TAG, "pickUpBottle");
		Intent intent = new Intent(this,BottleInfoActivity.class);
		intent.putExtra("bottleId", bottleId);
		intent.putExtra("relayId", relayId);
		startActivity(intent);
		finish();
	}

	private ClientGetChannelListListener m_listener = new ClientGetChannelListListener() {


		@Override
		public void onGetNewsListResponse(JsonObject message,
				NewsAppClient.Client_Error errorCode) {
		}
		
	};
	/**
	 * 屏蔽Activity的触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {  
		// Returning false without calling super means BaseActivity's swipe detection never sees
		// these events.
		return false;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * 启动悬浮窗服务后关闭页面
	 */
	@Override
	protected void finishPage() {
		// The back key reaches this override through BaseActivity.onKeyDown, so pressing back also
		// starts the service. Unlike the base version, no exit transition is set here.
		Intent intent = new Intent(this, FloatWindowService.class);
		intent.putExtra("PushBottleEntity",mEntity);
		startService(intent);
		
		finish();
	}
}
