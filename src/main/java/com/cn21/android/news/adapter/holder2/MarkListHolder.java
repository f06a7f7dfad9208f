/*
 * Holds a mark-list row made of a HomeUpdateTopView header, a picture, a name and a description,
 * and reports taps on the whole row to the adapter's OnItemClickListener. The constructor
 * initialises the top view and registers this holder as its OnUpdateListener.
 */
package com.cn21.android.news.adapter.holder2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter.OnItemClickListener;
import com.cn21.android.news.view.HomeUpdateTopView;

public class MarkListHolder extends RecyclerView.ViewHolder implements View.OnClickListener, HomeUpdateTopView.OnUpdateListener {

	private Context context;
	private OnItemClickListener listener;
	public HomeUpdateTopView topView;
	public ImageView pictureImage;
	public TextView nameView;
	public TextView descriptionView;
	
	

	public MarkListHolder(Context context, View itemView, OnItemClickListener listener) {
		super(itemView);
		this.context = context;
		this.listener = listener;
		itemView.setOnClickListener(this);
		topView = (HomeUpdateTopView) itemView.findViewById(R.id.top_layout_mark_list);
		// topView.initViews runs once here, when the holder is created, so it is not repeated on
		// each bind.
		topView.initViews();
		topView.setOnHomeUpdateTopViewListener(this);
		pictureImage = (ImageView) itemView.findViewById(R.id.pic_imageView_mark_list);
		nameView = (TextView) itemView.findViewById(R.id.name_textView_mark_list);
		descriptionView = (TextView) itemView.findViewById(R.id.description_textView_mark_list);
	}
	
	@Override
	public void onClick(View v) {
		if (v == itemView) {
			// A null listener is allowed; the tap is then ignored.
			if (listener != null) {
				listener.onItemClick(v, getAdapterPosition());
			}
		}
	}

	@Override
	public void onUnsubscribed() {
		
	}
}
