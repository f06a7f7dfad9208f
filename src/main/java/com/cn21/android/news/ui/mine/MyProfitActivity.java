/*
 * Shows the user's earnings page: on create it clears the profit red point, fills the figures and
 * the seven-day history from values cached through UserInfoUtil, then starts four independent
 * network requests (account totals, withdrawal methods, seven-day history and a top ad) whose
 * handlers overwrite the screen and refresh the cache. Responses may arrive in any order, and each
 * response handler checks isFinishing before touching views. The account response is kept in
 * profitEntity and the method response in withDrawSwitch, and applyToCash reads both when the cash
 * button is tapped. Otto events posted by the auth, bind and withdrawal flows come back to the
 * subscriber methods, which reload the totals or open web pages.
 */
package com.cn21.android.news.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.AuthEntranceActivity;
import com.cn21.android.news.activity.AuthIdentifyBindMobileActivity;
import com.cn21.android.news.activity.RecordActivity;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.flowcon.FlowConManager;
import com.cn21.android.news.material.events.BindEvent;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.RedPointEvent;
import com.cn21.android.news.material.events.ToCashEvent;
import com.cn21.android.news.model.AuthEvent;
import com.cn21.android.news.model.ListIncomePvEntity;
import com.cn21.android.news.model.PayMethodEntity;
import com.cn21.android.news.model.ProfitEntity;
import com.cn21.android.news.model.StartAdEntity;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.ui.main.WebActivity;
import com.cn21.android.news.utils.ActivityNavigator;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.GsonUtils;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.utils.WebUrls;
import com.cn21.android.news.view.RiseNumberTextView;
import com.cn21.android.news.view.SevenDayProfitItem;
import com.cn21.android.news.view.ToCashMethodDialog;
import com.cn21.android.news.view.ToolBarView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的收益
 */

public class MyProfitActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MyProfitActivity.class.getSimpleName();

    private Context mContext;
    private ToolBarView toolBar;
    private RiseNumberTextView riseProfitText;
    private TextView applyToCashBtn;
    private TextView applyToExchangeGiftBtn;
    //昨日收益
    private TextView yesterdayProfitTv;
    //用户最多可以提现
    private TextView canToApplyTv;
    //用户总收益。
    private TextView totalProfitTv;
    //金主题功能入口
    private ImageView goldRecommendIv;

    private LinearLayout profitContainer;
    private TextView noProfitTip;

    private RelativeLayout topAdLayout;
    private TextView contentTv;
    private ImageView closeIv;

    private retrofit2.Call<StartAdEntity> adCall;
    private StartAdEntity adEntity;

    private retrofit2.Call<ProfitEntity> profitCall;
    private retrofit2.Call<ListIncomePvEntity> incomePvCall;

    /**
     * Latest successful account response; while it is null, applyToCash falls back to the cached
     * identity status.
     */
    private ProfitEntity profitEntity;

    /**
     * Set just before AuthEntranceActivity is opened from applyToCash, so onAuthEvent knows to
     * open the withdrawal dialog once authentication succeeds; it is cleared on every non-null
     * AuthEvent.
     */
    private boolean waitingForAuth;
    private boolean profitEnabled;

    /**
     * Filled only by a successful loadPayMethod response; until then it is null and is passed to
     * ToCashMethodDialog as it is.
     */
    private PayMethodEntity.WithDrawSwitch withDrawSwitch;

    /**
     * The context must be an Activity because it is cast for the animated start; any other Context
     * type throws ClassCastException.
     */
    public static void start(final Context context) {
        Intent intent = new Intent(context, MyProfitActivity.class);
        ActivityNavigator.startActivityWithAnim((Activity) context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profit_activity);
        mContext = this;
        // Registration here is paired with the unregister in onDestroy; the Subscribe methods
        // below only receive events in between.
        BusProvider.register(this);

        // Clearing the stored flag and posting a RedPointEvent marks the profit red point as seen
        // as soon as this page opens.
        PrefsHelper.putBoolean2("key_is_show_profit_red_point", false);
        RedPointEvent event = new RedPointEvent();
        event.location = 7;// 设置具体红点显示的位置
        event.showType = 2;// 设置红点显示的类型
        BusProvider.setRedPoint(event);

        // Views must exist before initData, since its callbacks write into them.
        initViews();
        initData();
    }

    private void initViews() {
        initToolbar();

        topAdLayout = (RelativeLayout) findViewById(R.id.top_ad);
        contentTv = (TextView) findViewById(R.id.content);
        contentTv.setOnClickListener(this);
        closeIv = (ImageView) findViewById(R.id.closeIv);
        closeIv.setOnClickListener(this);

        riseProfitText = (RiseNumberTextView) findViewById(R.id.my_profit_tv);
        applyToCashBtn = (TextView) findViewById(R.id.apply_to_cash_btn);
        applyToCashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyToCash();
            }
        });

        applyToExchangeGiftBtn = (TextView) findViewById(R.id.apply_to_exchange_gift_btn);
        applyToExchangeGiftBtn.setOnClickListener(this);

        yesterdayProfitTv = (TextView) findViewById(R.id.yesterday_profit_tv);
        canToApplyTv = (TextView) findViewById(R.id.can_to_apply_tv);
        totalProfitTv = (TextView) findViewById(R.id.total_profit_tv);
        // Cached figures are shown first so the page is filled without waiting for the network;
        // showProfit later replaces them with the server values.
        yesterdayProfitTv.setText(formatRevenue(UserInfoUtil.getDayRevenue()));
        canToApplyTv.setText(formatRevenue(UserInfoUtil.getAvailableRevenue()));
        totalProfitTv.setText(formatRevenue(UserInfoUtil.getTotalRevenue()));

        riseProfitText.setText(formatRevenue(UserInfoUtil.getRevenue()));
        // The cached revenue shown now is remembered as lastProfit, which showProfit reads as the
        // starting point of the count animation when fresh data arrives.
        PrefsHelper.putInt2("lastProfit", UserInfoUtil.getRevenue());

        findViewById(R.id.what_icon_iv).setOnClickListener(this);

        goldRecommendIv = (ImageView) findViewById(R.id.gold_recommend_iv);
        // The gold recommend entry is shown only when the cached role list contains "gold_pusher".
        if (UserInfoUtil.getUserRoles().contains("gold_pusher")) {
            goldRecommendIv.setVisibility(View.VISIBLE);
        } else {
            goldRecommendIv.setVisibility(View.GONE);
        }

        profitContainer = (LinearLayout) findViewById(R.id.profit_container);
        noProfitTip = (TextView) findViewById(R.id.no_profit_tip);
        // History cached as JSON by an earlier handleSevenDayProfit is drawn at once; with nothing
        // cached the empty tip stays visible until a non-empty response arrives.
        String info = UserInfoUtil.getSevenDayProfit();
        if (!TextUtils.isEmpty(info)) {
            showSevenDayProfit(GsonUtils.fromJsonClass(info, ListIncomePvEntity.class));
        } else {
            noProfitTip.setVisibility(View.VISIBLE);
        }

        // Button state starts from the cached identity status and is set again from the network
        // response in showProfit.
        updateCashButton(UserInfoUtil.getIdentityStatus());
    }

    private void initToolbar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.my_profit));
        toolBar.setRightTxtVisibility(View.VISIBLE);
        toolBar.setRightTxt("记录");
        toolBar.setRightIvVisibility(View.GONE);
        // The icon is configured but kept hidden; only the right text is shown, and tapping it
        // opens the record page.
        toolBar.setRightIvResource(R.mipmap.withdrawalsrecord_icon);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishActivity();
            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onRightTextClick() {
                openRecord();
            }
        });
    }

    private void initData() {
        profitEnabled = FlowConManager.getInstance().isEnforcementClosed();
        // All four loads are asynchronous and independent, so the order of these calls does not
        // fix the order of their responses.
        loadProfit();
        loadPayMethod();
        loadSevenDayProfit();
        loadAd();
    }

    /**
     * Requests the operating ad with fixed type and showPlace values, then shows its content in
     * the top bar unless the stored copy of the same ad has run out of showings.
     */
    public void loadAd() {
        Map<String, String> params = new HashMap<>();
        params.put("openid", UserInfoUtil.getOpenId());
        params.put("type", "2");
        params.put("showPlace", "4");
        // signParams returns the map that is actually sent, so params is replaced by its result
        // before the call is built.
        params = SignUtil2.signParams(this, params);

        adCall = mNewsApi.getOperatingAd(params);
        adCall.enqueue(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                showAd((StartAdEntity) response);
            }

            @Override
            public void onFailure() {
                if (isFinishing()) return;
            }

            public void showAd(StartAdEntity adEntity) {
                if (!isFinishing() && adEntity != null) {
                    MyProfitActivity.this.adEntity = adEntity;
                    //现显示广告
                    contentTv.setText(adEntity.content);
                    // Only isRed equal to 1 changes the text colour; other values leave the colour
                    // as it is.
                    if (adEntity.isRed == 1) {
                        contentTv.setTextColor(Color.RED);
                    }
                    //接着判断一下是否显示
                    if (TextUtils.isEmpty(adEntity.content)) {
                        // An empty content hides the bar even when the stored counter would still
                        // allow showing it.
                        topAdLayout.setVisibility(View.GONE);
                    } else {
                        topAdLayout.setVisibility(View.VISIBLE);
                    }

                    //判断是否不显示广告
                    String tmpAdJson = PrefsHelper.getString("myProfitAd", "");
                    // A stored ad with the same id is hidden when its stored popupNum minus one is
                    // 0 or less (stored 1 → 0 → hidden). That decrement is written back; closeIv
                    // stores 0.
                    if (!TextUtils.isEmpty(tmpAdJson)) {
                        StartAdEntity oldAdEntity = new Gson().fromJson(tmpAdJson, StartAdEntity.class);
                        oldAdEntity.popupNum--;
                        if (oldAdEntity.id == adEntity.id) {
                            if (oldAdEntity.popupNum <= 0) {
                                topAdLayout.setVisibility(View.GONE);
                            }
                            PrefsHelper.putString2("myProfitAd", new Gson().toJson(oldAdEntity));
                        } else {
                            // A different ad id replaces the stored copy without a decrement, so
                            // the new ad is shown now and its count only starts on the next load.
                            PrefsHelper.putString2("myProfitAd", new Gson().toJson(adEntity));
                        }
                    } else {
                        // The first showing of an ad is counted here: a server popupNum of 2 is
                        // stored as 1, so the ad appears now, and on the next load 1 becomes 0 and
                        // hides it.
                        adEntity.popupNum--;
                        PrefsHelper.putString2("myProfitAd", new Gson().toJson(adEntity));
                    }
                }
            }
        });
    }

    private void loadPayMethod() {
        // Without network the request is skipped silently and withDrawSwitch keeps its current
        // value.
        if (!NetworkUtil.isNetworkAvailable(this)) return;

        Map<String, String> params = new HashMap<>();
        params.put("openid", UserInfoUtil.getOpenId());
        params = SignUtil2.signParams(this, params);

        mNewsApi.getWithdrawMethods(params).enqueue(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                applyPayMethod((PayMethodEntity) response);
            }

            @Override
            public void onFailure() {

            }

            public void applyPayMethod(PayMethodEntity result) {

                if (isFinishing()) {
                    return;
                }

                // A null or failed response leaves the previous withDrawSwitch untouched.
                if (result == null || !result.succeed()) {
                    return;
                }

                withDrawSwitch = result.withDrawSwitch;
            }
        });
    }

    /**
     * Takes the identity status from the latest account response, or from the cache when none has
     * arrived; any status other than 1 sends the user to authentication first, while 1 opens the
     * withdrawal method dialog directly.
     */
    private void applyToCash() {
        if (profitEntity != null) {
            if (profitEntity.identityStatus != 1) {
                waitingForAuth = true;
                AuthEntranceActivity.start(MyProfitActivity.this, 5);
            } else {
                new ToCashMethodDialog(this, withDrawSwitch);
            }
        } else {
            if (UserInfoUtil.getIdentityStatus() != 1) {
                waitingForAuth = true;
                AuthEntranceActivity.start(MyProfitActivity.this, 5);
            } else {
                new ToCashMethodDialog(this, withDrawSwitch);
            }
        }
    }

    /**
     * -1 means no value and is shown as "--"; every other amount goes through
     * AppUtils.formatMoney.
     */
    private String formatRevenue(int revenue) {
        return (revenue == -1) ? "--" : (AppUtils.formatMoney(revenue) + "");
    }

    /**
     * Only this load reports a missing network with a toast; a successful response is stored,
     * shown and written back to the cache, and the load is run again after withdrawal and
     * authentication events.
     */
    private void loadProfit() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showNetFailToast();

        } else {
            Map<String, String> params = new HashMap<>();
            params.put("openid", UserInfoUtil.getOpenId());
            params = SignUtil2.signParams(this, params);
            profitCall = mNewsApi.getIncomeAccount(params);
            profitCall.enqueue(new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    handleProfit((ProfitEntity) response);
                }

                @Override
                public void onFailure() {

                }

                public void handleProfit(ProfitEntity profitEntity) {

                    if (isFinishing()) {
                        return;
                    }

                    if (profitEntity == null || !profitEntity.succeed()) {
                        return;
                    }

                    // Kept so applyToCash uses the server's identity status instead of the cached
                    // one.
                    MyProfitActivity.this.profitEntity = profitEntity;
                    showProfit(profitEntity);
                    // Saving after display lets the next opening of the page start from these
                    // figures.
                    saveProfit(profitEntity);
                }
            });
        }
    }

    /**
     * Unlike loadProfit there is no network check; if the request fails the cached history simply
     * stays on screen.
     */
    private void loadSevenDayProfit() {
        Map<String, String> params = new HashMap<>();
        params.put("openid", UserInfoUtil.getOpenId());
        params = SignUtil2.signParams(this, params);
        incomePvCall = mNewsApi.listIncomePv(params);
        incomePvCall.enqueue(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleSevenDayProfit((ListIncomePvEntity) response);
            }

            @Override
            public void onFailure() {
                if (isFinishing()) {
                    return;
                }
            }

            public void handleSevenDayProfit(ListIncomePvEntity result) {

                if (isFinishing()) {
                    return;
                }

                if (result == null || !result.succeed()) {
                    return;
                }

                // A successful but empty list neither overwrites the cache nor clears the rows
                // already shown.
                if (result.items != null && result.items.size() > 0) {
                    UserInfoUtil.saveSevenDayProfit(GsonUtils.toJson(result));
                    showSevenDayProfit(result);
                }
            }
        });
    }

    /**
     * Rebuilds the history rows from scratch; removeAllViews lets the network result replace rows
     * drawn from the cache without duplicating them.
     */
    private void showSevenDayProfit(ListIncomePvEntity profit) {
        noProfitTip.setVisibility(View.GONE);
        profitContainer.removeAllViews();
        if (profit.items != null && profit.items.size() > 0) {
            // Items are walked from last to first, so the last item of the list becomes the top
            // row.
            for (int i = profit.items.size() - 1; i >= 0; i--) {
                ListIncomePvEntity.IncomePv item = profit.items.get(i);
                SevenDayProfitItem divideView = new SevenDayProfitItem(mContext);
                // distDate is parsed as a long before formatting, so a non-numeric value throws
                // NumberFormatException.
                divideView.setProfitItemLeftText(AppUtils.formatMonthDay(Long.valueOf(item.distDate)));
                // Award amounts of zero or less are shown as "0" instead of being formatted.
                divideView.setProfitItemRightText((item.awardAmount > 0 ? "" + AppUtils.formatMoney(item.awardAmount) : "0"));
                String profitAmount = "0";
                if (item.amount > 0) {
                    profitAmount = AppUtils.formatMoney(item.amount);
                    // A multiple above 1 is appended, so multiple 3 adds "x3" after the formatted
                    // amount; when the amount is 0 or less the cell is just "0" and the multiple
                    // is not shown.
                    if (item.multiple > 1) {
                        profitAmount += ("x" + item.multiple);
                    }
                }
                divideView.setProfitItemMidText(profitAmount);
                profitContainer.addView(divideView);
            }
        }
    }

    /**
     * Called only with a successful response; the count animation runs between the revenue cached
     * at page open and the new revenue.
     */
    private void showProfit(ProfitEntity profitEntity) {
        updateCashButton(profitEntity.identityStatus);
        yesterdayProfitTv.setText(formatRevenue(profitEntity.dayRevenue));
        canToApplyTv.setText(formatRevenue(profitEntity.availableRevenue));
        totalProfitTv.setText(formatRevenue(profitEntity.totalRevenue));

        animateRevenue(profitEntity.revenue, PrefsHelper.getInt("lastProfit", 0));
    }

    /**
     * Status 1 or 0 and status 3 leave the button clickable on the red background; status 2 makes
     * it grey and unclickable; any other value leaves the button as it was.
     */
    private void updateCashButton(int authStatus) {

        if (authStatus == 1 || authStatus == 0) {
            applyToCashBtn.setText("申请提现");
            applyToCashBtn.setClickable(true);
            applyToCashBtn.setBackgroundResource(R.drawable.big_red_button_selector);

        } else if (authStatus == 2) {
            applyToCashBtn.setText("实名信息正在审核，请耐心等待");
            // setClickable(false) after the listener was attached stops taps from reaching
            // applyToCash.
            applyToCashBtn.setClickable(false);
            applyToCashBtn.setBackgroundResource(R.drawable.gray_btn_selector);

        } else if (authStatus == 3) {
            applyToCashBtn.setText("审核不通过，重新认证");
            applyToCashBtn.setClickable(true);
            applyToCashBtn.setBackgroundResource(R.drawable.big_red_button_selector);
        }
    }

    /**
     * initViews shows these cached values the next time the page opens, before the network
     * answers; the minimum and maximum amounts are not read on this page.
     */
    private void saveProfit(ProfitEntity profitEntity) {
        UserInfoUtil.saveAvailableRevenue(profitEntity.availableRevenue);
        UserInfoUtil.saveTotalRevenue(profitEntity.totalRevenue);
        UserInfoUtil.saveRevenue(profitEntity.revenue);
        UserInfoUtil.saveDayRevenue(profitEntity.dayRevenue);
        UserInfoUtil.saveMinimunAmount(profitEntity.minimumAmount);
        UserInfoUtil.saveMaximunAmount(profitEntity.maxAmount);
    }

    /**
     * A missing mobile number sends the user to bind one first; otherwise the same identity check
     * as the cash button runs.
     */
    private void checkMobileAndApply() {
        if (TextUtils.isEmpty(UserInfoUtil.getUserMobile())) {
            AuthIdentifyBindMobileActivity.launch(mContext, 4, 5);
        } else {
            applyToCash();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content://广告内容
                // Opens the ad link with the ad content as the title, only when the ad has a link.
                if (!TextUtils.isEmpty(adEntity.linkUrl)) {
                    WebActivity.start(this, adEntity.content, adEntity.linkUrl);
                }
                break;
            case R.id.closeIv: {//关闭广告位
                try {
                    String oldAdJson = PrefsHelper.getString("myProfitAd", "");
                    if (!TextUtils.isEmpty(oldAdJson)) {
                        StartAdEntity oldAdEntity = new Gson().fromJson(oldAdJson, StartAdEntity.class);
                        // Setting the stored counter to 0 means the next load of the same ad
                        // decrements it to -1 and keeps the bar hidden; if nothing is stored, the
                        // bar is hidden only for this visit.
                        oldAdEntity.popupNum = 0;
                        PrefsHelper.putString2("myProfitAd", new Gson().toJson(oldAdEntity));
                    }
                    topAdLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.apply_to_exchange_gift_btn:
                checkMobileAndApply();
                break;
            case R.id.what_icon_iv:
                WebActivity.start(this, getResources().getString(R.string.how_to_get_profit), WebUrls.earnIncomeUrl);
                break;
            default:
                break;
        }
    }

    private void openRecord() {
        RecordActivity.start(this);
    }

    /**
     * With equal values the text is set directly; otherwise the view animates for one second
     * between the two values divided by 100 (1234 and 1000 give 12.34 and 10.0), and the end
     * listener then writes the exact formatted value, or "--" for -1.
     */
    private void animateRevenue(final int current, final int last) {
        if (current == last) {
            riseProfitText.setText("" + AppUtils.formatMoney(current));
        } else {
            riseProfitText.setRange(current / 100.0F, last / 100.0F);
            riseProfitText.setDuration(1000L);
            riseProfitText.start();
            riseProfitText.setOnEnd(new RiseNumberTextView.RiseEndListener() {
                @Override
                public void onEnd() {
                    if (current == -1) {
                        riseProfitText.setText("--");
                    } else {
                        riseProfitText.setText(AppUtils.formatMoney(current) + "");
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @com.squareup.otto.Subscribe
    public void toExchangeCenter(final BindEvent event) {
        // Receives every BindEvent but acts only on fromPage 4, opening the exchange order page;
        // onBindEvent handles the fromPage 1 case.
        if (event == null)
            return;

        if (event.fromPage != 4)
            return;

        WebActivity.start(mContext, getResources().getString(R.string.act_flow), WebUrls.exchangeOrderUrl);
    }

    @com.squareup.otto.Subscribe
    public void onToCashEvent(final ToCashEvent event) {
        // Any ToCashEvent reloads the account figures; the event's content is not read.
        loadProfit();
    }

    @com.squareup.otto.Subscribe
    public void onAuthEvent(final AuthEvent event) {
        // authResult 0 or 2 reloads the figures and the button state; the dialog opens only for 0
        // and only if this page started the authentication; waitingForAuth is cleared after any
        // non-null event, so a later unrelated result does not open it.
        if (event != null) {
            if (event.authResult == 0
                    || event.authResult == 2) {
                loadProfit();
                if (waitingForAuth && event.authResult == 0) {
                    new ToCashMethodDialog(this, withDrawSwitch);
                }
            }
            waitingForAuth = false;
        }
    }

    @com.squareup.otto.Subscribe
    public void onBindEvent(final BindEvent event) {
        // Opens the credit exchange center only for fromPage 1, toAction 7 and results 0; every
        // other BindEvent is ignored here.
        if (event == null)
            return;

        if (event.fromPage != 1)
            return;

        if (event.toAction != 7)
            return;

        if (event.results != 0)
            return;

        WebActivity.start(mContext, getResources().getString(R.string.my_credit), WebUrls.exchangeCenterUrl);
    }

}
