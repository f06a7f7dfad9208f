/*
 * Extends the double-line row so that the cn21Type attribute picks which of the inherited child
 * views are shown. The parent constructor builds and binds the views first; only then does this
 * class read cn21Type and run its own initView to set visibility. setButtonContent later updates
 * the button text and shows or hides the button to match.
 */
package com.cn21.ui.library.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.ui.library.R;

public class CN21DoubleLineItemByType extends CN21DoubleLineItem {
    /**
     * This initializer runs only after the parent constructor has finished, and initAttrs
     * overwrites it for XML-created items.
     */
    private int doubleLineType = getResources().getInteger(R.integer.double_line_type_default);
    /**
     * Shadows the parent field of the same name and stays null until it is assigned after super();
     * initAttrs reads it, so that assignment must come first.
     */
    protected Context mContext;

    public CN21DoubleLineItemByType(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CN21DoubleLineItemByType(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttrs(attrs);
        initView();
    }

    public CN21DoubleLineItemByType(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initAttrs(attrs);
        initView();
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.CN21DoubleLineItemByType);
        doubleLineType = a.getInt(R.styleable.CN21DoubleLineItemByType_cn21Type, getResources().getInteger(R.integer.double_line_type_default));
        a.recycle();
    }

    private void initView() {
        setViewVisible(leftImg, true);
        setViewVisible(title, true);
        setViewVisible(intro, true);

        // In all_mode the arrow is always shown, but the button only when cn21Button gave text. A
        // type that matches no branch leaves the button and arrow as the layout set them.
        if (doubleLineType == getResources().getInteger(R.integer.double_line_type_right_button)) {
            setViewVisible(button, true);
        } else if (doubleLineType == getResources().getInteger(R.integer.double_line_type_all_mode)) {
            setViewVisible(rightArrow, true);
            if (!TextUtils.isEmpty(buttonContent)) {
                setViewVisible(button, true);
            }
        }
    }

    /**
     * 获取左边Image控件
     */
    public ImageView getLeftImg() {
        return leftImg;
    }

    /**
     * 获取Title控件
     */
    public TextView getTitile() {
        return title;
    }

    /**
     * 获取介绍控件
     */
    public TextView getIntro() {
        return intro;
    }

    /**
     * 设置button内容
     * button会根据内容/显示状态
     */
    public void setButtonContent(String content) {
        button.setText(content);
        if (TextUtils.isEmpty(content)) {
            setViewVisible(button, false);
        } else {
            setViewVisible(button, true);
        }
    }
}
