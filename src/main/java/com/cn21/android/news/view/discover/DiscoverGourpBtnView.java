/*
 * Shows one group as a button-like item. The constructor inflates a fixed layout into this
 * RelativeLayout and keeps its name text and logo image, and setData then fills those two views
 * from a GroupEntity.
 */
package com.cn21.android.news.view.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.ImageLoader2;
import com.cn21.android.news.model.GroupEntity;

public class DiscoverGourpBtnView extends RelativeLayout {

	private Context context;
	
	private TextView nameView;
	
	private ImageView logoView;

	public DiscoverGourpBtnView(Context context) {
		// Passes null attributes, so both construction paths inflate the same layout and look up
		// the same two views.
		this(context, null);
	}

	public DiscoverGourpBtnView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflate(context, R.layout.include_discover_gourp_btn_view, this);
		// findViewById returns null if the layout lacks these ids, which would make setData fail
		// on first use.
		nameView = ((TextView) findViewById(R.id.discover_group_btn_name));
		logoView = ((ImageView) findViewById(R.id.discover_group_btn_logo));
	}

	/**
	 * Expects a non-null group. The logo is handed to ImageLoader2 by URL with the stored context,
	 * while the name is set directly.
	 */
	public void setData(GroupEntity group) {
		// the same placeholder image is used while loading and on failure
		ImageLoader2.displayWithPlaceholder(context, group.smallLogoUrl, logoView, R.mipmap.group_default_icon, R.mipmap.group_default_icon);
		nameView.setText(group.groupName);
	}
}
