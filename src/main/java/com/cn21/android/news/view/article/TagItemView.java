/*
 * Rounded tag chip for one TagEntity whose status picks its colors. Status and entity are only
 * stored here; other code decides when the status changes.
 */
package com.cn21.android.news.view.article;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.model.TagEntity;

/**
 * 一个标签：状态 0 未选（灰框），1 已选（蓝框蓝字），2 待删除（蓝底白字，再点一次即删除）
 */
public class TagItemView extends TextView {

    private final TagEntity tagEntity;
    private int status;

    public TagItemView(Context context, TagEntity tagEntity) {
        super(context);
        this.tagEntity = tagEntity;
        float density = context.getResources().getDisplayMetrics().density;
        // 8dp horizontal padding, with vertical padding and each margin half that. At density 2
        // this is 16px and 8px.
        int padding = (int) (8 * density);
        setPadding(padding, padding / 2, padding, padding / 2);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setText(tagEntity.tagName);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
        setLayoutParams(params);
        // Draws the unselected look at construction.
        setStatus(0);
    }

    public TagEntity getTagEntity() {
        return tagEntity;
    }

    public int getTagId() {
        return tagEntity.tagId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        int blue = Color.parseColor("#4a90e2");
        int gray = Color.parseColor("#999999");
        // A new background is built on every call, so status changes never share drawable state.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(getResources().getDisplayMetrics().density * 12);
        // Status 2 is filled blue with white text. Any other value is outlined, blue for 1 and
        // gray otherwise.
        if (status == 2) {
            bg.setColor(blue);
            setTextColor(Color.WHITE);
        } else {
            bg.setColor(Color.WHITE);
            // The stroke width is 1 pixel, not 1dp.
            bg.setStroke(1, status == 1 ? blue : gray);
            setTextColor(status == 1 ? blue : gray);
        }
        setBackgroundDrawable(bg);
    }
}
