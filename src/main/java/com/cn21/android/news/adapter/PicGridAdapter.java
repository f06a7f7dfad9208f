/*
 * Shows picture paths in a grid, each cell loading its image and showing a close button. Tapping
 * close passes the cell's position to a PicRemoveListener; the adapter never removes the path
 * itself, so the listener's owner must update the list and refresh the grid. The list is held by
 * reference from the constructor, and a null list shows no cells.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.ImageLoaderUtils;

import java.util.List;

public class PicGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> paths;
    private PicRemoveListener listener;

    public PicGridAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PicViewHolder holder;
        if (convertView == null) {
            holder = new PicViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.publish_pic_item, null);
            holder.picView = (ImageView) convertView.findViewById(R.id.pic);
            holder.closeView = (ImageView) convertView.findViewById(R.id.closeImg);
            convertView.setTag(holder);
        } else {
            holder = (PicViewHolder) convertView.getTag();
        }
        ImageLoaderUtils.loadImage2(context, paths.get(position), holder.picView);
        // The position is stored as a tag on the close view and read back on click, so a recycled
        // cell reports the index it currently shows.
        holder.closeView.setTag(position);
        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (listener != null) {
                   listener.onRemove((Integer) v.getTag());
               }
            }
        });
        return convertView;
    }

    public final class PicViewHolder {
        public ImageView picView;
        public ImageView closeView;
    }

    public void setListener(PicRemoveListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the index in the paths list of the picture whose close button was tapped.
     */
    public interface PicRemoveListener {
        void onRemove(int pos);
    }
}
