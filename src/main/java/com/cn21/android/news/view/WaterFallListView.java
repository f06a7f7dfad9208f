/*
 * A pull-to-refresh multi-column list that shows one news channel, fetched from the server 20
 * items per page. initData stores the channel and article type, binds the adapter and asks for
 * page 1. A pull resets to page 1, and a load-more asks for the next page. Every reply goes to
 * m_listener, which parses "Rows" into newChannelListData, saves each item locally, then posts
 * notifyDataChanged. notifyDataChanged replaces or appends the list, closes the header or footer,
 * and updates the host activity's loading and failure views. canLoadingNewDatas keeps requests
 * from overlapping, and currentPage picks replace or append.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.cn21.android.news.activity.NewsAppActivity2;
import com.cn21.android.news.business.GetChannelNewsList;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.ChannelListNewsDAO;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.view.adapter.WaterFallListViewAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huewu.pla.lib.internal.MultiColumnPullRefreshListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流控件列表
 */
public class WaterFallListView extends MultiColumnPullRefreshListView {
	private static final String TAG = WaterFallListView.class.getSimpleName();

	private List<ChannelListNewsEntity> datas; // 请求服务器得到的数据缓存列表
	private WaterFallListViewAdapter adapter;
	private NewsAppActivity2 m_context;

	private String CURRENT_COLUMN; // 获取频道列表的频道ID
	private String CURRENT_COLUMN_ARTICLETYPE; // 获取频道的文章类型

	/**
	 * Cleared before each network request and set back only in m_listener's callback, so at most
	 * one request runs at a time.
	 */
	private boolean canLoadingNewDatas = true; // 是否可以开始加载新的数据
	/**
	 * Page 1 makes notifyDataChanged replace datas and close the refresh header; any higher page
	 * appends and closes the load-more footer instead.
	 */
	private int currentPage = 1; // 请求服务器新闻列表的页面
	/**
	 * Set by m_listener on a failed reply; notifyDataChanged then steps currentPage back and
	 * clears the flag.
	 */
	private boolean requestFailed = false; // 最近一次请求是否失败

	/**
	 * Hands a parsed batch from m_listener to notifyDataChanged, which sets it back to null so the
	 * same batch is never applied twice.
	 */
	private List<ChannelListNewsEntity> newChannelListData = null; // 请求服务器得到的数据对应的新闻列表

	public WaterFallListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast means this view only works inside NewsAppActivity2; any other context throws
		// ClassCastException.
		m_context = (NewsAppActivity2) context;
		initViews(context);
	}

	public WaterFallListView(Context context) {
		super(context);
		m_context = (NewsAppActivity2) context;
		initViews(context);
	}

	private void initViews(Context context) {
		setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.d(TAG, "onRefresh...");
				if (NetworkUtil.isNetworkAvailable(m_context)) {
					if (canLoadingNewDatas) {
						canLoadingNewDatas = false;
						// Reset so that notifyDataChanged treats the reply as a refresh, replacing
						// the list rather than appending.
						currentPage = 1;
						GetChannelNewsList.getInstence().doGetBelleColumn(
								m_listener, CURRENT_COLUMN, 1,
								CURRENT_COLUMN_ARTICLETYPE, 20, null, null, "0");
					} else {
						// A request is already running, so the header is closed without starting
						// another; that request's reply is still applied when it arrives.
						post(new Runnable() {
							@Override
							public void run() {
								onRefreshComplete();
							}
						});
					}
				} else {
					Toast.makeText(m_context, "网络不给力  请检查网络连接", Toast.LENGTH_SHORT)
							.show();
					// Offline: the same stack-from-bottom toggle used in initData refreshes the
					// layout before the header closes.
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							if (!isStackFromBottom()) {
								setStackFromBottom(true);
							}
							setStackFromBottom(false);
							onRefreshComplete();
						}
					});
				}
			}

			@Override
			public void onLoadMoreData() {
				Log.d(TAG, "onloadmoredata...; currentpage" + currentPage);

				if (NetworkUtil.isNetworkAvailable(m_context)) {
					if (canLoadingNewDatas) {
						canLoadingNewDatas = false;
						// When items are shown, the last item's topTime is sent along with the
						// incremented page; with an empty list no topTime is sent.
						if (datas != null && datas.size() > 0) {
							GetChannelNewsList.getInstence()
									.doGetBelleColumn(
											m_listener,
											CURRENT_COLUMN,
											++currentPage,
											CURRENT_COLUMN_ARTICLETYPE,
											20,
											datas.get(datas.size() - 1).topTime, null, "0");
						} else {
							GetChannelNewsList.getInstence()
									.doGetBelleColumn(
											m_listener,
											CURRENT_COLUMN,
											++currentPage,
											CURRENT_COLUMN_ARTICLETYPE,
											20, null, null, "0");
						}
					}
				} else {
					// Offline, the next page is read from the local store that m_listener fills;
					// currentPage is incremented here too.
					List<ChannelListNewsEntity> channelListDatas = ChannelListNewsDAO
							.getInstance()
							.getChannelNewsListEntities(
									20,
									++currentPage, CURRENT_COLUMN);
					if (channelListDatas.size() < 1) {
						Toast.makeText(m_context, "网络不给力  请检查网络连接",
								Toast.LENGTH_SHORT).show();
					} else {
						datas.addAll(channelListDatas);
					}
					// newChannelListData is null on this path, so notifyDataChanged only refreshes
					// the adapter and closes the footer with hasNewData false.
					loadingDatasComplete();
				}
			}
		});

		// 设置列表Item点击事件
		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				if (!m_context.getItemClickabe())
					return;

				// Header rows come first in position, so they are subtracted; with one header,
				// position 3 maps to datas index 2.
				int pos = position - getHeaderViewsCount();

				if (pos >= 0 && pos < adapter.getCount()) {
					ChannelListNewsEntity entity = datas.get(pos);
					openNewsArticle(entity);
				}
			}
		});
	}

	protected void openNewsArticle(ChannelListNewsEntity entity) {
		m_context.openDisplayPic(entity, "美女");
	}

	/**
	 * 初始化数据
	 */
	public void initData(String columnId, String articleTypes,
			List<ChannelListNewsEntity> data) {
		Log.d(TAG, "initData meinv current thread--" + Thread.currentThread().getName());

		this.CURRENT_COLUMN = columnId;	
		this.CURRENT_COLUMN_ARTICLETYPE = articleTypes;
		
		// This fresh list is overwritten at once by the caller's list, so later addAll and clear
		// calls change that list.
		datas = new ArrayList<ChannelListNewsEntity>();
		datas = data;
		
		adapter = new WaterFallListViewAdapter(datas, this, m_context);
		this.setAdapter(adapter);
		
		// 刷新Layout
		if (!isStackFromBottom()) {
			setStackFromBottom(true);
		}
		setStackFromBottom(false);
		
		if (NetworkUtil.isNetworkAvailable(m_context)) {
			// Shows the header as if refreshing before the page-1 request; currentPage is not
			// touched here.
			setState(2);
			changeHeaderViewByState();
			
			GetChannelNewsList.getInstence()
					.doGetBelleColumn(
							m_listener,
							CURRENT_COLUMN,
							1,
							CURRENT_COLUMN_ARTICLETYPE,
							20, null, null, "0");
		}
	}

	private void loadingDatasComplete() {
		// The update is posted through the view's message queue, so it runs once the view is
		// attached.
		post(new Runnable() {

			@Override
			public void run() {
				notifyDataChanged();
			}
		});
	}

	protected void notifyDataChanged() {
		Log.d(TAG, "notifyDataChanged meinv current thread--" + Thread.currentThread().getName());

		boolean hasNewData = false;
		// Page 1 with 20 items replaces datas. Page 3 with 20 items appends them to the existing
		// 40, giving 60. An empty or failed reply leaves datas as it is.
		if (newChannelListData != null && newChannelListData.size() > 0) {
			if (currentPage == 1)
				datas = newChannelListData;
			else
				datas.addAll(newChannelListData);
			hasNewData = true;
		}
		newChannelListData = null;
		adapter.setData(datas);
		adapter.notifyDataSetChanged();
		if (currentPage == 1) {
			if (!isStackFromBottom()) 
				setStackFromBottom(true);
			setStackFromBottom(false);
			onRefreshComplete();
		} else {
			onLoadMoreDataComplete(!hasNewData);
			// A load-more had already raised currentPage, say from 2 to 3; after a failure it
			// drops back to 2, so the next load-more asks for page 3 again.
			if (requestFailed)
				currentPage--;
		}
		requestFailed = false;

		m_context.setLoadingMaskVisibility(View.GONE);
		// An empty list shows the load-failure view.
		if (datas.size() < 1) {
			m_context.setLoadingFailVisibility(View.VISIBLE);
		} else {
			m_context.setLoadingFailVisibility(View.GONE);
		}
	}

	// 请求新闻列表的监听
	private ClientGetChannelListListener m_listener = new ClientGetChannelListListener() {
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj, NewsAppClient.Client_Error client_error) {
			// A missing "Rows" or a missing field throws inside the try block. The exception is
			// caught, and any items parsed before it stay in newChannelListData and in the local
			// store.
			if (NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == client_error && jsonObj != null) {
				newChannelListData = new ArrayList<ChannelListNewsEntity>();

				try {
					long tempTime = System.currentTimeMillis();
					Log.d(TAG, "解析新闻列表数据开始");
					JsonArray jsonArray2 = jsonObj.get("Rows")
							.getAsJsonArray();

					if (jsonArray2 != null && jsonArray2.size() > 0) {
						for (int i = 0; i < jsonArray2.size(); i++) {
							JsonObject jsonChoice = jsonArray2.get(i)
									.getAsJsonObject();
							ChannelListNewsEntity entity = new ChannelListNewsEntity();
							entity.articleId = jsonChoice.get("articleId").getAsString();
							entity.articleUrl = jsonChoice.get("articleUrl").getAsString();
							entity.isHot = jsonChoice.get("isHot").getAsString();
							entity.isRecommend = jsonChoice.get("isRecommend").getAsString();
							entity.isSpecial = jsonChoice.get("isSpecial").getAsString();
							entity.publishTime = jsonChoice.get("publishTime").getAsString();
							entity.regionId = jsonChoice.get("regionId").getAsString();
							entity.columnId = jsonChoice.get("columnId").getAsString(); // 频道ID
							entity.reviewNum = jsonChoice.get("reviewNum").getAsString(); // 评论数量
							entity.sourceId = jsonChoice.get("sourceId").getAsString();
							entity.summary = jsonChoice.get("summary").getAsString();
							entity.thumbImgUrl = jsonChoice.get("thumbImgUrl").getAsString();
							entity.title = jsonChoice.get("title").getAsString();
							entity.topTime = jsonChoice.get("topTime").getAsString();
							entity.sourceName = jsonChoice.get("sourceName").getAsString(); // 文章来源的名字
							entity.showBigPic = jsonChoice.get("showBigPic").getAsString(); // 是否显示大图
							entity.articleType = jsonChoice.get("articleType").getAsString(); // 文章类型
							entity.weight = jsonChoice.get("weight").getAsString(); // 权重
							if (newChannelListData != null)
								newChannelListData.add(entity);
							
							// Each parsed item is saved to the local store, which is what the
							// offline load-more path reads back.
							ChannelListNewsDAO.getInstance().InsertNewsListEntity(entity);
						}
					}

					Log.d(TAG, "解析新闻列表数据结束"+ ((System.currentTimeMillis() - tempTime) / 1000.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 请求数据有问题
				System.out.println("返回错误码：" + client_error);
				requestFailed = true;
			}
			// Reset after success and after failure alike, so the next pull or load-more can
			// start.
			canLoadingNewDatas = true;

			loadingDatasComplete();
		}
	};

	@Override
    public void setNightMode(boolean nightMode) {
    	super.setNightMode(nightMode);
        // adapter is null until initData runs.
        if(adapter!=null){
        	adapter.notifyDataSetChanged();
        }
          
    }
	
	/**
	 * Both checks guard against a call before initData; after clearing, the adapter and the cached
	 * list are empty until the next reply.
	 */
	public void clearData(){
		if(adapter!=null){
			adapter.clear();
		}
		if (datas != null)
			datas.clear();
	}
}
