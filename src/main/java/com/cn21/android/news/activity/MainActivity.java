/*
 * Hosts the app's tabbed home screen: a MainRootView holds the tab pages, and the activity layers
 * a guide view, an overlay, a profit tip and a quick-publish bar over it. onCreate wires the
 * views, restores the saved tab or picks tab 0, logs in when the network is up, and registers a
 * publish broadcast receiver and the event bus. It also schedules delayed work on the shared
 * handler. Results from login and reply-input screens arrive in onActivityResult and lead either
 * to other screens or to a reply request, while the @Subscribe methods update red points and tabs.
 * onDestroy must undo the receiver, handler and bus registrations made in onCreate.
 */
package com.cn21.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Call;

import com.cn21.android.news.R;
import com.cn21.android.news.fragment.MainFragment;
import com.cn21.android.news.fragment.MessageFragment;
import com.cn21.android.news.manage.ApiConfig;
import com.cn21.android.news.manage.DataCallback;
import com.cn21.android.news.manage.DataManager;
import com.cn21.android.news.manage.ProfitRedPointManager;
import com.cn21.android.news.manage.RecommendCallback;
import com.cn21.android.news.manage.RecommendManager;
import com.cn21.android.news.manage.RedPointManager;
import com.cn21.android.news.manage.blackboard.BlackBoardRedPointManager;
import com.cn21.android.news.material.event.BindEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.LoginEvent;
import com.cn21.android.news.material.event.MaterialEvent;
import com.cn21.android.news.material.event.MaterialEvent2;
import com.cn21.android.news.model.CommentEntity;
import com.cn21.android.news.model.PublishResultEntity;
import com.cn21.android.news.model.UserListRes;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.ui.message.InputForReplyCommentActivity;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.Constants;
import com.cn21.android.news.utils.LoginHelper;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.RegexUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UrlConstants;
import com.cn21.android.news.view.CampaignDialog;
import com.cn21.android.news.view.MainProfitTipView;
import com.cn21.android.news.view.MainQuickPublishBar;
import com.cn21.android.news.view.OnDialogClickListener;
import com.cn21.android.news.view.QuickPublishListener;
import com.cn21.android.news.view.RecommendUserView;
import com.cn21.android.news.view.common.MainRootView;
import com.cn21.ued.apm.util.UEDAgent;
import com.squareup.otto.Subscribe;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity3 implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Five minutes in milliseconds (1000 * 60 * 5 = 300000). exitApp sends the exit request only
	 * when more time than this has passed since the stored enter_time.
	 */
	private long maxIdleMillis = 1000 * 60 * 5; // 空闲时常
	/**
	 * Cleared on first use, so checkActivitySwitch asks RecommendManager at most once per activity
	 * instance, even though both onCreate and a BindEvent of type 4 can call it.
	 */
	private boolean pendingActivityCheck = true;

	public MainRootView rootView;
	private TextView dismissText;
	private TextView profitTaskText;
    /**
     * onBackPressed, showProfitTip and onClick all read this view's visibility, so hiding or
     * showing it changes what back does and whether the profit tip can appear.
     */
    public View guideView;
    public View bubbleView;
    private MainProfitTipView profitTipView;

	private Toolbar toolbar;
	private RelativeLayout overlayLayout;
	/**
	 * Created only when the recommend load returns at least one user, so every use below checks it
	 * for null first.
	 */
	RecommendUserView recommendView;
    MainQuickPublishBar publishBar;

	/**
	 * 退出APP
	 */
	private void exitApp() {
		// A missing enter_time defaults to 0, so the elapsed time is then far above 300000 and the
		// exit request is sent.
		long lastLoginTime = PrefsUtils.getLong("enter_time", 0L);
		if (System.currentTimeMillis() - lastLoginTime > maxIdleMillis) {
			DataManager.request(this, Constants.TYPE_ON_EXIT, new DataCallback() {
				@Override
				public void onResult(int updateType, int isSuccess, String errorInfo) {
					if (0 == updateType) {
						ToastUtils.showWithType(MainActivity.this, getResources().getString(R.string.request_login_success), isSuccess);
					}
				}
			});
		}
		// The cache clear and finish run whether or not the exit request above was sent.
		ImageLoader.getInstance().clearMemoryCache();
		finish();

		// 地址不一致时结束进程
        if (ApiConfig.isDebug && !ApiConfig.getCurrentUrl().equals(ApiConfig.getDefaultUrl())) {
            // In debug builds pointed at an API address other than the default, the whole process
            // is killed instead of only finishing the activity.
            Process.killProcess(Process.myPid());
        }
	}

	/**
	 * exit on double back
	 */
	private long lastBackPressMillis = 0;
	/**
	 * Counts back presses inside the current three-second window and is reset to zero by a press
	 * that comes more than 3000 ms after the last recorded first press.
	 */
	private int backPressCount = 0;

	/**
	 * Example: a press at t=0 gives count 1 and a toast, and a press at t=2000 gives count 2 and
	 * exits. If the second press comes at t=4000 instead, 4000 > 3000 resets the count, so it
	 * becomes 1 again and only the toast shows.
	 */
	public void exitOnDoubleBack() {
		long current = System.currentTimeMillis();
		if (current - lastBackPressMillis > 3 * 1000) {
			backPressCount = 0;
		}
		backPressCount++;
		if (backPressCount == 1) {
			// The window is measured from the first press only; the second press never moves it.
			lastBackPressMillis = System.currentTimeMillis();
			ToastUtils.show(this, getResources().getString(R.string.again_to_exit));
		} else if (backPressCount == 2) {
			exitApp();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the first visible layer in the order overlay, guide, bubble, and reaches the
		// exit logic only when none of them is showing.
		if (overlayLayout.getVisibility() == View.VISIBLE) {
			overlayLayout.setVisibility(View.GONE);
		} else if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
			guideView.setVisibility(View.GONE);
		} else if (bubbleView != null && bubbleView.getVisibility() == View.VISIBLE) {
			bubbleView.setVisibility(View.GONE);
		} else {
			exitOnDoubleBack();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        initWindowStyle(this);
		// setContentView must run before every findViewById here, and rootView gets its activity
		// before initViews runs.
		rootView = (MainRootView) findViewById(R.id.mainrootview);
        rootView.setMainActivity(this);
        rootView.initViews();
        profitTipView = (MainProfitTipView) findViewById(R.id.view_profit_tip);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // The toolbar is hidden with an empty title but is still installed as the support action
        // bar on the next line.
        toolbar.setVisibility(View.GONE);

		setSupportActionBar(toolbar);
        publishBar = (MainQuickPublishBar)findViewById(R.id.quick_publish_bar);
        guideView = findViewById(R.id.home_pulldown_guide_view);
        guideView.setOnClickListener(this);

        overlayLayout = (RelativeLayout) findViewById(R.id.overlay_layout);
        overlayLayout.setOnClickListener(this);
        // The overlay starts hidden; the back key and its dismiss and profit_task buttons hide it
        // again.
        overlayLayout.setVisibility(View.GONE);

        // highlight keyword
        TextView dialogContent = (TextView) findViewById(R.id.dialog_content);
        // Must run after setContentView, because it rewrites the text the layout put into
        // dialog_content.
        highlightKeyword(dialogContent);
        dismissText = (TextView) findViewById(R.id.dismiss);
        profitTaskText = (TextView) findViewById(R.id.profit_task);
        dismissText.setOnClickListener(this);
        profitTaskText.setOnClickListener(this);

        // On the first launch (the flag defaults to true) the guide stays hidden, the flag is
        // cleared and no profit tip is scheduled. Every later launch takes the else branch.
        if (PrefsUtils.getBoolean("first_enter",true)) {
            guideView.setVisibility(View.GONE);
            PrefsUtils.putBoolean("first_enter",false);
        } else {
            // Message 101 makes the handler call showProfitTip two seconds later; clicking the
            // guide view in onClick schedules the same message.
            handler.sendEmptyMessageDelayed(101,2000);
        }

		if (savedInstanceState != null) {
			// Restores the tab index that onSaveInstanceState stored under TabPosition; otherwise
			// the first tab is shown.
			int tab = savedInstanceState.getInt("TabPosition");
			rootView.selectTab(tab);
		} else {
			rootView.selectTab(0);
		}

		// login
		if (NetworkUtils.isNetworkAvailable(this)) {
			LoginHelper.login(this);
		}

		// 注册广播
        registerReceiver(publishReceiver, new IntentFilter("com.cn21.breaking.news.publish.success_.broadcast"));

		// A toast appears only when the callback reports updateType 0, with isSuccess passed as
		// the toast type.
		DataManager.request(this, Constants.TYPE_ON_START, new DataCallback() {
			@Override
			public void onResult(int updateType, int isSuccess, String errorInfo) {
				if (0 == updateType) {
					ToastUtils.showWithType(MainActivity.this, getResources().getString(R.string.app_upgrade_tip), isSuccess);
				}
			}
		});

        // 处理跳转到消息页
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted on the shared handler one second after creation, so onDestroy's
                // removeCallbacksAndMessages drops it if the activity goes away first. onNewIntent
                // handles later intents at once.
                handleBrowseIntent(getIntent());
            }
        }, 1000);
        // Required for the @Subscribe methods below to receive events, and paired with the
        // unregister in onDestroy.
        EventBusHelper.register(this);

        // Skipped when RecommendManager already holds the users; in that case recommendView stays
        // null in this instance.
        if (!RecommendManager.getInstance().isLoaded()) {
            RecommendManager.getInstance().loadRecommendUsers(this, new RecommendCallback() {
                @Override
                public void onSuccess(UserListRes res, int type) {
                    if (res != null && res.users != null && res.users.size() > 0) {
                        recommendView = new RecommendUserView(MainActivity.this, res);
                    }
                }

                @Override
                public void onFailed(int code) {
                }
            });
        }
        // Both flags default to true, so nothing happens on a fresh install. Once toIdentifyMobile
        // clears is_show_activity_first, or key_activity_switch is false, the activity check runs
        // at startup.
        if (PrefsUtils.getBoolean("is_show_activity_first", true) && PrefsUtils.getBoolean("key_activity_switch", true)) {
            // do nothing
        } else {
            checkActivitySwitch();
        }

	}

	public void onPublishSuccess() {
    }

    /**
     * 显示或隐藏底部的 tab 栏（发现页进入网页子页面时隐藏）
     */
    public void setContainerVisibility(int visibility) {
        findViewById(R.id.main_tab_bar).setVisibility(visibility);
    }

	/**
	 * Calls onPublishSuccess only for the action it was registered for in onCreate; onDestroy
	 * unregisters it.
	 */
	BroadcastReceiver publishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            if ("com.cn21.breaking.news.publish.success_.broadcast".equals(intent.getAction())) {
                onPublishSuccess();
            }
		}
	};

    /**
     * Only ACTION_BROWSE_MESSAGE is handled. List type 22 maps to inner tab 2, 23 to inner tab 0
     * and 24 to inner tab 1, all on page 2 of rootView; other values are ignored.
     */
    private void handleBrowseIntent(Intent intent) {
        if ("ACTION_BROWSE_MESSAGE".equals(intent.getAction())) {
            int msgListType = intent.getIntExtra("KEY_MESSAGE_LIST_TYPE", -1);
            if (msgListType == 22) {
                // If page 2 has no fragment yet, the inner tab index travels in the bundle given
                // to showTab; otherwise the existing fragment is switched directly.
                if (rootView.getFragment(2) == null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("tabIndex", 2);
                    rootView.showTab(2, bundle);
                } else {
                    // selectTab(2) has to come before getCurrtFragment, because the cast to
                    // MessageFragment relies on page 2 being the current fragment.
                    rootView.selectTab(2);
                    ((MessageFragment)rootView.getCurrtFragment()).switchTab(2);
                }
            } else if (msgListType == 23) {
                if (rootView.getFragment(2) == null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("tabIndex", 0);
                    rootView.showTab(2, bundle);
                } else {
                    rootView.selectTab(2);
                    ((MessageFragment)rootView.getCurrtFragment()).switchTab(0);
                }
            } else if (msgListType == 24) {
                if (rootView.getFragment(2) == null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("tabIndex", 1);
                    rootView.showTab(2, bundle);
                } else {
                    rootView.selectTab(2);
                    ((MessageFragment)rootView.getCurrtFragment()).switchTab(1);
                }
            }
        }
    }

    private void highlightKeyword(TextView view) {
        String text = view.getText().toString().trim();
        SpannableString msp = new SpannableString(text);
        // Colours the characters at indices 3 and 4 of the trimmed text, since the end index 5 is
        // exclusive. The trimmed text must have at least five characters, or setSpan throws.
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#eb6832")), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(msp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// Result code 200 carries login_to and login_state extras; the navigation below happens
		// only when login_state is 1.
		if (resultCode == 200) {
            int loginTo = data.getIntExtra("login_to", 0);
            int loginState = data.getIntExtra("login_state", -1);
            if (loginState == 1) {
                // The login_to values match codes this class passes when starting login, such as
                // 26 from the campaign dialog and 1 from the quick-publish bar, so the user
                // continues where they were after logging in.
                if (loginTo == 1) {
                    PublishDetailActivity.start(this);
                } else if (loginTo == 2) {
                    // Tab 2 is selected 300 ms later on the shared handler; the null check covers
                    // a rootView that is not available when the runnable fires.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (rootView != null) {
                                rootView.selectTab(2);
                            }
                        }
                    },300);
                } else if (loginTo == 8) {
                    MySpecialFollowActivity.start(this);
                } else if (loginTo == 7) {
                    MyStoreActivity.start(this);
                } else if (loginTo == 9) {
                    ActivityBrowserActivity.start(this, getResources().getString(R.string.my_task), UrlConstants.MY_TASK_URL);
                } else if (loginTo == 10) {
                    MyFollowActivity.start(this, 5);
                } else if (loginTo == 11) {
                    MyProfitActivity.start(this);
                } else if (loginTo == 12) {
                    MyRecommendActivity.start(this);
                } else if (loginTo == 13) {
                    ProfitTaskActivity.start(this);
                } else if (loginTo == 14) {
                    ReadTrackActivity.start(this);
                } else if (loginTo == 21) {
                	if (recommendView != null) {
                        recommendView.refresh();
                    }
                } else if (loginTo == 20) {
                    MyBlackBoardActivity.launch(this);
                } else if (loginTo == 22) {
                    BlackBoardCreateActivity.start(this);
                } else if (loginTo == 26) {
                    // Same choice as the campaign dialog's participate button: without a stored
                    // mobile the user must bind one first, otherwise the register page opens.
                    if (TextUtils.isEmpty(AccountUtils.getMobile())) {
                        AuthIdentifyBindMobileActivity.launch(this, 2, 2);
                    } else {
                        ActivityBrowserActivity.start(this, getResources().getString(R.string.register), UrlConstants.REGISTER_URL);
                    }
                }
            }
		} else if (resultCode == InputForReplyCommentActivity.RESULT_CODE) {
			// Any result from the reply input screen is sent on as a comment reply.
			submitComment(data);
		}
	}

	private void showActivityDialog() {
        final CampaignDialog dialog = new CampaignDialog(this);
        dialog.setOnButtonClickListener(new OnDialogClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                    case R.id.btn_want_participant:
                        UEDAgent.trackCustomKVEvent(MainActivity.this, "OldWongWant", null);
                        String mobile = AccountUtils.getMobile();
                        // A login state of -1 starts login with code 26, and onActivityResult
                        // later resumes with the mobile check. A logged-in user without a mobile
                        // is sent to bind one, and anyone else goes straight to the register page.
                        if (AccountUtils.getLoginState() == -1) {
                            LoginUtils.startLogin(MainActivity.this, 26, true);
                        } else if (TextUtils.isEmpty(mobile)) {
                            AuthIdentifyBindMobileActivity.launch(MainActivity.this, 2, 2);
                        } else {
                            ActivityBrowserActivity.start(MainActivity.this, getResources().getString(R.string.register), UrlConstants.REGISTER_URL);
                        }
                        dialog.dismiss();
                        break;
                    case R.id.btn_no_participant:
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes onCreate's registration. The handler clear below also drops pending 101 and 104
		// messages and the delayed browse-intent runnable.
		unregisterReceiver(publishReceiver);
		// All pending messages and posted runnables are removed here.
		handler.removeCallbacksAndMessages(null);
        EventBusHelper.unregister(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents that arrive while the activity exists are routed at once, without the one-second
		// delay used in onCreate.
		handleBrowseIntent(intent);
	}

    // 更新红点显示
    @Subscribe
    public void onReadPointEvent(MaterialEvent2 event) {
        // Each branch reads the current state from its manager rather than the event's value.
        // Types 1 to 4 refresh the message dot, 6 to 9 and 16 the profit dot, and 18 the
        // blackboard dot; other types are ignored.
        switch (event.type) {
            case 1:
            case 2:
            case 3:
            case 4:
                boolean showMsgRedPoint = RedPointManager.getInstance().hasRedPoint();
                rootView.setMessageRedpoint(showMsgRedPoint ? View.VISIBLE : View.GONE);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 16:
                // showProfitTip posts a type 7 event, which lands here and recomputes the dot from
                // ProfitRedPointManager.
                boolean showTaskRedPoint = ProfitRedPointManager.getInstance().hasRedPoint();
                rootView.setMyRedpoint(showTaskRedPoint ? View.VISIBLE : View.GONE);
                break;
            case 18:
                boolean showBlackBoardRedPoint = BlackBoardRedPointManager.getInstance().hasRedPoint();
                rootView.setBlackBoardRedpoint(showBlackBoardRedPoint ? View.VISIBLE : View.GONE);
                break;
        }
    }

	// 底部tab跳转
	@Subscribe
	public void skipToDiscoverFragment(final MaterialEvent event) {
		// Selects tab 0 only for the TO_MAIN_HOT_PAGE type; a null type or a missing rootView is
		// ignored.
		if (event.type != null && event.type.equals("TO_MAIN_HOT_PAGE") && rootView != null) {
			rootView.selectTab(0);
		}
	}

    @Subscribe
    public void toIdentifyMobile(BindEvent event) {
        if (event != null) {
            // Type 2 with result 2 opens the register page.
            if (event.type == 2 && event.result == 2) {
                ActivityBrowserActivity.start(this, getResources().getString(R.string.register), UrlConstants.REGISTER_URL);
            } else if (event.type == 3 && PrefsUtils.getBoolean("is_show_activity_first", true)) {
                showActivityDialog();
                PrefsUtils.putBoolean("is_show_activity_first", false);
            } else if (event.type == 4) {
                // Type 4 asks for the activity check, which pendingActivityCheck limits to one
                // run.
                checkActivitySwitch();
            }
        }
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        // Only a login state of 1 is forwarded, and only when a recommend view was created.
        if (event.loginState == 1 && recommendView != null) {
            recommendView.onLogin();
        }
    }

    @Subscribe
    public void onPublishEvent(PublishResultEntity resultEntity) {
        // Results with ret 1 or -1 switch to tab 0 and are handed to its fragment, so page 0 must
        // hold a MainFragment for the cast.
        if ((resultEntity.ret == 1 || resultEntity.ret == -1) && rootView != null) {
            rootView.selectTab(0);
            ((MainFragment)rootView.getFragment(0)).onPublishResult(resultEntity);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();

		// On every resume, message 104 makes the handler check for a URL one second later and show
		// the quick-publish bar if one is found.
		handler.sendEmptyMessageDelayed(104, 1000);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to restore the selected tab after recreation.
		outState.putInt("TabPosition",rootView.getTabPosition());
	}

	/**
	 * Shared by all delayed work in this class and cleared in onDestroy. Message 101 shows the
	 * profit tip, and message 104 extracts a URL with RegexUtils and shows the publish bar when
	 * the URL is non-empty.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            if (msg.what == 101) {
                showProfitTip();
            } else if (msg.what == 104) {
                String url = RegexUtils.extractUrl(MainActivity.this);
                if (!TextUtils.isEmpty(url)) {
                    showQuickPublishBar(url);
                }
            }
		}
	};

	public void checkActivitySwitch() {
		// The flag is cleared before the call, so a second call does nothing.
		if (pendingActivityCheck) {
			pendingActivityCheck = false;
			RecommendManager.getInstance().checkActivity(this);
		}
	}

    /**
     * Holds the reply request started by submitComment.
     */
    Call<CommentEntity> commentCall;

    public void submitComment(Intent data) {
        String reviewId = data.getStringExtra(InputForReplyCommentActivity.EXTRA_REVIEW_ID);
        String content = data.getStringExtra(InputForReplyCommentActivity.EXTRA_REVIEW_CONTENT);
        // Empty input shows a toast and returns before the loading view appears, so no hideLoading
        // is needed on these paths.
        if (TextUtils.isEmpty(reviewId)) {
            ToastUtils.show(this, "该评论不存在");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, "内容不能为空");
            return;
        }
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", AccountUtils.getOpenId());
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // Only openid and timestamp are in the map when buildParams runs; reviewId and content are
        // added to its result afterwards.
        params = RequestParamUtils.buildParams(this, params);
        params.put("reviewId", reviewId);
        params.put("content", content);
        commentCall = apiService.replyComment(params);
        // The reply runs asynchronously, and either outcome leads to onCommentResult or
        // onCommentFailed, which hide the loading view.
        commentCall.enqueue(new ApiCallback<CommentEntity>() {
            @Override
            public void onSuccess(CommentEntity commentEntity) {
                onCommentResult(commentEntity);
            }

            @Override
            public void onFailure() {
                onCommentFailed();
            }
        });
    }

    public void onCommentResult(CommentEntity entity) {
        // A finishing activity returns at once without hiding the loading view or showing a toast.
        if (isFinishing()) {
            return;
        }
        hideLoading();
        // On success a fixed message is shown; otherwise the server's msg is shown.
        if (entity.succeed()) {
            ToastUtils.show(MainActivity.this, "评论成功");
        } else {
            ToastUtils.show(MainActivity.this, entity.msg);
        }
    }

    public void onCommentFailed() {
        if (isFinishing()) {
            return;
        }
        hideLoading();
        ToastUtils.show(MainActivity.this, getResources().getString(R.string.net_error));
    }

    /**
     * Called through handler message 101. The tip shows only when every check passes: network up,
     * logged in, positive profit, a non-empty last coin time that differs from the stored one, and
     * the guide hidden.
     */
    final void showProfitTip() {
        if (isFinishing()) {
            return;
        }
        int profit = AccountUtils.getProfit();
        String lastCoinTime = AccountUtils.getLastCoinTime();
        String lastAnimationTime = PrefsUtils.getString("lastAnimationTime", "");
        if (!NetworkUtils.isNetworkAvailable(MainActivity.this) || !LoginUtils.isLoggedIn()
                || profit <= 0 || TextUtils.isEmpty(lastCoinTime)
                || lastCoinTime.equals(lastAnimationTime)
                || guideView.getVisibility() == View.VISIBLE) {
            profitTipView.setVisibility(View.GONE);
            // 不满足气泡条件，隐藏气泡，结束方法，不往下执行
        } else {
            profitTipView.showTip();
            // Saving the coin time makes the equality check above hide the tip next time until a
            // new coin time arrives.
            PrefsUtils.putString("lastAnimationTime", lastCoinTime); // 将lastAnimationTime设为最后收入的时间，上面根据对比时间，来决定是否动画
            rootView.setMyRedpoint(View.VISIBLE);
            PrefsUtils.putBoolean("key_is_show_profit_red_point", true);
            MaterialEvent2 materialEvent2 = new MaterialEvent2();
            // Type 7 falls into the profit branch of onReadPointEvent, which then sets the My red
            // point from ProfitRedPointManager.
            materialEvent2.type = 7;
            materialEvent2.value = 1;
            EventBusHelper.post(materialEvent2);
        }
    }

    public void showQuickPublishBar(String url) {
        // Each call sets a new click listener on the bar.
        if (publishBar != null) {
            publishBar.setVisibility(View.VISIBLE);
            publishBar.showWithText(url);
            publishBar.setClickListener(new QuickPublishListener() {
                @Override
                public void onAction(boolean isPublish) {
                    if (isPublish) {
                        // Publishing requires login; otherwise login starts with code 1, which
                        // onActivityResult turns into PublishDetailActivity.start after a
                        // successful login.
                        if (LoginUtils.isLoggedIn()) {
                            PublishDetailActivity.startWithView(MainActivity.this, 1);
                        } else {
                            LoginUtils.openLogin(MainActivity.this, 1);
                        }
                    } else {
                        publishBar.fadeOut();
                    }
                }

                @Override
                public void onDismiss() {
                    // Dismiss both calls hide and sets the bar to GONE, while the other paths only
                    // fade it out.
                    publishBar.hide();
                    publishBar.setVisibility(View.GONE);
                }
            });
        }
    }

    public void resetToHome() {
        if (publishBar != null && publishBar.getVisibility() == View.VISIBLE) {
            publishBar.fadeOut();
        }
        // A failure while selecting tab 0 is printed and swallowed, so the fade-out above is kept.
        try {
            rootView.selectTab(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The overlay buttons both hide the overlay, and profit_task also opens the task screen. A
        // click on the guide hides it and schedules the profit tip two seconds later, the same
        // path as a non-first launch.
        switch(v.getId()) {
            case R.id.dismiss:
                overlayLayout.setVisibility(View.GONE);
                break;
            case R.id.profit_task:
                overlayLayout.setVisibility(View.GONE);
                ProfitTaskActivity.start(this);
                break;
            case R.id.home_pulldown_guide_view:
                guideView.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(101,2000);
                break;

        }
    }
}
