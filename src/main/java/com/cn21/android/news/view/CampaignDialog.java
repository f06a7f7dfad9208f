/*
 * Shows dialog_campaign with the CommonDialog style and forwards clicks on its two buttons to one
 * OnDialogClickListener. The listener tells the buttons apart by the clicked view.
 */
package com.cn21.android.news.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.cn21.android.news.R;

/**
 * 活动邀请对话框：“我要参加”和“暂不参加”两个按钮，点击时把按钮交给 OnDialogClickListener，
 * 由页面决定是否关闭。
 */
public class CampaignDialog extends Dialog implements View.OnClickListener {

    private OnDialogClickListener buttonClickListener;

    public CampaignDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_campaign);
        findViewById(R.id.btn_want_participant).setOnClickListener(this);
        findViewById(R.id.btn_no_participant).setOnClickListener(this);
    }

    public void setOnButtonClickListener(OnDialogClickListener listener) {
        this.buttonClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (buttonClickListener != null) {
            buttonClickListener.onClick(v);
        }
    }
}
