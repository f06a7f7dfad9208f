/*
 * Shows complaint entries in a vertical pager, with a row of ten page-number labels and a bottom
 * bar holding a send button. Entries come first from the local ComplanintsDAO, then from the
 * network through GetComplanints in batches of 24. Network results are parsed in comp_listener
 * into tempCompDatas and stored in the DAO. A posted notifyDataChange then merges them into
 * compDatas and refreshes the adapter. Item clicks are recorded by the adapter callback and opened
 * only when the pager reports a click. The host context must be a NewsAppActivity2, and
 * onFinishInflate must run before initData, because initData uses the pager found there.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.NewsAppActivity2;
import com.cn21.android.news.business.GetComplanints;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.ComplanintsDAO;
import com.cn21.android.news.dao.entity.ComplanintsEntity;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.view.adapter.CompPageAdapter;
import com.cn21.android.news.view.verticalPageView.VerticalViewPager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 吐槽专区
 */
public class ComplaintsWallLayout extends RelativeLayout {
	private static final String TAG = ComplaintsWallLayout.class.getSimpleName();
	private ImageViewPager complaintsViewPager;
	private List<ComplanintsEntity> compDatas;
	private CompPageAdapter complaintsAdapter;
	private MyImageView comp_tag_bottom;
	private MyImageView send_complanint_img;
	/**
	 * Set by casting the constructor's context, so inflating this layout under any other context
	 * type throws ClassCastException.
	 */
	private NewsAppActivity2 mContext;
	private TextView comp_tag_1_txt,comp_tag_2_txt,comp_tag_3_txt,comp_tag_4_txt,comp_tag_5_txt,comp_tag_6_txt,
	comp_tag_7_txt,comp_tag_8_txt,comp_tag_9_txt,comp_tag_10_txt;
	/**
	 * One-based: onPageSelected stores position + 1, so page 0 gives 1.
	 */
	private int comp_currentIndex = 1; //吐槽消息item位置
	/**
	 * Counts requested batches; it builds the next request offset (24 * comp_currentPage) and
	 * tells notifyDataChange whether to replace or append.
	 */
	private int comp_currentPage = 1;  //吐槽消息请求当前页数
	
	/**
	 * Written by the adapter's item callback and read by clicked(); cleared after each click or
	 * cancelled gesture so a stale entry is not opened later.
	 */
	private ComplanintsEntity clickedEntity = null;
	
	public ComplaintsWallLayout(Context context) {
		super(context);
		mContext = (NewsAppActivity2)context;
	}
	
	public ComplaintsWallLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (NewsAppActivity2)context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The child views exist only after inflation, so lookups happen here and not in the
		// constructors.
		initCompPageView();
	}
	
	private void initCompPageView(){
		complaintsViewPager = (ImageViewPager) findViewById(R.id.main_viewpager);
		comp_tag_bottom = (MyImageView) findViewById(R.id.tag_bottom);
		comp_tag_bottom.setBackgroundResource(R.color.comp_bottom_tag_bg, R.color.comp_bottom_tag_bg_night);
		send_complanint_img = (MyImageView) findViewById(R.id.send_complanint);
		send_complanint_img.setBackgroundResource(R.drawable.footer_tag, R.drawable.footer_tag_night);
		send_complanint_img.setOnClickListener(clickListener);
		
		comp_tag_1_txt = (TextView) findViewById(R.id.page_tag_1_txt);
		comp_tag_2_txt = (TextView) findViewById(R.id.page_tag_2_txt);
		comp_tag_3_txt = (TextView) findViewById(R.id.page_tag_3_txt);
		comp_tag_4_txt = (TextView) findViewById(R.id.page_tag_4_txt);
		comp_tag_5_txt = (TextView) findViewById(R.id.page_tag_5_txt);
		comp_tag_6_txt = (TextView) findViewById(R.id.page_tag_6_txt);
		comp_tag_7_txt = (TextView) findViewById(R.id.page_tag_7_txt);
		comp_tag_8_txt = (TextView) findViewById(R.id.page_tag_8_txt);
		comp_tag_9_txt = (TextView) findViewById(R.id.page_tag_9_txt);
		comp_tag_10_txt = (TextView) findViewById(R.id.page_tag_10_txt);
		
		complaintsViewPager.setOnTouchEventLis(new ImageViewPager.OnTouchEventListener() {
			
			@Override
			public void touchEvent(MotionEvent event) {
				Log.d(TAG, "complaintsViewPager--touchEvent"+event.getAction());
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Only ACTION_DOWN is passed on, so the activity's own pager sees where each
					// gesture starts.
					mContext.getctViewPager().onTouchEvent(event);
				}
				if(event.getAction() == MotionEvent.ACTION_CANCEL){
					// A cancelled gesture drops the recorded entry so the next clicked() call
					// opens nothing.
					clickedEntity = null;
				}
			}
			
			@Override
			public void clicked() {
				Log.d(TAG, "clicked  ..calledback");
				// Opens only when the activity allows item clicks and an entity was recorded;
				// clickedEntity is cleared either way.
				if(mContext.getItemClickabe() && clickedEntity != null)
					mContext.openComplanintContent(clickedEntity);
				clickedEntity = null;
			}
		});
		
		
		complaintsViewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				Log.d(TAG, "onPageSelected:"+position);
				comp_currentIndex = position + 1;
				changeCompTagTxt(position);
				changeCompTag(position);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			public void onPageScrollStateChanged(int arg0) {
				Log.d(TAG, "onPageScrollStateChanged:" + arg0 + ";" + comp_currentIndex);
				// 滑动停靠阶段且接近末尾时加载下一页
				if(arg0 == 2 && comp_currentIndex == compDatas.size()/2 -2){
					Log.d(TAG, "加载新数据: 当前页"+comp_currentIndex+";总数据"+ (compDatas.size()/2 -2));
					
					if(NetworkUtil.isNetworkAvailable(mContext)){
						// The offset is taken before the increment. With comp_currentPage 1 the
						// offset is 24, then the counter becomes 2. The reply arrives in
						// comp_listener.
						GetComplanints.getInstence().doGet(comp_listener,24,24*comp_currentPage);
						comp_currentPage++;
					} else {
						List<ComplanintsEntity> result = 
								ComplanintsDAO.getInstance().getComplanintsEntities(24, ++comp_currentPage);
						if(result.size() < 1){
							Toast.makeText(mContext,"网络不给力  请检查网络连接",Toast.LENGTH_SHORT).show();
						} else {
							// Appended directly to compDatas; tempCompDatas stays null, so
							// notifyDataChange only refreshes the adapter.
							compDatas.addAll(result);
						}

						loadingDatasComplete();
					}
				}
			}
			
		});
	}
	
	
	/**
	 * Replaces the shown list, builds a new adapter and rebinds the click callback. The loading
	 * mask stays up while fewer than 6 entries are present. A null list hides the mask.
	 */
	public void initData(List<ComplanintsEntity> list){
		compDatas = list;
		complaintsAdapter = new CompPageAdapter(compDatas, mContext);
		complaintsViewPager.setAdapter(complaintsAdapter);
		complaintsAdapter.setOnItemClicked(new CompPageAdapter.OnItemClicked() {
			@Override
			public void onViewClicked(ComplanintsEntity complanintsEntity) {
				clickedEntity = complanintsEntity;
			}
		});
		if(compDatas != null && compDatas.size() < 6)
			mContext.setLoadingMaskVisibility(View.VISIBLE);
		else
			mContext.setLoadingMaskVisibility(View.GONE);
		
		if(NetworkUtil.isNetworkAvailable(mContext))
			GetComplanints.getInstence().doGet(comp_listener, 24, 0);
	}
	
	public void initData(){
		// Reads the first local page of 24 entries before any network reply.
		List<ComplanintsEntity> datas = ComplanintsDAO.getInstance().getComplanintsEntities(24, 1);
		initData(datas);
	}
	
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the send button is handled; other ids fall through unchanged.
			switch (v.getId()) {
				case R.id.send_complanint:
					mContext.sendComplaints();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Holds one parsed reply until the posted notifyDataChange consumes it; null means there is
	 * nothing to merge.
	 */
	private List<ComplanintsEntity> tempCompDatas = null;
	private ClientGetChannelListListener comp_listener = new ClientGetChannelListListener() {

		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error client_error) {
			if (NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == client_error && jsonObj != null) {
				// A fresh list is made for every successful non-null reply, so a reply whose code
				// is not 1 leaves it empty.
				tempCompDatas = new ArrayList<ComplanintsEntity>();
				try {
					if (jsonObj.get("code").getAsInt() == 1) {
						JsonArray rows = jsonObj.get("list").getAsJsonArray();
						if (rows != null && rows.size() > 0){
							for (int i = 0; i < rows.size(); i++) {
								JsonObject row = rows.get(i).getAsJsonObject();
								ComplanintsEntity entity = new ComplanintsEntity();
								// Only title, shuqiu and url are URL-decoded, using the platform
								// default charset; the other fields are stored as received.
								entity.title = URLDecoder.decode(row.get("title").getAsString());
								entity.id = row.get("id").getAsString();
								entity.cid = row.get("cid").getAsString();
								entity.ctime = row.get("ctime").getAsString();
								entity.picture =  row.get("picture").getAsString();
								entity.replynum =  row.get("replynum").getAsString();
								entity.username =  row.get("username").getAsString();
								entity.shuqiu = URLDecoder.decode(row.get("shuqiu").getAsString());
								entity.url = URLDecoder.decode(row.get("url").getAsString());
								if(tempCompDatas != null)
									tempCompDatas.add(entity);
								// Each parsed entity is also saved locally, which is what the
								// offline branch later reads by page.
								ComplanintsDAO.getInstance().InsertComplanintsEntity(entity);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("返回错误码：" + client_error);
			}
			// Rolls the counter back when nothing usable arrived. For example, a request at page 2
			// (offset 48) bumps it to 3, and a failure returns it to 2, so the next trigger asks
			// for offset 48 again.
			if ((NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS != client_error || jsonObj == null
					|| tempCompDatas == null || tempCompDatas.isEmpty()) && comp_currentPage > 1)
				comp_currentPage--;
			
			// Runs on success and failure alike, so the loading mask is always hidden afterwards.
			loadingDatasComplete();
		}

	};
	
	/**
	 * 加载数据完成，通知数据变化
	 */
	private void loadingDatasComplete(){
		// The merge and adapter refresh run in a runnable posted to this view, not inside the
		// listener callback.
		post(new Runnable() {
			
			@Override
			public void run() {
				notifyDataChange();
			}
		});
	}
	
	
	protected void notifyDataChange(){
		if(tempCompDatas != null && tempCompDatas.size() > 0){
			// Page 1 means only the initial fetch has run, so the server batch replaces the local
			// list and the pager returns to the top; later batches are appended.
			if(comp_currentPage == 1){
				compDatas = tempCompDatas;
				complaintsViewPager.setCurrentItem(0);
			}else{
				compDatas.addAll(tempCompDatas);
			}
		}
		// Cleared after use so a later offline refresh does not append the same batch twice.
		tempCompDatas = null;
		complaintsAdapter.setData(compDatas);
		complaintsAdapter.notifyDataSetChanged();

		mContext.setLoadingMaskVisibility(View.GONE);
		// Fewer than 6 entries after a load shows the failure view instead.
		if(compDatas.size() < 6)
			mContext.setLoadingFailVisibility(View.VISIBLE);
		else
			mContext.setLoadingFailVisibility(View.GONE);
	}

	private void changeCompTagTxt(int position){
		Log.d(TAG, "changePageTagTxt"+comp_currentIndex);
		// Labels change only when entering a block of ten. Moving forward to position 10 sets
		// labels 11 to 20. Moving back to position 19 (index 20) sets 11 to 20 as well. Positions
		// inside a block keep the current labels.
		if(position%10 == 0){
			comp_tag_1_txt.setText(position+1+"");
			comp_tag_2_txt.setText(position+2+"");
			comp_tag_3_txt.setText(position+3+"");
			comp_tag_4_txt.setText(position+4+"");
			comp_tag_5_txt.setText(position+5+"");
			comp_tag_6_txt.setText(position+6+"");
			comp_tag_7_txt.setText(position+7+"");
			comp_tag_8_txt.setText(position+8+"");
			comp_tag_9_txt.setText(position+9+"");
			comp_tag_10_txt.setText(position+10+"");
		} else if(comp_currentIndex%10 == 0){
			comp_tag_1_txt.setText(comp_currentIndex-9+"");
			comp_tag_2_txt.setText(comp_currentIndex-8+"");
			comp_tag_3_txt.setText(comp_currentIndex-7+"");
			comp_tag_4_txt.setText(comp_currentIndex-6+"");
			comp_tag_5_txt.setText(comp_currentIndex-5+"");
			comp_tag_6_txt.setText(comp_currentIndex-4+"");
			comp_tag_7_txt.setText(comp_currentIndex-3+"");
			comp_tag_8_txt.setText(comp_currentIndex-2+"");
			comp_tag_9_txt.setText(comp_currentIndex-1+"");
			comp_tag_10_txt.setText(comp_currentIndex+"");
		}
	}
	
	
	private void changeCompTag(int position){
		// Exactly one of the ten labels is visible, the slot at position % 10. For example,
		// position 13 shows slot 4, which reads 14 in the block 11 to 20.
		switch(position%10 + 1){
		case 1:
			comp_tag_1_txt.setVisibility(View.VISIBLE);
			comp_tag_2_txt.setVisibility(View.INVISIBLE);
			comp_tag_3_txt.setVisibility(View.INVISIBLE);
			comp_tag_4_txt.setVisibility(View.INVISIBLE);
			comp_tag_5_txt.setVisibility(View.INVISIBLE);
			comp_tag_6_txt.setVisibility(View.INVISIBLE);
			comp_tag_7_txt.setVisibility(View.INVISIBLE);
			comp_tag_8_txt.setVisibility(View.INVISIBLE);
			comp_tag_9_txt.setVisibility(View.INVISIBLE);
			comp_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 2:
			comp_tag_1_txt.setVisibility(View.INVISIBLE);
			comp_tag_2_txt.setVisibility(View.VISIBLE);
			comp_tag_3_txt.setVisibility(View.INVISIBLE);
			comp_tag_4_txt.setVisibility(View.INVISIBLE);
			comp_tag_5_txt.setVisibility(View.INVISIBLE);
			comp_tag_6_txt.setVisibility(View.INVISIBLE);
			comp_tag_7_txt.setVisibility(View.INVISIBLE);
			comp_tag_8_txt.setVisibility(View.INVISIBLE);
			comp_tag_9_txt.setVisibility(View.INVISIBLE);
			comp_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 3:
			comp_tag_1_txt.setVisibility(View.INVISIBLE);
			comp_tag_2_txt.setVisibility(View.INVISIBLE);
			comp_tag_3_txt.setVisibility(View.VISIBLE);
			comp_tag_4_txt.setVisibility(View.INVISIBLE);
			comp_tag_5_txt.setVisibility(View.INVISIBLE);
			comp_tag_6_txt.setVisibility(View.INVISIBLE);
			comp_tag_7_txt.setVisibility(View.INVISIBLE);
			comp_tag_8_txt.setVisibility(View.INVISIBLE);
			comp_tag_9_txt.setVisibility(View.INVISIBLE);
			comp_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 4:
			comp_tag_1_txt.setVisibility(View.INVISIBLE);
			comp_tag_2_txt.setVisibility(View.INVISIBLE);
			comp_tag_3_txt.setVisibility(View.INVISIBLE);
			comp_tag_4_txt.setVisibility(View.VISIBLE);
			comp_tag_5_txt.setVisibility(View.INVISIBLE);
			comp_tag_6_txt.setVisibility(View.INVISIBLE);
			comp_tag_7_txt.setVisibility(View.INVISIBLE);
			comp_tag_8_txt.setVisibility(View.INVISIBLE);
			comp_tag_9_txt.setVisibility(View.INVISIBLE);
			comp_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 5:
			comp_tag_1_txt.setVisibility(View.INVISIBLE);
			comp_tag_2_txt.setVisibility(View.INVISIBLE);
			comp_tag_3_txt.setVisibility(View.INVISIBLE);
			comp_tag_4_txt.setVisibility(View.INVISIBLE);
			comp_tag_5_txt.setVisibility(View.VISIBLE);
			comp_tag_6_txt.setVisibility(View.INVISIBLE);
			comp_tag_7_txt.setVisibility(View.INVISIBLE);
			comp_tag_8_txt.setVisibility(View.INVISIBLE);
			comp_tag_9_txt.setVisibility(View.INVISIBLE);
			comp_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 6:
			comp_tag_1_txt.setVisibility(View.INVISIBLE);
			comp_tag_2_txt.setVisibility(View.INVISIBLE);
			comp_tag_3_txt.setVisibility(View.INVISIBLE);
			comp_tag_4_txt.setVisibility(View.INVISIBLE);
			comp_tag_5_txt.setVisibility(View.INVISIBLE);
			comp_tag_6_txt.setVisibility(View.VISIBLE);
			comp_tag_7_txt.setVisibility(View.INVISIBLE);
			comp_tag_8_txt.setVisibility(View.INVISIBLE);
			comp_tag_9_txt.setVisibility(View.INVISIBLE);
			comp_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 7:
			comp_tag_1_txt.setVisibility(View.INVISIBLE);
			comp_tag_2_txt.setVisibility(View.INVISIBLE);
			comp_tag_3_txt.setVisibility(View.INVISIBLE);
			comp_tag_4_txt.setVisibility(View.INVISIBLE);
			comp_tag_5_txt.setVisibility(View.INVISIBLE);
			comp_tag_6_txt.setVisibility(View.INVISIBLE);
			comp_tag_7_txt.setVisibility(View.VISIBLE);
			comp_tag_8_txt.setVisibility(View.INVISIBLE);
			comp_tag_9_txt.setVisibility(View.INVISIBLE);
			comp_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 8:
			comp_tag_1_txt.setVisibility(View.INVISIBLE);
			comp_tag_2_txt.setVisibility(View.INVISIBLE);
			comp_tag_3_txt.setVisibility(View.INVISIBLE);
			comp_tag_4_txt.setVisibility(View.INVISIBLE);
			comp_tag_5_txt.setVisibility(View.INVISIBLE);
			comp_tag_6_txt.setVisibility(View.INVISIBLE);
			comp_tag_7_txt.setVisibility(View.INVISIBLE);
			comp_tag_8_txt.setVisibility(View.VISIBLE);
			comp_tag_9_txt.setVisibility(View.INVISIBLE);
			comp_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 9:
			comp_tag_1_txt.setVisibility(View.INVISIBLE);
			comp_tag_2_txt.setVisibility(View.INVISIBLE);
			comp_tag_3_txt.setVisibility(View.INVISIBLE);
			comp_tag_4_txt.setVisibility(View.INVISIBLE);
			comp_tag_5_txt.setVisibility(View.INVISIBLE);
			comp_tag_6_txt.setVisibility(View.INVISIBLE);
			comp_tag_7_txt.setVisibility(View.INVISIBLE);
			comp_tag_8_txt.setVisibility(View.INVISIBLE);
			comp_tag_9_txt.setVisibility(View.VISIBLE);
			comp_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 10:
			comp_tag_1_txt.setVisibility(View.INVISIBLE);
			comp_tag_2_txt.setVisibility(View.INVISIBLE);
			comp_tag_3_txt.setVisibility(View.INVISIBLE);
			comp_tag_4_txt.setVisibility(View.INVISIBLE);
			comp_tag_5_txt.setVisibility(View.INVISIBLE);
			comp_tag_6_txt.setVisibility(View.INVISIBLE);
			comp_tag_7_txt.setVisibility(View.INVISIBLE);
			comp_tag_8_txt.setVisibility(View.INVISIBLE);
			comp_tag_9_txt.setVisibility(View.INVISIBLE);
			comp_tag_10_txt.setVisibility(View.VISIBLE);
			break;
			default : break;
		}
	}
	
	
	public void setNightMode(boolean isNight){
		// Refreshing the adapter makes the pages redraw themselves; the two image views reload
		// their resources.
		if(complaintsAdapter != null)
			complaintsAdapter.notifyDataSetChanged();
		send_complanint_img.reSetImageResource();
		comp_tag_bottom.reSetImageResource();
		if(isNight)
			setBackgroundResource(R.drawable.comp_bg_night);
		else
			setBackgroundResource(R.drawable.comp_bg);
	}
	

	
	public void clearData(){
		// The list is cleared in place, so the adapter, which was given the same list, also sees
		// it empty; adapter.clearData runs separately.
		if(compDatas != null)
			compDatas.clear();
		if(complaintsAdapter != null)
			complaintsAdapter.clearData();
	}
}
