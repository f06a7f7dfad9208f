/*
 * Builds and immediately shows a bottom dialog with camera, picture and cancel buttons. The dialog
 * spans the display width and takes its content's measured height. The camera and picture buttons
 * go through one onClick switch to a listener that is read at click time, so it can be set after
 * construction. Neither button closes the dialog; that is left to dismissDialog.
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

public class ChoosePicDialog implements View.OnClickListener {
    private Dialog dialog;
    private TextView titleView;
    private OnPicChooseListener listener;

    public ChoosePicDialog(Context context) {
        dialog = new Dialog(context, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.choose_pic_bottom_layout, null);
        View cancel = root.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        titleView = (TextView) root.findViewById(R.id.titleTv);
        TextView cameraButton = (TextView) root.findViewById(R.id.btn_camera);
        TextView picButton = (TextView) root.findViewById(R.id.btn_pic);
        picButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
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
     * Can be called at any time after construction, because the title view is looked up in the
     * constructor.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Closes the dialog only while it is showing; a second call does nothing.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setListener(OnPicChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera:
                if (listener != null) {
                    listener.onCameraClick();
                }
                break;
            case R.id.btn_pic:
                if (listener != null) {
                    listener.onPicClick();
                }
                break;
        }

    }

    public interface OnPicChooseListener {
        void onPicClick();

        void onCameraClick();
    }
}
