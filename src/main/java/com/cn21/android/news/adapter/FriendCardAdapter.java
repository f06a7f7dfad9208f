/*
 * Feeds a list of cards to a recycler view, binding each card into a friend row that shows a name
 * and an avatar. Holders receive the click listener when they are created, so setListener must run
 * before the rows are first built; a holder created earlier keeps whichever listener was set at
 * that time. Each bind stores the card as the row's tag.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.holder2.NotFollowFriendHolder;
import com.cn21.android.news.model.BaseItemEntity;
import com.cn21.android.news.model.CardItem;
import com.cn21.android.news.utils.ImageLoaderUtils;

import java.util.List;

public class FriendCardAdapter extends BaseCardAdapter {

	private List<CardItem> cards;
	private BaseCardAdapter.OnItemClickListener listener;

	private Context context;

	public FriendCardAdapter(Context context, List<CardItem> cards) {
		super(context);

		this.context = context;

		this.cards = cards;
	}

	@Override public int getItemCount() {
		return cards.size();
	}

	@Override public BaseItemEntity getItem(int position) {
		// A position past the end returns null instead of throwing; e.g. with 3 cards, position 3
		// gives null.
		return cards.size() > position ? cards.get(position) : null;
	}

	@Override public int countItems() {
		return cards == null ? 0 : cards.size();
	}

	@Override public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.fragment_home_update_card_friend_item, viewGroup, false);
		return new NotFollowFriendHolder(context, view, listener);
	}

	@Override public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {


		NotFollowFriendHolder friendHolder = (NotFollowFriendHolder) holder;
		// A null entry returns before any view is touched, so the row keeps its earlier name,
		// image and tag.
		CardItem cardItem = cards.get(position);
		if (cardItem == null) {
			return;
		}
		// An empty text or url clears the name or shows the default image, so a recycled holder
		// does not keep the previous card's data.
		if (!TextUtils.isEmpty(cardItem.text)) {
			friendHolder.nameView.setText(cardItem.text);
		} else {
			friendHolder.nameView.setText("");
		}

		if (!TextUtils.isEmpty(cardItem.imgUrl)) {
			// The same default header image is given to the loader and is also used directly when
			// there is no url.
			ImageLoaderUtils.loadFriendIcon(context, cardItem.imgUrl, friendHolder.pictureImage, R.mipmap.default_header_img);
		} else {
			friendHolder.pictureImage.setImageResource(R.mipmap.default_header_img);
		}
		holder.itemView.setTag(cardItem);
	}

	@Override public void setListener(BaseCardAdapter.OnItemClickListener listener) {
		this.listener = listener;
	}
}
