/*
 * Keeps its own list in marks. setData replaces the contents and appendData adds to them, and each
 * then calls notifyDataSetChanged. Two view types share ListView recycling: type 0 is a mark row
 * and type 1 is the footer. The footer exists only when it is enabled and at least one mark is
 * present. The title passed to the listener comes from relatedInfo, which is set separately, and
 * falls back to an empty string.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.ArticleRelatedInfoRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 一篇文章的摘抄(标注)列表: 每行显示摘抄者和点评, 点击交给 MarkSelectListener,
 * 同时带上文章标题。footer 打开时末尾多一行"没有更多了"。
 */
public class ArticleMarkAdapter extends BaseAdapter {

    public interface MarkSelectListener {
        void onMarkSelected(ArticleMarkList mark, String content);
    }

    private Context context;
    private List<ArticleMarkList> marks = new ArrayList<ArticleMarkList>();
    private MarkSelectListener listener;
    private ArticleRelatedInfoRes relatedInfo;
    private boolean footerEnabled = false;

    public ArticleMarkAdapter(Context context) {
        this.context = context;
    }

    public void setListener(MarkSelectListener listener) {
        this.listener = listener;
    }

    public void setRelatedInfo(ArticleRelatedInfoRes relatedInfo) {
        this.relatedInfo = relatedInfo;
    }

    public void setData(List<ArticleMarkList> list) {
        marks.clear();
        marks.addAll(list);
        notifyDataSetChanged();
    }

    public void appendData(List<ArticleMarkList> list) {
        marks.addAll(list);
        notifyDataSetChanged();
    }

    public void setFooterEnabled(boolean enabled) {
        footerEnabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With 3 marks and the footer on there are 4 rows, and the last one is the footer. With 0
        // marks there are 0 rows even with the footer on, so the footer never appears alone.
        return marks.size() + (footerEnabled && marks.size() > 0 ? 1 : 0);
    }

    @Override
    public ArticleMarkList getItem(int position) {
        // The footer position has no mark and returns null.
        return position < marks.size() ? marks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same id can refer to a different mark after setData.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must stay 2 to match getItemViewType. ListView reuses convertView only within a
        // type, so a footer view never comes back as a mark row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < marks.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The footer holds no data, so a recycled footer view is returned unchanged.
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.article_mark_list_end, parent, false);
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.article_mark_list_item, parent, false);
        }
        ImageView avatarView = (ImageView) convertView.findViewById(R.id.article_mark_item_avatar);
        TextView nameView = (TextView) convertView.findViewById(R.id.article_mark_item_name);
        TextView commentView = (TextView) convertView.findViewById(R.id.article_mark_item_comment);
        final ArticleMarkList mark = marks.get(position);
        // Both branches reset the name and the avatar, so a recycled row never keeps the previous
        // mark's text or picture.
        if (mark.creator != null) {
            nameView.setText(mark.creator.nickName);
            Glide.with(context).load(mark.creator.iconUrl).placeholder(R.mipmap.default_header_img).into(avatarView);
        } else {
            nameView.setText("");
            Glide.with(context).load((String) null).placeholder(R.mipmap.default_header_img).into(avatarView);
        }
        commentView.setText(mark.comment);
        // A new listener per bind captures this row's mark. relatedInfo is read at click time, so
        // a later setRelatedInfo also reaches rows already shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String title = (relatedInfo != null && relatedInfo.article != null) ? relatedInfo.article.title : "";
                    listener.onMarkSelected(mark, title);
                }
            }
        });
        return convertView;
    }
}
