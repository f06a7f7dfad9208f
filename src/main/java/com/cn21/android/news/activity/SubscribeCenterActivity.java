/*
 * Lets the user move news columns between a draggable grid of subscribed columns and a grid of
 * available ones, then saves the subscribed set. onCreate loads the subscribed list from
 * NavColumnEntityDAO under id 1505 and starts a column-list request. When the request answers,
 * n_listener keeps only rows whose title is not already subscribed and posts them into the
 * available list on the main thread. A tap in either grid flies a bitmap copy of the cell to its
 * destination and moves the entity between the two lists when the animation ends. finishSub writes
 * the subscribed list back and broadcasts SUBSCRIBE_COMPLETE_INTENT, but only if a tap set canSub.
 */
package com.cn21.android.news.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.business.GetColumnList;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.NavColumnEntityDAO;
import com.cn21.android.news.dao.entity.NavColumnEntity;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.DragGridView;
import com.cn21.android.news.view.DragView;
import com.cn21.android.news.view.adapter.SubscribeGridAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SubscribeCenterActivity extends BaseActivity {
	/**
	 * Action of the broadcast sent by finishSub after the subscribed columns have been rewritten
	 * in the DAO.
	 */
	public static final String SUBSCRIBE_COMPLETE_INTENT = "com.cn21.android.news.subscribe.complete";
	private static final String TAG = SubscribeCenterActivity.class
			.getSimpleName();

	private TextView headerTitle;

	private RelativeLayout headerLeft;

	private RelativeLayout headerRight;

	private ImageView headerRightPic;

	/**
	 * grid1 and adapter1 show subedEntities, and grid2 and adapter2 show subEntities. The adapters
	 * wrap these same list objects, so changing a list and calling notifyDataSetChanged is enough
	 * to refresh its grid.
	 */
	private DragGridView<NavColumnEntity> grid1;
	private GridView grid2;
	private SubscribeGridAdapter adapter1;
	private SubscribeGridAdapter adapter2;
	private List<NavColumnEntity> subedEntities;
	private List<NavColumnEntity> subEntities;

	private RelativeLayout loadingMask;
	private TextView subComplete;
	private ImageView sub_ok;
	private ImageView backbtn;
	/**
	 * srcX/srcY hold the tapped cell's window position and dexX/dexY the flight target. Both pairs
	 * are recomputed on every tap.
	 */
	private float srcX;
	private RelativeLayout gragFrameLayout;
	private float srcY;
	private float dexX;
	private float dexY;
	/**
	 * Set by any tap in either grid, including a removal refused by the one-column rule. It
	 * decides whether finishSub persists anything.
	 */
	private boolean canSub=false;
	/**
	 * Blocks new taps until the running flight ends, so that `position` and the placeholder index
	 * used in onAnimationEnd still point at the same entries.
	 */
	private boolean animating=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_main);
		// Loaded before initViews so that adapter1 wraps the stored subscriptions from the start.
		subedEntities = NavColumnEntityDAO.getInstance().getNavColumnEntitiesById(1505);
		subEntities = new ArrayList<NavColumnEntity>();
		// The response arrives later in n_listener. By then initViews may or may not have created
		// adapter2, so the listener checks it for null.
		ClientTaskBase taskBase = GetColumnList.getInstence().doGet(n_listener, 1518);
		autoCancel(taskBase);
		initViews();
	}

	private void initViews() {
		
		grid1 = (DragGridView<NavColumnEntity>) findViewById(R.id.subed_grid);
		grid2 = (GridView)findViewById(R.id.sub_grid);
		
		loadingMask = (RelativeLayout) findViewById(R.id.LoadingMask);
		// Stays visible until the listener's posted runnable hides it, whether the request
		// succeeded or failed.
		loadingMask.setVisibility(View.VISIBLE);
		
		subComplete=(TextView) findViewById(R.id.sub_complete);
		sub_ok=(ImageView) findViewById(R.id.sub_ok_btn);
		backbtn = (ImageView) findViewById(R.id.sub_back_btn);
		
	
		subComplete.setOnClickListener(mListener);
		sub_ok.setOnClickListener(mListener);
		backbtn.setOnClickListener(mListener);
		
		gragFrameLayout=(RelativeLayout) findViewById(R.id.gf_layout);
		
		// Tapping a subscribed column unsubscribes it and flies it to the front of the available
		// grid.
		grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				if(animating){
					return;
				}
				Log.d(TAG, "删除栏目：" + position);
				canSub=true;
                // Refuses to remove the last subscribed column and shows a toast instead.
                if(grid1.getCount()<=1){
                	ToastUtil.showShortToast(SubscribeCenterActivity.this, "请至少保留一个栏目");
                	return;
                }
                animating=true;
                int []location=new int[2];
                view.getLocationInWindow(location);               
                srcX=location[0];
                srcY=location[1];
                
                // Targets the first cell of grid2, or grid2 itself when it is empty, because the
                // entity is inserted at index 0.
                if(grid2.getCount()>0){
                 grid2.getChildAt(0).getLocationInWindow(location);
                }else{
                	grid2.getLocationInWindow(location);
                }
                dexX=location[0];
                dexY=location[1];
              
                final Bitmap bitmap = getShadowView(view);
                
                final DragView dragView=new DragView(SubscribeCenterActivity.this, bitmap, srcX, srcY);
                dragView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                
                gragFrameLayout.addView(dragView);
                 
                // placeholder slot at the target position, replaced when the animation ends
                NavColumnEntity pushEntity = new NavColumnEntity() ;
                // The blank entity shifts the existing cells one slot right, so index 0 stays
                // empty while the copy flies there.
                subEntities.add(0, pushEntity);
                adapter2.notifyDataSetChanged();
                
        		
        		TranslateAnimation an=new TranslateAnimation(0, dexX-srcX,
        				0, dexY-srcY-ClientUtil.getStatusBarHeight(getApplicationContext()));

         
        		an.setDuration(300);
        		// fillAfter keeps the copy at its destination until onAnimationEnd removes it,
        		// which avoids a flash at the source.
        		an.setFillAfter(true);
        		an.setAnimationListener(new Animation.AnimationListener() {
					
					public void onAnimationStart(Animation animation) {
						
					}
					
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					
					public void onAnimationEnd(Animation animation) {
					
						// The placeholder must be removed before the real entity is inserted.
						// Example: with subscribed [A,B,C] and B tapped (position 1), subEntities
						// goes from [ph,X] to [B,X] and subscribed becomes [A,C].
						subEntities.remove(0);
						subEntities.add(0, subedEntities.remove(position));
						animating=false;
						adapter1.notifyDataSetChanged();
						adapter2.notifyDataSetChanged();
	                	gragFrameLayout.removeView(dragView);
					}
				});
        		
        		dragView.startAnimation(an);
				
              
			}
		});

		// Tapping an available column subscribes it and appends it after the last subscribed cell.
		grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(animating){
					return;
				}
				animating=true;
				Log.d(TAG, "增加栏目：" + position);
				canSub=true;
				// placeholder slot at the target position, replaced when the animation ends
				NavColumnEntity pushEntity = new NavColumnEntity() ;
                // The placeholder is appended first, so grid1.getCount() below already counts the
                // target slot.
                subedEntities.add(pushEntity);
                adapter1.notifyDataSetChanged();
				int []location=new int[2];
                view.getLocationInWindow(location);               
                srcX=location[0];
                srcY=location[1];
                final Bitmap bitmap = getShadowView(view);
                
                // When grid1 has more items than one row holds, the target lies directly below
                // cell count-column-1. Example: with 4 columns and count 6 (the placeholder at
                // index 5), p=1 and the target is under cell 1, which is where index 5 sits.
                // Otherwise the target is right of cell count-2, the last real entry. Example:
                // with count 3, the target is right of cell 1.
                int column = Integer.parseInt(getResources().getString(R.string.grid_column));
                if(grid1.getCount()>column){
                	int p = grid1.getCount() - column -1 ;
                	View tempView = grid1.getChildAt(p);
                	tempView.getLocationInWindow(location);
                	dexX=location[0];
                    dexY=location[1] + tempView.getHeight();
                }else {
                	int p =  grid1.getCount() - 2 ;
                	
                	View tempView = grid1.getChildAt(p);
                	tempView.getLocationInWindow(location);
                	dexX=location[0]+tempView.getWidth();
                    dexY=location[1] ;
				}
                final DragView dragView=new DragView(SubscribeCenterActivity.this, bitmap, srcX, srcY);
                dragView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                
                gragFrameLayout.addView(dragView);
                 
                
        		
        		TranslateAnimation an=new TranslateAnimation(0, dexX-srcX,
        				0, dexY-srcY-ClientUtil.getStatusBarHeight(getApplicationContext()));

         
        		an.setDuration(300);
        		an.setFillAfter(true);
        		an.setAnimationListener(new Animation.AnimationListener() {
					
					public void onAnimationStart(Animation animation) {
						
					}
					
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					
					public void onAnimationEnd(Animation animation) {
						
						// Drops the trailing placeholder, then appends the chosen entity.
						// `position` still indexes subEntities unchanged, because further taps
						// were blocked during the flight.
						subedEntities.remove(subedEntities.size()-1);
						subedEntities.add(subEntities.remove(position));
						animating=false;
						adapter1.notifyDataSetChanged();
						adapter2.notifyDataSetChanged();
						
	                	gragFrameLayout.removeView(dragView);
					}
				});
        		
        		dragView.startAnimation(an);
				
			}
		});

		adapter1 = new SubscribeGridAdapter(subedEntities,SubscribeCenterActivity.this);
		adapter2 = new SubscribeGridAdapter(subEntities,SubscribeCenterActivity.this);
		
		grid1.setAdapter(adapter1);
		grid2.setAdapter(adapter2);
		grid1.setItems(subedEntities);
	}

	/**
	 * Created during activity construction, so it posts to the main thread. That keeps list and
	 * adapter updates on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private ClientGetChannelListListener n_listener = new ClientGetChannelListListener() {

		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error clientError) {
			if (NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == clientError) {
				
				// Expects a "Rows" array. Each string field becomes "" when it is missing or JSON
				// null, so title is never null for compare.
				JsonArray jsonArray = jsonObj.get("Rows").getAsJsonArray();
				
				tempEntities = new ArrayList<NavColumnEntity>();
				for (int i = 0; i < jsonArray.size(); i++) {
					JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
					NavColumnEntity entity = new NavColumnEntity();
					entity.columnId = jsonObject.has("listIds") ? (!jsonObject
							.get("listIds").isJsonNull() ? jsonObject.get(
							"listIds").getAsString() : "") : "";
					entity.title = jsonObject.has("title") ? (!jsonObject.get(
							"title").isJsonNull() ? jsonObject.get("title")
							.getAsString() : "") : "";
					entity.thumbImgUrl = jsonObject.has("thumbImgUrl") ? (!jsonObject.get(
							"thumbImgUrl").isJsonNull() ? jsonObject.get("thumbImgUrl")
							.getAsString() : "") : "";
					entity.articleType = jsonObject.has("articleType") ? (!jsonObject.get(
							"articleType").isJsonNull() ? jsonObject.get("articleType")
							.getAsString() : "") : "";
					// Tags each entity with the same id that the DAO calls in this class read and
					// clear.
					entity.leftColumnId = 1505;
					
					if(entity!=null){
						// Rows whose title matches a subscribed column are dropped, so a column
						// never appears in both grids.
						if(!compare(entity, subedEntities)){
							tempEntities.add(entity);
						}
					}					
				}
			}
			// Posted even on error so the loading mask is always hidden. On failure tempEntities
			// stays null and nothing is added.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {				
						if (tempEntities != null)
							subEntities.addAll(tempEntities);
						if (adapter2 != null) {
							adapter2.notifyDataSetChanged();
						}
					loadingMask.setVisibility(View.GONE);
				}
				
			});

		}
		
	};



	/**
	 * Written by the listener's callback and read in the runnable it posts.
	 */
	private List<NavColumnEntity> tempEntities=null;

	
	/**
	 * Both the OK button and the completion text go through finishSub. Only the back button skips
	 * saving.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.sub_ok_btn:
				finishSub();
				break;
			case R.id.sub_complete:
				finishSub();
				break;
			case R.id.sub_back_btn:
				finishPage();
				break;
			}
		}
	};
	
	/**
	 * Copies the view's drawing into a standalone bitmap that survives destroyDrawingCache. It
	 * temporarily enables caching, drops a stale cache built with a background color, and then
	 * restores the caching flag and color. Returns null when no cache could be built.
	 */
	private Bitmap getShadowView(View view){	
		view.clearFocus();
		view.setPressed(false);		
		boolean willNotCache = view.willNotCacheDrawing();			
		view.setWillNotCacheDrawing(false);			
		int color = view.getDrawingCacheBackgroundColor();			
		if (color != 0) {				
			view.destroyDrawingCache();		
			}		
		view.buildDrawingCache();			
		Bitmap cacheBitmap = view.getDrawingCache();			
		if (cacheBitmap == null) {	
			return null;		
			}		
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
		 
		// Restore the view		
		view.destroyDrawingCache();		
		view.setWillNotCacheDrawing(willNotCache);		
		view.setDrawingCacheBackgroundColor(color);		
		return bitmap;	
		}
	
	
	/**
	 * Matches on title only and returns at the first equal title. Other fields such as columnId
	 * are ignored.
	 */
	private boolean compare(NavColumnEntity entity,List<NavColumnEntity> subedEntities){
		for(NavColumnEntity temp:subedEntities){
			if(entity.title.equals(temp.title)){
				return true;
			}
		}
		return false;
	}
	/**
	 * When canSub is set, clears every stored entry under id 1505 and reinserts the subscribed
	 * list in its current on-screen order. It then reloads the list and broadcasts. Otherwise the
	 * screen just closes with the slide-out transition.
	 */
	protected void finishSub() {
		if(canSub){
			
			NavColumnEntityDAO.getInstance().cleanNavColumnEntityById(1505);
			
			for(NavColumnEntity entity:subedEntities){					
				NavColumnEntityDAO.getInstance().InsertNavColumnEntity(entity);
			}
			
			subedEntities=NavColumnEntityDAO.getInstance().getNavColumnEntitiesById(1505);
			
			Intent boardcastIntent = new Intent(SUBSCRIBE_COMPLETE_INTENT);
			sendBroadcast(boardcastIntent);
			ToastUtil.showShortToast(SubscribeCenterActivity.this, "订阅成功");
		}
		finish();
		overridePendingTransition(R.anim.activity_notmove, R.anim.slide_out_right);
	}

}
