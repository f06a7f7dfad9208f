/*
 * Feeds an image grid with one ImageView per URL, each loaded through Glide with a placeholder.
 * getCount caps the images shown at the smaller of the set count and the list size. Layout type 1
 * lets each cell take the image's own proportions; any other value gives fixed-height cropped
 * cells.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cn21.android.news.R;

import java.util.List;

/**
 * 卡片里的缩略图宫格: 每格一张图片地址。
 * 显示方式 0 为宫格(裁剪铺满), 1 为单列(按比例完整显示)。
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private List<String> imageUrls;
    private int count;
    private int layoutType = 0;

    public ImageGridAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.count = imageUrls == null ? 0 : imageUrls.size();
    }

    /** 显示的图片数, 不超过图片地址数 */
    public void setImageCount(int count) {
        this.count = count;
    }

    public void setItemCount(int count) {
        setImageCount(count);
    }

    public void setCount(int count) {
        setImageCount(count);
    }

    public void setPicCount(int count) {
        setImageCount(count);
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setDisplayMode(int mode) {
        setLayoutType(mode);
    }

    public void setColumnCount(int columns) {
        // One column selects mode 1; any other column count selects mode 0.
        setLayoutType(columns == 1 ? 1 : 0);
    }

    /**
     * The card type, like the position in setPosition, is used as the layout type directly, so
     * only the value 1 gives the single-column mode.
     */
    public void setCardType(int cardType) {
        setLayoutType(cardType);
    }

    public void setPosition(int position) {
        setLayoutType(position);
    }

    @Override
    public int getCount() {
        // For example, count 9 with 3 URLs shows 3 cells, count 2 with 3 URLs shows 2, and a null
        // list shows none.
        return imageUrls == null ? 0 : Math.min(count, imageUrls.size());
    }

    @Override
    public String getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.image_grid_item, parent, false);
        }
        imageView = (ImageView) convertView.findViewById(R.id.image_grid_item_iv);
        // Both branches set height, bounds adjustment and scale type, because a recycled
        // convertView may still carry the other mode's settings.
        if (layoutType == 1) {
            imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.image_grid_cell_height);
            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Glide.with(context).load(getItem(position)).placeholder(R.drawable.image_grid_placeholder).into(imageView);
        return convertView;
    }
}
