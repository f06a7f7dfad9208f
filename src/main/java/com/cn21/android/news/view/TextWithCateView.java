/*
 * Compound view that shows an icon next to a title, both taken from the TextWithCateView styleable
 * attributes when the view is inflated.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;

public class TextWithCateView extends LinearLayout {
    private ImageView icon;
    private TextView title;
    
    private int iconResId;
    private String titleText;
    
    public TextWithCateView(Context context) {
        // With null attrs the styled-attribute lookup returns defaults, so the icon id is 0 and
        // the title is null.
        this(context, null);
    }

    public TextWithCateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        inflate(context, R.layout.text_with_cate_view, this);
        
        icon = (ImageView) findViewById(R.id.img_text);
        title = (TextView) findViewById(R.id.label_view);
        
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.TextWithCateView);
        try {
            // Indexes 0 and 1 are positions in the TextWithCateView styleable array; 0 is the
            // default when the icon attribute is missing.
            iconResId = tArray.getResourceId(0, 0);
            titleText = tArray.getString(1);
        } finally {
            // The TypedArray is recycled in finally, so it is released even if a read throws.
            tArray.recycle();
        }
        
        updateViews();
    }
    
    /**
     * Reapplies the stored icon id and title; it is public, so it can be called again.
     */
    public void updateViews() {
        icon.setImageResource(iconResId);
        title.setText(titleText);
    }

}
