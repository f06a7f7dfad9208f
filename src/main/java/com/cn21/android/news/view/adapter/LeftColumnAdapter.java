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
	/**
	 * Both arrays are indexed by row position, so each needs at least as many entries as mList.
	 */
	private TypedArray imgNomalId;
	private TypedArray imgPressedId;
	private ListView mListView;
	
	public LeftColumnAdapter(List<String> datas,Context context,ListView listView){
		mList = datas;
		mContext = context;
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
		// A bind always sets the normal icon. The pressed icon is set only in notifyColumnChange.
		holder.columnImg.setImageDrawable(imgNomalId.getDrawable(position));
		return convertView;
	}

	/**
	 * 改变点击的columm颜色
	 */
	public void notifyColumnChange(int position){
		// Works on the visible children only. position is compared with the visible child index,
		// so it matches the adapter position only while the first row is at the top.
		ViewGroup item;
		for (int i = 0; i < mListView.getChildCount(); i++) {
			item = (ViewGroup) mListView.getChildAt(i);
			// Each row is expected to have an indicator at child 0, an ImageView at 1 and a
			// TextView at 2.
			if (i == position) {
				item.getChildAt(0).setVisibility(View.VISIBLE);
				((ImageView) item.getChildAt(1)).setImageDrawable(imgPressedId.getDrawable(position));
				((TextView) item.getChildAt(2)).setTextColor(Color.WHITE);
			} else {
				item.getChildAt(0).setVisibility(View.GONE);
				((ImageView) item.getChildAt(1)).setImageDrawable(imgNomalId.getDrawable(position));
				((TextView) item.getChildAt(2)).setTextColor(Color.argb(76, 255, 255, 255));
			}
		}
		// The rebind that follows resets icons in getView but leaves the indicator visibility and
		// text color set here.
		notifyDataSetChanged();
	}
	
	public class ViewHolder{
		TextView columnText;
		ImageView columnImg;
	}
}
