/*
 * Shows a header pager of focus pictures with a title line and one dot per picture, filled first
 * from the FocusListDAO cache and then from a GetFocusList request. m_listener parses the response
 * into tempEntities and rewrites the cache, and nodifyDataChange then swaps that list into
 * picEntities on the UI thread and rebuilds the dots and adapter. Each pager touch is also fed to
 * this layout's onTouchEvent, which turns a short, nearly still press into performClick. Depending
 * on the page position and the host's touch-layout status, the touch also goes to that touch
 * layout. Every constructor casts the context, so the host must be a NewsAppActivity2.
 */
package com.cn21.android.news.view;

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

import com.cn21.android.commonView.photoView.PhotoViewPager;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.NewsAppActivity2;
import com.cn21.android.news.activity.NewsArticleActivity;
import com.cn21.android.news.activity.WebActivity;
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

import java.util.ArrayList;
import java.util.List;

public class FocusListLayout extends RelativeLayout {

	/**
	 * Largest travel in raw pixels, on each axis, that an up event may have and still count as a
	 * click in onTouchEvent.
	 */
	private static final float MOVE_VALUE = 10;
	private NewsAppActivity2 mContext;
	LayoutInflater inflater;
	private TextView focusPicTitle;
	private LinearLayout dotsLayout;
	private PhotoViewPager viewPager;
	private FocuseImagePageAdapter adapter;
	private List<ImageView> dots;
	private List<FocusListEntity> picEntities;
	/**
	 * x_temp01/y_temp01 keep the pager-local down position, and x_temp02/y_temp02 keep the latest
	 * move position, to give the swipe delta.
	 */
	private float x_temp01 = 0;
	private float y_temp01 = 0;
	private float x_temp02 = 0;
	private float y_temp02 = 0;
	/**
	 * Set when a horizontal move tries to scroll past the first or last page, so that the
	 * following up event is also forwarded to the host's touch layout.
	 */
	private boolean is = false;
	/**
	 * One-based index of the shown picture, kept as pager position plus one; the click handler
	 * reads picEntities at picCurrentPage - 1.
	 */
	private int picCurrentPage = 1;
	private int picPageSize = 0;
	/**
	 * Holds newly parsed entities between the network callback and the UI-thread swap;
	 * nodifyDataChange takes it only when non-empty and then sets it back to null.
	 */
	private List<FocusListEntity> tempEntities = null;

	ClientGetChannelListListener m_listener = new ClientGetChannelListListener() {

		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error client_error) {

			// On an error code or a null body nothing is parsed, but nodifyDataChange still runs,
			// so the current list is reapplied or an empty list reports no data.
			if (NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == client_error
					&& jsonObj != null) {

				try {

					// picPageSize is read from the server's "Total" here; nodifyDataChange then
					// sets it to the number of pictures shown, which sets how many dots are drawn.
					picPageSize = jsonObj.get("Total").getAsInt();
					JsonArray rows = jsonObj.get("Rows").getAsJsonArray();
					tempEntities = new ArrayList<FocusListEntity>();
					// The cache is cleared before the inserts so it mirrors this response; if
					// parsing throws midway, the cache and tempEntities keep only the rows parsed
					// before the throw.
					FocusListDAO.getInstance().cleanFocusListEntity("");
					for (int i = 0; i < rows.size(); i++) {

						JsonObject objectTemp = rows.get(i).getAsJsonObject();
						FocusListEntity entity = new FocusListEntity();
						entity = JsonUtil.fromJsonString(
								objectTemp.toString(), FocusListEntity.class);
						tempEntities.add(entity);
						FocusListDAO.getInstance().InsertFocusListEntity(entity);
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			nodifyDataChange();
		}
	};

	public FocusListLayout(Context context) {
		super(context);
		// The cast throws ClassCastException if the view is inflated under any other activity
		// type.
		this.mContext = (NewsAppActivity2) context;
	}

	public FocusListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = (NewsAppActivity2) context;
	}

	public FocusListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = (NewsAppActivity2) context;

	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		// Children are looked up by id, so setup has to wait until inflation has attached them.
		initHeaderViewPager();
	}

	private void initHeaderViewPager() {

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("test", "header focuselayout click!!!");
				// Bounds check on the one-based page; with an empty list and picCurrentPage 1 the
				// click does nothing.
				if (picEntities.size() >= picCurrentPage) {
					FocusListEntity entity = picEntities.get(picCurrentPage - 1);
					if (mContext.getItemClickabe() && entity != null) {

						openArticleByType(entity);
					}

				}
			}
		});

		picEntities = new ArrayList<FocusListEntity>();
		dots = new ArrayList<ImageView>();
		inflater = this.mContext.getLayoutInflater();
		dotsLayout = (LinearLayout) findViewById(R.id.dots_layout);
		focusPicTitle = (TextView) findViewById(R.id.focus_item_title);
		viewPager = (PhotoViewPager) findViewById(R.id.focus_list_pager);
		viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("test", "viewPager--onTouch--" + event.getAction());
				// Every pager event also goes through this layout's click detection; its false
				// return has no effect on the value returned here.
				onTouchEvent(event);
				boolean flag = true;
				// status 1 is the touch layout's centre state
				if (mContext.getTouchLayout().getStatus() != 1) {
					Log.d("test", "getStatus---not STATUS_CENTER");
					mContext.getTouchLayout().onTouchEvent(event);
				} else {
					float x = event.getX();
					float y = event.getY();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						
							// Down is always forwarded so the touch layout sees the start of any
							// gesture it may take over later.
							mContext.getTouchLayout().onTouchEvent(event);
						
						is = false;
						x_temp01 = x;
						y_temp01 = y;
						break;

					case MotionEvent.ACTION_UP:
						Log.d("test", "is====" + is);
						// Up reaches the touch layout only after an edge swipe or while items are
						// not clickable.
						if (is || !mContext.getItemClickabe()) {
							mContext.getTouchLayout().onTouchEvent(event);
						}
						break;

					case MotionEvent.ACTION_MOVE:

						x_temp02 = x;
						y_temp02 = y;
						float dexX = x_temp02 - x_temp01;
						float dexY = y_temp02 - y_temp01;
						// A move counts as horizontal when it exceeds 20 px and is over twice the
						// vertical travel: dx 30, dy 10 qualifies; dx 30, dy 16 does not.
						if (Math.abs(dexX) > 20
								&& Math.abs(dexX) > 2 * Math.abs(dexY)) {

							Log.d("test", "左右滑动");
							// The pager cannot scroll right past the first page or left past the
							// last, so such moves go to the touch layout; e.g. with picPageSize 3
							// on page 3, dx -40 is forwarded.
							if ((dexX > 0 && picCurrentPage == 1)
									|| (dexX < 0 && picCurrentPage == picPageSize)) {
								Log.d("test", "============");
								is = true;
								mContext.getTouchLayout().onTouchEvent(event);
							}
						}
						break;
					case MotionEvent.ACTION_CANCEL:

						break;
					}
					// In the centre state the return value comes from the host's getTouchFlag.
					flag = mContext.getTouchFlag();
				}
				return flag;
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				changePicPageTag(arg0);
				picCurrentPage = arg0 + 1;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Cached pictures show at once; picPageSize is taken from their count, and the placeholder
		// background is hidden only when there is at least one.
		picEntities = FocusListDAO.getInstance().getFocusListEntities();
		if (picEntities.size() > 0) {
			focusPicTitle.setText(picEntities.get(0).title + "");
			picPageSize = picEntities.size();
			addTagsToLayout();
			findViewById(R.id.focus_list_bg).setVisibility(View.GONE);
		}
		// The adapter is set even on an empty list; later data arrives through setDate in
		// nodifyDataChange.
		adapter = new FocuseImagePageAdapter(mContext, picEntities);
		viewPager.setAdapter(adapter);
		loadingFocuseList();
	}

	/**
	 * 根据articleType打开对应类型的文章
	 * 
	 * @param entity
	 */
	private void openArticleByType(FocusListEntity entity) {

		// articleType 1 opens the host's browser activity, 0 opens WebActivity, and any other
		// value opens NewsArticleActivity.
		if (entity.articleType == 1) {
			openArticleBrowser(entity);
		} else if (entity.articleType == 0) {
			openArticleWebView(entity);
		} else {
			openArticle(entity);
		}
	}

	/**
	 * 打开文章链接
	 * 
	 * @param entity
	 */
	private void openArticleWebView(FocusListEntity entity) {
		Intent intent = new Intent(mContext, WebActivity.class);
		intent.putExtra("outUrl", entity.articleUrl);
		// A failed start is printed and ignored; openArticle has no such catch.
		try {
			mContext.startActivity(intent);
			mContext.overridePendingTransition(R.anim.slide_in_right,
					R.anim.activity_notmove);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openArticleBrowser(FocusListEntity entity) {
		mContext.startBrowserActivity(entity.articleUrl, "专题");
	}

	/**
	 * 打开新闻文章
	 * 
	 * @param entity
	 */
	private void openArticle(FocusListEntity entity) {
		Intent intent = new Intent(mContext, NewsArticleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("articleUrl", entity.articleUrl);
		bundle.putString("title", entity.title);
		intent.putExtra("bundle", bundle);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right,
				R.anim.activity_notmove);
	}

	public void loadingFocuseList() {

		if (NetworkUtil.isNetworkAvailable(mContext)) {
			GetFocusList.getInstance()
					.doGet(m_listener, "1115,1010,1146", 1);
		}
	}

	private void changePicPageTag(int position) {
		// The pager position must be below picEntities.size().
		focusPicTitle.setText(picEntities.get(position).title + "");
		for (int i = 0; i < dots.size(); i++) {
			ImageView img = dots.get(i);
			if (i == position) {
				img.setImageResource(R.drawable.red_dot);
			} else {
				img.setImageResource(R.drawable.nomal_dot);
			}
		}
	}

	private void nodifyDataChange() {

		// runOnUiThread runs at once on the UI thread and posts otherwise, so all view changes
		// happen on the UI thread.
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An empty or missing response keeps the current picEntities, so a failed fetch
				// leaves the cached pictures in place.
				if (tempEntities != null && tempEntities.size() > 0) {
					picEntities = tempEntities;
					tempEntities = null;
				}
				// Dots are rebuilt after the list swap, one per picture shown.
				picPageSize = picEntities.size();
				addTagsToLayout();
				if (picEntities.size() > 0) {
					focusPicTitle.setText(picEntities.get(0).title + "");
					// Title, pager and first dot are all reset to the first picture.
					viewPager.setCurrentItem(0);
					adapter.setDate(picEntities);
					adapter.notifyDataSetChanged();
					findViewById(R.id.focus_list_bg).setVisibility(View.GONE);

				} else {
					nodifyNoData();
				}
			}
		});

	}

	private void addTagsToLayout() {

		// Old dots are dropped and picPageSize new ones inflated; only the first is set to the red
		// image, the rest keep the dot layout's own image.
		dots.clear();
		dotsLayout.removeAllViewsInLayout();
		for (int i = 0; i < picPageSize; i++) {
			ImageView dotView = (ImageView) inflater.inflate(
					R.layout.dot_layout, null);
			if (i == 0) {
				dotView.setImageResource(R.drawable.red_dot);
			}
			dots.add(dotView);
			dotsLayout.addView(dotView);
		}
	}

	private void nodifyNoData() {
		// The listener is optional; without one an empty list is left silent.
		if (noDataListener != null) {
			noDataListener.noData();
		}
	}

	private int startX;
	private int startY;

	public interface NoDataListener {

		public void noData();

	}

	private NoDataListener noDataListener;

	public void setNoDataListener(NoDataListener noDataListener) {
		this.noDataListener = noDataListener;
	}

	long startTime = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		Log.d("test", "FocusListLayout---onTouchEvent--" + event.getAction());
		// Raw screen coordinates are used so the distance does not depend on which view delivered
		// the event.
		float tempX = event.getRawX();
		float tempY = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			startX = (int) tempX;
			startY = (int) tempY;
			startTime = System.currentTimeMillis();
			break;

		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_UP:
			float absdexX = Math.abs(tempX - startX);
			float absdexY = Math.abs(tempY - startY);
			long endTime = System.currentTimeMillis();
			long durTime = endTime - startTime;
			// Example: 150 ms with 4 px and 6 px of travel is a click; 250 ms, or 12 px on either
			// axis, is not.
			if (durTime < 200 && absdexX < MOVE_VALUE
					&& absdexY < MOVE_VALUE) {
				Log.d("focuselayout", "click");
				performClick();
			}
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		}

		// Always false, so handling of the event is never claimed here.
		return false;
	}

}
