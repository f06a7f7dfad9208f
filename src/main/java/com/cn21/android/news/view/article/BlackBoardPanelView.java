/*
 * Base for one board panel: a full-size RecyclerView added to the activity's panel container,
 * together with its list, paging state and header-following scroll logic. loadData bumps
 * generation and resets pageNo. The subclass's loadPage then fetches page pageNo + 1 and reports
 * through showPage or showPageFailed, both of which clear loading. Scrolling to the bottom fetches
 * the next page while hasMore is true and nothing is loading. The same scroll events add up a
 * distance that moves the shared header view up, capped by the sizes given through the setters.
 * updateLayout must run after those setters for the list to leave room for the header.
 */
package com.cn21.android.news.view.article;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.ArticleDetailActivity;
import com.cn21.android.news.activity.BlackBoardActivity;
import com.cn21.android.news.adapter.recycler.BlackBoardArticleAdapter;
import com.cn21.android.news.adapter.recycler.OnArticleClickListener;
import com.cn21.android.news.manage.logic.BlackBoardDataLoader;
import com.cn21.android.news.model.ArticleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑板报页的一个面板(1 详情, 2 投稿, 3 贡献中): 一个文章列表, 铺满页面, 列表顶部留出头部的高度;
 * 列表滚动时头部跟着上移, 最多移到只剩标题栏的高度。loadData 从第一页加载, 滚到底部时加载下一页。
 */
public abstract class BlackBoardPanelView {
    protected final BlackBoardActivity activity;
    protected final int index;
    protected final BlackBoardDataLoader dataLoader;
    protected final RecyclerView recyclerView;
    protected final BlackBoardArticleAdapter adapter;
    /**
     * Owned by the panel; the adapter is given this same list through setData.
     */
    protected final ArrayList<ArticleItem> articles = new ArrayList<ArticleItem>();

    protected int pageNo = 0;
    /**
     * Keeps repeated scroll events from starting a second page request.
     */
    protected boolean loading = false;
    /** 每次从第一页加载加一; 之前发出的请求的回答作废 */
    protected int generation = 0;
    protected boolean hasMore = false;
    /**
     * Changed only through setLoaded; loading data does not set it.
     */
    private boolean loaded = false;

    private int headerHeight;
    private int scrollRange;
    private int topBarHeight;
    private int toolbarOffset;
    /**
     * Sum of dy since construction, kept at 0 or above. loadData does not reset it.
     */
    private int scrolled = 0;

    public BlackBoardPanelView(BlackBoardActivity activity, int index, BlackBoardDataLoader dataLoader) {
        this.activity = activity;
        this.index = index;
        this.dataLoader = dataLoader;

        adapter = new BlackBoardArticleAdapter(activity);
        adapter.setShowCheck(false);
        adapter.setOnItemClickListener(new OnArticleClickListener() {
            @Override
            public void onItemClick(int position, RecyclerView.ViewHolder holder) {
                ArticleItem item = articles.get(position);
                ArticleDetailActivity.start(BlackBoardPanelView.this.activity, item.id, item.originalUrl);
            }

            @Override
            public void onItemViewClick(int position, View view) {
            }
        });

        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Adding dy tracks how far the list is from its top; clamping at 0 absorbs
                // movement past the top.
                scrolled = Math.max(0, scrolled + dy);
                moveHeader();
                // canScrollVertically(1) is false once the last row is fully shown, so the next
                // page is fetched then.
                if (hasMore && !loading && !view.canScrollVertically(1)) {
                    loadPage();
                }
            }
        });
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.black_board_panel_container);
        container.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 加载下一页(pageNo + 1) */
    protected abstract void loadPage();

    public void loadData() {
        generation++;
        pageNo = 0;
        // The new generation makes callbacks of older requests return early. loading is not reset
        // here, so the new request starts even if another is in flight.
        loadPage();
    }

    public void refresh() {
        loadData();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setPanelVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
        // Only a visible panel moves the header, so showing a panel reapplies its own scroll
        // position.
        if (visibility == View.VISIBLE) {
            moveHeader();
        }
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void setScrollRange(int scrollRange) {
        this.scrollRange = scrollRange;
    }

    public void setTopBarHeight(int topBarHeight) {
        this.topBarHeight = topBarHeight;
    }

    public void setToolbarOffset(int toolbarOffset) {
        this.toolbarOffset = toolbarOffset;
    }

    public void updateLayout() {
        // The list's top padding covers both the header and the top bar, so the first item starts
        // below them.
        applyHeaderPadding(headerHeight + topBarHeight);
        moveHeader();
    }

    /** 列表顶部留出头部的高度 */
    protected void applyHeaderPadding(int padding) {
        adapter.setHeaderPadding(padding);
    }

    /** 第一页替换列表, 以后的页追加; 满一页时可能还有下一页 */
    protected void showPage(List<ArticleItem> list) {
        loading = false;
        pageNo++;
        // pageNo was 0 before this page, so this is the first page and it replaces the list.
        if (pageNo == 1) {
            articles.clear();
        }
        if (list != null) {
            articles.addAll(list);
        }
        // A page of PAGE_SIZE items or more keeps hasMore. A shorter or null page clears it, which
        // also stops the scroll listener from loading more.
        hasMore = list != null && list.size() >= BlackBoardDataLoader.PAGE_SIZE;
        adapter.setData(articles, 0);
        adapter.setFooterState(hasMore ? 0 : 2);
        adapter.notifyDataSetChanged();
    }

    protected void showPageFailed() {
        loading = false;
        // pageNo is unchanged, so the next load at the bottom asks for the same page again.
        adapter.setFooterState(3);
    }

    private void moveHeader() {
        if (recyclerView.getVisibility() != View.VISIBLE) {
            return;
        }
        // The header moves at most its height plus toolbarOffset, never more than scrollRange and
        // never less than 0. Example: scrollRange 500, headerHeight 300 and toolbarOffset -100
        // give 200, so with scrolled at 350 the header moves up 200.
        int maxOffset = Math.max(0, Math.min(scrollRange, headerHeight + toolbarOffset));
        // The value is negative so that the header moves up.
        float offset = -Math.min(scrolled, maxOffset);
        // The header is looked up on each call; if the layout has no such view, nothing moves.
        View headerLayout = activity.findViewById(R.id.black_board_header_layout);
        if (headerLayout != null) {
            headerLayout.setTranslationY(offset);
        }
    }
}
