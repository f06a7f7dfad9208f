/*
 * Shows a bottom-anchored sheet that charges reading coins (阅读币) for one item, comparing the price
 * passed to the constructor with the user's coin balance. onCreateDialog builds the views and sets
 * the insufficient flag. applyDiscount and the PurchaseKcoinEvent handler later recompute that
 * flag against the current price and relabel the views. The pay button only reports the flag to
 * the OnPayClickListener, which chooses between paying and recharging. The fragment stays on the
 * event bus from onCreate to onDestroy so recharge results can reach it.
 */
package com.cn21.android.news.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.PurchaseKcoinEvent;
import com.cn21.android.news.manage.AppConfig;
import com.cn21.android.news.ui.circle.RNDiscountActivity;
import com.cn21.android.news.ui.main.WebActivity;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.squareup.otto.Subscribe;

/**
 * Description: 阅读币支付底部弹出框
 */

@SuppressLint({"NewApi","ValidFragment"})
public class KCoinPayDialog extends DialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private Context context;
    private TextView payButton;
    private OnPayClickListener listener;
    private TextView discountView;
    private TextView totalView;
    private TextView extraView;
    // True when the balance is below the current price. It is sent to the listener on a pay click
    // and recomputed by applyDiscount and onPayBackEvent.
    private boolean insufficient = false;
    private String targetId;
    private int targetType;
    private String markImageUrl;
    private String markName;
    // The amount currently charged. applyDiscount lowers it in place, so later balance checks in
    // onPayBackEvent compare against the discounted value.
    private int price;
    private int pageSource;
    private TextView tipsView;

    // The values are kept only in fields, not in the arguments Bundle, and onCreateDialog reads
    // them when it builds the views.
    public KCoinPayDialog(String targetId, int targetType, String markImageUrl, String markName, int price, int pageSource) {
        this.targetId = targetId;
        this.targetType = targetType;
        this.markImageUrl = markImageUrl;
        this.markName = markName;
        this.price = price;
        this.pageSource = pageSource;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity serves as the context for inflation, image loading and the activities
        // started from the discount row and the agreement link.
        context = getActivity();
        dialog = new Dialog(context, R.style.BottomDialog);
        LinearLayout payDialogView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.chat_bottom_dialog, null);
        //设置优惠券
        discountView = (TextView) payDialogView.findViewById(R.id.discount_tv);

        //总计（价格）
        totalView = (TextView) payDialogView.findViewById(R.id.total_tv);

        //剩余（账户余额）
        extraView = (TextView) payDialogView.findViewById(R.id.extra_tv);

        //支付
        payButton = (TextView) payDialogView.findViewById(R.id.btn_pay);

        //支付尾部提示文字
        tipsView = (TextView) payDialogView.findViewById(R.id.pay_dialog_tips);

        //设置提示文字
        tipsView.setText(buildAgreementText());
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());

        //名称
        TextView markNameTxt = (TextView) payDialogView.findViewById(R.id.pay_dialog_markName);

        //图片
        ImageView markImgImg = (ImageView) payDialogView.findViewById(R.id.pay_dialog_markImg);
        payButton.setOnClickListener(this);
        totalView.setText(String.valueOf(price) + "阅读币");
        markNameTxt.setText(markName);
        ImageLoaderUtils.loadSmallImage(context, markImageUrl, markImgImg, R.mipmap.bg_default_circle);
        // The balance is read once here. For example, price 30 and kcoin 20 turn the balance and
        // button red, show the recharge text and set insufficient. Otherwise the layout's own
        // button text stays and the flag stays false.
        int kcoin = UserInfoUtil.getKcoin();
        if (kcoin < price) {
            extraView.setTextColor(Color.parseColor(("#ff5252")));
            payButton.setText("阅读币不足，立即充值");
            payButton.setTextColor(Color.parseColor(("#ff5252")));
            insufficient = true;
        }
        extraView.setText(String.valueOf(kcoin) + "阅读币");

        // Tapping the discount row opens the discount screen for this target, passing targetId,
        // targetType and 0.
        discountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RNDiscountActivity.start(context, targetId, targetType, 0);
            }
        });
        dialog.setContentView(payDialogView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.x = 0;
        params.y = 0;

        // Using the full display width makes the sheet span the bottom edge.
        params.width = context.getResources().getDisplayMetrics().widthPixels;

        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the content's natural
        // height, which then becomes the window height.
        payDialogView.measure(0, 0);
        params.height = payDialogView.getMeasuredHeight();

        params.alpha = 9f;
        dialogWindow.setAttributes(params);
        dialog.show();

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregister in onDestroy, so onPayBackEvent only receives
        // events while the fragment exists.
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);

    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setListener(OnPayClickListener listener) {
        this.listener = listener;
    }

    public interface OnPayClickListener {

        void setOnPayClick(boolean insufficient);
    }

    // An amount of 0 is ignored. Otherwise the amount is subtracted from the current price, so
    // repeated calls stack. For example, price 30 with 5 gives 25, and with 40 gives -10: the
    // total then shows "0阅读币" and any non-negative balance passes the check. The views must
    // already exist, so this needs onCreateDialog to have run.
    public void applyDiscount(int amount) {
        if (amount != 0) {
            discountView.setText("-" + String.valueOf(amount) + "阅读币");
            price = price - amount;
            if (UserInfoUtil.getKcoin() < price) {
                extraView.setTextColor(Color.parseColor(("#ff5252")));
                payButton.setText("阅读币不足，立即充值");
                insufficient = true;
            } else {
                extraView.setTextColor(Color.parseColor("#444444"));
                payButton.setText("立即购买");
                payButton.setTextColor(Color.parseColor("#444444"));
                insufficient = false;
            }
            if (price > 0) {
                totalView.setText(String.valueOf(price) + "阅读币");
            } else {
                totalView.setText("0阅读币");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                if (listener != null)
                    listener.setOnPayClick(insufficient);
                break;
            default:
                break;
        }
    }

    // The text has 20 characters, and offsets 16 to 20 cover its last four, 购买须知. Those characters
    // are underlined, made clickable and colored. If the text changes, all three span ranges must
    // be updated.
    private SpannableString buildAgreementText() {
        String txt = "订阅视为接受本平台用户协议，查看购买须知";
        SpannableString str = new SpannableString(txt);
        str.setSpan(new UnderlineSpan(), 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The link is AppConfig.defaultBaseUrl plus a fixed path, opened in WebActivity
                // with the title 购买须知.
                String url = AppConfig.defaultBaseUrl + "/api/app/5.0.0/manual/marklist_pay_rules.html";
                WebActivity.start(context, "购买须知", url);
            }
        }, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5252")), 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    @Subscribe
    public void onPayBackEvent(PurchaseKcoinEvent event) {
        if (event.isSuccess && dialog != null) {
            if (UserInfoUtil.getKcoin() >= price) {
                extraView.setTextColor(Color.parseColor("#444444"));
                payButton.setText("立即购买");
                payButton.setTextColor(Color.parseColor("#444444"));
                extraView.setText(UserInfoUtil.getKcoin() +
                        event.kcoinAmount + "阅读币");

                insufficient = false;
            } else {
                insufficient = true;
                extraView.setText(UserInfoUtil.getKcoin() + event.kcoinAmount + "阅读币");
            }
        }
    }
}
