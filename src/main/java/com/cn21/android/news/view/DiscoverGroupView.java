/*
 * Shows article groups as a three-column grid inside its own inflated layout, capped at six
 * entries. The constructor builds the RecyclerView, grid manager and adapter once, and callers
 * then push data through setData, which trims the list and tells the adapter to redraw.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleGroupEntity;

import java.util.List;

public class DiscoverGroupView extends LinearLayout {

    private DiscoverGroupAdapter adapter;

    Context context;

    private View rootView;
    private RecyclerView recyclerView;
    private GridLayoutManager gridManager;

    public DiscoverGroupView(Context context) {
        this(context, null);
    }

    public DiscoverGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.view_discover_group, this);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.discovery_group_recycler_view);

        recyclerView.setScrollbarFadingEnabled(true);
        gridManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridManager);
        recyclerView.setHasFixedSize(true);

        adapter = new DiscoverGroupAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    public void setData(List<ArticleGroupEntity> list) {
        // A null list is ignored, and the grid keeps its previous contents.
        if (adapter != null && list != null) {
            // Only six groups fit: a list of 10 is cut to its first 6, which fill two rows of
            // three. subList is a view over the caller's list, so later changes to that list show
            // through.
            if (list.size() > 6) {
                adapter.setData(list.subList(0, 6));
            } else {
                adapter.setData(list);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
