/*
 * Shows a withdrawal confirmation popup with account, user name and amount fields as soon as it is
 * constructed. It spans the full width and is centred vertically. The caller fills the fields
 * through the setters and registers a confirm listener. Tapping submit dismisses the dialog and
 * then calls that listener with the submit view; close only dismisses.
 */
package com.cn21.android.news.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;

public class ToCashConfirmDialog implements View.OnClickListener {
    private static final String TAG = ToCashConfirmDialog.class.getSimpleName();
    Context context;
    private TextView submitButton;
    private TextView userNameTextView;
    private TextView amountTextView;
    private TextView accountTextView;
    private RelativeLayout nameLayout;
    private View.OnClickListener confirmListener;
    AlertDialog dialog;

    public ToCashConfirmDialog(Context context) {

        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        Window window = dialog.getWindow();

        // show() must come before setContentView, or AlertDialog would replace the content with
        // its own layout when first shown.
        dialog.show();
        window.setContentView(R.layout.dialog_to_cash_confirm);
        window.setGravity(Gravity.CENTER_VERTICAL);
        // The size is set after show, so it overrides the window's default dialog width;
        // MATCH_PARENT makes the panel span the screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        submitButton = (TextView) window.findViewById(R.id.submit_btn);

        submitButton.setOnClickListener(this);
        userNameTextView = (TextView) window.findViewById(R.id.user_name_tv);
        amountTextView = (TextView) window.findViewById(R.id.amount_tv);
        accountTextView = (TextView) window.findViewById(R.id.user_account_tv);
        nameLayout = (RelativeLayout) window.findViewById(R.id.name_rly);


        // The close view is not kept in a field; it is wired directly because only its click
        // matters.
        window.findViewById(R.id.close_iv).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                dismiss();
                break;

            // Dismisses first and then calls the listener, so the callback runs while the dialog
            // is already closing. Without a listener, submit just closes the dialog.
            case R.id.submit_btn:
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                break;
            default:
                break;
        }
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setAccount(String account) {
        accountTextView.setText(account);
    }

    public void setUserName(String userName) {
        userNameTextView.setText(userName);
    }

    public void setAmount(String amount) {
        amountTextView.setText(amount);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
     * whole name row.
     */
    public void setNameVisibility(int nameVisibility) {
        nameLayout.setVisibility(nameVisibility);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }

    }

}
