package com.cn21.android.news.view.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.DisplayUtils;

@SuppressWarnings("PMD.AvoidDuplicateLiterals")
public class RedPointTextView extends TextView {

	int padding = 10;

	public RedPointTextView(Context context) {
		this(context, null);
	}

	public RedPointTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors reach here, so the default of 10 is always replaced by 5dp in pixels.
		padding = DisplayUtils.dip2px(context, 5.0f);
	}

	/**
	 * Above 99 shows "99+". 10–99 uses the wide badge with side padding. Anything lower, including
	 * zero and negatives, uses the small badge with no padding.
	 */
	public void setNumText(int number) {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		setTextColor(Color.parseColor("#FFFFFF"));
		if (number > 99) {
			setText("99+");
			setBackgroundResource(R.drawable.ic_redpoint);
			setPadding(padding, 0, padding, 0);
		} else if (number > 9) {
			setText("" + number);
			setBackgroundResource(R.drawable.ic_redpoint);
			setPadding(padding, 0, padding, 0);
		} else {
			setText("" + number);
			setBackgroundResource(R.drawable.ic_redpoint_small);
			setPadding(0, 0, 0, 0);
		}
	}

}
