/*
 * Confirmation dialog whose message appears either as a title or in a confirm block, with optional
 * expiration text, an optional cancel button and custom button labels. The constructors only store
 * options; onCreate inflates the layout, looks up the views and applies those options once. Both
 * buttons cancel the dialog before telling the listener which one was chosen. The confirm path
 * then resets the title and confirm block to match the stored options.
 */
package com.cn21.android.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;

public class UnsubscribeDialog extends Dialog implements View.OnClickListener {
  private LinearLayout confirmContainer, cancelButtonLayout, confirmButtonLayout;
  private TextView titleView, cancelView, submitView, confirmTextView, expirationView;
  private boolean showTitle = false;
  private boolean showConfirm = false;
  private boolean showCancelButton = false;
  private String submitText, message, expirationText, cancelText;
  private Context context;
  private OnUnsubscribeListener listener;
  private int state;

  /**
   * This form leaves cancelText null and showTitle false, so the default cancel label is used and
   * the message shows in the confirm block.
   */
  public UnsubscribeDialog(Context context, String message, String expirationText,
                           String submitText, boolean showConfirm, boolean showCancelButton) {
    super(context, R.style.ShowDialogStyle);
    this.context = context;
    this.showConfirm = showConfirm;
    this.showCancelButton = showCancelButton;
    this.submitText = submitText;
    this.expirationText = expirationText;
    this.message = message;
  }

  public UnsubscribeDialog(Context context, String message, String expirationText,
                           String submitText, String cancelText, boolean showConfirm, boolean showCancelButton, boolean showTitle) {
    super(context, R.style.ShowDialogStyle);
    this.context = context;
    this.showConfirm = showConfirm;
    this.showCancelButton = showCancelButton;
    this.submitText = submitText;
    this.cancelText = cancelText;
    this.expirationText = expirationText;
    this.message = message;
    this.showTitle = showTitle;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_unsubscribe);
    bindViews();
    applyContent();
  }

  private void bindViews() {
    titleView = (TextView) findViewById(R.id.title_textView_unsubscribe);
    cancelView = (TextView) findViewById(R.id.cancel_tv);
    submitView = (TextView) findViewById(R.id.submit_tv);
    confirmContainer = (LinearLayout) findViewById(R.id.confirm_unsubscribe_layout_unsubscribe);
    confirmTextView = (TextView) findViewById(R.id.confirm_unsubscribe_textView_unsubscribe);
    expirationView = (TextView) findViewById(R.id.expiration_textView_unsubscribe);
    cancelButtonLayout = (LinearLayout) findViewById(R.id.cancel_layout_unsubscribe);
    cancelButtonLayout.setOnClickListener(this);
    confirmButtonLayout = (LinearLayout) findViewById(R.id.confirm_layout_unsubscribe);
    confirmButtonLayout.setOnClickListener(this);
  }

  /**
   * Only text and some visibilities are set here; views left untouched keep what the layout
   * declares.
   */
  private void applyContent() {
    state = 0;
    if (showTitle) {
      titleView.setText(message);
      titleView.setVisibility(View.VISIBLE);
      confirmContainer.setVisibility(View.GONE);
    } else {
      titleView.setVisibility(View.GONE);
      confirmContainer.setVisibility(View.VISIBLE);
    }
    // The message is set on the confirm text even when showTitle hides that block, so both views
    // hold it.
    confirmTextView.setText(message);
    expirationView.setText(expirationText);
    // The expiration view is only switched to visible here, never hidden; with empty text, its
    // visibility is whatever the layout declares.
    if (!TextUtils.isEmpty(expirationText)) {
      expirationView.setVisibility(View.VISIBLE);
    }
    if ((cancelText == null) || TextUtils.isEmpty(cancelText)) {
      cancelView.setText("取消");
    } else {
      cancelView.setText(cancelText);
    }
    // When showCancelButton is true, the cancel layout is left as the layout declares it.
    if (!showCancelButton) {
      cancelButtonLayout.setVisibility(View.GONE);
    }
    // An empty submitText keeps the layout's own label.
    if (!TextUtils.isEmpty(submitText)) {
      submitView.setText(submitText);
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    // cancel() runs before the listener, so the dialog is already closing when onCancel or
    // onConfirm runs; Dialog.cancel also fires any cancel listener set on the dialog.
    if (id == R.id.cancel_layout_unsubscribe) {
      cancel();
      if (listener != null) {
        listener.onCancel();
      }
    } else if (id == R.id.confirm_layout_unsubscribe) {
      cancel();
      if (listener != null) {
        listener.onConfirm();
      }
      // onCreate runs once per instance, so the original title layout is restored here in case
      // this instance is shown again.
      titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
      confirmContainer.setVisibility(showTitle ? View.GONE : View.VISIBLE);
      state = 0;
    }
  }

  public void setListener(OnUnsubscribeListener listener) {
    this.listener = listener;
  }

  public interface OnUnsubscribeListener {
    void onCancel();

    void onConfirm();
  }
}
