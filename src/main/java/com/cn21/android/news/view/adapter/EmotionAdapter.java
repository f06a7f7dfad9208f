/*
 * ArrayAdapter for one page of the emotion grid. Items are added through the ArrayAdapter list
 * methods, and each cell shows the Emotion's drawable in emotion_img.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.cn21.android.news.R;
import com.cn21.android.news.entity.Emotion;

/**
 * 表情面板的一页：每格显示一个表情图片，点击项即该 Emotion
 */
public class EmotionAdapter extends ArrayAdapter<Emotion> {

    /**
     * Kept because inflation here uses it directly instead of the ArrayAdapter default view.
     */
    private final int layoutRes;

    public EmotionAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no recycled view; the image is reset on every call.
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.emotion_img);
        imageView.setImageDrawable(getItem(position).drawable);
        return convertView;
    }
}
