/*
 * Lists the authors linked to one article, paged through an AuthorLoader built for the article_id
 * extra. onCreate creates the loader and adapter, then the views, and initViews starts the first
 * load. onLoadSuccess and onLoadFailed take the results: they clear the loading flag, update the
 * adapter and footer, and turn load-more on or off. loadMore and a tap on the footer ask the
 * loader for the next page.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.loader.AuthorLoader;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.AuthorAdapter;
import com.cn21.android.news.view.adapter.OnItemClickListener2;

import java.util.List;

public class ArticleAuthorActivity extends BaseActivity2 {
    
    private ToolBarView toolBar ;
    
    private CommonStateView stateView ;
    
    AuthorLoader loader ;
    
    private String articleId ;
    
    AuthorAdapter adapter ;
    
    List<UserEntity> authors ;
    
    /**
     * loadMore sets it and both result methods clear it, so loadMore starts at most one next-page
     * request at a time.
     */
    boolean loading = false ;
    
    public static void start(Context context, String articleId) {
    	Intent intent = new Intent(context, ArticleAuthorActivity.class);
        intent.putExtra("article_id", articleId);
        ActivityUtils.startActivity((Activity) context, intent);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_author);
		
		initData();
		
		initViews() ;
	}
	
	private void initViews (){
	    initToolBar() ;
	    initStateView() ;
	    initRecyclerView() ;
	    loader.load();
	}
	
	private void initData (){
	    articleId = getIntent().getStringExtra("article_id") ;
	    loader = new AuthorLoader(this, articleId) ;
	    loader.setListener(new AuthorLoadListener(this));
	    adapter = new AuthorAdapter(this) ;
	    adapter.setOnItemClickListener(new OnItemClickListener2() {
			
			@Override
			public void onItemClick(View view, int position) {
				// Clicks before the first successful load are ignored because authors is still
				// null.
				if (authors != null){
					UserInfoActivity.launch(ArticleAuthorActivity.this, authors.get(position).openid);
				}
			}
		});
		
		adapter.setOnFooterClickListener(new OnItemClickListener2() {
			
			@Override
			public void onItemClick(View view, int position) {
				// Footer state 3 is set by onLoadFailed after a later page fails. Tapping it sets
				// the footer back to 0 and requests the next page again.
				if ( adapter.footerState == 3) {
					adapter.setFooterState(0);
					loader.loadNextPage();
            	}
			}
		}) ;
	}
	
	private void initToolBar (){
	    toolBar = (ToolBarView) findViewById(R.id.toolbar_article_author) ;
	    setSupportActionBar(toolBar);
	    toolBar.setCenterTitleTxt(getString(R.string.signed_authors)) ;
	    toolBar.setRightTxtVisibility(View.GONE) ;
	    toolBar.setClickListener(new ToolBarListener() {
		
			@Override
			public void onRightText() {
			    
			}
		
			@Override
			public void onRightIv() {
			    
			}
		
			@Override
			public void onLeftIv() {
			    finishPage() ;
			}
		});
	}
	
	private void initRecyclerView (){
	    layoutManager = new LinearLayoutManager(this) ;
	    recyclerView = (RecyclerView) findViewById(R.id.recycler_article_author) ;
	    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
	    recyclerView.setLayoutManager(layoutManager);
	    recyclerView.setAdapter(adapter);
	    initLoadMore();
	}
	
	private void initStateView (){
	    stateView = (CommonStateView) findViewById(R.id.common_state_article_author) ;
	    stateView.setPageFrom(0);
	    stateView.setErrorListener(new ErrorRetryListener() {
			
			@Override
			public void onErrorRetry() {
			    if(!NetworkUtils.isNetworkAvailable(ArticleAuthorActivity.this)){
                    showToast(getString(R.string.no_connection_retry));
                    return;
                }
                loader.load() ;
			}
		}) ;
	    // The page starts in state 0, not the loading state; initViews calls loader.load right
	    // after this setup.
	    stateView.setPageState(0);
	}
	
	final void showContent() {
        stateView.setPageState(0);
    }
	
	protected final void showLoading() {
        stateView.setPageState(1);
    }
	
	final void showError() {
        stateView.setPageState(3);
    }
	
	private void resetState() {
        stateView.setPageState(0);
    }

	
	
    @Override
    protected void loadMore() {
        if (!loading) {
        	loading = true ;
        	loader.loadNextPage();
        }
    }
    
    /**
     * After a later page fails, the current list is kept and the footer shows state 3. After page
     * 1 fails, the list is cleared. Load-more is disabled in both cases.
     */
    public void onLoadFailed (int page){
    	// Clearing loading lets a later loadMore call send a request again.
    	loading = false ;
		showContent();

		if (page != 1) {
			setCanLoadMore(false);
			adapter.setFooterState(3);
		} else {
			setCanLoadMore(false);
			showError();
			if (authors != null) {
				authors.clear();
				adapter.setData(authors);
			} else {
				adapter.setData(null);
			}
		}

		adapter.notifyDataSetChanged() ;
    }
    
    public void onLoadSuccess (List<UserEntity> authors, int page, int total){
    	loading = false ;
    	showContent() ;
    	
    	// The list passed in replaces the stored one and becomes the adapter data. The size check
    	// below treats it as everything loaded so far.
    	this.authors = authors ;
    	adapter.setData(this.authors);
    	
    	// 数量不是20的整数倍时，不再加载更多
    	if (this.authors.size() % 20 != 0) {
			setCanLoadMore(false);
			adapter.setFooterState(2);
		} else {
			setCanLoadMore(true);
			adapter.setFooterState(0);
		}
    }
}
