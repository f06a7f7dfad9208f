/*
 * Shows a list of priced options in an adapter-backed list, each row showing a name and an amount
 * prefixed with ¥. getView reads each bean's isChoosed flag on every call, so a row's style
 * follows whatever that flag holds when the row is drawn. Recycled rows reuse the holder stored in
 * their tag.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.KCoinEntity;

import java.util.List;

public class KCoinAdapter extends BaseAdapter {

	private List<KCoinEntity.KCoinBean> beans;

	private Context context;

	public KCoinAdapter(Context context, List<KCoinEntity.KCoinBean> beans) {
		this.context = context;

		this.beans = beans;
	}

	@Override
	public int getCount() {
		// A null list gives an empty view, but getItem and getView still index the list directly.
		return beans == null ? 0 : beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final KCoinViewHolder holder;
		if (convertView == null) {
			holder = new KCoinViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.kcoin_item, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.moneyView = (TextView) convertView.findViewById(R.id.money);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (KCoinViewHolder) convertView.getTag();
		}

		KCoinEntity.KCoinBean bean = beans.get(position);

		holder.nameView.setText(bean.referenceName);

		// moneyAmount is divided by 100.0; e.g. 1990 shows "¥19.9" and 100 shows "¥1.0".
		holder.moneyView.setText("¥" + bean.moneyAmount / 100.0);

		// Both branches set the background and both text colours, so a recycled row never keeps
		// the other state's style.
		if (bean.isChoosed) {
			holder.layout.setBackgroundResource(R.drawable.kcoin_choose_bg);

			holder.nameView.setTextColor(Color.WHITE);
			holder.moneyView.setTextColor(Color.WHITE);
		} else {
			holder.layout.setBackgroundResource(R.drawable.kcoin_common_bg);

			holder.nameView.setTextColor(Color.parseColor("#444444"));
			holder.moneyView.setTextColor(Color.parseColor("#ff5252"));
		}
		return convertView;
	}

	public final class KCoinViewHolder {
		public TextView nameView;
		public TextView moneyView;
		public LinearLayout layout;
	}
}
