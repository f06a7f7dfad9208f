/*
 * Extends the single-line row so that the cn21Type attribute chooses which inherited child views
 * are made visible, and exposes those views through getters. The parent constructor builds and
 * binds all the views; only afterwards does this class read cn21Type and run its own initView.
 * setLeftRedDotContent later updates the badge text and its visibility together.
 */
package com.cn21.ui.library.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cn21.ui.library.R;

public class CN21SingleLineItemByType extends CN21SingleLineItem {
    /**
     * Assigned only after the parent constructor returns; initAttrs overwrites it for XML-created
     * items.
     */
    private int singleLineType = getResources().getInteger(R.integer.single_line_type_default);
    /**
     * Shadows the parent field and must be set before initAttrs, which reads it.
     */
    protected Context mContext;

    public CN21SingleLineItemByType(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CN21SingleLineItemByType(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttrs(attrs);
        initView();
    }

    public CN21SingleLineItemByType(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initAttrs(attrs);
        initView();
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.CN21SingleLineItemByType);
        singleLineType = a.getInt(R.styleable.CN21SingleLineItemByType_cn21Type, getResources().getInteger(R.integer.single_line_type_default));
        a.recycle();
    }

    private void initView() {
        // The left text is shown for every type. The branches below only ever make views visible
        // and never hide them, so a type that matches no branch keeps the layout's defaults.
        setViewVisible(leftTv, true);

        if (singleLineType == getResources().getInteger(R.integer.single_line_type_right_text)) {
            // 右TV
            setViewVisible(rightTv, true);
        } else if (singleLineType == getResources().getInteger(R.integer.single_line_type_right_arrow)) {
            // 右小箭头
            setViewVisible(rightArrow, true);
        } else if (singleLineType == getResources().getInteger(R.integer.single_line_type_right_text_and_right_arrow)) {
            // 右TV及小箭头
            setViewVisible(rightTv, true);
            setViewVisible(rightArrow, true);
        } else if (singleLineType == getResources().getInteger(R.integer.single_line_type_right_toggle)) {
            // 右toggleButton
            setViewVisible(rightToggleButton, true);
        } else if (singleLineType == getResources().getInteger(R.integer.single_line_type_right_left_icon_mode)) {
            // 左图标、右TV及小箭头
            setViewVisible(leftImg, true);
            setViewVisible(rightTv, true);
            setViewVisible(rightArrow, true);
            // In the left-icon mode the badge appears only when cn21LeftRedDotCount gave non-empty
            // text.
            if (!TextUtils.isEmpty(leftRedDotContent)) {
                setViewVisible(leftRedDot, true);
            }
        }
    }

    public ImageView getLeftImg() {
        return leftImg;
    }

    public TextView getLeftTv() {
        return leftTv;
    }

    public void setLeftRedDotContent(String count) {
        leftRedDot.setText(count);
        // Null or empty text hides the badge with GONE; any other text shows it, so "3" shows a
        // badge reading 3.
        if (TextUtils.isEmpty(count)) {
            setViewVisible(leftRedDot, false);
        } else {
            setViewVisible(leftRedDot, true);
        }
    }

    public TextView getRightTv() {
        return rightTv;
    }

    public ImageView getRightImg() {
        return rightImg;
    }

    public ToggleButton getRightToggleButton() {
        return rightToggleButton;
    }

}
