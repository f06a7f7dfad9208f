/*
 * Holds a topic row with a single picture and reports taps on the whole row to the adapter's
 * OnItemClickListener with the row's adapter position. With a null listener, taps are ignored.
 */
package com.cn21.android.news.adapter.holder2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter.OnItemClickListener;

public class TopicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private Context context;
	private OnItemClickListener listener;

	public ImageView pictureImage;

	public TopicHolder(Context context, View itemView, OnItemClickListener listener) {
		super(itemView);
		this.context = context;
		this.listener = listener;
		itemView.setOnClickListener(this);
		this.pictureImage = (ImageView) itemView.findViewById(R.id.pic_imageView_topic);
	}
	
	@Override
	public void onClick(View v) {
		// itemView is the only view registered, so this test passes for every tap that reaches
		// here.
		if (v == itemView) {
			if (listener != null) {
				listener.onItemClick(v, getAdapterPosition());
			}
		}
	}
}
