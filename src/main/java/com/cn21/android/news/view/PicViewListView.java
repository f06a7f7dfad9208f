/*
 * Shows a pull-to-refresh list of picture news for one column on top of MyListView. initData sets
 * the column and article type, installs a ViewPicListAdapter and asks for page 1 when online;
 * refresh reloads page 1 and load-more asks for the next page. When offline, load-more reads the
 * next page from the ChannelListNewsDAO cache instead. m_listener parses each response row into
 * newChannelListData and caches it, then loadingDatasComplete posts notifyDataChange to the view's
 * handler, which replaces or appends datas, ends the refresh or load-more state and toggles the
 * host's loading views. Every constructor casts the context, so the host must be a
 * NewsAppActivity2.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cn21.android.news.activity.NewsAppActivity2;
import com.cn21.android.news.business.GetChannelNewsList;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.ChannelListNewsDAO;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.view.adapter.ViewPicListAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PicViewListView extends MyListView {
	private static final String TAG = PicViewListView.class.getSimpleName();
	public PicViewListView(Context context) {
		super(context);
		m_context = (NewsAppActivity2)context;
        initViews(context);
    }


	public PicViewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = (NewsAppActivity2)context;
        initViews(context);
	}
	
	private NewsAppActivity2 m_context;
	private ViewPicListAdapter adapter;
	/**
	 * Cleared when refresh or load-more sends a request and set back by m_listener on every
	 * response, so those two paths never overlap; initData does not check it.
	 */
	private boolean canLoadingNewDatas = true;
	/**
	 * One-based page last asked for; notifyDataChange replaces the list on page 1, appends on
	 * later pages, and steps back one after a failed load-more.
	 */
	private int currentPage = 1;
	private String CURRENT_COLUMN;
	private String CURRENT_COLUMN_ARTICLETYPE ;
	private List<ChannelListNewsEntity> datas;
	private void initViews(Context context ){
		  setonRefreshListener(new OnRefreshListener() {
	           
	           
	            @Override
	            public void onRefresh() {
	                Log.d(TAG,"onRefresh...");
	                   if(NetworkUtil.isNetworkAvailable(m_context)){
	                       if(canLoadingNewDatas){
	                           canLoadingNewDatas = false;
	                           currentPage =1;
	                           // Page 1 is asked for with null as the last argument, where
	                           // load-more passes the last item's topTime.
	                           GetChannelNewsList.getInstence().doGet(m_listener,CURRENT_COLUMN, 1,CURRENT_COLUMN_ARTICLETYPE,null);
	                       }
	                   }else {
	                	   Toast.makeText(m_context, "网络不给力  请检查网络连接", Toast.LENGTH_SHORT).show();
	                       getHandler().post(new Runnable() {
	                           public void run() {
	                        	     if(!isStackFromBottom()){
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
	            	  	Log.d(TAG,"onloadmoredata...; currentpage" + currentPage);
	                   if(NetworkUtil.isNetworkAvailable(m_context)){
	                       if(canLoadingNewDatas){
	                           canLoadingNewDatas = false;
	                           // The page is bumped before the call, e.g. from 1 it asks for page
	                           // 2; the last argument is the topTime of the last loaded item, or
	                           // null when nothing is loaded.
	                           GetChannelNewsList.getInstence().doGet(m_listener,CURRENT_COLUMN, ++currentPage, CURRENT_COLUMN_ARTICLETYPE,(datas!= null && datas.size() > 0)?datas.get(datas.size()-1).topTime:null);
	                       }
	                   }else{
	                  	 // The offline fallback also bumps currentPage and reads 20 rows; an empty
	                  	 // result leaves newChannelListData null, so notifyDataChange treats the
	                  	 // page as failed and steps currentPage back.
	                  	 List<ChannelListNewsEntity>  moredatas = ChannelListNewsDAO.getInstance().getChannelNewsListEntities(20, ++currentPage, CURRENT_COLUMN);
	                       if(moredatas.size() < 1){
	                           Toast.makeText(m_context, "网络不给力  请检查网络连接", Toast.LENGTH_SHORT).show();
	                       }else{
	                    	   newChannelListData = moredatas;
	                       }
	                       loadingDatasComplete();
	                   }
	            }
	        });
		  
		  
		  setOnItemClickListener(new OnItemClickListener() {

              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  if(m_context.getItemClickabe()){
                      // Header rows shift adapter positions, e.g. with one header a tap at
                      // position 3 opens item 2; taps on headers or footers fall outside the range
                      // and are ignored.
                      position -= getHeaderViewsCount();
                      if (position >= 0 && position < adapter.getCount()) {
                          ChannelListNewsEntity news = (ChannelListNewsEntity)(adapter.getItem(position));
                          openNewsArticle(news);
                      }
                  }
              }
          });
		  
	
	}
	
	
	 protected void openNewsArticle(ChannelListNewsEntity news) {
         m_context.openDisplayPic(news,null);
             
    }
	 
	// 分类ID、articletype、List<ChannelListNewsEntity>
	public void initData(String columnId,String articletype,List<ChannelListNewsEntity>  datas) {
		CURRENT_COLUMN = columnId;
		CURRENT_COLUMN_ARTICLETYPE = articletype;
		// The adapter is built on the passed list, while this.datas starts as a copy of it. The first page
		// is fetched only when online.
		this.datas = new ArrayList<ChannelListNewsEntity>();
		if(datas != null){
			this.datas.addAll(datas);
		}
		adapter = new  ViewPicListAdapter(datas,this);
	    setAdapter(adapter);
	    
        if(!isStackFromBottom()){
            setStackFromBottom(true);
        }
        setStackFromBottom(false);
        
	    if (NetworkUtil.isNetworkAvailable(m_context)) {
	        setState(2);
	        changeHeaderViewByState();
            GetChannelNewsList.getInstence().doGet(m_listener,CURRENT_COLUMN, 1, CURRENT_COLUMN_ARTICLETYPE,null);
        }
	}
	
	public void setData(List<ChannelListNewsEntity>  datas){
	   // The given list is stored by reference, so later load-more pages are appended to the
	   // caller's list.
	   this.datas = datas;
	   adapter.setData(this.datas);
	   adapter.notifyDataSetChanged();
	}
	  private List<ChannelListNewsEntity> newChannelListData = null;
	 private ClientGetChannelListListener m_listener = new ClientGetChannelListListener() {   
	        @Override
	        public void onGetNewsListResponse(JsonObject jsonObj, NewsAppClient.Client_Error client_error) {
	            // On an error nothing is parsed, yet canLoadingNewDatas is still reset and
	            // completion still runs, so the header or footer closes.
	            if (NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == client_error && jsonObj != null) {
	                newChannelListData = new ArrayList<ChannelListNewsEntity>();
	                try {
	                    long parseStartTime = System.currentTimeMillis();
	                    Log.d(TAG,"解析新闻列表数据开始");
	                    JsonArray rows = jsonObj.get("Rows").getAsJsonArray();
	                    // A row that lacks a field or holds null in it makes the read throw; the
	                    // catch stops parsing, keeping and caching only the rows before it.
	                    if(rows != null && rows.size() > 0){
	                        for(int i = 0; i < rows.size(); i++){
	                            JsonObject rowItem = rows.get(i).getAsJsonObject();
	                            ChannelListNewsEntity entity = new ChannelListNewsEntity();
	                            entity.articleId = rowItem.get("articleId").getAsString();
	                            entity.articleUrl = rowItem.get("articleUrl").getAsString();
	                            entity.isHot = rowItem.get("isHot").getAsString();
	                            entity.isRecommend = rowItem.get("isRecommend").getAsString();
	                            entity.isSpecial = rowItem.get("isSpecial").getAsString();
	                            entity.publishTime = rowItem.get("publishTime").getAsString();
	                            entity.regionId = rowItem.get("regionId").getAsString();
	                            entity.columnId = rowItem.get("columnId").getAsString();
	                            entity.reviewNum = rowItem.get("reviewNum").getAsString();
	                            entity.sourceId = rowItem.get("sourceId").getAsString();
	                            entity.summary = rowItem.get("summary").getAsString();
	                            entity.thumbImgUrl = rowItem.get("thumbImgUrl").getAsString();
	                            entity.title = rowItem.get("title").getAsString();
	                            entity.topTime = rowItem.get("topTime").getAsString();
	                            entity.sourceName = rowItem.get("sourceName").getAsString();
	                            entity.showBigPic = rowItem.get("showBigPic").getAsString();
	                            entity.articleType = rowItem.get("articleType").getAsString();
	                            entity.weight = rowItem.get("weight").getAsString();
	                            if(newChannelListData != null){
	                                newChannelListData.add(entity);
	                            }
	                           ChannelListNewsDAO.getInstance().InsertNewsListEntity(entity);
	                        }
	                    }
	                    long parseEndTime = System.currentTimeMillis();
	                    // Parse time is logged in seconds, milliseconds divided by 1e3.
	                    Log.d(TAG,"解析新闻列表数据结束" + (parseEndTime - parseStartTime) /1e3);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            } else {
	                System.out.println("返回错误码："+client_error);
	            }
	            
	            canLoadingNewDatas = true;
	            loadingDatasComplete();
	        }
	    };
	    
	    
	    private void loadingDatasComplete(){
	        // Without a handler (view detached) the update is skipped, though canLoadingNewDatas
	        // has already been reset.
	        if(getHandler()!= null){
	            getHandler().post(new Runnable() {
	                public void run() {
	                    notifyDataChange();
	                }
	            });
	        }
	    }
	    protected void notifyDataChange() {
	        boolean loadFail = true;
	        // A page counts as loaded only with at least one row.
	        if (newChannelListData != null &&newChannelListData.size() > 0) {
	            if(currentPage == 1){
	            	 // Page 1 replaces the list; later pages append, e.g. 20 shown plus 20 new
	            	 // gives 40.
	            	 datas = newChannelListData;
	            }else{
	            	 datas.addAll(newChannelListData);
	            }
	           
	            loadFail = false;
	            
	        }
	        
	        // Cleared so the next response or cache read starts from nothing.
	        newChannelListData = null;
	        adapter.setData(datas);
	        adapter.notifyDataSetChanged();
	        
	        if(currentPage == 1){
                if(!isStackFromBottom()){
                    setStackFromBottom(true);
                }
                setStackFromBottom(false);
                onRefreshComplete();
            }else{
                // A failed page is undone so the next load-more asks for the same page again.
                onLoadMoreDataComplete(loadFail);
                if(loadFail){
                    currentPage--;
                }
            }
	        
	         m_context.setLoadingMaskVisibility(View.GONE);
	        
	        // An empty list shows the host's loading-failure view.
	        if(datas.size() < 1){
	        	m_context.setLoadingFailVisibility(View.VISIBLE);
	        	
	        }else{
	        	 m_context.setLoadingFailVisibility(View.GONE);
	        }
	        
	    }
	    
	    @Override
	    public void setNightMode(boolean isNiaght){
	    	super.setNightMode(isNiaght);
	    	// The adapter exists only after initData, so calls made before it are limited to the
	    	// base class.
	    	if(adapter != null){
	    		adapter.notifyDataSetChanged();
	    	}
	    }
	    public void clearData(){
	    	if(adapter != null){
	    		adapter.clear();
	    	}
	    	if(datas != null){
	    		datas.clear();
	    	}
	    }
}
