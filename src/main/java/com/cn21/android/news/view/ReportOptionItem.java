/*
 * Wraps one inflated row of a report options list, tagged with the position given at construction.
 * A tap anywhere on the row hands that position and the row's check icon to the listener, which
 * decides what is selected. setChecked switches the icon between the selected and unselected
 * images. The caller adds getView() to its own container.
 */
package com.cn21.android.news.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;

public class ReportOptionItem {

    private Activity activity;
    private View itemView;
    private ImageView checkIcon;
    private TextView titleText;
    private int position;

    private OnOptionClickListener optionClickListener;

    public interface OnOptionClickListener {
        void onOptionClick(int position, ImageView icon);
    }

    public void setOnOptionClickListener(OnOptionClickListener optionClickListener) {
        this.optionClickListener = optionClickListener;
    }

    public ReportOptionItem(Activity activity, int position) {
        this.activity = activity;
        this.position = position;
        initView();
    }

    private void initView() {
        // Inflated with no parent, so the layout's root layout params are dropped and the
        // container's defaults apply when it is added.
        itemView = LayoutInflater.from(activity).inflate(R.layout.article_report_options_layout, null);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the tap is ignored.
                if (optionClickListener != null) {
                    optionClickListener.onOptionClick(position, checkIcon);
                }
            }
        });
        titleText = itemView.findViewById(R.id.article_report_options_title);
        checkIcon = itemView.findViewById(R.id.article_report_options_check);
    }

    public View getView() {
        return itemView;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setChecked(boolean check) {
        // Only the icon image changes; the row keeps no checked state of its own.
        checkIcon.setImageResource(check ? R.mipmap.common_select : R.mipmap.common_un_select);
    }
}
