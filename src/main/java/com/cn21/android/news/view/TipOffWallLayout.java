/*
 * Shows a column's news items in a vertical pager, with ten numbered tags under it that label the
 * current block of ten pages and mark the selected one. initData binds a list (given, or read from
 * the local cache) to a new PageAdapter and, when online, asks the server for page 1. m_listener
 * parses each response into newChannelListData and stores every row in the local database.
 * loadingDatasComplete then posts notifyDataChange, which replaces the list for page 1 or appends
 * to it otherwise, and rebinds the adapter. Reaching a set index while paging asks for the next
 * page, from the network or offline from the cache. A tap opens an article in two steps: the
 * adapter records clickedEntity, then the pager's clicked callback opens it.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.NewsAppActivity2;
import com.cn21.android.news.business.GetChannelNewsList;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.ChannelListNewsDAO;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.view.adapter.PageAdapter;
import com.cn21.android.news.view.verticalPageView.VerticalViewPager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class TipOffWallLayout extends RelativeLayout {
	private static final String TAG = TipOffWallLayout.class.getSimpleName();
	/** 啄木鸟viewpager */
	private ImageViewPager tipOffViewPager;
	/** 爆料栏底部标志 */
	private MyImageView tip_tag_bottom;
	/** 投诉 */
	private MyImageView send_complanint_img;
	
	/**页面底部标签 */
	private TextView page_tag_1_txt;
	private TextView page_tag_2_txt;
	private TextView page_tag_3_txt;
	private TextView page_tag_4_txt;
	private TextView page_tag_5_txt;
	private TextView page_tag_6_txt;
	private TextView page_tag_7_txt;
	private TextView page_tag_8_txt;
	private TextView page_tag_9_txt;
	private TextView page_tag_10_txt;
	
	/**
	 * Column id given as listsId to initData; it keys both the server request and the local cache
	 * reads, so cached rows of one column never mix with another.
	 */
	private String CURRENT_COLUMN ;//用来区分缓存
	private String CURRENT_COLUMN_ARTICLETYPE ;
	/**新闻viewpager显示的数据 */
	private List<ChannelListNewsEntity> viewpageDatas;
	
	/**viewpage的适配器 */
	private PageAdapter pageAdapter;
	/** 当前页面 */
	private int _currentIndex = 1;
	/**当前加载到的页码 */
	private int currentPage = 1;
	

	
	/**
	 * Set by the adapter's item-click callback and consumed by the pager's clicked callback;
	 * ACTION_CANCEL and every clicked call reset it to null, so one recorded tap opens at most one
	 * article.
	 */
	private ChannelListNewsEntity clickedEntity = null;

	/**
	 * Both constructors cast the given Context to NewsAppActivity2, so inflating this layout in
	 * any other Context throws ClassCastException.
	 */
	private NewsAppActivity2 mContext;
	
	public TipOffWallLayout(Context context) {
		super(context);
		this.mContext = (NewsAppActivity2) context;
	}
	
	public TipOffWallLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = (NewsAppActivity2) context;
	}

	@Override
	protected void onFinishInflate() {
		// Children exist only once inflation has finished, so the findViewById lookups in
		// initTipOffPageView must run from here and not from the constructors.
		super.onFinishInflate();
		initTipOffPageView();
	}
	
	private void initTipOffPageView() {
		tipOffViewPager = (ImageViewPager) findViewById(R.id.main_viewpager);
		
		tip_tag_bottom = (MyImageView) findViewById(R.id.tag_bottom);
		tip_tag_bottom.setBackgroundResource(R.color.comp_bottom_tag_bg, R.color.comp_bottom_tag_bg_night);
		send_complanint_img = (MyImageView)findViewById(R.id.send_complanint);
		send_complanint_img.setBackgroundResource(R.drawable.footer_tag, R.drawable.footer_tag_night);
		// clickListener reacts only to the complaint image's id, and this is the only view it is
		// set on.
		send_complanint_img.setOnClickListener(clickListener);
		
		page_tag_1_txt = (TextView)findViewById(R.id.page_tag_1_txt);
		page_tag_2_txt = (TextView)findViewById(R.id.page_tag_2_txt);
		page_tag_3_txt = (TextView)findViewById(R.id.page_tag_3_txt);
		page_tag_4_txt = (TextView)findViewById(R.id.page_tag_4_txt);
		page_tag_5_txt = (TextView)findViewById(R.id.page_tag_5_txt);
		page_tag_6_txt = (TextView)findViewById(R.id.page_tag_6_txt);
		page_tag_7_txt = (TextView)findViewById(R.id.page_tag_7_txt);
		page_tag_8_txt = (TextView)findViewById(R.id.page_tag_8_txt);
		page_tag_9_txt = (TextView)findViewById(R.id.page_tag_9_txt);
		page_tag_10_txt = (TextView)findViewById(R.id.page_tag_10_txt);
		
		tipOffViewPager.setOnTouchEventLis(new ImageViewPager.OnTouchEventListener() {
			
			@Override
			public void touchEvent(MotionEvent event) {
				Log.d(TAG, "tipOffViewPager--touchEvent"+event.getAction());
				//直接将事件交给 ct 的viewpager处理
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				mContext.getctViewPager().onTouchEvent(event);
				// A cancelled gesture drops the recorded entity, so a later clicked callback
				// cannot open an item the user had not really tapped.
				if(event.getAction()==MotionEvent.ACTION_CANCEL){
					clickedEntity = null;
                }
			}
			
			@Override
			public void clicked() {
				Log.d(TAG, "clicked  ..calledback");
				// The article opens only when the activity reports items as clickable and an
				// entity was recorded; clickedEntity is cleared in either case.
				if(mContext.getItemClickabe()){
					if(clickedEntity!=null)
					mContext.openNewsArticle(clickedEntity);
				}
				clickedEntity = null;
			}
		});
		tipOffViewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "onPageSelected:" + position);
				// _currentIndex is the 1-based form of position: position 12 gives 13.
				// changePageTagTxt reads it, so it must be set before that call.
				_currentIndex = position+1;
				//页面tag变化
				changePageTagTxt(position);	
				//底部标签
				changePageTag(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d(TAG, "onPageScrollStateChanged:" + state +";"+_currentIndex);
				// Loading starts only on scroll state 2, and only when _currentIndex equals the
				// threshold exactly. With 48 items the threshold is 48/2 - 2 = 22, so it fires on
				// position 21; any other index loads nothing.
				if (state == 2) {
					if (_currentIndex == viewpageDatas.size()/2 - 2) {
						Log.d(TAG, "加载新数据: " + "当前页" +_currentIndex + ";" + "总数据"+(viewpageDatas.size()/2 - 2));
						//加载下一页数据
						if(NetworkUtil.isNetworkAvailable(mContext)){
							// currentPage is raised before the request. A failed response lowers
							// it again in m_listener, so the next trigger asks for the same page.
							// It asks for 24 rows and passes the last item's topTime.
							GetChannelNewsList.getInstence().doGet(m_listener, CURRENT_COLUMN, ++currentPage, CURRENT_COLUMN_ARTICLETYPE, 24, viewpageDatas.get(viewpageDatas.size()-1).topTime);
						}else{
							// Offline, the raised page number is read from the cache, 24 rows at a
							// time. An empty result only shows a toast; otherwise the rows go
							// straight into viewpageDatas. Unless an earlier batch is still
							// pending in newChannelListData, the refresh below only rebinds this
							// list.
							List<ChannelListNewsEntity> temps = ChannelListNewsDAO.getInstance().getChannelNewsListEntities(24, ++currentPage, CURRENT_COLUMN);
							if(temps.size()<1){
								Toast.makeText(mContext, "网络不给力  请检查网络连接", Toast.LENGTH_SHORT).show();
							}else{
								viewpageDatas.addAll(temps);
							}
							loadingDatasComplete();
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * A list with fewer than 6 items shows the activity's loading mask until the page-1 response
	 * arrives; a null list takes the else branch and hides it. currentPage is not reset here. The
	 * response replaces the list only while currentPage is 1 and is appended otherwise. Offline,
	 * no request is sent and the mask stays as set.
	 */
	public void initData(String listsId,String articleType,List<ChannelListNewsEntity> viewpage) {
		CURRENT_COLUMN = listsId;
		CURRENT_COLUMN_ARTICLETYPE = articleType;
		viewpageDatas = viewpage;
		pageAdapter = new PageAdapter(viewpageDatas,mContext);
		tipOffViewPager.setAdapter(pageAdapter);//设置适配器
		pageAdapter.setOnItemClicked(new PageAdapter.OnItemClicked() {
			@Override
			public void onViewClicked(ChannelListNewsEntity entity) {
				clickedEntity = entity;
			}
		});

		if(viewpageDatas!=null&&viewpageDatas.size()<6){
			mContext.setLoadingMaskVisibility(View.VISIBLE);
		}else{
			mContext.setLoadingMaskVisibility(View.GONE);
		}
		if(NetworkUtil.isNetworkAvailable(mContext))//第一次进来时   拉取下新的数据
			GetChannelNewsList.getInstence().doGet(m_listener, CURRENT_COLUMN, 1, CURRENT_COLUMN_ARTICLETYPE,null);
		
	}
	/**
	 * Seeds the pager with the first cached page (24 rows) of the column before the network
	 * refresh in the main initData.
	 */
	public void initData(String listsId,String articleType){
		initData(listsId, articleType, ChannelListNewsDAO.getInstance().getChannelNewsListEntities(24, 1, listsId));
	}	
	
	/**
	 * Empties the shared list in place and tells the adapter to clear its own data; both checks
	 * allow a call before initData has run.
	 */
	public void clearData(){
		if(viewpageDatas!=null)viewpageDatas.clear();
		if(pageAdapter!=null)pageAdapter.clearData();
	}
	
	private OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.send_complanint:
				mContext.sendComplaints();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Batch parsed from the most recent server response, handed from m_listener to
	 * notifyDataChange; null or empty means there is nothing new to merge.
	 */
	private List<ChannelListNewsEntity> newChannelListData=null;

	//新闻列表拉取完成回调函数
	private ClientGetChannelListListener m_listener = new ClientGetChannelListListener() {

		// Only a success code with a non-null body is parsed. Each field is read with
		// get(...).getAsString(), so a missing or JSON-null field throws, and the catch stops the
		// loop. Rows before that one stay in the batch and in the database, and a missing "Rows"
		// key leaves the batch empty.
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error client_error) {
			if(NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS ==  client_error&&jsonObj != null){
				newChannelListData = new ArrayList<ChannelListNewsEntity>();
				//解析获得Json对象，然后转化为ChannelListNewsEntity列表
				try {
					long startTime = System.currentTimeMillis();
					Log.d(TAG, "解析新闻列表数据开始");
					Log.d("新闻列表接口返回参数", currentPage+"");
					// The server response keeps its items in a "Rows" array; every element must be
					// an object or getAsJsonObject throws into the catch below.
					JsonArray rowsArray = jsonObj.get("Rows").getAsJsonArray();
					if(rowsArray != null && rowsArray.size()>0){
						for(int i = 0;i < rowsArray.size();i++){
							JsonObject temObj = rowsArray.get(i).getAsJsonObject();
							ChannelListNewsEntity newItem = new ChannelListNewsEntity();
							newItem.articleId = temObj.get("articleId").getAsString();
							newItem.articleUrl = temObj.get("articleUrl").getAsString();
							newItem.isHot = temObj.get("isHot").getAsString();
							newItem.isRecommend = temObj.get("isRecommend").getAsString();
							newItem.isSpecial = temObj.get("isSpecial").getAsString();
							newItem.publishTime = temObj.get("publishTime").getAsString();
							newItem.regionId = temObj.get("regionId").getAsString();
							newItem.columnId = temObj.get("columnId").getAsString();
							newItem.reviewNum = temObj.get("reviewNum").getAsString();
							newItem.sourceId = temObj.get("sourceId").getAsString();
							newItem.summary = temObj.get("summary").getAsString();
							newItem.thumbImgUrl = temObj.get("thumbImgUrl").getAsString();
							newItem.title = temObj.get("title").getAsString();
							newItem.topTime = temObj.get("topTime").getAsString();			
							newItem.sourceName = temObj.get("sourceName").getAsString();		
							newItem.showBigPic = temObj.get("showBigPic").getAsString();
							newItem.articleType = temObj.get("articleType").getAsString();
							newItem.weight = temObj.get("weight").getAsString();
							// Every parsed row is also saved through the DAO, which is what later
							// offline reads and the second initData overload load from.
							if(newChannelListData!=null)
								newChannelListData.add(newItem);
							//并且将结果插入到本地数据库
							ChannelListNewsDAO.getInstance().InsertNewsListEntity(newItem);
						}
					}
					long endTime = System.currentTimeMillis();
					Log.d(TAG, "解析新闻列表数据结束"+(endTime - startTime)/1000.0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				
				System.out.println("返回错误码："+client_error);
				// Undoes the increment made before a next-page request, so a retry asks for the
				// same page; page 1 is never lowered to 0.
				if(currentPage > 1) currentPage--;
			}
			// Runs for success and failure alike, so the loading mask is hidden even when nothing
			// was parsed.
			loadingDatasComplete();
		}
	};
	
	private void loadingDatasComplete(){
		// getHandler returns null while the view is not attached to a window, and nothing is
		// posted then. Posting makes notifyDataChange run on that handler's thread.
		Handler handler = getHandler();
		if(handler == null) return;
		handler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataChange();
			}
		});
	}
	
	/**
	 * With a non-empty batch, page 1 replaces the list, puts the tag on slot 1 and jumps to the
	 * first item; any later page is appended. An empty or null batch keeps the current list. In
	 * all cases the adapter is rebound and the mask hidden, and fewer than 6 items shows the
	 * activity's failure view.
	 */
	protected void notifyDataChange() {
		if(newChannelListData!=null&&newChannelListData.size()>0){
			if(currentPage == 1){
				viewpageDatas = newChannelListData;
				//刷新后回到最前面
				changePageTag(0);
				tipOffViewPager.setCurrentItem(0);
			}else{
				viewpageDatas.addAll(newChannelListData);
			}
		}
		// Clearing the batch stops a later refresh, such as the offline path, from merging the
		// same rows a second time.
		newChannelListData = null;
		
		pageAdapter.setData(viewpageDatas);
		pageAdapter.notifyDataSetChanged();
		mContext.setLoadingMaskVisibility(View.GONE);
		if(viewpageDatas.size() < 6){
			mContext.setLoadingFailVisibility(View.VISIBLE);
		}else{
			mContext.setLoadingFailVisibility(View.GONE);
		}
	}

	
	/**
	 * Labels change only at block edges. Position 10 hits the first branch and labels the tags 11
	 * to 20. Paging back to position 9 sets _currentIndex to 10, which hits the second branch and
	 * labels them 1 to 10. Positions inside a block keep the labels as they are.
	 */
	private void changePageTagTxt(int position){
		Log.d(TAG, "changePageTagTxt"+_currentIndex);
		if(position%10==0){
			page_tag_1_txt.setText(new StringBuilder().append(position+1).toString());
			page_tag_2_txt.setText(new StringBuilder().append(position+2).toString());
			page_tag_3_txt.setText(new StringBuilder().append(position+3).toString());
			page_tag_4_txt.setText(new StringBuilder().append(position+4).toString());
			page_tag_5_txt.setText(new StringBuilder().append(position+5).toString());
			page_tag_6_txt.setText(new StringBuilder().append(position+6).toString());
			page_tag_7_txt.setText(new StringBuilder().append(position+7).toString());
			page_tag_8_txt.setText(new StringBuilder().append(position+8).toString());
			page_tag_9_txt.setText(new StringBuilder().append(position+9).toString());
			page_tag_10_txt.setText(new StringBuilder().append(position+10).toString());
		}else if(_currentIndex%10==0){
			page_tag_1_txt.setText(new StringBuilder().append(_currentIndex-9).toString());
			page_tag_2_txt.setText(new StringBuilder().append(_currentIndex-8).toString());
			page_tag_3_txt.setText(new StringBuilder().append(_currentIndex-7).toString());
			page_tag_4_txt.setText(new StringBuilder().append(_currentIndex-6).toString());
			page_tag_5_txt.setText(new StringBuilder().append(_currentIndex-5).toString());
			page_tag_6_txt.setText(new StringBuilder().append(_currentIndex-4).toString());
			page_tag_7_txt.setText(new StringBuilder().append(_currentIndex-3).toString());
			page_tag_8_txt.setText(new StringBuilder().append(_currentIndex-2).toString());
			page_tag_9_txt.setText(new StringBuilder().append(_currentIndex-1).toString());
			page_tag_10_txt.setText(new StringBuilder().append(_currentIndex).toString());
		}
	}
	
	
	/**
	 * Exactly one tag is visible: the slot is position % 10 + 1. Position 23 shows tag 4, which
	 * reads 24 while the block is labelled 21 to 30.
	 */
	private void changePageTag(int position){
		switch (position%10+1) {
		case 1:
			page_tag_1_txt.setVisibility(View.VISIBLE);
			page_tag_2_txt.setVisibility(View.INVISIBLE);
			page_tag_3_txt.setVisibility(View.INVISIBLE);
			page_tag_4_txt.setVisibility(View.INVISIBLE);
			page_tag_5_txt.setVisibility(View.INVISIBLE);
			page_tag_6_txt.setVisibility(View.INVISIBLE);
			page_tag_7_txt.setVisibility(View.INVISIBLE);
			page_tag_8_txt.setVisibility(View.INVISIBLE);
			page_tag_9_txt.setVisibility(View.INVISIBLE);
			page_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 2:
			page_tag_1_txt.setVisibility(View.INVISIBLE);
			page_tag_2_txt.setVisibility(View.VISIBLE);
			page_tag_3_txt.setVisibility(View.INVISIBLE);
			page_tag_4_txt.setVisibility(View.INVISIBLE);
			page_tag_5_txt.setVisibility(View.INVISIBLE);
			page_tag_6_txt.setVisibility(View.INVISIBLE);
			page_tag_7_txt.setVisibility(View.INVISIBLE);
			page_tag_8_txt.setVisibility(View.INVISIBLE);
			page_tag_9_txt.setVisibility(View.INVISIBLE);
			page_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 3:
			page_tag_1_txt.setVisibility(View.INVISIBLE);
			page_tag_2_txt.setVisibility(View.INVISIBLE);
			page_tag_3_txt.setVisibility(View.VISIBLE);
			page_tag_4_txt.setVisibility(View.INVISIBLE);
			page_tag_5_txt.setVisibility(View.INVISIBLE);
			page_tag_6_txt.setVisibility(View.INVISIBLE);
			page_tag_7_txt.setVisibility(View.INVISIBLE);
			page_tag_8_txt.setVisibility(View.INVISIBLE);
			page_tag_9_txt.setVisibility(View.INVISIBLE);
			page_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 4:
			page_tag_1_txt.setVisibility(View.INVISIBLE);
			page_tag_2_txt.setVisibility(View.INVISIBLE);
			page_tag_3_txt.setVisibility(View.INVISIBLE);
			page_tag_4_txt.setVisibility(View.VISIBLE);
			page_tag_5_txt.setVisibility(View.INVISIBLE);
			page_tag_6_txt.setVisibility(View.INVISIBLE);
			page_tag_7_txt.setVisibility(View.INVISIBLE);
			page_tag_8_txt.setVisibility(View.INVISIBLE);
			page_tag_9_txt.setVisibility(View.INVISIBLE);
			page_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 5:
			page_tag_1_txt.setVisibility(View.INVISIBLE);
			page_tag_2_txt.setVisibility(View.INVISIBLE);
			page_tag_3_txt.setVisibility(View.INVISIBLE);
			page_tag_4_txt.setVisibility(View.INVISIBLE);
			page_tag_5_txt.setVisibility(View.VISIBLE);
			page_tag_6_txt.setVisibility(View.INVISIBLE);
			page_tag_7_txt.setVisibility(View.INVISIBLE);
			page_tag_8_txt.setVisibility(View.INVISIBLE);
			page_tag_9_txt.setVisibility(View.INVISIBLE);
			page_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
			
		case 6:
			page_tag_1_txt.setVisibility(View.INVISIBLE);
			page_tag_2_txt.setVisibility(View.INVISIBLE);
			page_tag_3_txt.setVisibility(View.INVISIBLE);
			page_tag_4_txt.setVisibility(View.INVISIBLE);
			page_tag_5_txt.setVisibility(View.INVISIBLE);
			page_tag_6_txt.setVisibility(View.VISIBLE);
			page_tag_7_txt.setVisibility(View.INVISIBLE);
			page_tag_8_txt.setVisibility(View.INVISIBLE);
			page_tag_9_txt.setVisibility(View.INVISIBLE);
			page_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 7:
			page_tag_1_txt.setVisibility(View.INVISIBLE);
			page_tag_2_txt.setVisibility(View.INVISIBLE);
			page_tag_3_txt.setVisibility(View.INVISIBLE);
			page_tag_4_txt.setVisibility(View.INVISIBLE);
			page_tag_5_txt.setVisibility(View.INVISIBLE);
			page_tag_6_txt.setVisibility(View.INVISIBLE);
			page_tag_7_txt.setVisibility(View.VISIBLE);
			page_tag_8_txt.setVisibility(View.INVISIBLE);
			page_tag_9_txt.setVisibility(View.INVISIBLE);
			page_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 8:
			page_tag_1_txt.setVisibility(View.INVISIBLE);
			page_tag_2_txt.setVisibility(View.INVISIBLE);
			page_tag_3_txt.setVisibility(View.INVISIBLE);
			page_tag_4_txt.setVisibility(View.INVISIBLE);
			page_tag_5_txt.setVisibility(View.INVISIBLE);
			page_tag_6_txt.setVisibility(View.INVISIBLE);
			page_tag_7_txt.setVisibility(View.INVISIBLE);
			page_tag_8_txt.setVisibility(View.VISIBLE);
			page_tag_9_txt.setVisibility(View.INVISIBLE);
			page_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 9:
			page_tag_1_txt.setVisibility(View.INVISIBLE);
			page_tag_2_txt.setVisibility(View.INVISIBLE);
			page_tag_3_txt.setVisibility(View.INVISIBLE);
			page_tag_4_txt.setVisibility(View.INVISIBLE);
			page_tag_5_txt.setVisibility(View.INVISIBLE);
			page_tag_6_txt.setVisibility(View.INVISIBLE);
			page_tag_7_txt.setVisibility(View.INVISIBLE);
			page_tag_8_txt.setVisibility(View.INVISIBLE);
			page_tag_9_txt.setVisibility(View.VISIBLE);
			page_tag_10_txt.setVisibility(View.INVISIBLE);
			break;
		case 10:
			page_tag_1_txt.setVisibility(View.INVISIBLE);
			page_tag_2_txt.setVisibility(View.INVISIBLE);
			page_tag_3_txt.setVisibility(View.INVISIBLE);
			page_tag_4_txt.setVisibility(View.INVISIBLE);
			page_tag_5_txt.setVisibility(View.INVISIBLE);
			page_tag_6_txt.setVisibility(View.INVISIBLE);
			page_tag_7_txt.setVisibility(View.INVISIBLE);
			page_tag_8_txt.setVisibility(View.INVISIBLE);
			page_tag_9_txt.setVisibility(View.INVISIBLE);
			page_tag_10_txt.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	
	/**
	 * Notifying the adapter redraws the pages in the new mode, and the two images re-apply their
	 * resources; only the background of this layout is picked from the flag here.
	 */
	public void setNightMode(boolean isNightMode) {
		if(pageAdapter!=null)pageAdapter.notifyDataSetChanged();
		send_complanint_img.reSetImageResource();
		tip_tag_bottom.reSetImageResource();
		if(isNightMode)this.setBackgroundResource(R.drawable.comp_bg_night);
		else this.setBackgroundResource(R.drawable.comp_bg);
	}
}
