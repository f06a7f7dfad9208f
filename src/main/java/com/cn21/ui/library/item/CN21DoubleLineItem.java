/*
 * Builds a vertical list row from double_line_item_layout, with a left image, title, intro text,
 * button and right arrow, framed by optional divider lines above and below. Each constructor first
 * creates the CN21ItemLine helper through initItemLine, directly or inside initAttrs along with
 * the XML values. It then runs initView, which adds the top lines, inflates the row, adds the
 * bottom lines and fills in the child views. The child views are protected so that subclasses can
 * change their visibility with setViewVisible.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.ui.library.R;

public class CN21DoubleLineItem extends LinearLayout implements CN21IItemLine.IInitItemLine {
    protected Context mContext;
    protected int leftImgResource;
    protected String titleContent;
    protected String introContent;
    protected String buttonContent;
    protected ImageView rightArrow;
    protected ImageView leftImg;
    protected TextView title;
    protected TextView intro;
    protected Button button;
    private CN21ItemLine mCN21ItemLine;

    public CN21DoubleLineItem(Context context) {
        super(context);
        mContext = context;
        // 代码创建时没有xml属性，线条使用默认配置
        initItemLine(this, null);
        // initItemLine has to run before initView, because initView calls the helper it creates.
        initView();
    }

    public CN21DoubleLineItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttrs(attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CN21DoubleLineItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initAttrs(attrs);
        initView();
    }

    private void initAttrs(AttributeSet attrs) {
        initItemLine(this, attrs);

        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.CN21DoubleLineItem);
        // A resource id of 0 means the attribute was absent, so initLeftImg keeps the layout's own
        // image.
        leftImgResource = a.getResourceId(R.styleable.CN21DoubleLineItem_cn21LeftImg, 0);
        titleContent = a.getString(R.styleable.CN21DoubleLineItem_cn21Title);
        introContent = a.getString(R.styleable.CN21DoubleLineItem_cn21Intro);
        buttonContent = a.getString(R.styleable.CN21DoubleLineItem_cn21Button);
        a.recycle();
    }

    private void initView() {
        this.setOrientation(VERTICAL);

        LayoutInflater lif = LayoutInflater.from(mContext);

        // The order matters: the top lines go into this layout first, the inflated row follows
        // them, and the bottom lines come last.
        mCN21ItemLine.addTopLine(lif);
        // With attachToRoot true, inflate returns this item itself, so the lookups below search
        // the whole item.
        View rootView = lif.inflate(R.layout.double_line_item_layout, this, true);
        mCN21ItemLine.addBottomLine(lif);

        initLeftImg(rootView);
        initTitle(rootView);
        initIntro(rootView);
        initButton(rootView);
        initRightArrow(rootView);
    }

    private void initLeftImg(View parentView) {
        leftImg = (ImageView) parentView.findViewById(R.id.view_double_item_left_icon);
        // Only the left image is null-checked; the other init methods expect their ids to exist in
        // the layout.
        if (null != leftImg && leftImgResource != 0) {
            leftImg.setImageResource(leftImgResource);
        }
    }

    private void initTitle(View parentView) {
        title = (TextView) parentView.findViewById(R.id.view_double_item_title);
        title.setText(titleContent);
    }

    private void initIntro(View parentView) {
        intro = (TextView) parentView.findViewById(R.id.view_double_item_intro);
        intro.setText(introContent);
    }

    private void initButton(View parentView) {
        button = (Button) parentView.findViewById(R.id.view_double_item_button);
        button.setText(buttonContent);
    }

    private void initRightArrow(View parentView) {
        rightArrow = (ImageView) parentView.findViewById(R.id.view_double_item_right_arrow);
    }

    protected void setViewVisible(View v, boolean isVisible) {
        if (isVisible) {
            v.setVisibility(VISIBLE);
        } else {
            // GONE, not INVISIBLE, so a hidden view takes no space in the row.
            v.setVisibility(GONE);
        }
    }

    @Override
    public void initItemLine(ViewGroup parent, AttributeSet attrs) {
        mCN21ItemLine = new CN21ItemLine(mContext, parent, attrs);
    }
}
