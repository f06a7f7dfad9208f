/*
 * Shows a grid of pictures to pick from. Each picture has a check box, a number for its place in
 * the selection, and a mask that covers unselected pictures when selectable is false. The screen
 * supplies the paths, selected positions, order numbers and selectable flag through setters, none
 * of which refreshes the adapter, so callers must notify it themselves. Taps go to a
 * PicActionListener with the position current at the moment of the click.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class PublishPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Image sources, one per position; getItemCount is 0 while this is null.
     */
    private ArrayList<String> paths;
    /**
     * Holds positions as decimal strings (for example "3" for the fourth picture), not paths. It
     * must be set before binding, since it is read without a null check.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Maps a position to the number shown on a selected picture; when null, a selected picture's
     * number text is left unchanged.
     */
    private SparseArray<Integer> selectIndexes;
    private PicActionListener listener;
    /**
     * When false, unselected pictures get a disabled check box and the mask.
     */
    private boolean selectable = true;

    public PublishPicAdapter(Context context) {
        this.context = context;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    public void setSelectIndexes(SparseArray<Integer> selectIndexes) {
        this.selectIndexes = selectIndexes;
    }

    public void setListener(PicActionListener listener) {
        this.listener = listener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_publish_editor_pic_select, parent, false);
        // The listener is captured when the holder is made, so setListener must be called before
        // holders are created for them to use it.
        RecyclerView.ViewHolder holder = new PicViewHolder(v, listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PicViewHolder viewHolder = (PicViewHolder) holder;

        ImageLoaderUtils.loadImage2(context, paths.get(position), viewHolder.imageView);

        // A selected picture hides its check box and mask and shows its number, even when
        // selectable is false.
        if (selectedPaths.contains(String.valueOf(position))) {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.indexView.setVisibility(View.VISIBLE);
            viewHolder.maskView.setVisibility(View.GONE);
            if (selectIndexes != null) {
                viewHolder.indexView.setText(String.valueOf(selectIndexes.get(position)));
            }
        } else {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.indexView.setVisibility(View.GONE);
            // For an unselected picture, selectable decides whether the check box is enabled and
            // whether the mask covers it.
            if (selectable) {
                viewHolder.checkBox.setEnabled(true);
                viewHolder.maskView.setVisibility(View.GONE);
            } else {
                viewHolder.checkBox.setEnabled(false);
                viewHolder.maskView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return paths != null ? paths.size() : 0;
    }

    public static class PicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private PicActionListener listener;
        private ImageView imageView, checkBox;
        private TextView indexView;
        private View maskView;


        public PicViewHolder(View view, PicActionListener listener) {
            super(view);
            this.listener = listener;
            imageView = (ImageView) view.findViewById(R.id.item_publish_editor_pic_img);
            checkBox = (ImageView) view.findViewById(R.id.item_publish_editor_pic_check_box);
            indexView = (TextView) view.findViewById(R.id.item_publish_editor_pic_select_index_tv);
            maskView = view.findViewById(R.id.item_publish_editor_pic_select_mask);

            imageView.setOnClickListener(this);
            checkBox.setOnClickListener(this);
            indexView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_publish_editor_pic_img:
                    if (listener != null) {
                        // getAdapterPosition is read at tap time, so a holder that has moved
                        // reports its current place, and taps that get NO_POSITION are dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onImageClick(position, v);
                        }
                    }
                    break;
                case R.id.item_publish_editor_pic_check_box:
                // The check box and the number text share one action; both views are passed so the
                // listener can switch them directly.
                case R.id.item_publish_editor_pic_select_index_tv:
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onCheckClick(position, checkBox, indexView);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Callbacks for taps on a picture and on its selection control, each with the adapter
     * position.
     */
    public interface PicActionListener {
        void onImageClick(int position, View view);

        void onCheckClick(int position, ImageView checkBox, TextView indexView);


    }
}
