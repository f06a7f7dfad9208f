/*
 * Shows a modal popup, centered and raised a little, over an activity, built from a configurable
 * layout. It fills in an optional heading, subheading, buttons, divider and image, and reports the
 * user's choice through a listener. The builder collects the settings. Each show call inflates the
 * layout again, creates a new PopupWindow and dims the activity window. When the popup is
 * dismissed, the window is restored and onConfirm or onCancel is called, depending on a flag that
 * the confirm button sets just before dismissing.
 */
package com.cn21.ui.library.dialog;

import android.app.Activity;
import android.app.Service;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn21.ui.library.R;

/**
 * Simple ios like popup window builder
 */
public class CN21IosDialog {
    /**
     * Replaced on every show, so cancel acts only on the most recently shown popup.
     */
    private PopupWindow mPopupWindow;
    private Builder mBuilder;
    private OnConfirmListener mListener;
    private BitmapDrawable backgroundDrawable;
    /**
     * Set to true by the confirm click before dismiss. The dismiss listener reads it to choose
     * onConfirm or onCancel, then resets it.
     */
    private boolean isTemporarilyConfirmed;

    private CN21IosDialog(Builder builder) {
        mBuilder = builder;
    }

    public interface OnConfirmListener {
        void onConfirm();

        void onCancel();
    }

    public void cancel() {
        if (mPopupWindow != null) {
            // Clearing the flag before dismissing makes the dismiss listener report onCancel.
            isTemporarilyConfirmed = false;
            mPopupWindow.dismiss();
        }
    }

    /**
     * {@link Activity#runOnUiThread(Runnable)}
     * or {@link Activity#onWindowFocusChanged(boolean)}
     */
    public void show(final Activity activity, View anchorView, OnConfirmListener listener) {
        // Without a window token the anchor is not attached yet, so the popup cannot be placed.
        // The javadoc therefore suggests calling this from runOnUiThread or onWindowFocusChanged.
        if (activity == null || anchorView == null || anchorView.getWindowToken() == null) {
            return;
        }

        View dialogWindow = null;
        try {
            // If setLayout was never called, the layout id is 0 and inflation throws. The
            // exception is caught, and show returns without displaying anything.
            dialogWindow = LayoutInflater.from(activity).inflate(mBuilder.layout, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dialogWindow == null) {
            return;
        }
        mListener = listener;
        // The last argument makes the popup focusable, so it takes key input away from the
        // activity.
        mPopupWindow = new PopupWindow(dialogWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final PopupWindow popupWindow = mPopupWindow;
        // A single empty drawable is cached per dialog and reused across shows.
        BitmapDrawable windowBackground = getBackgroundDrawable();
        mPopupWindow.setBackgroundDrawable(windowBackground);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.Animation_AppCompat_Dialog);
        // Touches outside the popup do not dismiss it. Only the buttons, cancel, or a key event
        // can end it.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Full opacity is restored before the listener runs.
                lightenWindow(activity);
                if (isTemporarilyConfirmed) {
                    // Resetting the flag means the next dismissal counts as a cancel unless
                    // confirm sets it again.
                    isTemporarilyConfirmed = false;
                    if (mListener != null) {
                        mListener.onConfirm();
                    }
                } else {
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                }
            }
        });

        TextView tvHeading = null;
        TextView tvSubheading = null;
        try {
            // Each result is cast to TextView. If a view with that id has another type, a
            // ClassCastException is caught and the remaining views stay null, so they are skipped.
            tvHeading = dialogWindow.findViewById(R.id.cn21_popup_window_heading);
            tvSubheading = dialogWindow.findViewById(R.id.cn21_popup_window_subheading);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        if (tvHeading != null) {
            // A null or empty heading hides the view with GONE, so it takes no space.
            if (TextUtils.isEmpty(mBuilder.heading)) {
                tvHeading.setVisibility(View.GONE);
            } else {
                tvHeading.setVisibility(View.VISIBLE);
                tvHeading.setText(mBuilder.heading);
            }
        }

        if (tvSubheading != null) {
            if (TextUtils.isEmpty(mBuilder.subheading)) {
                tvSubheading.setVisibility(View.GONE);
            } else {
                tvSubheading.setVisibility(View.VISIBLE);
                tvSubheading.setText(mBuilder.subheading);
            }
        }

        Button btnConfirm = null;
        Button btnCancel = null;
        try {
            btnConfirm = dialogWindow.findViewById(R.id.cn21_popup_window_button_confirm);
            btnCancel = dialogWindow.findViewById(R.id.cn21_popup_window_button_cancel);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        if (btnConfirm != null) {
            // The confirm button is always shown, using the builder's text or its default.
            btnConfirm.setVisibility(View.VISIBLE);
            btnConfirm.setText(mBuilder.btnConfirmText);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //recording confirmation and allowing mPopupWindow to be dismiss
                    isTemporarilyConfirmed = true;
                    // Dismissing the captured local popup, not the field, keeps this handler bound
                    // to its own popup even if a later show replaces mPopupWindow.
                    popupWindow.dismiss();
                }
            });
        }

        if (btnCancel != null) {
            if (mBuilder.isCancelButtonEnabled) {
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setText(mBuilder.btnCancelText);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isTemporarilyConfirmed = false;
                        popupWindow.dismiss();
                    }
                });
            } else {
                // removeCancelButton hides this button and, below, the divider as well, so the
                // confirm button stands alone.
                btnCancel.setVisibility(View.GONE);
            }
        }

        View divider = dialogWindow.findViewById(R.id.cn21_popup_window_button_divider);
        if (divider != null) {
            if (mBuilder.isCancelButtonEnabled) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }

        ImageView imageView = null;
        try {
            imageView = (ImageView) dialogWindow.findViewById(R.id.cn21_popup_window_image);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The image is replaced only when one was set, so otherwise the layout's own image stays.
        if (imageView != null && mBuilder.promptImage != null) {
            imageView.setImageDrawable(mBuilder.promptImage);
        }
        // The offset is minus one tenth of the display height, which lifts the popup above center.
        // For example, a 1920-pixel display gives 1920 / -10 = -192.
        int yOffset = ((WindowManager)activity.getSystemService(Service.WINDOW_SERVICE)).getDefaultDisplay().getHeight() / -10;
        mPopupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, yOffset);
        // Dimming happens after the popup is shown, and lightenWindow in the dismiss listener
        // undoes it.
        darkenWindow(activity);
    }

    private void darkenWindow(Activity activity) {
        setWindowAlpha(activity, 0.7f);
    }

    private void lightenWindow(Activity activity) {
        setWindowAlpha(activity, 1.0f);
    }

    /**
     * The alpha changes the whole activity window: 0.7 dims it and 1.0 restores it.
     */
    private void setWindowAlpha(Activity activity, float alpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    private BitmapDrawable getBackgroundDrawable() {
        if (backgroundDrawable == null) {
            // Created lazily, holds no bitmap, and is reused by every later show of this dialog.
            backgroundDrawable = new BitmapDrawable();
        }
        return backgroundDrawable;
    }

    public static class Builder {
        private String heading;
        private String subheading;
        /**
         * These defaults apply unless the matching setter is called.
         */
        private String btnConfirmText = "确定";
        private String btnCancelText = "取消";
        private boolean isCancelButtonEnabled = true;
        private BitmapDrawable promptImage;
        /**
         * Stays 0 unless setLayout is called, in which case show inflates nothing and returns.
         */
        private int layout;

        public Builder setHeading(String heading) {
            this.heading = heading;
            return this;
        }

        public Builder setSubheading(String subheading) {
            this.subheading = subheading;
            return this;
        }

        public Builder removeCancelButton() {
            isCancelButtonEnabled = false;
            return this;
        }

        public Builder setPromptImage(BitmapDrawable promptImage) {
            this.promptImage = promptImage;
            return this;
        }

        public Builder setConfirmButtonText(String btnConfirmText) {
            this.btnConfirmText = btnConfirmText;
            return this;
        }

        public Builder setCancelButtonText(String btnCancelText) {
            this.btnCancelText = btnCancelText;
            return this;
        }

        public Builder setLayout(int layoutId) {
            layout = layoutId;
            return this;
        }

        public CN21IosDialog build() {
            // The dialog keeps a reference to this builder, so setter calls made after build
            // affect later show calls.
            return new CN21IosDialog(this);
        }
    }
}
