/*
 * Fills a share popup with a fixed set of six share targets, each picked by its position 0–5 with
 * its own icon and string resource. Cells are inflated once and reused through a ShareItemHolder
 * tag, then filled by bindItem. Callers tell targets apart by position only, since no item objects
 * or ids are exposed. setHideLast blanks the sixth cell.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;

public class SharePopupAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Defaults to false, so the sixth target is shown unless a caller hides it.
     */
    private boolean hideLast = false;

    public SharePopupAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setHideLast(boolean hideLast) {
        this.hideLast = hideLast;
    }

    @Override
    public int getCount() {
        // The count is fixed at six to match the cases 0 to 5 in bindItem; changing one requires
        // changing the other.
        return 6;
    }

    /**
     * No item object or id is given; callers map a tapped position to a target themselves.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareItemHolder holder;
        if (convertView == null) {
            holder = new ShareItemHolder();
            convertView = inflater.inflate(R.layout.share_popup_window_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.share_popup_window_item_name_tv);
            holder.root = convertView.findViewById(R.id.share_popup_window_item_root);
            holder.icon = (ImageView) convertView.findViewById(R.id.share_popup_window_item_pic_iv);
            holder.divider = convertView.findViewById(R.id.share_popup_window_item_divide);
            convertView.setTag(holder);
        } else {
            holder = (ShareItemHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    private void bindItem(ShareItemHolder holder, int position) {
        // Cells at positions 3 to 5 show their divider. Cells 0 to 2 keep the divider's space but
        // draw nothing.
        if (position >= 3) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.INVISIBLE);
        }
        switch (position) {
            case 0:
                holder.icon.setImageResource(R.mipmap.share_weixin_friends);
                holder.nameText.setText(context.getResources().getString(R.string.share_weixin_friends));
                break;
            case 1:
                holder.icon.setImageResource(R.mipmap.share_weixin);
                holder.nameText.setText(context.getResources().getString(R.string.share_weixin));
                break;
            case 2:
                holder.icon.setImageResource(R.mipmap.share_qzone);
                holder.nameText.setText(context.getResources().getString(R.string.share_qq_zone));
                break;
            case 3:
                holder.icon.setImageResource(R.mipmap.share_qq);
                holder.nameText.setText(context.getResources().getString(R.string.share_qq));
                break;
            case 4:
                holder.icon.setImageResource(R.mipmap.share_weibo);
                holder.nameText.setText(context.getResources().getString(R.string.share_weibo));
                break;
            case 5:
                // When hidden, the sixth cell keeps its place in the grid but shows no icon or
                // name over a transparent background.
                if (hideLast) {
                    holder.icon.setVisibility(View.INVISIBLE);
                    holder.nameText.setVisibility(View.INVISIBLE);
                    holder.root.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                } else {
                    holder.icon.setImageResource(R.mipmap.share_message);
                    holder.nameText.setText(context.getResources().getString(R.string.share_sms));
                }
                break;
        }
    }

    /**
     * View references cached per inflated cell so bindItem can skip repeated lookups.
     */
    public static class ShareItemHolder {
        public View root;
        public ImageView icon;
        public TextView nameText;
        public View divider;
    }
}
