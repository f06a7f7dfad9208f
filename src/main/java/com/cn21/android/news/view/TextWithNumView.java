/*
 * Compound view that shows a value text above or beside a label text. Both texts come from the
 * TextWithNumView styleable attributes when the view is inflated, and setTexts can replace them
 * later.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;

public class TextWithNumView extends LinearLayout {
    private TextView valueView;
    private TextView labelView;

    private String firstValue, secondValue;

    public TextWithNumView(Context context) {
        // With null attrs both attribute strings read as null, so both text views start empty.
        this(context, null);
    }

    public TextWithNumView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.text_with_num_view, this);

        valueView = (TextView) findViewById(R.id.value_view);
        labelView = (TextView) findViewById(R.id.text_label);

        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.TextWithNumView);
        try {
            // Indexes 0 and 1 are positions in the TextWithNumView styleable array; getString
            // returns null for an attribute that is not set.
            firstValue = tArray.getString(0);
            secondValue = tArray.getString(1);
        } finally {
            tArray.recycle();
        }
        setTexts(firstValue, secondValue);
    }

    /**
     * Writes the first string to the value view and the second to the label view.
     */
    public void setTexts(String first, String second) {
        valueView.setText(first);
        labelView.setText(second);
    }
}
