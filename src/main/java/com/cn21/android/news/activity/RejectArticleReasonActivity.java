/*
 * Collects a reason for rejecting an article and submits it as an audit decision. start packs the
 * article, submission and tp ids plus a list position into the intent, and onCreate reads them
 * back before building the toolbar and editor. updateCounter, given the editor's text, caps it at
 * 200 characters, updates the remaining-count label and enables submit only while text is present.
 * Submitting calls AuditManager.auditArticle with 2 and the reason; on success the stored position
 * is returned with result 4001 and the page closes. A back press with unsent text asks for
 * confirmation before closing.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.request.AuditCallback;
import com.cn21.android.news.manage.request.AuditManager;
import com.cn21.android.news.model.AuditTopicEntity;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

public class RejectArticleReasonActivity extends BaseActivity {

    private ToolBarView toolBar;
    private EditText reasonEdit;
    private TextView countView;
    private String articleId, submitId, tpId;
    private int position;
    private int textLength = 0;

    private void initExtras() {
        articleId = getIntent().getStringExtra("key_article_id");
        submitId = getIntent().getStringExtra("key_submit_id");
        // Defaults to -1 when the caller gave no position; handleBack returns it to the caller
        // unchanged.
        position = getIntent().getIntExtra("key_cur_position", -1);
        tpId = getIntent().getStringExtra("key_tp_id");
    }

    public static void start(Context context, String articleId, String submitId, String tpId, int position) {
        Intent intent = new Intent(context, RejectArticleReasonActivity.class);
        intent.putExtra("key_article_id", articleId);
        intent.putExtra("key_submit_id", submitId);
        intent.putExtra("key_cur_position", position);
        intent.putExtra("key_tp_id", tpId);
        // Only an Activity can receive a result, so it gets startActivityForResult with request
        // code 1 and a slide animation. Any other context must add FLAG_ACTIVITY_NEW_TASK to start
        // an activity, and then receives no result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
            ((Activity) context).overridePendingTransition(R.anim.activity_slide_in_right, R.anim.fade_out_less);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reject_article_reason);

        initExtras();
        initViews();
    }

    //理由最多200字，超出部分删除
    void updateCounter(Editable editable) {
        if (null != editable) {
            // The length is recorded before trimming. Pasting up to 230 characters stores 230,
            // deletes the last 30, and the branch below still takes the >= 200 path.
            textLength = editable.length();
            if (editable.length() > 200) {
                editable.delete(200, editable.length());
            }
        } else {
            textLength = 0;
        }

        // At 200 characters or more, submit stays enabled and the counter shows 0. Below that, 150
        // characters shows 50 remaining.
        if (textLength >= 200) {
            updateRightButton(true);
            countView.setText(String.valueOf(0));
        } else if (textLength > 0) {
            updateRightButton(true);
            countView.setText(String.valueOf(200 - textLength));
        } else if (textLength <= 0) {
            updateRightButton(false);
            countView.setText("200");
        }
    }

    /**
     * Clickability and colour are switched together, so the submit text looks disabled whenever it
     * cannot be pressed.
     */
    private void updateRightButton(boolean enabled) {
        toolBar.setRightTxtClickable(enabled);
        toolBar.setRightTxtColor(enabled ? getResources().getColor(R.color.color_8a5de0) :
                getResources().getColor(R.color.color_e2d5f9));
    }

    private void initViews() {
        initToolBar();

        initEditor();
    }


    /**
     * true is passed after a successful submit and sets result 4001 carrying the position from
     * start. false comes from a back press: non-empty text opens the discard dialog and returns
     * without finishing, while empty text closes with no result set.
     */
    private void handleBack(boolean handled) {
        if (handled) {
            Intent intent = new Intent();
            intent.putExtra("key_cur_position", position);
            setResult(4001, intent);
        } else {
            Editable text = reasonEdit.getText();
            if (null != text && text.length() > 0) {
                showDiscardDialog();
                return;
            }
        }
        finishWithAnim();
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.reject_toolbar);
        toolBar.setCenterTitleTxt(getString(R.string.reason_edit_title));
        toolBar.setLeftIvResource(R.mipmap.back_left);
        toolBar.setRightTxtVisibility(View.VISIBLE);
        toolBar.setRightTxt(getString(R.string.submit));
        toolBar.setCenterTitleColor(getResources().getColor(R.color.color_292d33));

        //背景
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            toolBar.setLeftIvBg(R.drawable.title_back_bg_under_l_0);
        }
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                // The toolbar back arrow finishes at once, skipping the discard dialog that the
                // hardware back press shows.
                finishWithAnim();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {
                submitReason();
            }
        });
        // Submit starts disabled because the editor starts empty; only updateCounter enables it.
        updateRightButton(false);
    }

    private void initEditor() {
        reasonEdit = (EditText) findViewById(R.id.reason_edit);
        reasonEdit.addTextChangedListener(new ReasonTextWatcher(this));
        countView = (TextView) findViewById(R.id.text_count);
    }

    final void finishWithAnim() {
        finish();
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    private void showDiscardDialog() {
        String dialogTxt = getString(R.string.reason_discard_dialog_msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(RejectArticleReasonActivity.this, R.style
                .alert_dialog_single);
        builder.setMessage(dialogTxt)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                        // Confirming drops the typed reason and closes without setting a result.
                        finishWithAnim();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    final void submitReason() {
        // The text is sent exactly as typed, without trimming.
        final String reason = reasonEdit.getText().toString();
        AuditManager.getInstance().auditArticle(RejectArticleReasonActivity.this, articleId,
                tpId, submitId, 2, reason, 0, 0,
                new AuditCallback() {
                    @Override
                    public void onStart(int errorCode) {
                        showProgressDialog();
                    }

                    @Override
                    public void onFailure(AuditTopicEntity topicEntity, String msg, int errorCode) {
                        dismissProgressDialog();
                        // A non-null entity means the server answered, so its message is shown; a
                        // null entity is treated as a network failure and gets the generic
                        // message.
                        if (topicEntity != null) {
                            showToast(msg);
                        } else {
                            showToast(getString(R.string.net_unavailable));
                        }
                    }

                    @Override
                    public void onSuccess(String tips, int errorCode) {
                        dismissProgressDialog();
                        // Closes through handleBack(true) so that the result is set before finish.
                        handleBack(true);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        handleBack(false);
    }

    private void showProgressDialog() {
        showProgress();
    }

    private void dismissProgressDialog() {
        hideProgress();
    }
}
