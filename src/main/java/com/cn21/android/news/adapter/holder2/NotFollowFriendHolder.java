/*
 * Holds a row for a friend who is not followed yet, with a picture and a name. A tap on the row
 * records an event, then reads the CardItem that the binding code stored as the row's tag and
 * opens its action through UrlRouter. Only after that does it notify the adapter's listener.
 */
package com.cn21.android.news.adapter.holder2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter.OnItemClickListener;
import com.cn21.android.news.model.CardItem;
import com.cn21.android.news.router.UrlRouter;
import com.cn21.ued.apm.util.UEDAgent;

public class NotFollowFriendHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private Context context;
	private OnItemClickListener listener;

	public ImageView pictureImage;
	public TextView nameView;

	public NotFollowFriendHolder(Context context, View itemView, OnItemClickListener listener) {
		super(itemView);
		this.context = context;
		this.listener = listener;
		itemView.setOnClickListener(this);
		pictureImage = (ImageView) itemView.findViewById(R.id.pic_imageView_friend_item);
		nameView = (TextView) itemView.findViewById(R.id.name_textView_friend_item);
	}

	@Override
	public void onClick(View v) {
		if (v == itemView) {
			UEDAgent.trackCustomKVEvent(context,
					"home_update_notFollowFriends_click",null, null);
			CardItem item = (CardItem) v.getTag();
			// With no tag or an empty action, nothing opens and the listener is not called, though
			// the event has already been recorded.
			if (item != null && !TextUtils.isEmpty(item.action)) {
				UrlRouter.getInstance().startIntent(context, item.action, 0);
				if (listener != null) {
					listener.onItemClick(v, getAdapterPosition());
				}
			}
		}
	}
}
