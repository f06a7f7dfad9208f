/*
 * Callbacks for the reject dialog's choices; reasonId is the choice's position in the reason list.
 */
package com.cn21.android.news.view.article;

/**
 * 审核驳回对话框的回调：选了一个驳回理由、不写理由直接驳回、选“其他”、或返回去填写理由页
 */
public interface RejectListener {
    void onBackClick();

    void onReasonSelected(int reasonId, String reasonName);

    void onRejectNoReason();

    void onRejectOther();
}
