/*
 * Asks the user to confirm unsubscribing, with a title chosen by whether the subscription is paid
 * and by its source. Both buttons cancel the dialog first and then notify an optional
 * PayDialogListener.
 */
package com.cn21.android.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;

/**
 * Description: 取消订阅确认弹出框
 */

public class PayDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView expirationView;
    private LinearLayout confirmButtonLayout;
    private LinearLayout cancelButtonLayout;
    private TextView confirmTextView;
    private LinearLayout confirmContainer;
    private Context context;
    private int state;
    private PayDialogListener listener;
    private boolean isPay = false;
    private int source;

    /**
     * isPay and source only choose the title text, and ShowDialogStyle styles the window.
     */
    public PayDialog(Context context, boolean isPay, int source) {
        super(context, R.style.ShowDialogStyle);
        this.context = context;
        this.isPay = isPay;
        this.source = source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unsubscribe);
        // initViews must run before applyContent because it fills the view fields that
        // applyContent uses.
        initViews();
        applyContent();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_textView_unsubscribe);
        confirmContainer = (LinearLayout) findViewById(R.id.confirm_unsubscribe_layout_unsubscribe);
        confirmTextView = (TextView) findViewById(R.id.confirm_unsubscribe_textView_unsubscribe);
        expirationView = (TextView) findViewById(R.id.expiration_textView_unsubscribe);

        cancelButtonLayout = (LinearLayout) findViewById(R.id.cancel_layout_unsubscribe);
        cancelButtonLayout.setOnClickListener(this);
        confirmButtonLayout = (LinearLayout) findViewById(R.id.confirm_layout_unsubscribe);
        confirmButtonLayout.setOnClickListener(this);
    }

    private void applyContent() {
        state = 0;
        titleView.setVisibility(View.VISIBLE);
        confirmContainer.setVisibility(View.GONE);
        // A paid subscription always gets the paid title, whatever the source. For free ones,
        // source 1 gets the circle title and any other value gets the list title.
        if (!isPay) {
            if(1 == source) {
                titleView.setText(R.string.free_circle_confirm_unsubscribe);
            }
            else {
                titleView.setText(R.string.free_list_confirm_unsubscribe);
            }
        } else {
            titleView.setText(R.string.pay_confirm_unsubscribe);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // cancel() runs before the listener call in both branches. Confirm also swaps the title
        // for the confirm container before closing.
        if (id == R.id.cancel_layout_unsubscribe) {
            cancel();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (id == R.id.confirm_layout_unsubscribe) {
            titleView.setVisibility(View.GONE);
            confirmContainer.setVisibility(View.VISIBLE);
            cancel();
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    public void setListener(PayDialogListener listener) {
        this.listener = listener;
    }
    public interface PayDialogListener{

        void onCancel();

        void onConfirm();
    }
}
