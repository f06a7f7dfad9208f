/*
 * Supplies rows for a list of subscription entries, each with a title, a summary, a thumbnail and
 * a toggle icon that shows and flips the entry's isChecked flag. The constructor and setData copy
 * the given entries into mList, so later changes to the caller's list do not reach the adapter,
 * but the entity objects are shared. Tapping the toggle records the change with
 * GetPressSubscriptionsManager and SubscribeDAO, then redraws the list. The activity is held
 * weakly, and no row view is built once it has been collected or clearData has run.
 */
package com.cn21.android.news.view.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.business.GetPressSubscriptionsManager;
import com.cn21.android.news.dao.SubscribeDAO;
import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;
import com.cn21.android.news.utils.DownLoadImageUtil;
import com.cn21.android.news.utils.PreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 订阅全部列表适配器
 */
public class SubscriptionsAllAdapter extends BaseAdapter {

    /**
     * Holds references to the caller's entity objects, so flipping isChecked here also changes
     * them wherever else they are held.
     */
    private List<SubscriptionDetailEntity> mList = new ArrayList<SubscriptionDetailEntity>();
    private WeakReference<BaseActivity> contextRef;

    public SubscriptionsAllAdapter(List<SubscriptionDetailEntity> list, BaseActivity context) {
        mList.addAll(list);
        contextRef = new WeakReference<BaseActivity>(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Replaces the contents in place but does not call notifyDataSetChanged, so the caller must
     * trigger the redraw.
     */
    public void setData(List<SubscriptionDetailEntity> list) {
        mList.clear();
        mList.addAll(list);
    }

    @Override
    public SubscriptionDetailEntity getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BaseActivity mContext = contextRef.get();
        if (mContext == null) {
            return null;
        }
        ViewHolder holder;
        // The night-mode preference is read only when a row is first inflated, so recycled rows
        // keep the layout they were created with until new rows are inflated.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (PreferencesUtil.getBoolean(R.string.pref_key_nightMode)) {
                convertView = inflater.inflate(R.layout.subslist_all_night_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.subslist_all_item, parent, false);
            }


            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.subs_added_title);
            holder.subImg = (ImageView) convertView.findViewById(R.id.subs_iv);
            holder.summaryText = (TextView) convertView.findViewById(R.id.subs_added_summary);
            holder.selectIv = (ImageView) convertView.findViewById(R.id.subs_added_iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SubscriptionDetailEntity entity = mList.get(position);
        holder.titleText.setText(entity.title);
        holder.summaryText.setText(entity.summary);
        if (entity.isChecked) {
            holder.selectIv.setImageResource(R.drawable.subs_item_selected);
        } else {
            holder.selectIv.setImageResource(R.drawable.subs_item_not_selected);
        }
        // A new listener is set on every bind. It captures the position rather than the entity, so
        // it acts on whatever entry sits at that index when tapped.
        holder.selectIv.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // When unchecking, the entry leaves the manager's pending list and its database
                // row is deleted by pressId. When checking, the entry is added to the pending list
                // and inserted as a whole entity.
                if (mList.get(position).isChecked) {
                    mList.get(position).isChecked = false;
                    // 删除之 待添加到列表实体类
                    GetPressSubscriptionsManager.getInstance().removeSubsListEntity(mList.get(position));

                    //删除数据库
                    SubscribeDAO.getInstance().deleteSubscriptionEntityById(mList.get(position).pressId);
                } else {
                    mList.get(position).isChecked = true;
                    //添加到待定实体列表
                    GetPressSubscriptionsManager.getInstance().addEntityToSubsList(mList.get(position));

                    //插入数据库SubscriptionDetailEntity

                    SubscribeDAO.getInstance().InsertSubscriptionDetailEntity(mList.get(position));
                }
                // Redraws every visible row so the toggle icon picks up the new flag.
                SubscriptionsAllAdapter.this.notifyDataSetChanged();
            }
        });
        seekImgCache(entity, holder, position);
        return convertView;
    }

    public class ViewHolder {
        TextView titleText;
        TextView summaryText;
        ImageView selectIv;
        ImageView subImg;
    }


    public void seekImgCache(SubscriptionDetailEntity entity, ViewHolder holder, int position) {
        // A null or empty thumbnail URL shows the default recommend image instead of starting a
        // load.
        if (TextUtils.isEmpty(entity.thumbImgUrl)) {
            holder.subImg.setImageResource(R.drawable.subscription_recommand);
        } else {
            new DownLoadImageUtil(contextRef.get()).seekImgCache(holder.subImg,
                    entity.thumbImgUrl);

        }
    }

    /**
     * After this, getCount returns 0 and getView returns null, because the activity reference is
     * gone.
     */
    public void clearData() {
        mList.clear();
        contextRef.clear();
    }
}
