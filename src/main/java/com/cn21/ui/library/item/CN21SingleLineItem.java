/*
 * Builds a vertical single-line list row from single_line_item_layout, with left and right images,
 * texts, a red-dot badge, a toggle button, a right arrow and optional divider lines above and
 * below. The XML constructors read the attributes and create the CN21ItemLine helper in initAttrs;
 * the code constructor creates the helper without attributes. initView then adds the top lines,
 * the row and the bottom lines in that order, and binds each child view. Which children are
 * visible is left to the layout and to subclasses through setViewVisible.
 */
package com.cn21.ui.library.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cn21.ui.library.R;

public class CN21SingleLineItem extends LinearLayout implements CN21IItemLine.IInitItemLine {
    protected Context mContext;

    // xml自定义属性
    protected int leftImgResource;
    /**
     * Text attributes are null when they are not set in XML.
     */
    protected String leftTvContent;
    /**
     * Read as a string even though the attribute name says count, so any text can appear in the
     * badge.
     */
    protected String leftRedDotContent;
    protected String rightTvContent;
    protected int rightImgResource;

    // view
    protected ImageView leftImg;
    protected TextView leftTv;
    protected TextView leftRedDot;
    protected ImageView rightArrow;
    protected TextView rightTv;
    protected ImageView rightImg;
    protected ToggleButton rightToggleButton;
    /**
     * Created by initItemLine; it is null until then, and initView needs it.
     */
    private CN21ItemLine mCN21ItemLine;

    public CN21SingleLineItem(Context context) {
        super(context);
        mContext = context;
        // 代码创建时没有xml属性，线条使用默认配置
        initItemLine(this, null);
        // initItemLine has to come before initView, which calls the helper it creates.
        initView();
    }

    public CN21SingleLineItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttrs(attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CN21SingleLineItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initAttrs(attrs);
        initView();
    }

    private void initAttrs(AttributeSet attrs) {
        initItemLine(this, attrs);

        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.CN21SingleLineItem);

        leftImgResource = a.getResourceId(R.styleable.CN21SingleLineItem_cn21LeftImg, 0);
        leftTvContent = a.getString(R.styleable.CN21SingleLineItem_cn21LeftTv);
        leftRedDotContent =  a.getString(R.styleable.CN21SingleLineItem_cn21LeftRedDotCount);
        rightTvContent = a.getString(R.styleable.CN21SingleLineItem_cn21RightTv);
        rightImgResource = a.getResourceId(R.styleable.CN21SingleLineItem_cn21RightImg, 0);
        a.recycle();
    }

    private void initView() {
        this.setOrientation(VERTICAL);

        LayoutInflater lif = LayoutInflater.from(mContext);

        // Adding the top lines before inflating puts them above the row; the bottom lines follow
        // it.
        mCN21ItemLine.addTopLine(lif);
        // 设置布局
        View rootView = lif.inflate(R.layout.single_line_item_layout, this, true);
        mCN21ItemLine.addBottomLine(lif);

        initLeftImg(rootView);
        initLeftTv(rootView);
        initLeftRedDot(rootView);
        initRightTv(rootView);
        initRightImg(rootView);
        initRightToggleButton(rootView);
        initRightArrow(rootView);
    }

    private void initLeftImg(View parentView) {
        leftImg = (ImageView) parentView.findViewById(R.id.view_item_left_icon);
        // A resource id of 0 means the attribute was absent, so the layout's own drawable stays;
        // the right image follows the same rule.
        if (null != leftImg && leftImgResource != 0) {
            leftImg.setImageResource(leftImgResource);
        }
    }

    private void initLeftTv(View parentView) {
        leftTv = (TextView) parentView.findViewById(R.id.view_item_left_tv);
        leftTv.setText(leftTvContent);
    }

    private void initLeftRedDot(View parentView) {
        leftRedDot = (TextView) parentView.findViewById(R.id.view_item_left_red_dot);
        leftRedDot.setText(leftRedDotContent);
    }

    private void initRightTv(View parentView) {
        rightTv = (TextView) parentView.findViewById(R.id.view_item_right_tv);
        rightTv.setText(rightTvContent);
    }

    private void initRightImg(View parentView) {
        rightImg = (ImageView) parentView.findViewById(R.id.view_item_right_img);
        if (null != rightImg && rightImgResource != 0) {
            rightImg.setImageResource(rightImgResource);
        }
    }

    /**
     * Only looked up here; its checked state and visibility are left to callers and subclasses.
     */
    private void initRightToggleButton(View parentView) {
        rightToggleButton = (ToggleButton) parentView.findViewById(R.id.view_item_right_toggle);
    }

    private void initRightArrow(View parentView) {
        rightArrow = (ImageView) parentView.findViewById(R.id.view_item_right_arrow);
    }

    protected void setViewVisible(View v, boolean isVisible) {
        if (isVisible) {
            // GONE removes the view from the layout so that it leaves no gap; views never passed
            // here keep the visibility set in the layout.
            v.setVisibility(VISIBLE);
        } else {
            v.setVisibility(GONE);
        }
    }

    @Override
    public void initItemLine(ViewGroup parent, AttributeSet attrs) {
        mCN21ItemLine = new CN21ItemLine(mContext, parent, attrs);
    }
}
