/*
 * Header carousel of focus pictures: a ViewPager of entries with a title line and one dot per
 * page, where a tap opens the current entry. initHeaderViewPager must run first, since it finds
 * the child views, creates the inflater and adapter, and fills the pager from the entries cached
 * in FocusListDAO for the region. setRefreshData then requests fresh entries over the network;
 * m_listener parses the reply into tempEntities and rewrites the cache, and nodifyDataChange swaps
 * the list in on the UI thread. A tap is detected by hand from the pager's touch stream and turned
 * into performClick on this layout.
 */
package com.cn21.android.news.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.BrowserActivity;
import com.cn21.android.news.activity.DisplayMyPic;
import com.cn21.android.news.activity.NewsArticleActivity;
import com.cn21.android.news.activity.WebActivity;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.business.GetFocusList;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.FocusListDAO;
import com.cn21.android.news.entity.FocusListEntity;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.view.adapter.FocuseImagePageAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;
import java.util.List;

public class FocusImageList extends RelativeLayout {

	/**
	 * Maximum movement in raw pixels, on each axis, for a touch to still count as a tap.
	 */
	private static final float MOVE_VALUE = 10f;
	private ChildViewpager viewPager;
	private FocuseImagePageAdapter adapter;
	private List<ImageView> dots;
	private List<FocusListEntity> picEntities;
	private LinearLayout dotsLayout;
	private TextView focusPicTitle;// 底部标题

	/**
	 * Down and latest move positions in pager coordinates, used only to decide whether a drag is
	 * horizontal or vertical.
	 */
	private float x_temp01 = 0;
	private float y_temp01 = 0;
	private float x_temp02 = 0;
	private float y_temp02 = 0;

	/**
	 * One-based index of the shown page, so page position 0 is picCurrentPage 1; the click handler
	 * and changeColor subtract 1 again.
	 */
	private int picCurrentPage = 1;// 当前图片
	private int picPageSize = 0;// 多少张图片
	private String regionIds = "";
	/**
	 * Entries parsed from the latest network reply, held until nodifyDataChange moves them into
	 * picEntities on the UI thread.
	 */
	private List<FocusListEntity> tempEntities = null;
	private Activity mContext;

	private static final String TAG = FocusImageList.class.getSimpleName();

	public FocusImageList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity: the cast throws otherwise, and it is later used to
		// start activities, run on the UI thread and get the inflater.
		mContext = (Activity) context;
	}

	public FocusImageList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = (Activity) context;
	}

	public FocusImageList(Context context) {
		super(context);
		mContext = (Activity) context;
	}

	/**
	 * Stores the region so the reply listener can tag and cache entries under it, then starts the
	 * request.
	 */
	public void setRefreshData(String regionIds, int getFirst) {
		Log.p(TAG, "FocusImageList > setRefreshData   regionIds : " + regionIds + " , getFirst : " + getFirst);
		this.regionIds = regionIds;
		loadingFocuseList(regionIds, getFirst);
	}

	LayoutInflater inflater;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	/**
	 * Must be called after inflation, since the findViewById lookups need the children, and before
	 * any refresh, because nodifyDataChange and addTagsToLayout use the adapter, dots list and
	 * inflater made here.
	 */
	public void initHeaderViewPager(String regionIds) {
		this.regionIds = regionIds;
		FocusImageList.this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("test", "header focuselayout click!!!");
				// Guards against a click before any entry exists; with one entry and
				// picCurrentPage 1, size 1 >= 1 so get(0) is opened.
				if (picEntities.size() >= picCurrentPage) {
					FocusListEntity article = picEntities.get(picCurrentPage - 1);
					if (article != null) {
						openArticleByType(article);
					}

				}
				UmsAgent.onEvent(mContext, "FirstPic");
			}
		});

		picEntities = new ArrayList<FocusListEntity>();
		dots = new ArrayList<ImageView>();
		inflater = mContext.getLayoutInflater();

		dotsLayout = (LinearLayout) findViewById(R.id.dots_layout);
		focusPicTitle = (TextView) findViewById(R.id.focus_item_title);
		viewPager = (ChildViewpager) findViewById(R.id.focus_list_pager);

		viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("test", "viewPager--onTouch--" + event.getAction());

				// Feeds the pager's events into this layout's tap detection, because the pager
				// consumes them and this layout would never see the ACTION_UP otherwise.
				onTouchEvent(event);

				// Every event first forbids the ancestors from intercepting, so the pager keeps
				// the gesture; the checks below hand it back only in specific cases.
				viewPager.getParent().requestDisallowInterceptTouchEvent(true);
				float x = event.getX();
				float y = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x_temp01 = x;
					y_temp01 = y;
					break;
				case MotionEvent.ACTION_MOVE:
					x_temp02 = x;
					y_temp02 = y;
					float dexX = x_temp02 - x_temp01;
					float dexY = y_temp02 - y_temp01;

					/******************* 判断左右滑动 *******************/
					if (Math.abs(dexX) > 20 && Math.abs(dexX) > Math.abs(dexY) * 2) {
						Log.d("test", "左右滑动");
						// Dragging right on the first page or left on the last has no page to move
						// to, so the ancestors may take the gesture instead.
						if ((dexX > 0 && picCurrentPage == 1) || (dexX < 0 && picCurrentPage == picPageSize)) // 向右滑动到第一页时
																												// ||向左滑动到最后一页时
						{
							Log.d("test", "============");
							getParent().requestDisallowInterceptTouchEvent(false);
						}
					}
					/******************* 上下滑动 *******************/
					else if (Math.abs(dexY) > 20 && Math.abs(dexY) > Math.abs(dexX) * 2) {
						Log.d("test", "上下滑动");
						getParent().requestDisallowInterceptTouchEvent(false);
					}

					break;
				}
				// Returning false lets the ViewPager handle the event as usual, so paging still
				// works.
				return false;

			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changePicPageTag(position);
				picCurrentPage = position + 1;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Shows the cached entries at once; the background view is hidden only when the cache has
		// some.
		picEntities = FocusListDAO.getInstance().getFocusListEntities(regionIds);
		if (picEntities.size() > 0) {

			focusPicTitle.setText(picEntities.get(0).title + "");
			picPageSize = picEntities.size();
			addTagsToLayout();
			findViewById(R.id.focus_list_bg).setVisibility(View.GONE);

		}

		adapter = new FocuseImagePageAdapter(mContext, picEntities);
		viewPager.setAdapter(adapter);
	}

	/**
	 * Type 1 opens BrowserActivity with type "专题", type 12 opens DisplayMyPic, and every other
	 * value opens NewsArticleActivity.
	 */
	private void openArticleByType(FocusListEntity entity) {
		if (entity.articleType == 1) {
			openArticleBrowser(entity);
		} else if (entity.articleType == 12) {
			openDisplayPic(mContext, entity, "");
		} else {
			openArticle(entity);
		}
	}

	private void openArticleWebView(FocusListEntity entity) {

		Intent intent = new Intent(mContext, WebActivity.class);
		intent.putExtra("outUrl", entity.articleUrl);

		try {
			mContext.startActivity(intent);
			mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openArticleBrowser(FocusListEntity entity) {
		startBrowserActivity(mContext, entity.articleUrl, "专题", "");
	}

	/**
	 * Passes url, type and articleType as extras of BrowserActivity and plays the slide-in
	 * animation; static so it can be called without this view.
	 */
	public static void startBrowserActivity(Activity mContext, String url, String type, String articleType) {
		Bundle mBundle = new Bundle();
		mBundle.putString("url", url);
		mBundle.putString("type", type);
		mBundle.putString("articleType", articleType);
		Intent intent = new Intent();
		intent.putExtras(mBundle);
		intent.setClass(mContext, BrowserActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	/**
	 * The entry URL and the third argument are nested in a Bundle under "SHARE_BUNDLE", not put
	 * directly on the intent.
	 */
	public static void openDisplayPic(Activity mContext, FocusListEntity entity, String meinv) {
		Log.d(TAG, "openDisplayPic-->" + entity.title);
		Intent intent = new Intent();
		intent.setClass(mContext, DisplayMyPic.class);
		Bundle bundle = new Bundle();// 创建Bundle内容
		bundle.putString("美女", meinv);
		bundle.putString("articleUrl", entity.articleUrl);
		intent.putExtra("SHARE_BUNDLE", bundle);// 传入Bundle内容
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	private void openArticle(FocusListEntity entity) {
		Intent intent = new Intent(mContext, NewsArticleActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("articleUrl", entity.articleUrl);
		bundle.putString("title", entity.title);
		intent.putExtra("bundle", bundle);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	/**
	 * Without a network connection no request is sent, so no callback follows and the shown
	 * entries stay as they are.
	 */
	public void loadingFocuseList(String regionIds, int getFirst) {
		if (NetworkUtil.isNetworkAvailable(mContext))
			GetFocusList.getInstance().doGet(m_listener, regionIds, getFirst);
	}

	/**
	 * Puts the title of the entry at position and marks that dot as focused, dimming the others;
	 * UI mode 2 picks the _night drawables. Positions outside the list leave everything unchanged.
	 */
	private void changePicPageTag(int position) {
		if (picEntities.size() > 0) {
			if (position < picEntities.size()) {
				focusPicTitle.setText(picEntities.get(position).title + "");
				ImageView img;
				for (int i = 0; i < dots.size(); i++) {
					img = dots.get(i);
					if (i == position) {

						if (UIModeManager.getCurrtMode() == 2) {
							img.setImageResource(R.drawable.headerview_dot_focus_night);
						} else {
							img.setImageResource(R.drawable.headerview_dot_focus);
						}

					} else {
						if (UIModeManager.getCurrtMode() == 2) {
							img.setImageResource(R.drawable.headerview_dot_dark_night);
						} else {
							img.setImageResource(R.drawable.headerview_dot_dark);
						}

					}
				}
			}
		}
	}

	/**
	 * Runs on the UI thread because the listener may call it from elsewhere. An empty or null
	 * reply keeps the old entries; if none remain at all, the NoDataListener is told.
	 */
	private void nodifyDataChange() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (tempEntities != null && tempEntities.size() > 0) {
					picEntities = tempEntities;
					tempEntities = null;
				}
				// Dots are rebuilt from picPageSize, which follows the entries actually shown.
				picPageSize = picEntities.size();
				addTagsToLayout();

				if (picEntities.size() > 0) {
					focusPicTitle.setText(picEntities.get(0).title + "");
					viewPager.setCurrentItem(0);
					// The adapter receives the new list and is refreshed, and the pager goes back
					// to page 0.
					adapter.setDate(picEntities);
					adapter.notifyDataSetChanged();

					findViewById(R.id.focus_list_bg).setVisibility(View.GONE);
				} else
					nodifyNoData();

			}
		});

	}

	/**
	 * Rebuilds one dot per page from picPageSize, with the first dot focused to match page 0; it
	 * needs the inflater set in initHeaderViewPager.
	 */
	private void addTagsToLayout() {
		dots.clear();
		dotsLayout.removeAllViewsInLayout();
		for (int i = 0; i < picPageSize; i++) {
			ImageView dot = (ImageView) inflater.inflate(R.layout.dot_layout, null);
			if (UIModeManager.getCurrtMode() == 2) {
				if (i == 0) {
					dot.setImageResource(R.drawable.headerview_dot_focus_night);
				} else {
					dot.setImageResource(R.drawable.headerview_dot_dark_night);
				}
			}

			else {
				if (i == 0) {
					dot.setImageResource(R.drawable.headerview_dot_focus);
				} else {
					dot.setImageResource(R.drawable.headerview_dot_dark);
				}
			}

			dots.add(dot);
			dotsLayout.addView(dot);
		}
	}

	/**
	 * Called with the result of the focus list request, and calls nodifyDataChange in every case,
	 * also on error or a null body.
	 */
	ClientGetChannelListListener m_listener = new ClientGetChannelListListener() {
		public void onGetNewsListResponse(JsonObject jsonObj, NewsAppClient.Client_Error result) {
			if (result == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS && jsonObj != null) {
				Log.p(TAG, "ClientGetChannelListListener > result : " + jsonObj.toString());
				try {
					// "Total" is stored first, but nodifyDataChange later replaces picPageSize
					// with the size of the list it shows.
					picPageSize = jsonObj.get("Total").getAsInt();
					JsonArray array = jsonObj.get("Rows").getAsJsonArray();
					tempEntities = new ArrayList<FocusListEntity>();
					// The cache for this region is cleared before the rows are inserted, so it
					// then holds only this reply's rows; if parsing throws partway, the rows added
					// so far stay in both tempEntities and the cache.
					FocusListDAO.getInstance().cleanFocusListEntity(regionIds);
					for (int i = 0; i < array.size(); i++) {
						JsonObject jsonObject = array.get(i).getAsJsonObject();
						FocusListEntity article = new FocusListEntity();
						article = JsonUtil.fromJsonString(jsonObject.toString(), FocusListEntity.class);
						article.regionIds = regionIds;
						tempEntities.add(article);
						FocusListDAO.getInstance().InsertFocusListEntity(article);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			nodifyDataChange();
		}
	};

	private void nodifyNoData() {

		if (noDataListener != null)
			noDataListener.noData();
	}

	public interface NoDataListener {
		void noData();
	}

	private NoDataListener noDataListener;

	public void setNoDataListener(NoDataListener noDataListener) {
		this.noDataListener = noDataListener;
	}

	/**
	 * Raw screen position and time of ACTION_DOWN, used to tell a tap from a drag at ACTION_UP.
	 */
	private int startX;
	private int startY;
	long startTime = 0;

	/**
	 * Fires performClick when the finger is lifted within 200 ms and moved under 10 px on each
	 * axis; for example 150 ms and 4 px is a tap, 250 ms is not. It always returns false.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		Log.d("test", "FocusListLayout---onTouchEvent--" + event.getAction());
		float tempX = event.getRawX();
		float tempY = event.getRawY();

		float dexX;
		float dexY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取起始位置
			startX = (int) tempX;
			startY = (int) tempY;
			startTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_UP:

			dexX = Math.abs(tempX - startX);
			dexY = Math.abs(tempY - startY);
			long intervalTime = System.currentTimeMillis() - startTime;

			if (intervalTime < 200 && dexX < MOVE_VALUE && dexY < MOVE_VALUE) {

				Log.d("focuselayout", "click");
				performClick();
			}
			break;
		}
		return false;

	}

	/**
	 * Reapplies the dot drawables for the shown page so they follow the current UI mode.
	 */
	public void changeColor() {
		changePicPageTag(picCurrentPage - 1);
	}
}
