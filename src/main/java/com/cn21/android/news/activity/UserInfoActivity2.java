/*
 * Shows one user's profile page. It reads the target open id from the launching intent, has a
 * UserManager load that profile, and binds the result into the title bar, header, detail and list
 * views. The follow button switches between follow and unfollow listeners; each request sets
 * followRequesting until its callback returns, then updates the button and the profile cached
 * under "key_user_info". A list view and a scroll view both report scroll offsets to onScrolled,
 * which moves the header or cover, recolours the title bar and fades an overlay; isHeaderExpanded
 * chooses which animation runs. onCreate must call initData before initViews, because view setup
 * uses userManager and adapter.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.FollowCallback;
import com.cn21.android.news.manage.UnfollowCallback;
import com.cn21.android.news.manage.UserManager;
import com.cn21.android.news.material.helper.MaterialHelper;
import com.cn21.android.news.model.GroupEntity;
import com.cn21.android.news.model.RecommendInfoListEntity.RecommendInfoEntity;
import com.cn21.android.news.model.UserInfoEntity;
import com.cn21.android.news.util.AccountUtils;
import com.cn21.android.news.util.CollectionUtils;
import com.cn21.android.news.util.ImageUtils;
import com.cn21.android.news.util.JsonUtils;
import com.cn21.android.news.util.NetworkUtils;
import com.cn21.android.news.util.PreferenceUtils;
import com.cn21.android.news.util.UserUtils;
import com.cn21.android.news.util.ui.ViewLayoutUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.DividerLineView;
import com.cn21.android.news.view.FlowLayout;
import com.cn21.android.news.view.StateErrorListener;
import com.cn21.android.news.view.adapter.RecommendAdapter;
import com.cn21.android.news.view.adapter.RecommendItemClickListener;
import com.cn21.android.news.view.observalbeScroll.ObservableListView;
import com.cn21.android.news.view.observalbeScroll.ObservableScrollView;
import com.cn21.android.news.view.observalbeScroll.ObservableScrollViewCallbacks;
import com.cn21.android.news.view.observalbeScroll.ScrollState;
import com.cn21.android.news.view.observalbeScroll.ScrollUtils;

import java.util.ArrayList;

/**
 * 用户信息界面
 */
public class UserInfoActivity2 extends BaseActivity implements View.OnClickListener, ObservableScrollViewCallbacks {

    /* 标题栏 */
    private ImageView backButton;					//返回按钮
    /**
     * Its background and click listener are swapped between the follow and unfollow states by
     * updateFollowButton and by the request callbacks; it is hidden only when a logged-in user
     * views their own profile.
     */
    ImageView followButton;							//关注按钮
    TextView titleView;								//标题
    View titleBar;									//标题栏

    /* 顶部 */
    View headerContainer;							//头部
    /**
     * Moved up by the full scroll offset in updateHeaderTranslation.
     */
    private View avatarContainer;					//头像框
    private ImageView avatarView;					//头像
    private TextView nicknameView;					//昵称
    private ImageView creditRankView;				//信用等级
    private ImageView vipView;						//VIP图标
    private TextView memoView;						//备注
    private View infoContainer;						//信息
    private TextView concernCountView;				//关注数
    private TextView fansCountView;					//粉丝数
    /**
     * Its height sets the overlay height, the placeholder height in expandHeader and the scroll
     * distance over which the overlay fades in.
     */
    View coverView;									//封面
    /**
     * Alpha goes from 0 to 1 over the first cover height of scrolling, set in onScrolled.
     */
    View overlayView;								//半透明联动View
    private View expandButton;						//扩展按钮
    private View collapseButton;					//收缩按钮
    /* 顶部中部 */
    private View headerView; 						//顶部折叠内容
    private TextView totalCountView;				//消息总数
    private TextView extraCountView; 				//消息数增加值
    private View collapseBar; 						//收缩条
    private TextView titleLabelView; 				//折叠状态的标题
    /* 中部 */
    private TextView occupationView;				//职业
    private TextView signatureView;					//个人签名
    private TextView emptyGroupView;				//无栏目
    private FlowLayout groupLayout;					//栏目布局
    /* 状态及详情 */
    private TextView shareLabelView;				//分享标签
    private TextView storeCountView;				//收藏数
    private TextView shareCountView;				//分享次数
    private TextView digCountView;					//赞
    private CommonStateView stateView;				//状态及详情

    /* 滚动列表 */
    private View recommendHeaderView;				//推荐列表头部View
    /**
     * Gets a blank header view sized from headerContainer once layout has run, so its rows start
     * below the header area.
     */
    ObservableListView listView;					//推荐列表
    private View placeholderView;					//占位View
    private ObservableScrollView scrollView;		//滚动布局
    private View stickyView;						//底部吸顶View
    private View bottomPanel;						//底部滚动View

    //业务相关数据
    ArrayList<RecommendInfoEntity> recommendList;	//推荐列表
    private RecommendAdapter adapter;				//适配器
    /**
     * Created in initData for openId; every profile load, refresh and follow request goes through
     * it.
     */
    UserManager userManager;

    /**
     * Set only after a successful login that returns with login_to 5, and cleared the first time
     * bindUserInfo uses it, so the automatic follow runs once.
     */
    private boolean needRefreshFollow = false;
    /**
     * True from the start of a follow or unfollow request until its callback returns; bindUserInfo
     * checks it so an automatic follow is not sent on top of a running request.
     */
    boolean followRequesting = false;

    /* 当前用户Open ID */
    public String currentOpenId;

    /* 目标人Open ID */
    public String openId;

    /**
     * True while the header, collapse bar and list header are visible; collapseHeader sets it to
     * true and expandHeader to false, and onScrolled uses it to pick the scroll animation.
     */
    private boolean isHeaderExpanded = true;		//是否展开
    /**
     * When true, refreshOnResume does not ask userManager to refresh.
     */
    boolean skipRefresh = false;
    /**
     * Height of headerContainer recorded after its first layout; it stays 0 until then, and
     * updateHeaderTranslation uses it to pin the header.
     */
    int contentHeight;

    private void loadImage(Activity context, String imageUrl, ImageView view) {
        ImageUtils.displayImage(context, imageUrl, view);
    }

    /**
     * 绑定UI数据
     * @param userInfoEntity
     */
    private void bindUserInfo(UserInfoEntity userInfoEntity) {
        // With no user object the whole bind is skipped, so the views keep whatever they showed
        // before.
        if (userInfoEntity.user != null) {
            //绑定关注和粉丝数量
            bindCounts(userInfoEntity);
            //绑定详细内容
            bindDetails(userInfoEntity);
            //昵称
            nicknameView.setText(userInfoEntity.user.nickName);
            titleView.setText(userInfoEntity.user.nickName);
            //VIP图标
            if (userInfoEntity.user.isVip == 1){
                vipView.setVisibility(View.VISIBLE);
            } else{
                vipView.setVisibility(View.INVISIBLE);
            }
            //备注
            if (!TextUtils.isEmpty(userInfoEntity.user.memo)) {
                memoView.setText(userInfoEntity.user.memo);
                memoView.setVisibility(View.VISIBLE);
            } else {
                memoView.setVisibility(View.INVISIBLE);
            }
            //关注按钮
            if (AccountUtils.isLoggedIn()) {
                // A logged-in user looking at their own profile gets no follow button.
                if (openId.equals(currentOpenId)) {
                    followButton.setVisibility(View.INVISIBLE);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                    // The automatic follow only runs when the user is not yet followed;
                    // needRefreshFollow is cleared even if a request was already running, so a
                    // later bind never retries it.
                    if (userInfoEntity.user.isConcern != 1 && needRefreshFollow) {
                        if (!followRequesting) {
                            requestFollow(followButton);
                        }
                        needRefreshFollow = false;
                    }
                }
            } else {
                // A logged-out viewer still sees the button; updateFollowButton gives it the
                // follow listener.
                followButton.setVisibility(View.VISIBLE);
            }
            //信用等级
            creditRankView.setVisibility(View.VISIBLE);
            creditRankView.setImageResource(UserUtils.getCreditRankIcon(userInfoEntity.user.creditRank));
            // Runs after any automatic follow has been started, so the button first reflects the
            // server's isConcern value until the follow callback swaps it.
            updateFollowButton(userInfoEntity);


            //头像
            loadImage(this, userInfoEntity.user.iconUrl, avatarView);
        }
    }

    /**
     * 更新关注的缓存数据
     * @param targetOpenId	关注目标
     * @param isFollowed	是否成功关注
     */
    private void updateFollowCache(String currentOpenId, String targetOpenId, boolean isFollowed) {
        // Works only on the cached profile JSON; with nothing cached, neither the cache nor
        // fansCountView changes.
        String cacheStr = PreferenceUtils.getString("key_user_info", "");
        if (!TextUtils.isEmpty(cacheStr)) {
            UserInfoEntity entity = JsonUtils.fromJson(cacheStr, UserInfoEntity.class);
            if (entity != null && entity.user != null) {
                // Follow adds one fan and unfollow removes one: a cached fansCount of 10 becomes
                // 11 on follow, and the new number is shown before it is written back.
                entity.user.isConcern = isFollowed ? 1 : 0;
                entity.user.fansCount = isFollowed ? entity.user.fansCount + 1 : entity.user.fansCount - 1;
                fansCountView.setText(String.valueOf(entity.user.fansCount));
                PreferenceUtils.putString("key_user_info", JsonUtils.toJson(entity));
            }
        }
    }

    /**
     * 设置相关推荐列表
     * @param list
     */
    private void setRecommendList(ArrayList<RecommendInfoEntity> list) {
        // The adapter receives the list directly and is told to redraw every row.
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * 收起/展开区域切换时的操作
     * @param viewId
     */
    private void onExpandToggle(int viewId) {
        // The buttons toggle between the two layouts: collapse acts only when isHeaderExpanded is
        // false and calls collapseHeader, expand acts only when it is true and calls expandHeader,
        // so a repeated tap on the same button does nothing.
        switch (viewId) {
            case R.id.button_collapse :
                if (!isHeaderExpanded) {
                    collapseHeader();
                }
                break;

            case R.id.button_expand :
                if (isHeaderExpanded) {
                    expandHeader();
                }
                break;
        }
    }

    /**
     * 请求关注
     */
    private void requestFollow(final View view) {
        // Set before the call and cleared in both callbacks, so it covers the whole time the
        // request is outstanding.
        followRequesting = true;
        userManager.follow(new FollowCallback() {
            @Override
            public void onSuccess() {
                followRequesting = false;
                //切换关注状态
                view.setBackgroundResource(R.drawable.icon_cancel_follow);
                // Swaps the listener so the next tap on this view sends an unfollow.
                view.setOnClickListener(unfollowListener);
                //更新缓存中的本人和关注状态
                updateFollowCache(UserUtils.getOpenId(), openId, true);
            }

            @Override
            public void onFailure(int code, String msg) {
                followRequesting = false;
                // The server's message is shown only for ERROR_CODE with a non-empty text; every
                // other failure shows the generic follow-failed string.
                if (code == UserManager.ERROR_CODE) {
                    if (!TextUtils.isEmpty(msg)) {
                        showToast(msg);
                    } else {
                        showToast(getResources().getString(R.string.toast_follow_failed));
                    }
                } else {
                    showToast(getResources().getString(R.string.toast_follow_failed));
                }
            }
        });
    }

    /**
     * 申请取消关注
     */
    private void requestUnfollow(final View view) {
        followRequesting = true;
        userManager.unfollow(new UnfollowCallback() {
            @Override
            public void onSuccess() {
                followRequesting = false;
                //切换关注状态
                view.setBackgroundResource(R.drawable.icon_follow);
                // Swaps back to the follow listener so the next tap follows again.
                view.setOnClickListener(followListener);
                //更新缓存中的本人和关注状态
                updateFollowCache(UserUtils.getOpenId(), openId, false);
            }

            @Override
            public void onFailure(int code, String msg) {
                followRequesting = false;
                // Same rule as for follow: a non-empty server message for ERROR_CODE, otherwise
                // the generic cancel-follow-failed string.
                if (code == UserManager.ERROR_CODE) {
                    if (!TextUtils.isEmpty(msg)) {
                        showToast(msg);
                    } else {
                        showToast(getResources().getString(R.string.toast_cancel_follow_failed));
                    }
                } else {
                    showToast(getResources().getString(R.string.toast_cancel_follow_failed));
                }
            }
        });
    }

    /**
     * 更新关注按钮效果
     */
    private void updateFollowButton(UserInfoEntity userInfoEntity) {
        // Only a logged-in viewer with isConcern equal to 1 gets the unfollow state; every other
        // case shows the follow icon and listener.
        if (AccountUtils.isLoggedIn()) {
            if (userInfoEntity.user.isConcern == 1) {
                followButton.setBackgroundResource(R.drawable.icon_cancel_follow);
                followButton.setOnClickListener(unfollowListener);
            } else {
                followButton.setBackgroundResource(R.drawable.icon_follow);
                followButton.setOnClickListener(followListener);
            }
        } else {
            followButton.setBackgroundResource(R.drawable.icon_follow);
            followButton.setOnClickListener(followListener);
        }
    }

    /**
     * 关注监听
     */
    FollowClickListener followListener;

    /**
     * 取消关注监听
     */
    FollowClickListener unfollowListener;

    /**
     * 滚动时更新标题和头部相关View位移
     * @param scrollY
     */
    private void updateHeaderTranslation(int scrollY) {
        //头部动画，依次为信息框、收起区域位移
        final int headerViewHeight = headerView.getHeight();
        // Heights are read on each scroll event, so they reflect the current layout.
        final int titleBarHeight = titleBar.getHeight();
        final int collapseBarHeight = collapseBar.getHeight();
        avatarContainer.setTranslationY(-scrollY);
        headerView.setTranslationY(-scrollY);
        // The header moves with the scroll while the space left below it still fits the title bar.
        // For example, with a container of 600, header 200 and title bar 80, scrollY 300 leaves
        // 100, so the header moves by -300.
        if ((headerContainer.getHeight() - scrollY - headerViewHeight) >= titleBarHeight) {
            headerView.setTranslationY(-scrollY);
        } else {
            // Once the space is smaller than the title bar, the header is pinned. With
            // contentHeight 600 and the numbers above, scrollY 350 leaves 50, so the header stops
            // at -(600-80-200) = -320 and later scrolling no longer moves it.
            headerView.setTranslationY(-(contentHeight - titleBarHeight - headerViewHeight));
        }

        //标题动画
        if ((headerContainer.getHeight() - scrollY - headerViewHeight - collapseBarHeight) >= titleBarHeight) {
            titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
            titleView.setVisibility(View.INVISIBLE);
        } else {
            titleBar.setBackgroundColor(getResources().getColor(R.color.red));
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新用户数据计数
     * @param userInfoEntity
     */
    private void bindCounts(UserInfoEntity userInfoEntity) {
        //关注
        concernCountView.setText(String.valueOf(userInfoEntity.user.concernCount));
        //粉丝
        fansCountView.setText(String.valueOf(userInfoEntity.user.fansCount));
        //总数
        totalCountView.setText(String.format(getString(R.string.label_share_count_format), userInfoEntity.total));
    }

    /**
     * 滚动时更新标题和封面相关View位移
     * @param scrollY
     */
    private void updateTitleTranslation(int scrollY) {
        final int titleBarHeight = titleBar.getHeight();
        // In the layout without the header only the cover moves, by the full scroll offset.
        coverView.setTranslationY(-scrollY);
        // With a cover of 400 and a title bar of 80, scrollY 320 leaves exactly 80 and stays
        // transparent; scrollY 330 leaves 70 and turns the bar red with the title shown.
        if ((coverView.getHeight() - scrollY) >= titleBarHeight) {
            titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
            titleView.setVisibility(View.INVISIBLE);
        } else {
            titleBar.setBackgroundColor(getResources().getColor(R.color.red));
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定用户详细数据
     * @param userInfoEntity
     */
    private void bindDetails(UserInfoEntity userInfoEntity) {
        // The three counts are shown as plain numbers without formatting.
        storeCountView.setText(String.valueOf(userInfoEntity.user.beStoreCount));
        shareCountView.setText(String.valueOf(userInfoEntity.user.beShareCount));
        digCountView.setText(String.valueOf(userInfoEntity.user.beDigCount));

        //加入测试
        ArrayList<GroupEntity> groupList = new ArrayList<GroupEntity>();
        // The group list is built here with fifty entries, not read from userInfoEntity: indexes
        // 0, 19 and 24 get their own names, and the rest alternate between two names by even and
        // odd index.
        for (int i = 0; i < 50; i++) {
            GroupEntity group = new GroupEntity();
            if (i == 0) {
                group.groupName = "猎人";
            } else if (i == 19) {
                group.groupName = "火影";
            } else if (i == 24) {
                group.groupName = "银他妈";
            } else if (i % 2 == 0) {
                group.groupName = "看荐精选";
            } else {
                group.groupName = "嘻嘻哈哈嘻嘻哈哈";
            }
            groupList.add(group);
        }
        if (CollectionUtils.isEmpty(groupList)) {
            emptyGroupView.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
            emptyGroupView.setText(getString(R.string.label_info_no_group));
        } else {
            emptyGroupView.setVisibility(View.GONE);
            groupLayout.setVisibility(View.VISIBLE);
            // Removes existing items first so a repeated bind does not append a second set of
            // group labels.
            groupLayout.removeAllViews();
            for (GroupEntity item : groupList) {
                if (item != null) {
                    // Each non-null entry becomes one inflated TextView placed in the flow layout;
                    // null entries are skipped.
                    TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_info_group_item, null);
                    textView.setText(item.groupName);
                    groupLayout.addView(textView);
                }
            }
        }

        //职业
        if (!TextUtils.isEmpty(userInfoEntity.user.occupation)) {
            // Empty or null occupation and signature fall back to their "none" label strings.
            occupationView.setText(userInfoEntity.user.occupation);
        } else {
            occupationView.setText(getString(R.string.label_info_no_occupation));
        }

        //签名
        if (!TextUtils.isEmpty(userInfoEntity.user.signature)) {
            signatureView.setText(userInfoEntity.user.signature);
        } else {
            signatureView.setText(getString(R.string.label_info_no_signature));
        }
    }


    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key yields an empty openId; with no extras at all, openId keeps its
            // previous value.
            openId = bundle.getString("key_user_open_id", "");
        }
        userManager = new UserManager(this, openId);
        // UserManager reports load results back to this activity through this listener.
        userManager.setListener(new UserInfoLoadListener(this));
        recommendList = new ArrayList<RecommendInfoEntity>();
        currentOpenId = UserUtils.getOpenId();
        adapter = new RecommendAdapter(this);
        // Both listeners are built once and reused; the follow code only swaps which of the two is
        // attached to the button.
        followListener = new FollowClickListener(this, true);
        unfollowListener = new FollowClickListener(this, false);
    }

    private void initViews() {
        initTitleBar();
        initHeaderViews();
        initStateView();
        initListAndHeader();
        // Started last, after every view field has been assigned by the init methods above.
        userManager.loadUserInfo();
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        backButton = (ImageView) findViewById(R.id.button_back);
        followButton = (ImageView) findViewById(R.id.button_follow);
        titleView = (TextView) findViewById(R.id.title);
        // Shows the page title until bindUserInfo replaces it with the nickname; scrolling later
        // hides or shows it.
        titleView.setText(getString(R.string.activity_title_user_info));
        titleView.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    private void initHeaderViews() {
        //头部
        headerContainer = findViewById(R.id.container_header);
        avatarContainer = findViewById(R.id.container_avatar);
        avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
        nicknameView = (TextView) findViewById(R.id.tv_introduce_user_name);
        creditRankView = (ImageView) findViewById(R.id.img_user_grade);
        vipView = (ImageView) findViewById(R.id.iv_share_v);
        memoView = (TextView) findViewById(R.id.tv_me_article);
        concernCountView = (TextView) findViewById(R.id.concern_count);
        fansCountView = (TextView) findViewById(R.id.fans_count);
        coverView = findViewById(R.id.view_cover);
        overlayView = findViewById(R.id.view_overlay);
        infoContainer = findViewById(R.id.container_info);
        expandButton = findViewById(R.id.button_expand);
        collapseButton = findViewById(R.id.button_collapse);
        // Both toggle buttons share onClick, which sends them on to onExpandToggle.
        collapseButton.setOnClickListener(this);
        expandButton.setOnClickListener(this);

        //顶部中部
        headerView = findViewById(R.id.header);
        collapseBar = findViewById(R.id.collapse_bar);
        titleLabelView = (TextView) findViewById(R.id.tv_introduce_content);
        totalCountView = (TextView) findViewById(R.id.img_total);
        extraCountView = (TextView) findViewById(R.id.tv_today_read);
    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.state_view);
        // The state view starts in page state 0, the same value showContent uses.
        stateView.setPageFrom(0);
        stateView.setErrorListener(new StateErrorListener() {
            @Override
            public void onErrorClick() {
                // A retry tap only reloads when the network is up; otherwise it shows a
                // disconnected toast and leaves the error state.
                if (!NetworkUtils.isNetworkAvailable(UserInfoActivity2.this)) {
                    showToast(getString(R.string.toast_network_disconnected));
                } else {
                    userManager.loadUserInfo();
                }
            }
        });
        stateView.setPageState(0);
    }

    private void initListAndHeader() {
        initListView();
        initScrollViews();
    }

    private void initListView() {
        recommendHeaderView = findViewById(R.id.view_divider);
        //推荐列表
        listView = (ObservableListView) findViewById(R.id.header_list);
        listView.setScrollViewCallbacks(this);
        // Deferred until headerContainer has been laid out, because before that its height, and
        // the cover height, are still 0.
        ViewLayoutUtils.runAfterLayout(headerContainer, true, new Runnable() {
            @Override
            public void run() {
                View headerDivider = new View(UserInfoActivity2.this);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                //列表Header高度为headerContainer高度减去分割线高度
                layoutParams.height = headerContainer.getHeight() - DividerLineView.getLineHeight(UserInfoActivity2.this);
                headerDivider.setLayoutParams(layoutParams);
                listView.addHeaderView(headerDivider);
                // Recorded here so updateHeaderTranslation can pin the header against the laid-out
                // height.
                contentHeight = headerContainer.getHeight();
                ViewGroup.LayoutParams overlayParams = overlayView.getLayoutParams();
                // Makes the fading overlay exactly cover the cover view.
                overlayParams.height = coverView.getHeight();
                overlayView.setLayoutParams(overlayParams);
            }
        });

        //推荐列表底部
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(R.layout.layout_header_list_item, listView, false);
        // Added with isSelectable false, so the footer does not react to row clicks.
        listView.addFooterView(footerView, null, false);
        listView.setOnScrollListener(this);

        listView.setDivider(getResources().getDrawable(R.drawable.source_line_between_list));
        listView.setDividerHeight(DividerLineView.getLineHeight(this));
        adapter.setOnItemClickListener(new RecommendItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(recommendList != null){
                    // Entries whose articleType is not 1 open ArticleDetailActivity, and the rest
                    // open ArticleDetailUrlActivity; both get the entry's id and originalUrl.
                    if (recommendList.get(position).articleType !=  Integer.valueOf("1")) {
                        ArticleDetailActivity.a(UserInfoActivity2.this, recommendList.get(position).id, recommendList.get(position).originalUrl);
                    } else {
                        ArticleDetailUrlActivity.a(UserInfoActivity2.this, recommendList.get(position).id, recommendList.get(position).originalUrl);
                    }
                }

            }
        });
        listView.setAdapter(adapter);
        // 8 is the value of View.GONE, so the footer starts hidden.
        setFooterVisibility(8);
    }

    private void initScrollViews() {
        stickyView = findViewById(R.id.layout_bottom_sticky_view);
        // The sticky bottom view stays invisible until expandHeader shows it.
        stickyView.setVisibility(View.INVISIBLE);

        //底部占位View
        placeholderView = findViewById(R.id.layout_bottom_space);

        //职业
        occupationView = (TextView) findViewById(R.id.tv_industry);
        //签名
        signatureView = (TextView) findViewById(R.id.tv_qianming);
        //栏目无内容
        emptyGroupView = (TextView) findViewById(R.id.tv_lanmu);
        //栏目布局
        groupLayout = (FlowLayout) findViewById(R.id.lanmu_content_view);

        //分享标签
        shareLabelView = (TextView) findViewById(R.id.tv_back_remember);
        //赞
        digCountView = (TextView) findViewById(R.id.tv_praise_count);
        //分享次数
        shareCountView = (TextView) findViewById(R.id.tv_remember_count);
        //收藏数
        storeCountView = (TextView) findViewById(R.id.tv_collection_count);
        scrollView = (ObservableScrollView) findViewById(R.id.info_scroll_container);
        // Both this scroll view and the list view call the same onScrolled, so whichever is active
        // drives the animations.
        scrollView.setScrollViewCallbacks(this);
        bottomPanel = findViewById(R.id.layout_show_bottom);
    }

    @Override
    public void onBackPressed() {
        // The system back key and the title-bar back button both close the page through goBack.
        goBack();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.button_back:
                goBack();
                break;
            case R.id.button_collapse:
            case R.id.button_expand:
                // Both toggle ids share one handler, which checks the id again to decide the
                // direction.
                onExpandToggle(id);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every findViewById call depends on it.
        setContentView(R.layout.activity_user_info2);
        initData();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop call MaterialHelper in matching pairs.
        MaterialHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MaterialHelper.onStop(this);
    }

    /**
     * 显示内容状态
     */
    final void showContent() {
        // Page states used here: 0 for content, 1 for loading and 3 for error.
        stateView.setPageState(0);
    }

    /**
     * 显示加载状态
     */
    final void showLoading() {
        stateView.setPageState(1);
    }

    /**
     * 显示错误状态
     */
    final void showError() {
        stateView.setPageState(3);
    }

    /**
     * 加载完成
     */
    final void onLoadFinished() {
    }

    /**
     * 清除缓存数据
     */
    static void clearUserCache() {
        //更新缓存
        String cacheStr = PreferenceUtils.getString("key_user_info", "");
        // Static, so it only touches the stored JSON and no views of this activity.
        UserInfoEntity entity = JsonUtils.fromJson(cacheStr, UserInfoEntity.class);
        if (entity != null) {
            // Only the cached list is emptied; the cached user object is kept and written back.
            if (entity.list != null) {
                entity.list.clear();
            }
            PreferenceUtils.putString("key_user_info", JsonUtils.toJson(entity));
        } else {
            // When the cached text cannot be parsed, it is written back unchanged.
            PreferenceUtils.putString("key_user_info", cacheStr);
        }
    }

    /**
     * 收起顶部内容
     */
    private void collapseHeader() {
        // Restores the layout with the header and collapse bar shown and hides the sticky and
        // bottom panels; onScrolled then uses updateHeaderTranslation.
        isHeaderExpanded = true;
        recommendHeaderView.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.VISIBLE);
        collapseBar.setVisibility(View.VISIBLE);
        stickyView.setVisibility(View.INVISIBLE);
        bottomPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * 展开顶部内容
     */
    private void expandHeader() {
        isHeaderExpanded = false;
        stickyView.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = placeholderView.getLayoutParams();
        // The placeholder is set to the cover height so the bottom panel content starts below the
        // cover; onScrolled then uses updateTitleTranslation.
        layoutParams.height = coverView.getHeight();
        placeholderView.setLayoutParams(layoutParams);
        recommendHeaderView.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
        collapseBar.setVisibility(View.GONE);
    }

    /**
     * 返回
     */
    private void goBack() {
        closePage();
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onScrolled(int scrollY, boolean firstScroll, boolean dragging) {
        // Toggle buttons work only at the very top; any positive scroll disables both, so the
        // layout cannot switch mid-scroll.
        if (scrollY > 0) {
            collapseButton.setEnabled(false);
            expandButton.setEnabled(false);
        } else {
            expandButton.setEnabled(true);
            collapseButton.setEnabled(true);
        }

        //滚动动画
        if (isHeaderExpanded) {
            updateHeaderTranslation(scrollY);
        } else {
            updateTitleTranslation(scrollY);
        }
        //半透明联动View动画
        int coverHeight = coverView.getHeight();
        // The overlay fades in with the scroll: with a cover of 400, scrollY 100 gives alpha 0.25,
        // and anything from 400 up is clamped to 1.
        overlayView.setAlpha(ScrollUtils.clamp((float)scrollY / coverHeight, 0.0f, 1.0f));
    }

    @Override
    public void onScrollStateChanged(ScrollState scrollState) {}

    @Override
    protected void refreshOnResume() {
        // Refreshes the profile each time the page resumes unless skipRefresh is set.
        if (!skipRefresh) {
            userManager.refreshUserInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 is handled; any other code is ignored.
        switch (resultCode) {
            case 200:
                if (data != null) {
                    int loginTo = data.getIntExtra("login_to", 0);
                    int state = data.getIntExtra("login_state", -1);
                    // Only login_state 1 counts as a successful login; -1 is the default when the
                    // extra is missing.
                    if (state == 1) {
                        // login_to 5 marks a login started from the follow button, so the follow
                        // is sent on the next bind.
                        if (loginTo == 5) {
                            //登录后继续关注操作
                            needRefreshFollow = true;
                        }
                        // After any successful login the profile is reloaded, so the follow button
                        // state and own-profile check use the new account.
                        userManager.reloadUserInfo(1);
                    }
                }
                break;
        }
    }
}
