/*
 * Shows a grey 16 dp circle as the right compound drawable while the field has text, and clears
 * the text when a touch ends over that area. A TextWatcher refreshes the icon on every change,
 * including the setText("") from the clear action, so the icon hides itself after clearing.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * 带清除按钮的自动完成输入框：有文字时右侧显示清除按钮，点它清空输入
 */
public class ClearAutoCompleteTextView extends AutoCompleteTextView {

    private Drawable clearDrawable;

    public ClearAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public ClearAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.autoCompleteTextViewStyle);
        // 16 dp converted to pixels. The cast truncates rather than rounds.
        int size = (int) (16 * context.getResources().getDisplayMetrics().density);
        GradientDrawable clear = new GradientDrawable();
        clear.setShape(GradientDrawable.OVAL);
        clear.setColor(Color.parseColor("#cccccc"));
        // Bounds must be set because setCompoundDrawables draws with the bounds as given, not with
        // intrinsic sizes.
        clear.setBounds(0, 0, size, size);
        clearDrawable = clear;
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, which is present only while the field has text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit area is everything right of the icon's left edge. For example, width 600,
            // right padding 30 and icon 44 give x >= 526.
            int clearLeft = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
            if (event.getX() >= clearLeft) {
                setText("");
                // Consumes the touch so the base class does not also handle it.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
