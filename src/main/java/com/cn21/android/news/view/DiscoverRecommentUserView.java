/*
 * Shows recommended users in a single horizontally scrolling row built from its own inflated
 * layout. The constructor wires up the RecyclerView, a horizontal linear manager and the adapter,
 * and setData then hands the list to the adapter and refreshes it.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleUserEntity;

import java.util.List;

public class DiscoverRecommentUserView extends LinearLayout {

    private DiscoverUserAdapter adapter;

    Context context;

    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearManager;

    public DiscoverRecommentUserView(Context context) {
        this(context, null);
    }

    public DiscoverRecommentUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverRecommentUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.view_discover_user, this);
        // The layout reuses the group view's RecyclerView id, so this lookup depends on that id
        // existing in view_discover_user.
        recyclerView = (RecyclerView)rootView.findViewById(R.id.discovery_group_recycler_view);

        recyclerView.setScrollbarFadingEnabled(true);
        linearManager = new LinearLayoutManager(context);
        linearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearManager);
        recyclerView.setHasFixedSize(true);

        adapter = new DiscoverUserAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    public void setData(List<ArticleUserEntity> list) {
        // Unlike the group view, the list is neither trimmed nor checked for null; a null list is
        // passed straight to the adapter.
        if (adapter != null) {
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }
}
