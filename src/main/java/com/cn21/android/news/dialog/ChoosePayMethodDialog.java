/*
 * Builds and immediately shows a bottom dialog with month, year and fee buttons plus a cancel
 * button. The class wraps a plain Dialog rather than extending it. It forwards each choice through
 * one onClick switch to a listener that is read only at click time, so the listener can be set
 * after construction. The choices do not close the dialog; callers close it with dismissDialog.
 */
package com.cn21.android.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;

public class ChoosePayMethodDialog implements View.OnClickListener {
    private Dialog dialog;
    private OnPayMethodClickListener listener;

    /**
     * personCount is placed unchanged into fixed prompt text, so a null count shows as the word
     * null.
     */
    public ChoosePayMethodDialog(Context context, String personCount) {
        dialog = new Dialog(context, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.choose_pay_method_layout, null);
        View cancel = root.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tipsTv = (TextView) root.findViewById(R.id.tipsTv);
        tipsTv.setText("圈内已有" + personCount + "位免费订阅用户，请选择他们未来付费设置");
        TextView feeButton = (TextView) root.findViewById(R.id.btn_fee);
        TextView monthButton = (TextView) root.findViewById(R.id.btn_month);
        TextView yearButton = (TextView) root.findViewById(R.id.btn_year);
        monthButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);
        feeButton.setOnClickListener(this);
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 获得窗口属性
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        // 设置y坐标
        lp.y = 0;
        // 获得显示器宽度
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        // 设置窗口高度为包裹内容
        root.measure(0, 0);
        // measure(0, 0) passes unspecified specs, so the window takes the layout's natural height,
        // while its width is the full display width.
        lp.height = root.getMeasuredHeight();
        // 设置窗口透明度
        lp.alpha = 9.0f;
        // 将窗口属性应用到窗口
        dialogWindow.setAttributes(lp);
        // Shown from the constructor, so the dialog is on screen as soon as the object exists.
        dialog.show();
    }

    /**
     * Closes the dialog only while it is showing; a second call does nothing.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setListener(OnPayMethodClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // btn_fee maps to setOnFreeClick. The cancel button has its own click listener and does
        // not reach this switch.
        switch (v.getId()) {
            case R.id.btn_month:
                if (listener != null) {
                    listener.setOnMonthClick();
                }
                break;
            case R.id.btn_year:
                if (listener != null) {
                    listener.setOnYearClick();
                }
                break;
            case R.id.btn_fee:
                if (listener != null) {
                    listener.setOnFreeClick();
                }
        }

    }

    public interface OnPayMethodClickListener {
        void setOnMonthClick();

        void setOnYearClick();

        void setOnFreeClick();
    }
}
