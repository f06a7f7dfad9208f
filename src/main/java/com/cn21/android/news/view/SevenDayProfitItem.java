/*
 * Compound RelativeLayout row that inflates its three-column layout into itself when constructed
 * and offers one setter per column text view. The one-argument constructor passes null attributes
 * to the two-argument one, so both paths inflate the same layout.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;

public class SevenDayProfitItem extends RelativeLayout {

    private TextView leftText;
    private TextView midText;
    private TextView rightText;

    public SevenDayProfitItem(Context context) {
        this(context, null);
    }

    public SevenDayProfitItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated children directly, which lets the
        // findViewById calls below find them.
        inflate(context, R.layout.seven_day_profit_item, this);
        leftText = findViewById(R.id.profit_item_left);
        midText = findViewById(R.id.profit_item_mid);
        rightText = findViewById(R.id.profit_item_right);
    }

    public void setProfitItemLeftText(String date) {
        leftText.setText(date);
    }

    public void setProfitItemMidText(String cnCash) {
        midText.setText(cnCash);
    }

    public void setProfitItemRightText(String accuCash) {
        rightText.setText(accuCash);
    }
}
