/*
 * Holds a row that pairs a section header (image, name and more icon) with a followed-user item
 * below it, as one view holder. Only the inner item layout is made clickable. Taps there go to the
 * adapter's OnItemClickListener with the adapter position, while the header views are left for the
 * binding code to set up. All public fields are resolved once in initViews.
 */
package com.cn21.android.news.adapter.holder2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter.OnItemClickListener;

public class FollowSectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private Context context;
	private OnItemClickListener listener;

	public TextView sectionNameView;
	public ImageView sectionImage;
	public ImageView sectionMoreImage;
	private View itemLayout;
	public ImageView avatarImage;
	public TextView nicknameView;
	public TextView updateView;
	public LinearLayout moreLayout;
	public ImageView payImage;

	public FollowSectionHolder(Context context, View itemView, OnItemClickListener listener) {
		super(itemView);
		this.context = context;
		this.listener = listener;
		initViews(itemView);
	}

	private void initViews(View view) {
		sectionImage = (ImageView) view.findViewById(R.id.home_follow_section_header_image);
		payImage= (ImageView) view.findViewById(R.id.payImg);
		sectionNameView = (TextView) view.findViewById(R.id.home_follow_section_header_name);
		sectionMoreImage = (ImageView) view.findViewById(R.id.home_follow_section_header_more);
		itemLayout = view.findViewById(R.id.home_follow_item_layout);
		avatarImage = (ImageView) view.findViewById(R.id.home_follow_item_avatar_image);
		moreLayout = (LinearLayout) view.findViewById(R.id.home_follow_item_more_layout);
		nicknameView = (TextView) view.findViewById(R.id.home_follow_item_avatar_nickname_text);
		updateView = (TextView) view.findViewById(R.id.home_follow_item_avatar_update_text);
		// Clicks are taken from the inner item layout, not from itemView, so tapping the section
		// header part reports no item click.
		itemLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The id matches the single view registered above. The listener is called without a null
		// check, so one must be supplied.
		if(R.id.home_follow_item_layout == id){
			listener.onItemClick(view, getAdapterPosition());
		}
	}
}
