/*
 * Builds and shows a list dialog of reject choices from a string array resource plus two fixed
 * entries, and maps each tap to a RejectListener call. The listener can be set before or after
 * show, since it is read only when a choice is tapped. With no listener set, a tap only closes the
 * dialog.
 */
package com.cn21.android.news.view.article;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cn21.android.news.R;

/**
 * 审核驳回对话框：前面几项为常用驳回理由（报告理由的序号和文字），其后为“其他”和“直接驳回”；
 * “填写理由”按钮转到填写驳回理由的页面。
 */
public class RejectDialog {

    private final Context context;
    private RejectListener rejectListener;

    public RejectDialog(Context context) {
        this.context = context;
    }

    public void setRejectListener(RejectListener listener) {
        this.rejectListener = listener;
    }

    public void show() {
        final String[] reasons = context.getResources().getStringArray(R.array.reject_reasons_views);
        // Two extra slots follow the reasons: "other" and then "no reason".
        final String[] items = new String[reasons.length + 2];
        System.arraycopy(reasons, 0, items, 0, reasons.length);
        items[reasons.length] = context.getString(R.string.reject_other_views);
        items[reasons.length + 1] = context.getString(R.string.reject_no_reason_views);
        new AlertDialog.Builder(context)
                .setTitle(R.string.reject_title_views)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (rejectListener == null) {
                            return;
                        }
                        // The index picks the callback. With 3 reasons, which 0 to 2 pass that
                        // reason's index and text, 3 is "other" and 4 is "no reason".
                        if (which < reasons.length) {
                            rejectListener.onReasonSelected(which, reasons[which]);
                        } else if (which == reasons.length) {
                            rejectListener.onRejectOther();
                        } else {
                            rejectListener.onRejectNoReason();
                        }
                    }
                })
                .setNegativeButton(R.string.reject_write_reason_views, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (rejectListener != null) {
                            rejectListener.onBackClick();
                        }
                    }
                })
                .show();
    }
}
