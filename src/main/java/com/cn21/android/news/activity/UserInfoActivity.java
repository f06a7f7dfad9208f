/*
 * Shows a user's profile page. It reads which user to show from either a view-link URI or the
 * launch extras, builds the header, statistics strip and three panels, and then asks a UserManager
 * to load that user. Loaded data comes back through onUserLoaded, which fills in the toolbar name,
 * the header and the follow or edit button. Follow changes arrive as bus events while the screen
 * is started. Results from login, remark editing and other screens come through onActivityResult.
 * Both paths update the shared user object and push it into the header and the fans/follows panel.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.FollowCallback;
import com.cn21.android.news.manage.UserCallback;
import com.cn21.android.news.manage.UserEntityCallback;
import com.cn21.android.news.manage.UserManager;
import com.cn21.android.news.manage.stats.StatsConfig;
import com.cn21.android.news.manage.stats.StatsController;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.FollowEvent;
import com.cn21.android.news.material.event.SpecialFollowEvent;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.ViewUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.user.ConcernPanel;
import com.cn21.android.news.view.user.HeaderPresenter;
import com.cn21.android.news.view.user.PanelView;
import com.cn21.android.news.view.user.PrivatePanel;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Id of the profile being shown. It stays empty when neither the URI nor the extras supply
     * one, and it is compared with the signed-in account's id to choose between the edit and
     * follow buttons.
     */
    public String userOpenId = "";
    /**
     * The signed-in account's id, read once in parseIntent. onUserLoaded compares against this
     * stored copy, while updateSelfFlag reads the account again each time.
     */
    public String currentUserId = "";
    /**
     * Recomputed by updateSelfFlag at the end of each onUserLoaded and after a successful login.
     * It stays false until then.
     */
    private boolean isSelf = false;

    /**
     * Set to 1 when the screen is opened from a view link, otherwise to the "from" extra (default
     * 0). Values 1 and 2 make back navigation open MainActivity instead of going back.
     */
    private int fromType = 0;

    com.cn21.android.news.view.user.HeaderPresenter headerPresenter;

    /**
     * bottom views
     */
    View scrollView;
    private View footerView;
    private TextView postCountView;
    private View followButtonArea;
    private TextView fansCountView;
    private View messageButtonArea;
    private TextView followCountView;
    private View tabPosts;
    private View tabFans;
    View tabFollows;

    com.cn21.android.news.view.user.PanelView panelView; // 发文面板
    com.cn21.android.news.view.user.ConcernPanel concernPanel; // 粉丝/关注面板
    com.cn21.android.news.view.user.PrivatePanel privatePanel; // 私信面板

    /**
     * top views
     */
    private View headerView;
    private ImageView backButton;
    TextView concernButton;
    private TextView nameView;
    private View avatarArea;

    private View contentView;
    private CommonStateView stateView;

    /**
     * Receives the header, panels, tabs and counters gathered in initStatistics, and owns tab
     * selection and the statistics refresh.
     */
    com.cn21.android.news.manage.stats.StatsController statsController;

    UserManager userManager;
    public UserEntity user;
    /**
     * refresh skips loadUser while this is true.
     */
    boolean loading = false;
    /**
     * True while a follow or special-follow request is in flight. While it is set, onUserLoaded
     * does not send a deferred follow.
     */
    boolean requestPending = false;
    /**
     * Set when login returns with login_to 5, so the follow attempted before logging in is sent by
     * onUserLoaded after the user reloads.
     */
    private boolean pendingFollow = false;
    /**
     * Set when login returns with login_to 25. onUserLoaded consumes it by asking the concern
     * panel to retry action 3.
     */
    private boolean pendingSpecialFollow = false;

    /**
     * Both handlers are created in parseIntent, and only when userOpenId differs from the
     * signed-in id. styleFollowButton picks one of them as the toolbar button's click handler,
     * based on the follow state.
     */
    private ConcernClickListener cancelConcernListener;
    private ConcernClickListener concernListener;

    /**
     * Receives every touch on the header area. Its return value becomes the touch listener's
     * result, so a consumed touch is not passed on to the header's click listener.
     */
    GestureDetector gestureDetector;

    /**
     * Starts this screen for the given user id under the extra key that parseIntent reads. The
     * context is cast to Activity, so it must be one.
     */
    public static void launch(Context context, String userOpenId) {
        Bundle bundle = new Bundle();
        bundle.putString("key_user_open_id", userOpenId);
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtras(bundle);
        ActivityUtils.startActivity((Activity) context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        initPage();

    }

    /**
     * The order matters. parseIntent creates userManager, which initViews hands to the header
     * presenter and the panels. loadUser runs last so that its result finds every view in place.
     */
    private void initPage() {
        //initialized user manager
        parseIntent();

        initViews();

        //get user
        userManager.loadUser();
    }

    /**
     * Two entry paths exist. An ACTION_VIEW intent takes the id from the URI's userId query
     * parameter (a link with ?userId=abc gives "abc") and marks the page as opened from outside
     * the app. Any other intent takes the id from the launch extras.
     */
    private void parseIntent() {
        String action = getIntent().getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            fromType = 1;
            openedInApp = false;
            Uri uri = getIntent().getData();
            if (uri != null) {
                String queryId = uri.getQueryParameter("userId");
                userOpenId = queryId != null ? queryId : "";
            }
        } else {
            fromType = getIntent().getIntExtra("from", 0);

            openedInApp = true;

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                userOpenId = bundle.getString("key_user_open_id", "");
            }
        }

        userManager = new UserManager(this, userOpenId);
        userManager.setListener(new UserLoadListener(this));

        currentUserId = AccountUtils.getOpenId();
        // One's own profile gets the edit button instead, so no follow handlers are built for it.
        if (!userOpenId.equals(currentUserId)) {
            cancelConcernListener = new ConcernClickListener(this, true);
            concernListener = new ConcernClickListener(this, false);
        }
    }

    /**
     * initStatistics runs last because it passes views found in the earlier steps, plus the
     * presenter's layouts and the panels, into the StatsController.
     */
    private void initViews() {
        initTopViews();

        findBottomViews();

        initPresenter();

        initStateView();

        initContentView();

        initPanels();

        initStatistics();
    }

    private void initStatistics() {
        StatsConfig statsConfig = new StatsConfig();
        statsConfig.headerView = headerView;
        statsConfig.avatarArea = avatarArea;

        //内容区域
        statsConfig.contentView = contentView;

        statsConfig.concernPanel = concernPanel;
        statsConfig.panelView = panelView;
        statsConfig.privatePanel = privatePanel;
        statsConfig.headerPresenter = headerPresenter;
        statsConfig.headerLayout = headerPresenter.getHeaderLayout();
        statsConfig.scrollView = scrollView;
        statsConfig.nameView = nameView;
        statsConfig.concernButton = concernButton;
        statsConfig.postTab = tabPosts;
        statsConfig.fansTab = tabFans;
        statsConfig.infoLayout = headerPresenter.getInfoLayout();
        statsConfig.footerView = footerView;
        statsConfig.postCountView = postCountView;
        statsConfig.fansCountView = fansCountView;
        statsConfig.followButtonArea = followButtonArea;
        statsConfig.messageButtonArea = messageButtonArea;
        statsConfig.followTab = tabFollows;
        statsConfig.followCountView = followCountView;

        statsController = new StatsController(this, statsConfig);
    }

    /**
     * Scroll height and panel layout depend on measured sizes, so they are applied after the
     * content view has been laid out. The runnable reads statsController and the panels, which are
     * created later in initViews.
     */
    private void initContentView() {
        contentView = findViewById(R.id.user_info_content);
        ViewUtils.runAfterLayout(contentView, true, new Runnable() {
            @Override
            public void run() {
                statsController.setScrollHeight(scrollView.getHeight());
                panelView.adjustLayout();
                privatePanel.adjustLayout();
            }
        });
    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.state_layout);
        stateView.setPageFrom(0);
        // When offline, a retry only shows a toast. With a connection it repeats the initial load.
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtils.isConnected(UserInfoActivity.this)) {
                    showToast(getString(R.string.no_net_msg));
                } else {
                    userManager.loadUser();
                }
            }
        });
        // State 0 is content (the view hidden), the same as showContent. Loading is 1 and empty is 2.
        stateView.setPageState(0);
    }

    protected final void showLoading() {
        stateView.setPageState(1);
    }

    final void showContent() {
        stateView.setPageState(0);
    }

    final void showEmpty() {
        stateView.setPageState(2);
    }

    /**
     * An empty userOpenId always yields false. Otherwise the id is compared with the account id
     * read now, so a login that happened after parseIntent is taken into account.
     */
    private void updateSelfFlag() {
        if (!TextUtils.isEmpty(userOpenId)) {
            isSelf = userOpenId.equals(AccountUtils.getOpenId());
        } else {
            isSelf = false;
        }
    }

    private void initTopViews() {
        headerView = findViewById(R.id.user_info_header_area);
        backButton = (ImageView) findViewById(R.id.toolbar_back);
        concernButton = (TextView) findViewById(R.id.toolbar_concern_btn);
        nameView = (TextView) findViewById(R.id.toolbar_user_name);
        // This generic title stays until onUserLoaded replaces it with the remark name or the
        // nickname.
        nameView.setText(getString(R.string.person_center_title));
        nameView.setVisibility(View.VISIBLE);
        avatarArea = findViewById(R.id.toolbar_avatar_area);

        gestureDetector = new GestureDetector(this, new HeaderGestureListener(this));

        // Touches go to the gesture detector first; the header's click listener set just below
        // handles only clicks the detector does not consume.
        headerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        headerView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * All three panels route their clicks to headerPresenter.handlePanelClick. The posts panel
     * starts as the current, visible one, and the concern and message panels start hidden.
     */
    private void initPanels() {
        //panel view
        panelView = new PanelView(this);

        //concern panel
        concernPanel = new ConcernPanel(this, userManager);
        concernPanel.setPanelListener(new ConcernPanelListener(this));

        //message panel
        privatePanel = new PrivatePanel(this, userManager);

        concernPanel.setOnPanelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerPresenter.handlePanelClick();
            }
        });

        panelView.setOnPanelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerPresenter.handlePanelClick();
            }
        });

        privatePanel.setOnPanelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerPresenter.handlePanelClick();
            }

        });

        //set default panel view
        panelView.setCurrent(true);
        concernPanel.setActive(false);
        privatePanel.setCurrent(false);

        panelView.setPanelVisibility(View.VISIBLE);
        concernPanel.setPanelVisibility(View.INVISIBLE);
        privatePanel.setPanelVisibility(View.INVISIBLE);
    }

    /**
     * All three tabs send clicks to this activity's onClick, which maps them to statistics tab
     * indices in handleTabClick.
     */
    private void findBottomViews() {
        // 滚动区域
        scrollView = findViewById(R.id.user_info_scroll_area);

        //统计模块
        footerView = findViewById(R.id.user_info_footer_view);
        postCountView = (TextView) findViewById(R.id.user_info_post_count);
        followButtonArea = findViewById(R.id.user_info_follow_area);
        fansCountView = (TextView) findViewById(R.id.user_info_fans_count);
        messageButtonArea = findViewById(R.id.user_info_message_area);
        followCountView = (TextView) findViewById(R.id.user_info_follow_count);

        //面板模块
        tabPosts = findViewById(R.id.user_info_post_tab);
        tabFans = findViewById(R.id.user_info_fans_tab);
        tabFollows = findViewById(R.id.user_info_follow_tab);
        tabFollows.setOnClickListener(this);

        tabPosts.setOnClickListener(this);
        tabFans.setOnClickListener(this);
    }

    /**
     * 头部区域
     */
    private void initPresenter() {
        headerPresenter = new HeaderPresenter(this, userManager);
    }

    /**
     * Reloads the user unless the loading flag is set, so repeated calls do not stack loads while
     * that flag is on.
     */
    public void refresh() {
        if (!loading) {
            userManager.loadUser();
        }
    }

    /**
     * A null result is ignored, so the page keeps what it already shows. A non-empty remark name
     * takes priority over the nickname in the toolbar. For another user while logged in, a follow
     * deferred through login is sent only if the user is not already followed and no request is in
     * flight. pendingFollow is cleared only on the not-followed path.
     */
    public void onUserLoaded(UserEntity user) {
        if (user == null) {
            return;
        }
        if (!TextUtils.isEmpty(user.remarkName)) {
            nameView.setText(user.remarkName);
        } else {
            nameView.setText(user.nickName);
        }
        headerPresenter.bindUser(user);

        if (LoginUtils.isLoggedIn()) {
            if (userOpenId.equals(currentUserId)) {
                showEditButton();
            } else {
                if (user.isConcern != 1 && pendingFollow) {
                    if (!requestPending) {
                        requestFollow();
                    }
                    pendingFollow = false;
                }
                updateFollowButton(user); //登录状态
            }
        } else {
            updateFollowButton(user); //未登录状态
        }

        // A deferred special follow is replayed through the concern panel, and its flag is cleared
        // before the retry.
        if (LoginUtils.isLoggedIn() && pendingSpecialFollow) {
            pendingSpecialFollow = false;
            concernPanel.retryAction(3);
        }

        // This runs after the buttons are set, so isSelf still holds its previous value during the
        // code above.
        updateSelfFlag();
    }

    public boolean isSelf() {
        return isSelf;
    }

    public View getContentView() {
        return contentView;
    }

    public void refreshStatistics() {
        statsController.refresh();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /**
     * Only events for the shown user count, and only while logged in. Type 1 means followed. Any
     * other type unfollows and also clears special follow, so a user is never left specially
     * followed but unfollowed.
     */
    @com.squareup.otto.Subscribe
    public void onFollow(FollowEvent event) {
        if (event != null && event.userId.equals(userOpenId)) {
            if (!LoginUtils.isLoggedIn()) {
                return;
            }
            if (event.type == 1) {
                styleFollowButton(true);
                applyConcern(true);
            } else {
                styleFollowButton(false);
                applyConcern(false);

                /** 取消关注取消特别关注 */
                applySpecialConcern(false);
            }
        }
    }

    /**
     * Type 3 marks special follow, and any other type clears it. Events that arrive while the
     * activity is finishing are dropped.
     */
    @com.squareup.otto.Subscribe
    public void onSpecicalFollow(SpecialFollowEvent event) {
        if (event != null && event.userId.equals(userOpenId)) {
            if (!isFinishing()) {
                if (!LoginUtils.isLoggedIn()) {
                    return;
                }
                if (event.type == 3) {
                    applySpecialConcern(true);
                } else {
                    applySpecialConcern(false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.user_info_post_tab:
            case R.id.user_info_fans_tab:
            case R.id.user_info_follow_tab:
                handleTabClick(id);
                break;

            case R.id.toolbar_back:
                navigateBack();
                break;

            default:
                break;
        }
    }

    /**
     * The indices passed to selectTab do not follow the layout order: posts is 0, follows is 1 and
     * fans is 2.
     */
    private void handleTabClick(int tabId) {
        if (tabId == R.id.user_info_post_tab) {
            statsController.selectTab(0);
        } else if (tabId == R.id.user_info_fans_tab) {
            statsController.selectTab(2);
        } else if (tabId == R.id.user_info_follow_tab) {
            statsController.selectTab(1);
        }
    }

    /**
     * For fromType 1 or 2, MainActivity is started with CLEAR_TOP, this screen finishes, and an
     * exit animation toward the top plays. Every other value uses goBack.
     */
    private void navigateBack() {

        if ((fromType == 1 || fromType == 2)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.base_anim_no_anim, R.anim.base_anim_to_top);
        } else {
            goBack();
        }
    }

    /**
     * Turns the toolbar button into an edit entry that opens PersonalInfoActivity. It replaces any
     * follow handler set earlier.
     */
    public void showEditButton() {
        concernButton.setVisibility(View.VISIBLE);
        concernButton.setText(getString(R.string.personal_info_edit));
        concernButton.setTextColor(getResources().getColorStateList(R.color.title_bar_text_color));
        concernButton.setBackgroundResource(R.drawable.btn_concern_white);
        concernButton.setPadding(DisplayUtils.dp2px(this, 12.0F),
                DisplayUtils.dp2px(this, 3.0F), DisplayUtils.dp2px(this, 12.0F), DisplayUtils.dp2px(this, 3.0F));
        concernButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfoActivity.start(UserInfoActivity.this);
            }
        });
    }

    /**
     * Adjusts the local copy instead of reloading. Following sets isConcern to 1 and adds one to
     * fansCount, so 10 becomes 11. Unfollowing sets 0 and subtracts one. Nothing happens while
     * user is null.
     */
    private void applyConcern(boolean isConcerned) {
        if (user == null) {
            return;
        }
        user.isConcern = isConcerned ? 1 : 0;
        user.fansCount = isConcerned ? user.fansCount + 1 : user.fansCount - 1;

        headerPresenter.updateFollowState(user);

        //关注/取消关注后面板中的数据刷新
        concernPanel.updateUser(user);
    }

    private void applySpecialConcern(boolean isSpecialConcerned) {
        if (user == null) {
            return;
        }
        user.isSpecConcern = isSpecialConcerned ? 1 : 0;

        //设置特别关注刷新数据
        concernPanel.updateSpecialConcern(user);
    }

    /**
     * Logged-out visitors always see the unfollowed style, whatever isConcern holds.
     */
    private void updateFollowButton(UserEntity user) {
        if (LoginUtils.isLoggedIn()) {
            if (user.isConcern == 1) {
                styleFollowButton(true);
            } else {
                styleFollowButton(false);
            }
        } else {
            styleFollowButton(false);
        }
    }

    /**
     * Padding is 12dp horizontally and 3dp vertically, converted to pixels for the screen density,
     * the same values showEditButton uses.
     */
    private void styleFollowButton(boolean isConcerned) {
        concernButton.setVisibility(View.VISIBLE);
        concernButton.setText(getString(isConcerned ? R.string.concerned : R.string.concern));
        concernButton.setTextColor(getResources().getColorStateList(R.color.title_bar_text_color));
        concernButton.setBackgroundResource(isConcerned ? R.drawable.btn_cancel_bg : R.drawable.btn_concern_white);
        concernButton.setPadding(DisplayUtils.dp2px(this, 12.0F),
                DisplayUtils.dp2px(this, 3.0F), DisplayUtils.dp2px(this, 12.0F), DisplayUtils.dp2px(this, 3.0F));
        concernButton.setOnClickListener(isConcerned ? concernListener : cancelConcernListener);
    }

    /**
     * On success only requestPending is cleared here, and the button and counts change through
     * other paths such as onFollow. On failure, a server error shows the server's message when
     * there is one. Every other failure shows the generic follow-failed text.
     */
    public void requestFollow() {
        requestPending = true;
        userManager.follow(new FollowCallback() {

            @Override
            public void onSuccess() {
                requestPending = false;
            }

            @Override
            public void onFailure(int error, String msg) {
                requestPending = false;
                if (error == UserManager.SERVER_ERROR) {
                    if (!TextUtils.isEmpty(msg)) {
                        UserInfoActivity.this.showToast(msg);
                    } else {
                        UserInfoActivity.this.showToast(getResources().getString(R.string.follow_request_failed));
                    }
                } else {
                    UserInfoActivity.this.showToast(getResources().getString(R.string.follow_request_failed));
                }
            }
        });
    }

    /**
     * Uses the same flag handling and error messages as requestFollow, but with the
     * follow-change-failed text as the fallback.
     */
    public void requestSpecialFollow() {
        requestPending = true;
        userManager.specialFollow(new UserCallback() {

            @Override
            public void onSuccess() {
                requestPending = false;
            }

            @Override
            public void onFailure(int error, String msg) {
                requestPending = false;
                if (error == UserManager.SERVER_ERROR) {
                    if (!TextUtils.isEmpty(msg)) {
                        UserInfoActivity.this.showToast(msg);
                    } else {
                        UserInfoActivity.this.showToast(getResources().getString(R.string.follow_change_failed));
                    }
                } else {
                    UserInfoActivity.this.showToast(getResources().getString(R.string.follow_change_failed));
                }
            }
        });
    }

    /**
     * The branches are tested in order. Request code 305 reloads the user whatever the result.
     * Result 200 is a login outcome, 8193 is a remark-name change, and anything else goes to the
     * header presenter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 305) {
            refreshUser();
        } else if (resultCode == 200) {
            int state;
            if (data != null) {
                int loginTo = data.getIntExtra("login_to", 0);

                // Only login_state 1 counts as success. login_to then says which action to replay:
                // 5 is a follow and 25 is a special follow, both deferred until the next
                // onUserLoaded.
                state = data.getIntExtra("login_state", -1);
                if (state == 1) {
                    if (loginTo == 5) {//重新关注
                        pendingFollow = true;

                    } else if (loginTo == 25){//重新特别关注
                        pendingSpecialFollow = true;

                    }

                    updateSelfFlag();

                    // After login, the concern panel, the user and the manager's state are
                    // reloaded so the follow flags reflect the new account.
                    concernPanel.reload();

                    userManager.loadUser();

                    userManager.refreshAfterLogin();
                }
            }
        } else if (resultCode == 8193) {
            // remark name changed
            if (data != null) {
                int updateType = data.getIntExtra("update_type", -1);
                // Only update_type 2 is handled. The remark result may be empty, in which case the
                // toolbar falls back to the nickname.
                if (updateType != -1 && updateType == 2) {
                    String nameChanged = data.getStringExtra("remark_result");
                    user.remarkName = nameChanged;
                    if (!TextUtils.isEmpty(nameChanged)) {
                        nameView.setText(nameChanged);
                    } else {
                        nameView.setText(user.nickName);
                    }
                    headerPresenter.updateRemarkName(user);
                    concernPanel.updateUser(user);
                }
            }
        } else {
            headerPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Passes the current user to reloadUser and sends the fresh result through onUserLoaded and
     * into the concern panel.
     */
    private void refreshUser() {
        userManager.reloadUser(user, new UserEntityCallback() {
            @Override
            public void onResult(UserEntity user) {
                onUserLoaded(user);
                concernPanel.setUser(user);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The bus subscription lasts from onStart to onStop, so follow events posted while the
        // screen is stopped are not received here.
        EventBusHelper.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBusHelper.unregister(this);
    }
}
