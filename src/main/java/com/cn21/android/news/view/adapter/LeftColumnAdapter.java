/*
 * Side-menu list of column names, each row showing a text and an icon taken by position from two
 * typed arrays of normal and pressed drawables. getView binds rows and, once a column has been
 * chosen, shows the selected row's first child, its pressed icon and white text. Every other row
 * gets its normal icon and text at alpha 76 of 255, about 30% white. notifyColumnChange records
 * the choice, restyles the rows already on screen by their child order, then calls
 * notifyDataSetChanged so rebinding gives the same result. Both typed arrays need at least as many
 * entries as the list.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;

import java.util.List;

/**
 * 
 * @ClassName: LeftColumnAdapter 
 * @Description: 侧面栏adapter 
 *
 */
public class LeftColumnAdapter extends BaseAdapter {

	private List<String> mList;
	private Context mContext; 
	private TypedArray imgNomalId;
	private TypedArray imgPressedId;
	private ListView mListView;
	/**
	 * -1 means no column chosen yet; getView then leaves marker visibility and text colour as the
	 * layout has them.
	 */
	private int mSelectedPosition = -1;
	
	public LeftColumnAdapter(List<String> datas,Context context,ListView listView){
		mList = datas;
		mContext = context;
		// Both arrays are indexed by list position, e.g. row 2 uses entry 2 of each.
		imgNomalId = context.getResources().obtainTypedArray(R.array.column_img_nomal);
		imgPressedId = context.getResources().obtainTypedArray(R.array.column_img_pressed);
		mListView = listView;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mList.size();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.left_list_item, null);
			holder.columnText = (TextView) convertView.findViewById(R.id.column_txt);
			holder.columnImg = (ImageView) convertView.findViewById(R.id.column_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.columnText.setText(mList.get(position));
		// A bind sets the normal icon, or the pressed state for the column chosen in notifyColumnChange.
		holder.columnImg.setImageDrawable(imgNomalId.getDrawable(position));
		// Every bind sets the normal icon first, so a recycled row that was selected before
		// returns to normal unless it is the chosen one.
		if (mSelectedPosition >= 0) {
			boolean selected = position == mSelectedPosition;
			((ViewGroup) convertView).getChildAt(0).setVisibility(selected ? View.VISIBLE : View.GONE);
			if (selected) {
				holder.columnImg.setImageDrawable(imgPressedId.getDrawable(position));
			}
			holder.columnText.setTextColor(selected ? Color.WHITE : Color.argb(76, 255, 255, 255));
		}
		return convertView;
	}

	/**
	 * 改变点击的columm颜色
	 */
	public void notifyColumnChange(int position){
		// Works on the visible children only. position is compared with the adapter position
		// of each visible child.
		mSelectedPosition = position;
		ViewGroup item;
		// Visible child i is list position firstVisible + i; e.g. with first visible position 3
		// and position 5, the child at index 2 gets the selected style.
		for (int i = 0; i < mListView.getChildCount(); i++) {
			item = (ViewGroup) mListView.getChildAt(i);
			// The row is addressed by child order: index 0 marker, 1 icon, 2 text.
			if (mListView.getFirstVisiblePosition() + i == position) {
				item.getChildAt(0).setVisibility(View.VISIBLE);
				((ImageView) item.getChildAt(1)).setImageDrawable(imgPressedId.getDrawable(position));
				((TextView) item.getChildAt(2)).setTextColor(Color.WHITE);
			} else {
				item.getChildAt(0).setVisibility(View.GONE);
				((ImageView) item.getChildAt(1)).setImageDrawable(imgNomalId.getDrawable(mListView.getFirstVisiblePosition() + i));
				((TextView) item.getChildAt(2)).setTextColor(Color.argb(76, 255, 255, 255));
			}
		}
		// The rebind that follows applies the same selected state in getView.
		notifyDataSetChanged();
	}
	
	public class ViewHolder{
		TextView columnText;
		ImageView columnImg;
	}
}
