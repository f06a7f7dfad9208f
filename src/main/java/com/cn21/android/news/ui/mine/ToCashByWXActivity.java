/*
 * Runs a withdrawal screen that pays money out to a linked WeChat account and shows an optional
 * promotional banner at the top. onCreate registers on the event bus, builds the views, and starts
 * the banner request. The WeChat link is restored from preferences or created through
 * startWeixinLogin and fetchWeixinUserInfo. The submit button is enabled only while an amount is
 * entered and an account is linked. Submitting goes through confirmWithdraw, then submitWithdraw,
 * then handleWithdrawResult, which opens ToCashResultActivity and closes this screen.
 */
package com.cn21.android.news.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.dialog.UnsubscribeDialog;
import com.cn21.android.news.manage.WithdrawAmountChecker;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.UserInfoEvent;
import com.cn21.android.news.material.events.WeixinLoginSuccess;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.StartAdEntity;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.ui.main.WebActivity;
import com.cn21.android.news.utils.ActivityNavigator;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.Logger;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.utils.WebUrls;
import com.cn21.android.news.view.ToCashConfirmDialog;
import com.cn21.android.news.view.ToCashItemView;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.msclib.Helper;
import com.cn21.share.bean.ShareBean;
import com.cn21.share.factory.IResponseListener;
import com.cn21.share.factory.ShareFactory;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the banner text and its close icon; the account row, change link
 * and submit button use the separate clickListener field.
 */
public class ToCashByWXActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = ToCashByWXActivity.class.getSimpleName();

    private ToolBarView toolBar;
    private TextView authLabel;
    private TextView weixinNameTv;
    private TextView changeTv;
    private ImageView arrowIv;
    private TextView submitBtn;
    private ToCashItemView amountItem;
    /**
     * Linked account data used by the confirm dialog. It is rebuilt from stored preferences in
     * initViews, or filled from the WeChat profile response.
     */
    private UserInfoEvent userInfo;
    /**
     * True once a WeChat account is linked; afterChange requires it before enabling submit.
     */
    private boolean authorized;
    private Call<BaseEntity> withdrawCall;

    private Call<StartAdEntity> adCall;//广告数据
    private RelativeLayout topAdLayout;
    private TextView adContentTv;
    private ImageView closeIv;
    private StartAdEntity adEntity;//广告内容

    /**
     * setContentView must run before initViews, and initViews before loadAd, because the ad
     * callback writes into views that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_cash_by_zfb);
        // Registration lets onSuccess receive WeixinLoginSuccess events; onDestroy undoes it.
        BusProvider.register(this);
        initToolbar();
        initViews();
        loadAd();
    }



    //请求广告请求数据
    public void loadAd(){
        // Requests the banner with signed parameters; the callback shows or hides topAdLayout and
        // keeps a per-ad display countdown in the "toCashAd" preference.
        Map<String, String> data = new HashMap<>();
        data.put("openid", UserInfoUtil.getOpenId());
        data.put("type", "2");
        data.put("showPlace", "5");
        Map<String, String> signedData = SignUtil2.signParams(this,data);
        adCall = mNewsApi.getOperatingAd(signedData);
        adCall.enqueue(new ResponseCallback<StartAdEntity>(){
            @Override
            public void onResponse(StartAdEntity entity) {
                handleAdEntity(entity);
            }

            public void handleAdEntity(StartAdEntity entity){
                // Skips late responses after the activity is finishing, since the views may no
                // longer be shown.
                if(!isFinishing() && entity != null) {
                    adEntity = entity;
                    adContentTv.setText(entity.content);
                    if(entity.isRed == 1) {
                        adContentTv.setTextColor(Color.RED);
                    }

                    // An empty content string hides the banner whatever the countdown says.
                    if (TextUtils.isEmpty(entity.content)) {
                        topAdLayout.setVisibility(View.GONE);
                    } else {
                        topAdLayout.setVisibility(View.VISIBLE);
                    }

                    // Countdown trace for an ad with popupNum 3: the first load stores 2 and shows
                    // the banner, the second stores 1 and shows it, and the third reaches 0 and
                    // hides it.
                    String adJson = PrefsHelper.getString("toCashAd","");
                    if(TextUtils.isEmpty(adJson)){
                        // First record ever, so the decremented server entity itself becomes the
                        // stored record.
                        --entity.popupNum;
                        PrefsHelper.putString2("toCashAd",new Gson().toJson(entity));
                    }else{
                        StartAdEntity adRecordEntity = new Gson().fromJson(adJson,StartAdEntity.class);
                        // This lowered count is written back for the same ad id; a new ad id
                        // replaces the stored record.
                        --adRecordEntity.popupNum;
                        if(adRecordEntity.id == entity.id){
                            // Once the stored count drops to zero or below, the banner stays
                            // hidden on every later load of the same ad id.
                            if(adRecordEntity.popupNum <= 0){
                                topAdLayout.setVisibility(View.GONE);
                            }
                            PrefsHelper.putString2("toCashAd",new Gson().toJson(adRecordEntity));
                        }else{
                            // A different ad id replaces the record without decrementing, so the
                            // new ad is shown on this load.
                            PrefsHelper.putString2("toCashAd",new Gson().toJson(entity));
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                if (isFinishing()) return;
            }
        });
    }


    private void initViews() {
        topAdLayout = (RelativeLayout)findViewById(R.id.top_ad);
        adContentTv = (TextView)findViewById(R.id.content);
        adContentTv.setOnClickListener(this);
        closeIv = (ImageView)findViewById(R.id.closeIv);
        closeIv.setOnClickListener(this);

        findViewById(R.id.zhifubao_auth_lly).setOnClickListener(clickListener);
        authLabel = (TextView) findViewById(R.id.auth_label);
        changeTv = (TextView) findViewById(R.id.change_tv);
        changeTv.setOnClickListener(clickListener);
        weixinNameTv = (TextView) findViewById(R.id.zhifubao_name_tv);
        arrowIv = (ImageView) findViewById(R.id.arrow);
        submitBtn = (TextView) findViewById(R.id.submit);
        submitBtn.setOnClickListener(clickListener);
        disableSubmit();
        amountItem = (ToCashItemView) findViewById(R.id.amount_item);
        // Caps the amount field at six characters.
        amountItem.setMaxLength(6);
        // The hint shows the currently stored available revenue, which handleWithdrawResult lowers
        // after a successful withdrawal.
        amountItem.setEtTextHint("可提现" + "¥" + AppUtils.formatMoney(UserInfoUtil.getAvailableRevenue()));
        amountItem.setTextChangedListener(amountWatcher);
        // Both stored values must be present for the account to count as linked.
        // fetchWeixinUserInfo writes both keys, so a link survives restarts.
        String weixinName = PrefsHelper.getString("weixin_name", "");
        String weixinId = PrefsHelper.getString("weixin_id", "");
        //如果之前已经授权成功过，保存了微信昵称，则显示微信昵称
        if (!TextUtils.isEmpty(weixinName) && !TextUtils.isEmpty(weixinId)) {
            authorized = true;
            userInfo = new UserInfoEvent();
            userInfo.nickName = weixinName;
            userInfo.outerOpenId = weixinId;
            showWeixinAccount(userInfo.nickName);
        } else {
            authLabel.setText("获取微信帐号授权");
            weixinNameTv.setVisibility(View.GONE);
            changeTv.setVisibility(View.GONE);
            arrowIv.setVisibility(View.VISIBLE);
            authorized = false;
            // Unlinked state keeps the row clickable so a tap starts the WeChat login.
            findViewById(R.id.zhifubao_auth_lly).setClickable(true);
        }
    }

    @com.squareup.otto.Subscribe
    public void onSuccess(WeixinLoginSuccess weixinEvent) {
        // The login step itself reports nothing; this bus event is what triggers fetching the
        // profile.
        if(weixinEvent != null) {
            fetchWeixinUserInfo();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus no longer delivers events to a destroyed activity.
        BusProvider.unregister(this);
    }

    private ToCashItemView.TextChangedCallback amountWatcher = new ToCashItemView.TextChangedCallback() {

        @Override
        public void beforeChange(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onChange(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterChange(Editable s) {
            // Submit needs both conditions; fetchWeixinUserInfo repeats this same check after
            // linking, because linking can happen after text was typed.
            if (s.length() > 0 && authorized) {
                enableSubmit();
            } else {
                disableSubmit();
            }
        }
    };

    private void enableSubmit() {
        submitBtn.setClickable(true);
        submitBtn.setBackgroundResource(R.drawable.big_red_button_selector);
    }

    private void disableSubmit() {
        submitBtn.setClickable(false);
        submitBtn.setBackgroundResource(R.drawable.gray_btn_selector);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the account row and the change link restart the WeChat login, which replaces
            // the linked account.
            switch (v.getId()) {
                case R.id.zhifubao_auth_lly:
                case R.id.change_tv:
                    startWeixinLogin();
                    break;
                case R.id.submit:
                    confirmWithdraw(ToCashByWXActivity.this, userInfo);
                    break;
            }
        }
    };

    /**
     * Switches the row to its linked look. It makes the row unclickable, so only the change link
     * can start a new login.
     */
    public void showWeixinAccount(String weixinName) {
        authLabel.setText("微信账户");
        weixinNameTv.setVisibility(View.VISIBLE);
        weixinNameTv.setText(weixinName);
        changeTv.setVisibility(View.VISIBLE);
        arrowIv.setVisibility(View.GONE);
        findViewById(R.id.zhifubao_auth_lly).setClickable(false);
    }

    private void initToolbar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.apply_to_cash));
        toolBar.setRightTxtVisibility(View.VISIBLE);
        toolBar.setRightTxt("提现说明");
        toolBar.setRightIvVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onRightTextClick() {
                openRulePage();
            }

            @Override
            public void onRightIconClick() {
            }

            @Override
            public void onLeftClick() {
                finishActivity();
            }
        });
    }

    private void startWeixinLogin() {
        final ShareBean shareBean = new ShareBean();
        shareBean.setAppId("YOUR_WEIXIN_APP_ID");
        shareBean.setAppKey(new String(Helper.saefa5()));

        try {
            isAuth = true;
            // The listener passed here has an empty body; the flow continues in onSuccess when
            // WeixinLoginSuccess is posted.
            ShareFactory.createShareApi(ShareFactory.Platform.WEIXIN).login(mContext, shareBean, new IResponseListener() {
                @Override
                public void onResult(int stateCode, String shareResponse) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A login that throws leaves the screen unlinked with submit disabled.
            authorized = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAuthFailure("授权失败");
                    disableSubmit();
                }
            });
        }
    }

    /**
     * 使用令牌获取微信用户信息
     */
    private void fetchWeixinUserInfo() {
        final ShareBean shareBean = new ShareBean();
        shareBean.setAppId("YOUR_WEIXIN_APP_ID");
        shareBean.setAppKey(new String(Helper.saefa5()));
        try {
            // The profile JSON arrives in the listener. A successful parse updates fields and
            // preferences on the callback thread, and the view changes are posted to the UI
            // thread.
            ShareFactory.createShareApi(ShareFactory.Platform.WEIXIN).getUserInfoViaToken(this, shareBean, new IResponseListener() {
                @Override
                public void onResult(int stateCode, String shareResponse) {
                    Logger.info("msg", "--------s------");
                    if (!TextUtils.isEmpty(shareResponse)) {
                        try {
                            JSONObject object = new JSONObject(shareResponse);
                            // An "errcode" key marks an error reply, so no account is linked.
                            if (object.has("errcode")) {
                                showAuthFailure("授权失败");
                                disableSubmit();
                            } else {
                                UserInfoEvent weixinEvent = new UserInfoEvent();
                                String headimgurl = object.getString("headimgurl");//用户头像
                                String nickName = null;
                                if (!TextUtils.isEmpty(object.getString("nickname"))){
                                    try{
                                        // Re-decodes the nickname by taking each character as an
                                        // ISO-8859-1 byte and reading those bytes as UTF-8. If
                                        // that fails, or the name is empty, the app's default
                                        // WeChat user label is used.
                                        nickName = new String(object.getString("nickname").getBytes("iso-8859-1"), "utf-8");
                                    }catch (Exception e){
                                        nickName = mContext.getResources().getString(R.string.weixin_user);
                                    }
                                }else{
                                    nickName = mContext.getResources().getString(R.string.weixin_user);
                                }
                                // getString throws JSONException when a key is missing, and the
                                // outer catch turns that into an authorization failure.
                                String accessToken = object.getString("access_token");//授权凭证
                                String openId = object.getString("openid");//用户唯一ID
                                String unionId = object.getString("unionid");//用户联合ID
                                weixinEvent.iconUrl = headimgurl;
                                weixinEvent.nickName = nickName;
                                weixinEvent.accessToken = accessToken;
                                weixinEvent.outerOpenId = openId;
                                weixinEvent.outerUnionId = unionId;
                                // These keys are what initViews reads on the next launch and what
                                // submitWithdraw sends as account id and name.
                                PrefsHelper.putString2("weixin_name", nickName);
                                PrefsHelper.putString2("weixin_id", openId);
                                PrefsHelper.putString2("weixin_token", accessToken);
                                authorized = true;
                                userInfo = weixinEvent;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWeixinAccount(userInfo.nickName);
                                        // Re-evaluates submit the same way afterChange does, now
                                        // that authorized is true.
                                        if (amountItem.getText().length() > 0) {
                                            enableSubmit();
                                        } else {
                                            disableSubmit();
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            showAuthFailure("授权失败");
                            disableSubmit();
                        }
                    }
                }
            });
        } catch (Exception e) {
            showAuthFailure("授权失败");
            disableSubmit();
        }
    }

    public void submitWithdraw(final UserInfoEvent userInfo) {
        // Stops before showing the progress indicator when offline, so nothing is left to dismiss.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showNetFailToast();
            return;
        }
        showLoadingProgress();
        // Runs from the confirm dialog, after confirmWithdraw has passed the text through
        // WithdrawAmountChecker.
        String openId = UserInfoUtil.getOpenId();
        // yuan to cents, rounded to avoid float truncation
        final int amount = Math.round(Float.parseFloat(amountItem.getText()) * 100);
        Map<String, String> data = new HashMap<>();
        data.put("openid", openId);
        data.put("timestamp", System.currentTimeMillis() + "");
        data.put("weiXinOpenid", PrefsHelper.getString("weixin_id", ""));
        data.put("wdAccountType", "3");
        data.put("wdAccountName", PrefsHelper.getString("weixin_name", ""));
        // The amount is sent in cents, for example "12.34" becomes 1234. The same int is passed to
        // handleWithdrawResult.
        data.put("amount", amount + "");
        Map<String, String> signedData = SignUtil2.signParams(this,data);
        withdrawCall = mNewsApi.withdraw(signedData);
        // Both outcomes end the progress indicator: success through handleWithdrawResult, failure
        // through showSubmitFailure.
        withdrawCall.enqueue(new ResponseCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity entity) {
                handleWithdrawEntity(entity);
            }

            public void handleWithdrawEntity(BaseEntity entity) {
                handleWithdrawResult(entity, amount);
            }

            @Override
            public void onFailure() {
                showSubmitFailure();
            }
        });
    }

    public void showSubmitFailure() {
        if (isFinishing()) return;
        dismissLoadingProgress();
        ToastUtils.showShortToast(ToCashByWXActivity.this, "提现申请提交失败，请稍后再试");
    }

    public void handleWithdrawResult(BaseEntity result, int amount) {
        // Late results after finishing are dropped before any UI is touched.
        if (isFinishing()) return;
        dismissLoadingProgress();
        if (result != null) {
            Logger.debug(TAG, "result : " + result.ret + result.msg);
            Intent intent = new Intent(this, ToCashResultActivity.class);
            if (result.succeed()) {
                // On success the local available revenue is lowered by the same cents value that
                // was sent, without refetching it from the server.
                UserInfoUtil.saveAvailableRevenue(UserInfoUtil.getAvailableRevenue() - amount);
                intent.putExtra("isSuccess", true);
                intent.putExtra("errorMsg", result.msg);
            } else {
                intent.putExtra("isSuccess", false);
                intent.putExtra("errorMsg", result.msg);
            }
            ActivityNavigator.startActivityWithAnim(this, intent);
            // The result screen replaces this one whether the withdrawal succeeded or not. Only a
            // null entity keeps the user here with a toast.
            finish();
        } else {
            ToastUtils.showShortToast(ToCashByWXActivity.this, "提现申请提交失败，请稍后再试");
        }
    }

    private void confirmWithdraw(Activity activity, final UserInfoEvent userInfo) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            showNetFailToast();
            return;
        }
        // Network and amount checks run before the dialog is built; the dialog's confirm button is
        // the only path into submitWithdraw.
        if (!WithdrawAmountChecker.validateWithdrawAmount(activity, amountItem.getText())) {
            return;
        }
        ToCashConfirmDialog dialog = new ToCashConfirmDialog(activity);
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWithdraw(userInfo);
            }
        });
        dialog.setNameVisibility(View.GONE);
        // The account label reads the field, which at this point is the same object as the
        // parameter.
        dialog.setAccount("微信" + "（" + this.userInfo.nickName + "）");
        dialog.setAmount("¥" + amountItem.getText());
    }

    /**
     * 获取微信授权失败或获取微信用户信息失败
     */
    private void showAuthFailure(String failureMsg) {
        // The confirm button only closes the dialog, while cancel also closes the whole withdrawal
        // screen.
        final UnsubscribeDialog dialog = new UnsubscribeDialog(this, failureMsg, "", "确定", true, true);
        dialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
            @Override
            public void onConfirm() {
                if (dialog != null) dialog.dismiss();
            }

            @Override
            public void onCancel() {
                if (dialog != null) dialog.dismiss();
                finishActivity();
            }
        });
        dialog.show();
    }

    private void openRulePage() {
        Bundle bundle = new Bundle();
        bundle.putString("key_browser_title", getResources().getString(R.string.apply_to_cash_rule));
        bundle.putString("key_browser_url", WebUrls.withdrawCashUrl);
        ActivityNavigator.startActivityWithBundle(this, WebActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.content:
                // Opens the banner link in WebActivity, using the banner text as its title, only
                // when a link URL is set.
                if(!TextUtils.isEmpty(adEntity.linkUrl)){
                    WebActivity.start(this,adEntity.content,adEntity.linkUrl);
                }
                break;
            case R.id.closeIv://隐藏广告
                try {
                    String adRecordJson = PrefsHelper.getString("toCashAd","");
                    if(!TextUtils.isEmpty(adRecordJson)) {
                        StartAdEntity entity = new Gson().fromJson(adRecordJson, StartAdEntity.class);
                        // Closing sets the stored count to 0, so the next load of the same ad id
                        // decrements it below zero and hides the banner.
                        entity.popupNum = 0;
                        PrefsHelper.putString2("toCashAd",new Gson().toJson(entity));
                    }
                    topAdLayout.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }
}
