/*
 * Shows a card with a title and one clickable label per item; findViews must run after the layout
 * is inflated and before setData, which fills the title and label views it finds. Each setData
 * call appends labels for the given items and removes none added earlier.
 */
package com.cn21.android.news.view.article;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.TopicArticleActivity;
import com.cn21.android.news.model.MainCardEntity;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.ued.apm.util.UEDAgent;

public class MainHotRecommendView extends LinearLayout {

    Context context;
    private TextView titleView;
    private LinearLayout itemContainer;
    private MainCardEntity cardData;
    private int itemPadding;

    public MainHotRecommendView(Context context) {
        super(context);
        this.context = context;
    }

    public MainHotRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void addItemViews() {
        // Each label keeps its item as its view tag, which the click handler reads back; the
        // vertical padding is the 3dp value converted to pixels in findViews.
        for (MainCardEntity.Item item : cardData.list) {
            TextView labelView = new TextView(getContext());
            labelView.setBackgroundResource(R.drawable.hot_recommend_label_bg);
            labelView.setText(item.itemTitle);
            labelView.setPadding(0, itemPadding, 0, itemPadding);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            labelView.setTextColor(ContextCompat.getColor(context, R.color.hot_recommend_label_text));
            labelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainCardEntity.Item item = (MainCardEntity.Item) v.getTag();
                    // An empty objId makes the click do nothing; otherwise a tracking event is
                    // sent and the topic screen opens with objId parsed as an integer, so a
                    // non-numeric id throws NumberFormatException, caught below and only printed.
                    if (!TextUtils.isEmpty(item.objId)) {
                        try {
                            UEDAgent.trackCustomKVEvent(context, "topic_card_click", null);
                            TopicArticleActivity.launch(context, Integer.valueOf(item.objId), item.itemTitle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            labelView.setTag(item);
            itemContainer.addView(labelView);
        }
    }

    public void findViews() {
        itemContainer = (LinearLayout) findViewById(R.id.item_container);
        titleView = (TextView) findViewById(R.id.title);
        itemPadding = DisplayUtils.dipToPx(context, 3.0F);
    }

    public boolean hasData() {
        return cardData != null;
    }

    public void setData(MainCardEntity data) {
        this.cardData = data;
        titleView.setText(data.title);
        addItemViews();
    }
}
