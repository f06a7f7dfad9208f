/*
 * Shows a list of accounts to follow, fetched from the server for the current openid, under a
 * header whose dot can be toggled. onCreate reads the intent extras, registers with the event bus,
 * builds the toolbar, state view and list, then calls showLoading, which starts loadFollows. The
 * response decides the state view's page state. The subscribers refresh follow state, reload after
 * login and toggle the header dot.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.FollowEvent;
import com.cn21.android.news.material.event.LoginEvent;
import com.cn21.android.news.material.event.NewFriendFollowEvent;
import com.cn21.android.news.model.AddFollowEntity;
import com.cn21.android.news.model.AddFollowRes;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.FollowAdapter2;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class AddFollowActivity extends BaseActivity3 {

	Context context ;
	
	/* 是否显示小白点 */
	private boolean showWhitePoint;
	
	private boolean created = false ;
	private Call<AddFollowRes> request;
	
	private ToolBarView toolBar ;
	
	CommonStateView stateView ;
	
	protected RecyclerView recyclerView ;

	protected LinearLayoutManager layoutManager ;
	
	FollowAdapter2 adapter ;
	
	List<AddFollowEntity> entities ;
	
	private FollowHeaderHolder headerHolder;
	
	/* 跳转到该页面的来源，为1时返回主界面 */
	private int from = 0 ;

	/**
	 * The context is cast to Activity, so callers must pass an Activity or the cast throws
	 * ClassCastException. No from extra is set here, so it reads as 0 and goBack only finishes.
	 */
	public static void start(Context context , boolean show ){
		Intent intent = new Intent(context, AddFollowActivity.class );
		intent.putExtra("isShowWhitePoint", show);
		ActivityUtils.startActivity((Activity) context, intent);
	}

	protected void showLoading (){
		stateView.setPageState(1);
		loadFollows();
	}
	
	private void initViews (){
		
		initToolBar();
		
		initStateView();
		
		initList();
	}
	
	private void initToolBar (){
		
		toolBar = (ToolBarView) findViewById(R.id.toolbar_add_follow);
		
		setSupportActionBar(toolBar);
        
        toolBar.setCenterTitleTxt(getResources().getString(R.string.add_follow));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setRightIvVisibility(View.VISIBLE);
        toolBar.setRightIvResource(R.drawable.search_icon);
        
        toolBar.setClickListener(new ToolBarListener() {
			
			@Override
			public void onRightText() {
			}
			
			@Override
			public void onRightIv() {
				SearchActivity.start(AddFollowActivity.this, 2);
			}
			
			@Override
			public void onLeftIv() {
				goBack();
			}

		});
	}
	
	/**
	 * With from equal to 1, MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which removes
	 * activities above an existing instance, and then this one finishes; otherwise it only
	 * finishes. Both branches use the same slide transition.
	 */
	protected final void goBack (){
		if (from == 1){
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent);
			this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} else {
			this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}
	
	private void initStateView (){
		
		stateView = (CommonStateView) findViewById(R.id.common_state);
		
		stateView.setPageFrom(0);
		
		stateView.setErrorListener(new ErrorRetryListener() {
			
			@Override
			public void onErrorRetry() {

				// With no network the retry leaves the page as it is and only shows a toast, so no
				// request is sent.
				if(!NetworkUtils.isNetworkAvailable(context)){
                    ToastUtils.showToast(context, getString(R.string.no_connection_retry));
                    return;
                }
                stateView.setPageState(1);
                loadFollows();
			}
		});
		
	}
	
	private void initList (){
		adapter = new FollowAdapter2(this) ;
		
		// The header is inflated with a null parent and given to the adapter. Its dot follows
		// showWhitePoint, so this must run after onCreate reads that extra.
		View view = LayoutInflater.from(AddFollowActivity.this).inflate(R.layout.add_follow_header, null, false);
		headerHolder = new FollowHeaderHolder(view, context);
		adapter.setHeaderHolder(headerHolder);
		if (showWhitePoint) {
			headerHolder.whitePointView.setVisibility(View.VISIBLE);
		} else {
			headerHolder.whitePointView.setVisibility(View.GONE);
		}
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler) ;
		 
		layoutManager = new LinearLayoutManager(this) ;
		
		recyclerView.setLayoutManager(layoutManager);
		
		recyclerView.setAdapter(adapter);
	}
	

	public void loadFollows (){
		
		// Without a network, state 3 is shown at once and no request is made, so request keeps its
		// previous value.
		if (!NetworkUtils.isNetworkAvailable(context)){
			stateView.setPageState(3);
			return ;
		}
		
		Map<String, String> params = new HashMap<String , String>() ;
	
		params.put("openid", AccountUtils.getOpenId());

		request = apiService.getAddFollowList(RequestParamUtils.buildParams(context, params));
		request.enqueue(new ApiCallback<AddFollowRes>() {

			@Override
			public void onFailure() {
				// isFinishing stops a late callback from updating the views of a closing activity.
				if(isFinishing()){
					return ;
				}
				stateView.setPageState(3);
			}

			@Override
			public void onSuccess(AddFollowRes res) {
				if(isFinishing()){
					return ;
				}
				// A non-empty list fills the adapter and entities and shows state 0. An empty or
				// null list gives state 2. A null response or a false succeed() gives state 3.
				if (res != null) {
					if (res.succeed()) {
						if (!ListUtils.isEmpty(res.list)){
							adapter.setData(res.list);
							entities = res.list ;
							stateView.setPageState(0);
						} else {
							stateView.setPageState(2);
						}
					} else {
						stateView.setPageState(3);
					}
				} else {
					stateView.setPageState(3);
				}
			}
		});
		
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 with login_state 1 goes on. login_to 510 opens MyQRCodeActivity,
        // 511 opens CommonUserListActivity, and any other value does nothing.
        if (resultCode == 200) {
            int loginTo = data.getIntExtra("login_to", 0);
            int loginState = data.getIntExtra("login_state", -1);
            // 登录成功，到登录之前页面
            if (loginState == 1) {
                if (loginTo == 510) {
                	MyQRCodeActivity.start((Activity) context, 0);
                } else if (loginTo == 511) {
                	CommonUserListActivity.start(context, 1);
                }
            }
        }
    }

	@Override
	public void onBackPressed() {
		goBack();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        // context, from and showWhitePoint must be set before initViews. initList uses context and
        // showWhitePoint, and loadFollows uses context for the network check and the request
        // parameters.
        context = this;
        created = true ;
        this.from = getIntent().getIntExtra("from", 0) ;
        entities = new ArrayList<>() ;
        this.showWhitePoint = getIntent().getBooleanExtra("isShowWhitePoint", false);
        // Registration comes before the views are built, so an event can arrive while headerHolder
        // is still null; onNewFiendFollowEvent checks for that.
        EventBusHelper.register(this);
        initViews();
        
        showLoading();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusHelper.unregister(this);
	}
	
	@Subscribe
	public void onFollowEvent (FollowEvent event){
		if (event != null) {
			// Any exception from the adapter update is printed and swallowed, so a bad event
			// cannot crash the page.
			try {
				adapter.updateFollow(event) ;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Subscribe
	public void onLogin(LoginEvent event) {
        // Only login states 1 and 2 reload, and created becomes true only in onCreate.
        if ((event.loginState == 1 || event.loginState == 2) && created) {
        	loadFollows() ;
        }
    }
	
	@Subscribe
	public void onNewFiendFollowEvent (NewFriendFollowEvent event ){
		LogUtils.log(tag, "onNewFiendFollowEvent------->");
		if (event != null && headerHolder != null && headerHolder.whitePointView != null){
			// A show value of 1 makes the dot visible; any other value hides it.
			if (event.show == 1){
				headerHolder.whitePointView.setVisibility(View.VISIBLE) ;
			} else {
				headerHolder.whitePointView.setVisibility(View.GONE) ;
			}
		}
	}
	
}
