/*
 * Wraps the support library AlertDialog builder so a caller can chain the usual setters and also
 * choose text colors for the positive, negative and neutral buttons. Each overridden setter passes
 * its arguments to the parent and returns this typed as CN21AlertDialog.Builder, so the chain
 * stays on the subclass and the color methods remain reachable after any setter. The three colors
 * are held in fields and applied in show(), after the parent has built and shown the dialog,
 * because only then do its buttons exist.
 */
package com.cn21.ui.library.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;

/**
 * The constructors here only forward to the support AlertDialog; the nested Builder does not
 * produce instances of this class, since its show() returns whatever the parent builder creates.
 */
public class CN21AlertDialog extends AlertDialog {

    /**
     * Protected, so code outside this package and its subclasses goes through Builder rather than
     * constructing the dialog directly.
     */
    protected CN21AlertDialog(Context context) {
        super(context);
    }

    /**
     * theme is a style resource id handed unchanged to the parent.
     */
    protected CN21AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Both cancelable and cancelListener go straight to the parent, which decides whether the
     * dialog can be cancelled and who is told when it is.
     */
    protected CN21AlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Builder that keeps the parent's full setter set but narrows each return type, and adds three
     * button color overrides applied when show() runs.
     */
    public static class Builder extends AlertDialog.Builder {
        /**
         * -1 marks a button whose color the caller has not overridden. As an ARGB int, -1 is
         * opaque white (0xFFFFFFFF), so requesting exactly that color has the same effect as
         * requesting none and the theme color stays.
         */
        private int positiveButtonTextColor = -1;
        private int negativeButtonTextColor = -1;
        private int neutralButtonTextColor = -1;

        /**
         * Uses the default alert dialog theme of the context.
         */
        public Builder(Context context) {
            super(context);
        }

        /**
         * theme is a style resource id passed to the parent builder.
         */
        public Builder(Context context, int theme) {
            super(context, theme);
        }

        /**
         * Every setter below follows one pattern: call the parent so it stores the value, then
         * return this with the covariant type, so a chain such as
         * setTitle(...).overridePositiveButtonTextColor(...) compiles without a cast.
         */
        @Override
        public CN21AlertDialog.Builder setTitle(int titleId) {
            super.setTitle(titleId);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setCustomTitle(View customTitleView) {
            super.setCustomTitle(customTitleView);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setMessage(int messageId) {
            super.setMessage(messageId);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setMessage(CharSequence message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setIcon(int iconId) {
            super.setIcon(iconId);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setIcon(Drawable icon) {
            super.setIcon(icon);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setIconAttribute(int attrId) {
            super.setIconAttribute(attrId);
            return this;
        }

        /**
         * The parent stores the text and listener; this button's color is set separately through
         * overridePositiveButtonTextColor and only takes effect in show().
         */
        @Override
        public CN21AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(textId, listener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setPositiveButton(text, listener);
            return this;
        }

        /**
         * A button only exists in the shown dialog if one of these setters was called; otherwise
         * getButton returns null in show() and its color override is skipped.
         */
        @Override
        public CN21AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(textId, listener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setNegativeButton(text, listener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            super.setNeutralButton(textId, listener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.setNeutralButton(text, listener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            super.setOnCancelListener(onCancelListener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            super.setOnDismissListener(onDismissListener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            super.setOnKeyListener(onKeyListener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            super.setItems(itemsId, listener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            super.setItems(items, listener);
            return this;
        }

        /**
         * The listener receives the clicked position in the adapter, and the parent dismisses the
         * dialog after the click.
         */
        @Override
        public CN21AlertDialog.Builder setAdapter(final ListAdapter adapter, final DialogInterface.OnClickListener listener) {
            super.setAdapter(adapter, listener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setCursor(final Cursor cursor, final DialogInterface.OnClickListener listener, String labelColumn) {
            super.setCursor(cursor, listener, labelColumn);
            return this;
        }

        /**
         * checkedItems holds the initial checked state per item, matched to the items by index.
         */
        @Override
        public CN21AlertDialog.Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            super.setMultiChoiceItems(itemsId, checkedItems, listener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            super.setMultiChoiceItems(items, checkedItems, listener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, DialogInterface.OnMultiChoiceClickListener listener) {
            super.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            super.setSingleChoiceItems(itemsId, checkedItem, listener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener) {
            super.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            super.setSingleChoiceItems(items, checkedItem, listener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            super.setSingleChoiceItems(adapter, checkedItem, listener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
            super.setOnItemSelectedListener(listener);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setView(int layoutResId) {
            super.setView(layoutResId);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setView(View view) {
            super.setView(view);
            return this;
        }

        /**
         * The four spacing values are pixel padding around the custom view and reach the parent
         * unchanged.
         */
        @Override
        public CN21AlertDialog.Builder setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
            super.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
            return this;
        }

        @Override
        public CN21AlertDialog.Builder setInverseBackgroundForced(boolean useInverseBackground) {
            super.setInverseBackgroundForced(useInverseBackground);
            return this;
        }

        /**
         * Only records the color; nothing changes on screen until show(). The value is an ARGB
         * color int, not a color resource id, because it is passed directly to
         * Button.setTextColor(int).
         */
        public Builder overridePositiveButtonTextColor(int color) {
            positiveButtonTextColor = color;
            return this;
        }

        public Builder overrideNegativeButtonTextColor(int color) {
            negativeButtonTextColor = color;
            return this;
        }

        public Builder overrideNeutralButtonTextColor(int color) {
            neutralButtonTextColor = color;
            return this;
        }

        /**
         * The parent creates and shows the dialog first, and getButton only returns buttons after
         * creation, so colors must be applied after super.show(). A button slot the caller never
         * configured yields null and is skipped. Calling create() instead of show() bypasses this
         * method, so that dialog keeps the theme colors.
         */
        @Override
        public AlertDialog show() {
            AlertDialog alertDialog = super.show();
            overrideButtonTextColor(alertDialog.getButton(AlertDialog.BUTTON_POSITIVE), positiveButtonTextColor);
            overrideButtonTextColor(alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE), negativeButtonTextColor);
            overrideButtonTextColor(alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL), neutralButtonTextColor);
            return alertDialog;
        }

        // -1 means no override was requested
        private void overrideButtonTextColor(Button button, int color) {
            if (button != null && color != -1) {
                button.setTextColor(color);
            }
        }
    }
}
