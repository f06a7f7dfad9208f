/*
 * Builds and immediately shows a bottom dialog whose title line is itself the action. Tapping the
 * title calls the listener, while the cancel button only closes the dialog. The window spans the
 * display width and takes its content's measured height. The listener is read at click time, and
 * the dialog stays open after a title tap until dismissDialog is called.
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

public class ExitMarkDialog implements View.OnClickListener {
    private Dialog dialog;
    private TextView titleView;
    private OnExitMarkListener listener;

    public ExitMarkDialog(Context context) {
        dialog = new Dialog(context, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.exit_mark_layouot, null);
        View cancel = root.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        titleView = (TextView) root.findViewById(R.id.titleTv);
        titleView.setOnClickListener(this);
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
        // measure(0, 0) uses unspecified specs, so the window height is the layout's natural
        // height.
        lp.height = root.getMeasuredHeight();
        // 设置窗口透明度
        lp.alpha = 9.0f;
        // 将窗口属性应用到窗口
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Changes the text of the clickable action line, not of a separate heading.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setListener(OnExitMarkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleTv:
                if (listener != null) {
                    listener.onTitleClick();
                }
                break;
        }

    }

    public interface OnExitMarkListener {
        void onTitleClick();
    }
}
