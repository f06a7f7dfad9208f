/*
 * Builds and immediately shows a dialog pinned to the bottom of the screen, with up to three
 * action rows (copy, delete, stick) and a cancel row. The mode chooses which rows are visible, and
 * non-empty label arguments override the layout's labels. The cancel row closes the dialog itself.
 * Taps on the action rows go through this object's onClick to whichever BottomDialogListener is
 * set, and the dialog stays open afterwards, so callers close it with dismiss().
 */
package com.cn21.android.news.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;

public class BottomDialog implements View.OnClickListener {

    private Dialog dialog;

    /**
     * Any mode other than MODE_DELETE_ONLY or MODE_FULL takes the default branch in the
     * constructor: copy and delete shown, stick hidden.
     */
    public static int MODE_FULL = 2;

    public static int MODE_DEFAULT = 1;

    public static int MODE_DELETE_ONLY = 0;

    public BottomDialog(Context context, int mode, String copyText, String deleteText) {
        // Passes a null stick label, so the stick row keeps the text from the layout.
        this(context, mode, copyText, deleteText, null);
    }

    /**
     * Does all the work at once: it inflates, configures, sizes and shows the dialog, so the
     * object is already on screen when this returns.
     */
    public BottomDialog(Context context, int mode, String copyText, String deleteText, String stickText) {
        dialog = new Dialog(context, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bottom_dialog, null);

        root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView btnCopy = (TextView) root.findViewById(R.id.btn_copy);
        ImageView divider = (ImageView) root.findViewById(R.id.divider);
        TextView btnDel = (TextView) root.findViewById(R.id.btn_delete);
        TextView btnStick = (TextView) root.findViewById(R.id.btn_stick);
        ImageView stickDivider = (ImageView) root.findViewById(R.id.divider_stick);

        // Delete-only hides the copy and stick rows along with their dividers, then restyles the
        // delete row in red with a fixed label.
        if (mode == MODE_DELETE_ONLY) {
            btnCopy.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            btnStick.setVisibility(View.GONE);
            stickDivider.setVisibility(View.GONE);
            btnDel.setTextColor(Color.parseColor("#FF5252"));
            btnDel.setText("删除此对话");
        } else if (mode == MODE_FULL) {
            btnCopy.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            btnStick.setVisibility(View.VISIBLE);
            stickDivider.setVisibility(View.VISIBLE);
        } else {
            btnCopy.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            btnStick.setVisibility(View.GONE);
            stickDivider.setVisibility(View.GONE);
        }
        // A null or empty label keeps the current text. In delete-only mode a non-empty deleteText
        // still replaces the fixed label set above.
        if (!TextUtils.isEmpty(copyText))
            btnCopy.setText(copyText);

        if (!TextUtils.isEmpty(deleteText))
            btnDel.setText(deleteText);

        if (!TextUtils.isEmpty(stickText))
            btnStick.setText(stickText);

        btnCopy.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        // Hidden rows also get the listener, but GONE views receive no taps, so only the visible
        // rows can reach onClick.
        btnStick.setOnClickListener(this);

        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // The dialog spans the full screen width in pixels.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the height is the root's
        // natural height, counting only the rows left visible.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9.0f;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    public void dismiss() {
        // A second call, or a call after the user cancelled, does nothing because of the isShowing
        // check.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface BottomDialogListener {
        void onStick();

        void onCopy();

        void onDelete();
    }

    private BottomDialogListener listener;

    public void setListener(BottomDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Only the three action ids are forwarded, and each one is silently ignored while no
        // listener is set.
        switch (view.getId()) {
            case R.id.btn_stick:
                if (listener != null) {
                    listener.onStick();
                }
                break;
            case R.id.btn_copy:
                if (listener != null) {
                    listener.onCopy();
                }
                break;
            case R.id.btn_delete:
                if (listener != null) {
                    listener.onDelete();
                }
                break;
            default:
                break;
        }
    }
}
