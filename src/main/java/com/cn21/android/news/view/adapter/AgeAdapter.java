/*
 * Supplies a Gallery with one centred, fixed-width TextView per string in the list, and uses the
 * position itself as the item id.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.List;

/**
 * 选择年龄的横向滑动列表，每项显示一个年龄段
 */
public class AgeAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> ages;

    public AgeAdapter(Context context, List<String> ages) {
        this.context = context;
        this.ages = ages;
    }

    @Override
    public int getCount() {
        return ages.size();
    }

    @Override
    public String getItem(int position) {
        return ages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever creates TextViews. A new view is built and
        // styled only when none is recycled, and the text is reset on every call.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // 80 dp truncated to whole pixels, e.g. 120 at density 1.5; Gallery.LayoutParams
            // matches the Gallery parent.
            int width = (int) (80 * context.getResources().getDisplayMetrics().density);
            textView.setLayoutParams(new Gallery.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(20);
        }
        textView.setText(ages.get(position));
        return textView;
    }
}
