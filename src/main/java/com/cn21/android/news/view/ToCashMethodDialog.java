/*
 * Shows a popup that lets the user choose one of three withdrawal channels, and it is shown as
 * soon as it is constructed. Each channel row starts its matching activity through
 * ActivityNavigator and then dismisses the dialog; cancel only dismisses. Flags in the switch
 * object hide the rows whose channel is turned off, and a null switch leaves all three rows
 * visible. The context must be an Activity, because onClick casts it.
 */
package com.cn21.android.news.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cn21.android.news.R;
import com.cn21.android.news.model.PayMethodEntity;
import com.cn21.android.news.ui.mine.ToCashByBankActivity;
import com.cn21.android.news.ui.mine.ToCashByWXActivity;
import com.cn21.android.news.ui.mine.ToCashByZFBActivity;
import com.cn21.android.news.utils.ActivityNavigator;

public class ToCashMethodDialog implements View.OnClickListener {

    private static final String TAG = ToCashMethodDialog.class.getSimpleName();
    Context context;
    AlertDialog dialog;

    public ToCashMethodDialog(final Context context, PayMethodEntity.WithDrawSwitch withDrawSwitch) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        Window window = dialog.getWindow();
        // As with any AlertDialog, show() runs before setContentView so the custom layout is not
        // replaced; the full-width size is then applied on top.
        dialog.show();
        window.setContentView(R.layout.dialog_to_cash_method);
        window.setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        window.findViewById(R.id.cancel_btn).setOnClickListener(this);
        window.findViewById(R.id.weixin_rly).setOnClickListener(this);
        window.findViewById(R.id.bank_rly).setOnClickListener(this);
        window.findViewById(R.id.zhifubao_rly).setOnClickListener(this);
        // Each flag is checked on its own, and only an explicit false hides a row. The ali row
        // hides divider. The weiXin and bankCard rows both hide divider1, so divider1 disappears
        // when either of those channels is off.
        if (withDrawSwitch != null && withDrawSwitch.ali == false) {
            window.findViewById(R.id.zhifubao_rly).setVisibility(View.GONE);
            window.findViewById(R.id.divider).setVisibility(View.GONE);

        }
        if (withDrawSwitch != null && withDrawSwitch.weiXin == false) {
            window.findViewById(R.id.weixin_rly).setVisibility(View.GONE);
            window.findViewById(R.id.divider1).setVisibility(View.GONE);

        }
        if (withDrawSwitch != null && withDrawSwitch.bankCard == false) {
            window.findViewById(R.id.bank_rly).setVisibility(View.GONE);
            window.findViewById(R.id.divider1).setVisibility(View.GONE);

        }

    }


    @Override
    public void onClick(View v) {
        // Each channel case starts its activity before dismissing. The cast to Activity throws a
        // ClassCastException if the dialog was built with any other kind of Context.
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.zhifubao_rly:
                ActivityNavigator.startActivityByClass((Activity) context, ToCashByZFBActivity.class);
                dismiss();
                break;
            case R.id.weixin_rly:
                ActivityNavigator.startActivityByClass((Activity) context, ToCashByWXActivity.class);
                dismiss();
                break;
            case R.id.bank_rly:
                ActivityNavigator.startActivityByClass((Activity) context, ToCashByBankActivity.class);
                dismiss();
                break;
            default:
                break;

        }
    }


    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
