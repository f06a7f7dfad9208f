/*
 * Shows a bottom sheet for buying reading coins that combines choosing an amount and paying.
 * onCreateDialog builds the views, sets up the identity-verification row and starts loadKCoinData.
 * The load fetches the goods list in the background, then shows the payment-method rows allowed by
 * the server and fills the amount grid. Picking a method slides in a detail panel and writes
 * payMethod onto selectedBean. The pay button hands that bean to the KCoinRechargeListener, and
 * the listener must be set before grid taps can change the selection.
 */
package com.cn21.android.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import retrofit2.Response;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.KCoinAdapter;
import com.cn21.android.news.model.KCoinEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.activity.AuthEntranceActivity;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.NoScrollGridView;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 阅读币充值弹出框（把订单页和支付页合并到一块）
 */

public class KCoinRechargeDialog extends DialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private Context context;
    private KCoinRechargeListener listener;
    private ImageView aliLayoutDev;
    private ImageView wxLayoutDev;
    private ImageView extraLayoutDev;
    private LinearLayout zfbLayout;
    private LinearLayout weixinLayout;
    private RelativeLayout extraLayout;
    private NoScrollGridView gridView;
    /**
     * Written on the background thread and read on the main thread in onPostExecute and in grid
     * clicks. A failed load leaves the previous value in place, which is null on the first load.
     */
    private KCoinEntity kcoinEntity;
    /**
     * The grid entry currently chosen; after a load it defaults to the first entry. Each
     * payment-method row writes payMethod onto it, and it stays null until a load returns a
     * non-empty list.
     */
    private KCoinEntity.KCoinBean selectedBean;
    private TextView payButton;
    private CommonStateView stateView;
    private ScrollView scrollView;
    private LinearLayout payDetailLayout;
    private TextView centerTitle;
    private TextView payMethodView;
    private TextView payMoneyView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        dialog = new Dialog(context, R.style.BottomDialog);

        LinearLayout payDialogView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pay_kcoin_bottom_dialog, null);

        //标题
        centerTitle = (TextView) payDialogView.findViewById(R.id.center_title);
        centerTitle.setText("充值阅读币");

        //容器(设置界面请求错误或联网请求的时候有个ui变化)
        stateView = (CommonStateView) payDialogView.findViewById(R.id.stateView_home_update);

        //支付方式和需要支付的金额
        payMethodView = (TextView) payDialogView.findViewById(R.id.payMethodTv);
        payMoneyView = (TextView) payDialogView.findViewById(R.id.payMoneyTv);

        //确认支付按钮
        payButton = (TextView) payDialogView.findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);

        //隐藏右侧文字
        TextView rightTEV = (TextView) payDialogView.findViewById(R.id.right_tv);
        rightTEV.setVisibility(View.GONE);

        //支付详情框
        payDetailLayout = (LinearLayout) payDialogView.findViewById(R.id.payDetailLayout);

        //充值界面的scrollView
        scrollView = (ScrollView) payDialogView.findViewById(R.id.scrollView);

        //关闭/返回按钮
        ImageView closeImageView = (ImageView) payDialogView.findViewById(R.id.left_iv);

        //微信通道开发
        wxLayoutDev = (ImageView)payDialogView.findViewById(R.id.wx_layout_dev);

        //支付宝通道开发
        aliLayoutDev = (ImageView)payDialogView.findViewById(R.id.ali_layout_dev);

        //余额开发
        extraLayoutDev = (ImageView)payDialogView.findViewById(R.id.extra_layout_dev);

        //余额支付开关
        extraLayout = (RelativeLayout) payDialogView.findViewById(R.id.extra_layout);

        //去认证的列表
        LinearLayout rightLayout = (LinearLayout) payDialogView.findViewById(R.id.right_layout);

        //微信支付开关
        weixinLayout = (LinearLayout) payDialogView.findViewById(R.id.weixin_layout);

        //支付宝支付开关
        zfbLayout = (LinearLayout) payDialogView.findViewById(R.id.zfb_layout);

        //选择充值的金额
        gridView = (NoScrollGridView) payDialogView.findViewById(R.id.gridview);

        //需实名认证 or 实名信息审核中 or 审核不通过重新认证
        TextView tipName = (TextView) payDialogView.findViewById(R.id.tipName);

        ImageView arrowIv = (ImageView) payDialogView.findViewById(R.id.next_img);

        closeImageView.setOnClickListener(this);
        extraLayout.setOnClickListener(this);
        zfbLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        // Status 0 and status 3 show the row with a prompt to verify. Status 2 shows an
        // under-review tip and disables the balance and verification rows. Any other status hides
        // the row.
        if (UserInfoUtil.getIdentityStatus() == 0) {
            rightLayout.setVisibility(View.VISIBLE);
            tipName.setText("需实名认证");
        } else if (UserInfoUtil.getIdentityStatus() == 2){
            rightLayout.setVisibility(View.VISIBLE);
            tipName.setText("实名信息审核中");
            // These calls come after the click listeners are attached because setOnClickListener
            // makes a view clickable again. Swapping the order would re-enable these rows.
            extraLayout.setClickable(false);
            rightLayout.setClickable(false);
            arrowIv.setVisibility(View.GONE);
        }  else if (UserInfoUtil.getIdentityStatus() == 3) {
            rightLayout.setVisibility(View.VISIBLE);
            tipName.setText("审核不通过，重新认证");
        } else {
            rightLayout.setVisibility(View.GONE);
        }

        dialog.setContentView(payDialogView);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.x = 0;
        params.y = 0;

        params.width = context.getResources().getDisplayMetrics().widthPixels;

        // The UNSPECIFIED measure gives the content's natural height, which becomes the window
        // height under full screen width.
        payDialogView.measure(0, 0);
        params.height = payDialogView.getMeasuredHeight();

        params.alpha = 9f;
        dialogWindow.setAttributes(params);
        dialog.show();

        // On retry the network is checked first. When it is down, only a toast appears and no
        // request is made.
        stateView.setErrorListener(new CommonStateView.OnErrorListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtils.showShortToast(context, getString(R.string.net_not_available));
                } else {
                    loadKCoinData();
                }
            }
        });

        // The first load starts right after the sheet is shown, and the retry listener calls the
        // same method.
        loadKCoinData();
        return dialog;
    }

    private void loadKCoinData() {
        // The state view is switched before the request starts. onPostExecute later sets it to 0
        // and hides it on success, or sets it to 3 on failure.
        stateView.setPageState(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // The only parameter is the user's openid, and SignUtil2.sign builds the
                    // signed request from it.
                    Map<String, String> infoMap = new HashMap<>();
                    infoMap.put("openid", UserInfoUtil.getOpenId());
                    Response<KCoinEntity> rResponse = ApiClient.createService(ApiService.class)
                            .getGoodsList(SignUtil2.sign(context, infoMap)).execute();
                    // A null or unsuccessful response, or an exception, leaves kcoinEntity
                    // unchanged. Exceptions are printed, not rethrown.
                    if (rResponse != null) {
                        if (rResponse.isSuccessful()) {
                            kcoinEntity = rResponse.body();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                try {
                    if (kcoinEntity != null && kcoinEntity.succeed()) {
                        // Each of the three server switches shows or hides one method row together
                        // with its paired image. A null tradeTypeSwitch hides all three.
                        if (kcoinEntity.tradeTypeSwitch != null && kcoinEntity.tradeTypeSwitch.revenue) {
                            extraLayout.setVisibility(View.VISIBLE);
                            extraLayoutDev.setVisibility(View.VISIBLE);
                        } else {
                            extraLayout.setVisibility(View.GONE);
                            extraLayoutDev.setVisibility(View.GONE);
                        }
                        if (kcoinEntity.tradeTypeSwitch != null && kcoinEntity.tradeTypeSwitch.ali) {
                            zfbLayout.setVisibility(View.VISIBLE);
                            aliLayoutDev.setVisibility(View.VISIBLE);
                        } else {
                            zfbLayout.setVisibility(View.GONE);
                            aliLayoutDev.setVisibility(View.GONE);
                        }
                        if (kcoinEntity.tradeTypeSwitch != null && kcoinEntity.tradeTypeSwitch.weiXinApp) {
                            weixinLayout.setVisibility(View.VISIBLE);
                            wxLayoutDev.setVisibility(View.VISIBLE);
                        } else {
                            weixinLayout.setVisibility(View.GONE);
                            wxLayoutDev.setVisibility(View.GONE);
                        }
                        // The first entry is preselected. For example, a revenue of 500 against a
                        // first moneyAmount of 600 hides the balance row even when the server
                        // allows it.
                        if (kcoinEntity.list.size() > 0) {
                            kcoinEntity.list.get(0).isChoosed = true;
                            selectedBean = kcoinEntity.list.get(0);

                            if (UserInfoUtil.getRevenue() < selectedBean.moneyAmount) {
                                extraLayout.setVisibility(View.GONE);
                                extraLayoutDev.setVisibility(View.GONE);
                            }
                        }
                        // The adapter is given the same list, so the isChoosed changes made in
                        // grid clicks show up after notifyDataSetChanged.
                        final KCoinAdapter adapter = new KCoinAdapter(context, kcoinEntity.list);
                        gridView.setAdapter(adapter);
                        gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(android.widget.AdapterView<?> arg0, View arg1, int position, long arg3) {
                                // Without a listener the tap changes nothing, not even the
                                // highlighted entry.
                                if (listener != null && kcoinEntity.list.size() > 0) {
                                    for (int i = 0; i < kcoinEntity.list.size(); i++) {
                                        kcoinEntity.list.get(i).isChoosed = false;
                                    }
                                    selectedBean = kcoinEntity.list.get(position);
                                    // The balance row is checked again for the new entry. Revenue
                                    // 500 with moneyAmount 300 shows it again, but only if the
                                    // server switch allows it. Revenue 500 with 600 hides it.
                                    if (UserInfoUtil.getRevenue() < selectedBean.moneyAmount) {
                                        extraLayout.setVisibility(View.GONE);
                                        extraLayoutDev.setVisibility(View.GONE);
                                    } else if (kcoinEntity.tradeTypeSwitch != null && kcoinEntity.tradeTypeSwitch.revenue) {
                                        extraLayout.setVisibility(View.VISIBLE);
                                        extraLayoutDev.setVisibility(View.VISIBLE);
                                    }
                                    kcoinEntity.list.get(position).isChoosed = true;
                                    adapter.notifyDataSetChanged();
                                    listener.setOnItemClick(kcoinEntity.list.get(position));
                                }
                            }
                        });
                        // On success the state view is hidden and the amount list is shown. On
                        // failure the state view gets 3 and the scroll view is left as it is.
                        stateView.setPageState(0);
                        stateView.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                    } else {
                        stateView.setPageState(3);
                    }
                } catch (Exception e) {
                    // An exception here is printed, and views may be left partly updated.
                    e.printStackTrace();
                }
            }

        }.execute();
    }

    @Override
    public void dismiss() {
        // Only the inner Dialog is closed, and only while it is showing. super.dismiss() is not
        // called.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setListener(KCoinRechargeListener listener) {
        this.listener = listener;
    }

    /**
     * setOnItemClick fires on each grid selection. setOnPayClick fires on confirm with
     * selectedBean, which can be null if no load succeeded.
     */
    public interface KCoinRechargeListener {
        void setOnItemClick(KCoinEntity.KCoinBean kCoinBean);
        void setOnPayClick(KCoinEntity.KCoinBean kCoinBean);
    }

    @Override
    public void onClick(View v) {

        // All four animations are loaded on every click, whichever view was tapped. The list and
        // the detail panel use opposite pairs.
        Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_to_left);
        Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_to_left);
        Animation outAnimation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_to_right);
        Animation inAnimation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_to_left_in);
        switch (v.getId()) {
            case R.id.btn_pay:
                if (listener != null) {
                    // The dialog closes after the pay tap whether or not a listener is set.
                    listener.setOnPayClick(selectedBean);
                }
                dialog.dismiss();
                break;
            case R.id.zfb_layout:
                // When an entry is selected, the detail panel slides in and the list hides. The
                // price is moneyAmount / 100.0, so 600 shows as ¥6.0. payMethod is 0 for Alipay, 1
                // for WeChat and 2 for balance.
                if (selectedBean == null) {
                    ToastUtils.showShortToast(context, "暂时无法购买");
                } else {
                    payDetailLayout.startAnimation(outAnimation);
                    payDetailLayout.setVisibility(View.VISIBLE);

                    scrollView.startAnimation(inAnimation);
                    scrollView.setVisibility(View.GONE);

                    payMoneyView.setText("¥" + selectedBean.moneyAmount / 100.0);
                    centerTitle.setText("充值阅读币");
                    payMethodView.setText("支付宝支付");
                    selectedBean.payMethod = 0;
                }
                break;
            case R.id.weixin_layout:
                if (selectedBean == null) {
                    ToastUtils.showShortToast(context, "暂时无法购买");
                } else {
                    payDetailLayout.startAnimation(outAnimation);
                    payDetailLayout.setVisibility(View.VISIBLE);

                    scrollView.startAnimation(inAnimation);
                    scrollView.setVisibility(View.GONE);

                    payMoneyView.setText("¥" + selectedBean.moneyAmount / 100.0);
                    centerTitle.setText("充值阅读币");
                    payMethodView.setText("微信支付");
                    selectedBean.payMethod = 1;
                }
                break;
            case R.id.extra_layout:
                if (selectedBean == null) {
                    ToastUtils.showShortToast(context, "暂时无法购买");
                } else if (UserInfoUtil.getIdentityStatus() == 0 || UserInfoUtil.getIdentityStatus() == 3) {
                    AuthEntranceActivity.start(context, 6);
                } else if (UserInfoUtil.getIdentityStatus() == 1) {
                    payDetailLayout.startAnimation(outAnimation);
                    payDetailLayout.setVisibility(View.VISIBLE);
                    scrollView.startAnimation(inAnimation);
                    scrollView.setVisibility(View.GONE);
                    payMoneyView.setText("¥" + selectedBean.moneyAmount / 100.0);
                    centerTitle.setText("充值阅读币");
                    payMethodView.setText("余额支付");
                    selectedBean.payMethod = 2;
                }
                break;
            case R.id.right_layout:
                // Opens verification with argument 3, then closes the sheet.
                AuthEntranceActivity.start(context, 3);
                dialog.dismiss();
                break;
            case R.id.left_iv:
                // Back from the detail panel runs the reverse animations and shows the list again.
                // From the list it closes the sheet.
                if (payDetailLayout.getVisibility() == View.VISIBLE) {
                    payDetailLayout.startAnimation(outAnimation2);
                    payDetailLayout.setVisibility(View.GONE);
                    scrollView.startAnimation(inAnimation2);
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }
}
