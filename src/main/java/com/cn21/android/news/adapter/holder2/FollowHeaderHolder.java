/*
 * Shows a header row with a friend count and opens the followed-list screen when the header layout
 * is tapped. bindCount fills the text from an InformationFlowEntity. onClick records an event and
 * then starts MyFollowActivity with argument 1.
 */
package com.cn21.android.news.adapter.holder2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.InformationFlowEntity;
import com.cn21.android.news.ui.mine.MyFollowActivity;
import com.cn21.ued.apm.util.UEDAgent;

public class FollowHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private Context context;
	private TextView friendCountView;

	private FollowHeaderListener listener;

	public FollowHeaderHolder(Context context, View itemView) {
		super(itemView);
		this.context = context;
		initViews(itemView);
	}

	public void initViews(View view) {
		friendCountView = (TextView) view
				.findViewById(R.id.friend_count_textView_home_dynamic_header);
		view.findViewById(R.id.layout_home_dynamic_header).setOnClickListener(
				this);
	}

	/**
	 * Fills the friend_count format string with totalCount and then notFollowCount. A null entity
	 * leaves the previous text in place, which matters when this holder is reused for another row.
	 */
	public void bindCount(InformationFlowEntity count) {
		if (count != null) {
			friendCountView.setText(context.getString(R.string.friend_count,
					String.valueOf(count.totalCount),
					String.valueOf(count.notFollowCount)));
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only the header layout registered in initViews triggers navigation; other views never
		// reach this branch.
		if (R.id.layout_home_dynamic_header == id) {
			UEDAgent.trackCustomKVEvent(context, "home_follow_allFriends_click",null, null);
			MyFollowActivity.start(context, 1);
		}
	}

	public void setListener(FollowHeaderListener listener) {
		this.listener = listener;
	}

	public interface FollowHeaderListener {

	}

}
