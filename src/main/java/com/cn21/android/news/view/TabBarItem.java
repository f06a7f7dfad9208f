/*
 * A single tab item view that inflates its layout into itself and exposes its child views as
 * public fields, so the owning bar can change them directly. The selected state is shown by fading
 * a selected icon in or out with alpha and by switching the label colour. It has only a Context
 * constructor, so it is created from code and cannot be inflated from XML.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;

public class TabBarItem extends FrameLayout {

    private Context context=null;
    public RelativeLayout normalLayout = null;
    public TextView normalTextView = null;
    public ImageView normalImage = null;
    public ImageView selectedImage = null;
    public ImageView redDot = null;

    public TabBarItem(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context=context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Passing this as the root attaches the layout's children to this FrameLayout, so the
        // findViewById lookups below search the item's own subtree.
        View view = mInflater.inflate(R.layout.layout_item_tabbar, this);
        normalLayout = (RelativeLayout) view.findViewById(R.id.normalLayout);
        normalTextView = (TextView) view.findViewById(R.id.normalTV);
        normalImage = (ImageView) view.findViewById(R.id.normalImg);
        selectedImage = (ImageView) view.findViewById(R.id.selectedImg);
        redDot = (ImageView) view.findViewById(R.id.reddoc);
    }

    /**
     * 设置图标选中时被选图标的显示
     * @param isShowed true--显示selectedimage
     */
    public void setSelectedImageVisible(boolean isShowed)
    {
        // Uses alpha instead of visibility, so the selected icon keeps its place in the layout and
        // is just drawn transparent or opaque over the normal icon.
        if(isShowed)
        {
            selectedImage.setAlpha(1f);
        }else
        {
            selectedImage.setAlpha(0f);
        }

    }
    /**
     * 设置tabbar的item文字颜色
     */
    public void setTextViewColor(boolean isShowed)
    {
        // The colour strings are parsed on every call: true sets the label to #FFA615 and false
        // sets it to #9b9b9b.
        if(isShowed)
        {
            normalTextView.setTextColor(Color.parseColor("#FFA615"));
        }else
        {
            normalTextView.setTextColor(Color.parseColor("#9b9b9b"));
        }
    }


}
