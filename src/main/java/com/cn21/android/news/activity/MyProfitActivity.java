/*
 * Shows the user's earnings: on create it fills the totals, the income list and the tip from
 * values cached in AccountUtils, then asks apiService for the income account and the income list
 * and repaints with the replies, writing them back to the caches. The total is animated from the
 * last shown value, kept in the "lastProfit" preference, to the new one. The action button and the
 * clickable end of the tip lead to withdrawal, authentication, phone binding or the exchange
 * center, depending on login and identity status. Otto events for cash, binding and auth results
 * trigger refetches or navigation.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.core.LoginManager;
import com.cn21.android.news.material.event.AuthEvent;
import com.cn21.android.news.material.event.BindEvent;
import com.cn21.android.news.material.event.CashEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.MaterialEvent2;
import com.cn21.android.news.model.ListIncomePvEntity;
import com.cn21.android.news.model.ProfitEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.JsonUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.SpanUtils;
import com.cn21.android.news.utils.UrlConstants;
import com.cn21.android.news.view.AnimationEndListener;
import com.cn21.android.news.view.ClickableSpanHolder;
import com.cn21.android.news.view.ProfitItemView;
import com.cn21.android.news.view.RiseNumberTextView;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.WithdrawDialog;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收益
 */
public class MyProfitActivity extends BaseActivity3 implements View.OnClickListener {

    private static final String TAG = MyProfitActivity.class.getSimpleName();

    private ToolBarView toolBar;

    RiseNumberTextView totalProfitView;
    private TextView tipText;
    private TextView actionButton;
    private TextView dayRevenueText;
    private TextView availableRevenueText;
    private TextView totalRevenueText;

    private LinearLayout incomeListLayout;
    private TextView emptyView;

    private Context activityContext;
    private ImageView goldPusherIcon;
    /**
     * Payout methods from the last successful profit reply; null until one arrives, and handed
     * as-is to WithdrawDialog.
     */
    List<String> payMethods;
    private retrofit2.Call<ProfitEntity> profitRequest;
    private retrofit2.Call<ListIncomePvEntity> incomePvRequest;
    /**
     * Last successful profit reply; when set, its identityStatus takes precedence over the cached
     * one in onWithdrawClick.
     */
    ProfitEntity profitEntity;
    /**
     * Set when withdrawal sent the user to authentication, so that a successful AuthEvent opens
     * the withdraw dialog; any non-null AuthEvent clears it.
     */
    private boolean awaitingAuthResult;

    /**
     * The cast requires from to be an Activity; any other Context throws ClassCastException.
     */
    public static void start(Context from) {
        Intent intent = new Intent(from, MyProfitActivity.class);
        ActivityUtils.startActivity((Activity) from, intent);
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profit);
        activityContext = this;
        // Registered before the requests start so that events arriving during loading are
        // delivered; onDestroy unregisters it.
        EventBusHelper.register(this);
        // Opening this page clears the profit red-point flag and broadcasts a MaterialEvent2 with
        // type 7 and state 2.
        PrefsUtils.putBoolean("key_is_show_profit_red_point", false);
        MaterialEvent2 event=new MaterialEvent2();
        event.type= 7;
        event.state=2;
        EventBusHelper.post(event);
        // Views are filled from the caches first, so the page shows values before either network
        // reply arrives.
        initViews();
        loadData();
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both requests run at once and can finish in any order; each callback updates only its own
     * views.
     */
    private void loadData() {
        fetchProfit();
        fetchIncomeList();
    }

    private void initViews() {
        initToolBar();

        // 总收益
        totalProfitView = (RiseNumberTextView) findViewById(R.id.cj_my_income_text_view);

        // 提现相关
        tipText = (TextView) findViewById(R.id.myprofit_tip_textview);
        actionButton = (TextView) findViewById(R.id.myprofit_action_button);
        actionButton.setOnClickListener(this);

        // 收益明细
        dayRevenueText = (TextView) findViewById(R.id.my_profit_wait_income_value);
        availableRevenueText = (TextView) findViewById(R.id.my_profit_available_value);
        totalRevenueText = (TextView) findViewById(R.id.my_profit_total_value);
        // Cached amounts, where -1 means unknown, stay on screen until fetchProfit replaces them.
        dayRevenueText.setText(formatProfit(AccountUtils.getDayRevenue()));
        availableRevenueText.setText(formatProfit(AccountUtils.getAvailableRevenue()));
        totalRevenueText.setText(formatProfit(AccountUtils.getTotalRevenue()));

        // Seeding lastProfit with the cached total makes the first showProfit animate from what is
        // on screen now to the server value.
        totalProfitView.setText(formatProfit(AccountUtils.getRevenue()));
        PrefsUtils.putInt("lastProfit", AccountUtils.getRevenue());

        findViewById(R.id.myprofit_record_btn).setOnClickListener(this);

        goldPusherIcon = (ImageView) findViewById(R.id.my_profit_iv_goldpusher);
        // The icon depends only on the cached tag set; fetchProfit does not refresh it.
        if (AccountUtils.getUserTags().contains("gold_pusher")) {
            goldPusherIcon.setVisibility(View.VISIBLE);
        } else {
            goldPusherIcon.setVisibility(View.GONE);
        }

        // 明细列表
        incomeListLayout = (LinearLayout) findViewById(R.id.income_list_layout);
        emptyView = (TextView) findViewById(R.id.income_list_empty_view);
        // A non-empty cached JSON list is rendered at once; without one the empty view stays
        // visible until a non-empty reply arrives.
        String incomeListCache = AccountUtils.getIncomeListCache();
        if (!TextUtils.isEmpty(incomeListCache)) {
            ListIncomePvEntity listIncomePvEntity = JsonUtils.fromJson(incomeListCache, ListIncomePvEntity.class);
            showIncomeList(listIncomePvEntity);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Hint first, then action button: when logged in, updateActionButton hides the tip that
        // updateStatusHint may just have shown.
        updateStatusHint(AccountUtils.getIdentityStatus());
        updateActionButton();
    }

    /**
     * -1 is the unknown marker and is shown as "--" without reaching DisplayUtils.formatAmount.
     */
    private String formatProfit(int revenue) {
        if (revenue == -1){
            return "--";
        } else {
            return "" + DisplayUtils.formatAmount(revenue);
        }
    }

    /**
     * Identity status 0 or 1 turns the tip's last three characters into a withdraw link; any other
     * status replaces the tip with the exchange hint text and makes it visible.
     */
    private void updateStatusHint(int identityStatus) {
        switch (identityStatus) {
        case 1:
            setupClickableTip();
            break;
        case 0:
            setupClickableTip();
            break;
        default:
            showExchangeHint();
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus and cancels any request still in flight.
        super.onDestroy();
        EventBusHelper.unregister(this);
        if (profitRequest != null) {
            profitRequest.cancel();
        }
        if (incomePvRequest != null) {
            incomePvRequest.cancel();
        }
    }

    /**
     * Sets the text directly when the value is unchanged; otherwise RiseNumberTextView counts for
     * one second over both values divided by 100, and the end listener writes the exact formatted
     * text. Example: lastProfit 500 and profit 800 give setRange(8.0, 5.0), then formatProfit(800)
     * when the animation ends.
     */
    private void animateProfit(final int profit, int lastProfit) {
        if (profit == lastProfit) {
            totalProfitView.setText(formatProfit(profit));
        } else {
            totalProfitView.setRange(profit / 100.0f, lastProfit / 100.0f);
            totalProfitView.setDuration(1000L);
            totalProfitView.start();
            totalProfitView.setOnEnd(new AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    if (profit == -1) {
                        totalProfitView.setText("--");
                    } else {
                        totalProfitView.setText(formatProfit(profit));
                    }
                }
            });
        }
    }

    private void fetchProfit() {
        // Without a network only showNetworkError runs and the cached values stay on screen;
        // fetchIncomeList has no such check.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNetworkError();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("openid", AccountUtils.getOpenId());
        // Kept in a field so onDestroy can cancel it; a later call, such as one from a CashEvent
        // or AuthEvent, replaces the reference.
        profitRequest = apiService.getIncomeAccount(RequestParamUtils.buildParams(this, params));
        profitRequest.enqueue(new ApiCallback<ProfitEntity>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(ProfitEntity data) {
                // Replies that land while the activity is closing are dropped, so the views are
                // not touched.
                if (isFinishing()) {
                    return;
                }

                // A failed or null reply changes nothing, so the cached values stay.
                if (data != null && data.succeed()) {
                    profitEntity = data;
                    showProfit(data);
                    saveProfitCache(data);
                    payMethods = data.payMethod;
                }
            }
        });
    }

    /**
     * Logged in: the tip is hidden with its height set to 15dp, and the button gets the withdrawal
     * label. Logged out: the tip is shown, and the button gets the gift-exchange label.
     */
    private void updateActionButton() {
        if (LoginManager.getInstance().isLoggedIn()) {
            //登录
            tipText.setVisibility(View.INVISIBLE);
            tipText.setHeight(DisplayUtils.dp2px(this, 15.0F));
            actionButton.setText("申请提现");
        } else {
            //未登录
            tipText.setVisibility(View.VISIBLE);
            actionButton.setText("兑换礼品");
        }
    }

    /**
     * Prefers the identity status from the latest reply and falls back to the cached one. Status 1
     * opens the withdraw dialog with payMethods, which is still null if no profit reply has
     * arrived. Any other status starts AuthEntranceActivity with argument 5 and sets
     * awaitingAuthResult so onAuthEvent can continue.
     */
    final void onWithdrawClick() {
        int status = profitEntity != null ? profitEntity.identityStatus : AccountUtils.getIdentityStatus();
        if (status == 1) {
            new WithdrawDialog(this, payMethods);
        } else {
            awaitingAuthResult = true;
            AuthEntranceActivity.start(this, 5);
        }
    }

    /**
     * Colors the last three characters of the current tip text and makes them start withdrawal
     * when tapped; for a 20-character tip the range is 17 to 20, end exclusive. LinkMovementMethod
     * is what delivers the span's clicks, and the transparent highlight keeps the tapped span from
     * being painted.
     */
    private void setupClickableTip() {
        String finalTipStr = tipText.getText().toString();
        int start = finalTipStr.length() - 3;
        int end = finalTipStr.length();
        int color = getResources().getColor(R.color.color_FFD322);
        SpannableString finalTipSpanable = SpanUtils.colorTextWithSpan(color, start, end, finalTipStr,
                new ClickableSpanHolder(finalTipStr, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onWithdrawClick();
                    }
                }));

        tipText.setText(finalTipSpanable);
        tipText.setHighlightColor(Color.TRANSPARENT);
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Replies with no items return early, so neither the cache nor the list already shown from it
     * is overwritten.
     */
    private void fetchIncomeList() {
        Map<String, String> params = new HashMap<>();
        params.put("openid", AccountUtils.getOpenId());

        incomePvRequest = apiService.listIncomePv(RequestParamUtils.buildParams(this, params));
        incomePvRequest.enqueue(new ApiCallback<ListIncomePvEntity>() {
            @Override
            public void onComplete() {
                if (isFinishing()) {
                    return;
                }

            }

            @Override
            public void onSuccess(ListIncomePvEntity data) {
                if (isFinishing()) {
                    return;
                }

                if (data != null && data.succeed()) {
                    if (data.items == null || data.items.size() <= 0) {
                        return;
                    }

                    // Cached as JSON so that initViews can render it on the next visit before the
                    // network answers.
                    AccountUtils.setIncomeListCache(JsonUtils.toJson(data));

                    showIncomeList(data);
                }
            }
        });
    }

    /**
     * Walks items backwards, so the last item is added first and appears at the top. Each row gets
     * the formatted date, the award amount ("0" when not positive) and the base amount, suffixed
     * with the multiplier when it is above 1; e.g. amount 250 with multiple 3 shows
     * formatAmount(250) + "x3".
     */
    private void showIncomeList(ListIncomePvEntity data) {
        emptyView.setVisibility(View.GONE);
        // Clearing first stops rows from a cached render and from a fresh reply from stacking up.
        incomeListLayout.removeAllViews();
        if (data.items != null && data.items.size() > 0) {
            for (int index = data.items.size() - 1; index >= 0; index--) {
                ListIncomePvEntity.IncomePv item = data.items.get(index);
                ProfitItemView pv = new ProfitItemView(activityContext);
                pv.setProfitItemLeftText(DisplayUtils.formatDate(item.distDate));
                pv.setProfitItemRightText(item.awardAmount > 0 ? DisplayUtils.formatAmount(item.awardAmount) : "0");
                String propMidStr = "0";
                if (item.amount > 0) {
                    propMidStr = DisplayUtils.formatAmount(item.amount);
                    if (item.multiple > 1) {
                        propMidStr = propMidStr + "x" + item.multiple;
                    }
                }

                pv.setProfitItemMidText(propMidStr);

                incomeListLayout.addView(pv);
            }
        }
    }

    /**
     * The right toolbar icon opens RecordActivity, while the in-page record button opens the
     * ranking web page.
     */
    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.wode_myprofit_text));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setRightIvVisibility(View.VISIBLE);
        toolBar.setRightIvResource(R.drawable.finance_icon);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                goBack();
            }

            @Override
            public void onRightClick() {
                openRecord();
            }

            @Override
            public void onTitleClick() {

            }
        });
    }

    final void openRecord() {
        RecordActivity.start(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.myprofit_record_btn:
            ActivityBrowserActivity.start(this, getResources().getString(R.string.ranking_text), UrlConstants.RANKING_URL);
            break;
        case R.id.myprofit_action_button:
            onActionClick();
            break;
        default:
            break;
        }
    }

    /**
     * Any CashEvent triggers a profit refresh.
     */
    @Subscribe
    public void onToCashEvent(CashEvent event) {
        fetchProfit();
    }

    /**
     * Logged in goes to withdrawal. Logged out with no bound mobile opens phone binding with
     * arguments 4 and 5. Logged out with a mobile opens the exchange center page.
     */
    private void onActionClick() {
        if (LoginManager.getInstance().isLoggedIn()) {
            //登录
            onWithdrawClick();
        } else {
            //未登录
            if (TextUtils.isEmpty(AccountUtils.getMobile())) {//未绑定
                // 去绑定手机
                AuthIdentifyBindMobileActivity.launch(activityContext, 4, 5);
            } else {//已绑定
                //去兑换中心
                ActivityBrowserActivity.start(activityContext, getResources().getString(R.string.exchange_center_text), UrlConstants.EXCHANGE_CENTER_URL);
            }
        }
    }

    /**
     * Otto delivers every BindEvent to both subscribers below, and each one acts only on its own
     * from value. This one opens the exchange page when from is 1, action is 1 and result is 0.
     */
    @Subscribe
    public void onBindEvent(BindEvent bindEvent) {
        if (bindEvent == null || bindEvent.from != 1) {
            return;
        }
        if (bindEvent.action == 1) {
            if (bindEvent.result == 0) {
                //跳转兑换中心

                ActivityBrowserActivity.start(activityContext, getResources().getString(R.string.exchange_center), UrlConstants.EXCHANGE_URL);
            }
        }
    }

    /**
     * Acts only when from is 4 and result is 0, opening the exchange center page.
     */
    @Subscribe
    public void toExchangeCenter(BindEvent bindEvent) {
        if (bindEvent == null || bindEvent.from != 4 || bindEvent.result != 0) {
            return;
        }

        ActivityBrowserActivity.start(activityContext, getResources().getString(R.string.exchange_center_text), UrlConstants.EXCHANGE_CENTER_URL);

    }

    /**
     * The status hint is recomputed from the reply and can make the tip visible again after
     * updateActionButton hid it.
     */
    private void showProfit(ProfitEntity data) {
        updateStatusHint(data.identityStatus);
        dayRevenueText.setText(formatProfit(data.dayRevenue));
        availableRevenueText.setText(formatProfit(data.availableRevenue));
        totalRevenueText.setText(formatProfit(data.totalRevenue));

        // Animates from the stored previous total, then stores the new one so the next refresh
        // starts from it.
        animateProfit(data.revenue, PrefsUtils.getInt("lastProfit", 0));
        PrefsUtils.putInt("lastProfit", data.revenue);
    }

    private void showExchangeHint() {
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(R.string.myprofit_tip_auth_status4);
    }

    /**
     * Writes the reply into the AccountUtils caches that initViews reads on the next visit; the
     * minimum and maximum amounts are only stored here.
     */
    private void saveProfitCache(ProfitEntity data) {
        AccountUtils.setAvailableRevenue(data.availableRevenue);
        AccountUtils.setTotalRevenue(data.totalRevenue);
        AccountUtils.setRevenue(data.revenue);
        AccountUtils.setDayRevenue(data.dayRevenue);
        AccountUtils.setMinimumAmount(data.minimumAmount);
        AccountUtils.setMaxAmount(data.maxAmount);
    }

    @Subscribe
    public void onAuthEvent(AuthEvent authEvent) {
        if (authEvent != null) {
            if (authEvent.code == 0 || authEvent.code == 2) {
                fetchProfit();
                if (awaitingAuthResult && authEvent.code == 0) {
                    new WithdrawDialog(MyProfitActivity.this, payMethods);
                }
            }

            awaitingAuthResult = false;
        }
    }
}
