/*
 * Shows the follow screen as three fragment pages behind a sliding tab strip, with a toolbar that
 * goes back or opens search. All pages are refreshed together in three cases: after a follow
 * succeeds, after a started activity returns result code 502, or when a login event arrives while
 * refreshable is true. A follow that needs login is parked in pendingAction through
 * setPendingAction. It is sent once onActivityResult reports login_state 1 with login_to 5. Bus
 * events are received only between onStart and onStop.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.fragment.FollowPageFragment;
import com.cn21.android.news.manage.FollowManager2;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.LoginEvent;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ApiCallback;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.observalbeScroll.SlidingTabLayout;

/**
 * 关注页
 */
public class FollowActivity extends BaseActivity {

	private Context context;

	private ToolBarView toolBarView;
	private SlidingTabLayout tabLayout;
	private ViewPager viewPager;
	private View loadingView;

	private FollowPagerAdapter pagerAdapter;

	private int loginTo = -1;

	// 登录后处理事件
	private String pendingAction = "";
	/**
	 * When false, onLogin skips refreshing the pages; the failure callback and onFollowResult both
	 * set it back to true.
	 */
	boolean refreshable = true;

	public static void start(Context context) {
		context.startActivity(new Intent(context, FollowActivity.class));
	}

	private void saveContext() {
		context = this;
	}

    private void refreshPage(int position) {
        // The page comes from the adapter's instantiateItem and is cast to FollowPageFragment, so
        // every page the adapter supplies must be of that type.
        FollowPageFragment page = (FollowPageFragment) pagerAdapter.instantiateItem(viewPager, position);
        page.refreshData();
    }

	private void initViews() {
		initToolBar();
		initTabLayout();
		loadingView = findViewById(R.id.loadding_container);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// With three pages, an offscreen limit of 2 keeps all of them attached whichever tab is
		// showing.
		viewPager.setOffscreenPageLimit(2);
		pagerAdapter = new FollowPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setViewPager(viewPager);
	}

	private void initTabLayout() {
		tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
		tabLayout.setTabViewIds(R.layout.subscribe_tab_title, R.id.subscribe_tab_title);
		tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.main_theme_color));
		tabLayout.setSelectedIndicatorThickness(2);
		tabLayout.setSelectIndicatorWidth(70);

		// To make the Tabs Fixed set this true, This makes the tabs Space
		// Evenly in available width
		tabLayout.setDistributeEvenly(true);
	}

	private void initToolBar() {
		toolBarView = (ToolBarView) findViewById(R.id.tool_bar);
		setSupportActionBar(toolBarView);
		toolBarView.setCenterTitleTxt(getString(R.string.title_follow));
		toolBarView.setRightTxtVisibility(View.GONE);
		toolBarView.setRightIvVisibility(View.VISIBLE);
		toolBarView.setClickListener(new ToolBarListener() {
			@Override
			public void onLeftClick() {
				goBack();
			}

			@Override
			public void onRightClick() {
				SearchActivity.startDefault(FollowActivity.this);
			}

			@Override
			public void onCenterClick() {
			}
		});
	}

	/**
	 * 关注用户
	 */
	private void followUser(String spaceUid) {
		// Empty ids are skipped. The request sends the pendingAction field, which the caller
		// passes in as spaceUid, so both hold the same value here.
		if (!TextUtils.isEmpty(spaceUid)) {
			FollowManager2.getInstance().follow(this, pendingAction, 1, requestTag, new ApiCallback<BaseEntity>() {
				@Override
				public void onFailure() {
					ToastUtils.showToast(FollowActivity.this, getString(R.string.common_request_error));
					refreshable = true;
				}

				@Override
				public void onSuccess(BaseEntity response) {
					FollowActivity.this.onFollowResult(response);
				}
			});
		}
	}

    /**
     * The indexes 0 to 2 are hard-coded, so this expects the adapter to hold exactly three pages.
     */
    private void refreshAllPages() {
        refreshPage(0);
        refreshPage(1);
        refreshPage(2);
    }

	public void onFollowResult(BaseEntity response) {
		// Reset before the response is checked, so success, a server error and a null response all
		// allow a later login event to refresh again.
		refreshable = true;
		if (response != null) {
			if (response.succeed()) {
				ToastUtils.showToast(this, getString(R.string.hint_follow_success));
				refreshAllPages();
			} else {
				if (!TextUtils.isEmpty(response.msg)) {
					ToastUtils.showToast(this, response.msg);
				} else {
					ToastUtils.showToast(this, getString(R.string.common_request_error));
				}
			}
		} else {
			ToastUtils.showToast(this, getString(R.string.common_request_error));
		}
	}

	public void setPendingAction(String pendingAction) {
		this.pendingAction = pendingAction;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 200 carries login results. login_to defaults to 0 and login_state to -1, so an
		// intent without them never triggers the follow.
		if (resultCode == 200) {
			if (data != null) {
				int loginTo = data.getIntExtra("login_to", 0);
				int loginState = data.getIntExtra("login_state", -1);
				if (loginState == 1) {
					switch (loginTo) {
						case 5:
							followUser(pendingAction);
							// Cleared after the call: the id has already been passed on, so the
							// request keeps it while a later login result can't replay it.
							pendingAction = "";
							break;
						default:
							break;
					}
				} else {
					// A login that did not reach state 1 drops the parked follow.
					pendingAction = "";
				}
			}
		} else if (resultCode == 502) {
            refreshAllPages();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);
		saveContext();
		initViews();
	}

	@com.squareup.otto.Subscribe
	public void onLogin(LoginEvent event) {
		if (event.state == 1) {
			if (refreshable) {
                refreshAllPages();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering in onStart and unregistering in onStop means login events posted while the
		// screen is stopped are not delivered here.
		EventBusHelper.register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBusHelper.unregister(this);
	}
}
