/*
 * Feeds a grid of personal-center entries, each an icon with a label, choosing between two
 * parallel array pairs by login state. The constructor loads the full names and icons from
 * resources and derives shorter copies with the 评论 entry removed. initNightMode then sets the
 * day/night toggle entry in whichever pair is current. getCount, getItem, getView, setItemName and
 * setItemImageId each re-check loginInfo, so a position refers to the pair chosen at that moment
 * and the setters change only that pair.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.utils.PreferencesUtil;

/**
 * 设置个人中心订阅表格适配器,
 * 可以设置显示图标和名字以及跟新图标，名字
 * 
 */
public class RightGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Full labels, shown when logged in; read at the same positions as drawables.
	 */
	private String[] itemName;
	private Drawable[] drawables;
	/**
	 * Logged-out copies, one entry shorter, holding the same entries minus 评论.
	 */
	private String[] newItemName;
	private Drawable[] newDrawables;
	private TypedArray newItemTypedArray;
	/**
	 * Used in the constructor so its ConstantState can pick out the 评论 icon.
	 */
	private Drawable reviewDrawable;

	/**
	 * Builds the full item arrays from resources. It also builds copies one entry shorter that
	 * leave out the 评论 item, used while logged out.
	 */
	public RightGridAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		Resources res = context.getResources();
		itemName = res.getStringArray(R.array.right_grid_item_name);
		reviewDrawable = res.getDrawable(R.drawable.review_normal);
		// Drawables loaded from the same resource share a ConstantState, so the loop below can
		// recognise the 评论 icon by comparison rather than by position.
		Drawable.ConstantState imgReview = reviewDrawable.getConstantState();
		TypedArray itemTypedArray = res
				.obtainTypedArray(R.array.right_grid_item_img);
		drawables = new Drawable[itemTypedArray.length()];
		for (int i = 0; i < itemTypedArray.length(); ++i) {
			drawables[i] = itemTypedArray.getDrawable(i);
		}
		{
			// The shortened array leaves room for exactly one skipped 评论 entry. Example: [A, 评论,
			// B]: i=0 puts A at j=0; at i=1 the match bumps i to 2, so B lands at j=1; i=3 ends
			// the loop, giving [A, B]. When 评论 is last, the bump makes i equal the length and the
			// guard below writes nothing.
			newItemName = new String[itemName.length-1];// 设置未登录时
			for (int i = 0,j=0; i < itemName.length; ++i,++j) {
				if("评论".equals(itemName[i])){
					i++;// 如果为评论则跳过
				}
				if(i<itemName.length){
					newItemName[j]=itemName[i];
				}
			}
			
			// Same skip as above, but matched by icon: a drawable is loaded per index only to
			// compare its ConstantState with the 评论 one, while the stored entries come from
			// drawables.
			newDrawables = new Drawable[drawables.length-1];// 设置未登录时评论
			for (int i = 0,k=0; i < drawables.length; ++i,++k) {
				Drawable.ConstantState imgDrawable=itemTypedArray.getDrawable(i).getConstantState();
				if (imgDrawable.equals(imgReview)) {
					i++;// 如果为评论则跳过
				}
				if(i<drawables.length){
					newDrawables[k] = drawables[i];
				}
			}
		}
		// Recycled only after the second loop, since that loop reads from the typed array again.
		itemTypedArray.recycle();
		initNightMode();
	}

	/**
	 * Logged in means a non-empty token and an account type other than 189; any other combination
	 * counts as logged out.
	 */
	public boolean loginInfo() {
		// 是否登录的检查凭证
		boolean isLogin = (!UserPassUtils.getInstance().getUPToken().equals(""))
				&& (189 != UserPassUtils.getInstance().getUPAccountType());
		if (isLogin) {
			return true;
		}
		return false;
	}

	/**
	 * Writes the toggle entry's label and icon into the current pair only: 日间 with the day icon
	 * when the night-mode preference is on, otherwise 夜间 with the night icon. The shorter
	 * logged-out arrays use index 4 instead of 5; the pair not selected keeps whatever it held
	 * before.
	 */
	public void initNightMode() {
		Resources res = AppApplication.getAppContext().getResources();
		if (loginInfo()) {
			if (PreferencesUtil.getBoolean(R.string.pref_key_nightMode)) {
				itemName[5] = "日间";
				drawables[5] = res.getDrawable(R.drawable.daytime_mode_normal);
			} else {
				itemName[5] = "夜间";
				drawables[5] = res.getDrawable(R.drawable.night_mode_normal);
			}
		} else {
			if (PreferencesUtil.getBoolean(R.string.pref_key_nightMode)) {
				newItemName[4] = "日间";
				newDrawables[4] = res
						.getDrawable(R.drawable.daytime_mode_normal);
			} else {
				newItemName[4] = "夜间";
				newDrawables[4] = res.getDrawable(R.drawable.night_mode_normal);
			}
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate once and keep the child views in the tag, so recycled cells skip the lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.right_frag_grid_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.right_grid_item_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.right_grid_item_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (loginInfo()) {
			holder.icon.setImageDrawable(drawables[position]);
			holder.name.setText(itemName[position]);

		} else {
			holder.icon.setImageDrawable(newDrawables[position]);
			holder.name.setText(newItemName[position]);
		}
		notifyDataSetChanged();
		return convertView;
	}

	public int getCount() {
		return loginInfo()?itemName.length:newItemName.length;
	}

	public String getItem(int position) {
		return loginInfo()?itemName[position]:newItemName[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The position indexes whichever pair loginInfo selects now, so the same position can name
	 * different entries before and after login.
	 */
	public void setItemName(String name, int position) {
		Log.d("RightGridAdapter", "name;" + position);
		if (loginInfo()) {
			itemName[position] = name;
		} else {
			newItemName[position] = name;
		}
		notifyDataSetChanged();
	}

	/**
	 * Like setItemName, replaces only the entry in the current pair; the other pair keeps its old
	 * icon.
	 */
	public void setItemImageId(Drawable drawable, int position) {
		if (loginInfo()) {
			drawables[position] = drawable;
		} else {
			newDrawables[position] = drawable;
		}
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
	}

}
