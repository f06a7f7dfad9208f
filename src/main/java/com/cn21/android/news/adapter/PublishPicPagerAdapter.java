/*
 * Pages through selected picture paths full size in gesture-enabled image views. The
 * BaseGestureAdapter base calls onCreateViewHolder and onBindViewHolder, which hand off to
 * inflateHolder and bindPic. setPicPaths only stores the list, and getCount reports 0 until it has
 * been called.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.view.gestureimage.GestureSettings;
import com.cn21.android.news.view.gestureimage.views.GestureImageView;
import com.cn21.android.news.view.gestureimage.views.interfaces.GestureImageController;
import com.cn21.android.news.view.gestureimage.views.adapter.BaseGestureAdapter;

import java.util.ArrayList;

public class PublishPicPagerAdapter extends BaseGestureAdapter {
    private Context context;
    private ArrayList<String> picPaths;

    public PublishPicPagerAdapter(Context context) {
        this.context = context;
    }

    public void setPicPaths(ArrayList<String> picPaths) {
        this.picPaths = picPaths;
    }

    public PublishPicHolder inflateHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_publish_editor_pic_select_detail, parent, false);
        PublishPicHolder holder = new PublishPicHolder(view);
        return holder;
    }

    /**
     * Gesture settings are reapplied on every bind before the image loads, so recycled pages start
     * with the same behaviour.
     */
    public void bindPic(PublishPicHolder holder, int pos) {
        configureImageView(holder.image);
        ImageLoaderUtils.loadImage2(context, picPaths.get(pos), holder.image);
    }

    @Override
    public int getCount() {
        return picPaths != null ? picPaths.size() : 0;
    }

    private void configureImageView(GestureImageController iv) {
        // Turns on pan, zoom and double-tap, turns off rotation, and uses the INSIDE scale type
        // with centred gravity.
        iv.getController().getSettings().setPanEnabled(true).setZoomEnabled(true).setDoubleTapEnabled(true)
                .setRotationEnabled(false).setScaleType(
                GestureSettings.ScaleType.INSIDE).setGravity(Gravity.CENTER);
    }


    /**
     * Holds the page's GestureImageView, the only view each page binds.
     */
    static class PublishPicHolder  extends BaseGestureAdapter.BaseGestureViewHolder {
        GestureImageView image;

        public PublishPicHolder(View itemView) {
            super(itemView);
            image = (GestureImageView) itemView.findViewById(R.id.item_publish_editor_pic_detail_iv);
        }
    }

    @Override
    public BaseGestureViewHolder onCreateViewHolder(ViewGroup container) {
        return inflateHolder(container);
    }

    @Override
    public void onBindViewHolder(BaseGestureViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PublishPicHolder instances.
        bindPic((PublishPicHolder) holder, position);
    }
}
