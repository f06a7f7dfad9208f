/*
 * Runs a search screen that can search articles, topics or both. The content type comes from the
 * launching intent and fixes the pager adapter, the input hint and whether the tabs show. A
 * keyword submitted from the keyboard, the search button or a history chip goes through doSearch.
 * doSearch saves the keyword in the background, hides the keyboard, shows the result area and
 * hands the keyword to the pager fragments. Search history is read from the database on a worker
 * thread and posted back to the main looper. setViewState switches between history, results and
 * nothing.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.database.DbOperations;
import com.cn21.android.news.adapter.search.SearchHistoryAdapter;
import com.cn21.android.news.fragment.SearchArticleFragment;
import com.cn21.android.news.fragment.SearchTopicFragment;
import com.cn21.android.news.manage.ThreadManager;
import com.cn21.android.news.model.SearchEntity;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.common.ItemClickListener;
import com.cn21.android.news.view.common.SearchFlowLayout;
import com.cn21.android.news.view.observalbeScroll.SlidingTabLayout;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class SearchActivity extends BaseActivity3 implements View.OnClickListener {
    View rootView;
    /**
     * Assigned on a worker thread in loadSearchHistory and read on the main thread; null when the
     * query throws.
     */
    List<SearchEntity> searchHistory;// 查询历史
    EditText searchInput;
    /**
     * Shared by the editor action, the search button, history clicks and clearInput; doSearch and
     * saveSearchHistory read whatever value it holds when they run.
     */
    String searchKeyword;
    TextView searchButton;
    ImageView clearButton;
    TextView clearHistoryButton;
    private ViewPager viewPager;
    private SearchPagerAdapter pagerAdapter;
    private View resultLayout;//结果展示区域
    private View historyLayout;//搜索历史区域
    private SearchFlowLayout historyFlowLayout;
    private SearchHistoryAdapter historyAdapter;
    private SlidingTabLayout tabLayout;

    private int state = -1;  //三种状态 0-显示搜索结果；1-显示历史浏览；-1-全部隐藏。
    /**
     * 1 searches only articles and 2 only topics; 0, or any other value, takes the default branch
     * of updatePagerContent and searches both pages.
     */
    public int searchContentType = 0;

    /**
     * 初始化界面
     */
    private void initViews() {
        rootView = findViewById(R.id.search_root);
        // Touching outside the input moves focus to the root so the input loses it and the
        // keyboard hides; returning true consumes the touch.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //通过focus消除edittext的焦点
                rootView.setFocusable(true);
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
                DisplayUtils.hideSoftInput(SearchActivity.this, rootView);
                return true;
            }
        });

        // Must run after initContentType, because initSearchViews reads searchContentType for the
        // hint and initTabs attaches the pagerAdapter.
        initSearchViews();
        initHistoryViews();
        initTabs();
    }

    public static void start(Activity activity, int contentType) {
        Intent intent = new Intent(activity, SearchActivity.class);
        // Read back in initContentType under the same key, so both places must use the same
        // string.
        intent.putExtra("search_content_type", contentType);
        ActivityUtils.startActivityWithAnim(activity, intent, R.anim.slide_up_in, R.anim.anim_stay);
    }

    private void initContentType() {
        // A missing extra gives 0, which means the combined article-and-topic search.
        searchContentType = getIntent().getIntExtra("search_content_type", 0);
        pagerAdapter = new SearchPagerAdapter(SearchActivity.this, getSupportFragmentManager(), searchContentType);
    }

    public static void startDefault(Activity activity) {
        start(activity, 0);
    }


    /**
     * 初始化搜索历史区域
     */
    private void initHistoryViews() {
        historyLayout = findViewById(R.id.search_history_layout);

        historyFlowLayout = (SearchFlowLayout) findViewById(R.id.search_history_flowlayout);
        historyAdapter = new SearchHistoryAdapter(this);
        clearHistoryButton = (TextView) findViewById(R.id.search_clear_button);
        clearHistoryButton.setOnClickListener(this);
    }

    /**
     * 初始化搜索控件
     */
    private void initSearchViews() {
        searchButton = (TextView) findViewById(R.id.search_cancel_btn);
        searchButton.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.search_clear);
        clearButton.setOnClickListener(this);

        searchInput = (EditText) findViewById(R.id.search_input);
        // Only types 1 and 2 set a hint, so type 0 keeps the hint from the layout.
        switch (searchContentType) {
            case 1:
                searchInput.setHint(getString(R.string.search_only_article));
                break;
            case 2:
                searchInput.setHint(getString(R.string.search_only_topic));
                break;
        }
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {//填写完毕按下键盘回车键触发
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Trimming makes whitespace-only input count as empty, so it shows a toast and
                // returns false instead of searching.
                searchKeyword = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(searchKeyword)) {
                    ToastUtils.showToast(SearchActivity.this, getString(R.string.search_key_word_empty));
                } else if (!NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                    ToastUtils.showToast(SearchActivity.this, getString(R.string.weixin_network_failure));
                } else {
                    // doSearch always returns true, which tells the editor the action was handled.
                    return doSearch();
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Only gaining focus reloads history; a non-empty result switches the view to
                    // the history state.
                    loadSearchHistory();
                }
            }
        });
    }

    private void initTabs() {
        resultLayout = findViewById(R.id.search_layout);
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) findViewById(R.id.search_view_pager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabViewIds(R.layout.tab_title_view, R.id.tab_title);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_indicator_color));
        tabLayout.setSelectedIndicatorThickness(2);
        tabLayout.setSelectIndicatorWidth(80);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(viewPager);

        //仅搜索单一类型时，隐藏tab
        if (searchContentType != 0) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 展示历史记录
     */
    final void refreshHistory() {
        // The click listener is set again on each refresh and reads the searchHistory field at
        // click time, so a position indexes the list that was loaded last.
        historyAdapter.setData(searchHistory);
        historyFlowLayout.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, View child) {
                if (searchHistory != null && searchHistory.get(position) != null
                        && !TextUtils.isEmpty(searchHistory.get(position).searchContent)) {
                    searchKeyword = searchHistory.get(position).searchContent;
                    searchInput.setText(searchKeyword);
                    doSearch();
                }
            }
        });
        historyFlowLayout.setAdapter(historyAdapter);
    }

    /**
     * 进行查询
     */
    final boolean doSearch() {
        // Saving comes first because saveSearchHistory copies searchKeyword before any later edit
        // can change it.
        saveSearchHistory();
        //通过focus消除edittext的焦点
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        DisplayUtils.hideSoftInput(this, rootView);
        //开始搜索
        setViewState(0);
        updatePagerContent();
        return true;
    }

    /**
     * 刷新页面内容
     */
    private void updatePagerContent() {
        // A single-type search has one page, at position 0. With both types, position 0 is the
        // article fragment and position 1 the topic fragment. instantiateItem hands back the
        // fragment for that position so it can receive the keyword.
        switch (searchContentType) {
            case 1:
                ((SearchArticleFragment) pagerAdapter.instantiateItem(viewPager, 0)).search(searchKeyword);
                break;
            case 2:
                ((SearchTopicFragment) pagerAdapter.instantiateItem(viewPager, 0)).search(searchKeyword);
                break;
            default:
                ((SearchTopicFragment) pagerAdapter.instantiateItem(viewPager, 1)).search(searchKeyword);
                ((SearchArticleFragment) pagerAdapter.instantiateItem(viewPager, 0)).search(searchKeyword);
                break;
        }
    }

    /**
     * 获取搜索历史
     */
    final void loadSearchHistory() {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Orders by descending id and keeps at most 12 rows, so the newest entries
                    // come first; 12l is a long literal.
                    searchHistory = DbOperations.newQueryBuilder(SearchEntity.class).orderBy("id", false).limit(12l).query();
                } catch (SQLException e) {
                    searchHistory = null;
                }
                // View updates must run on the main thread, so the result is posted to the main
                // looper.
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On an empty or null result the view state is left as it was, for example
                        // -1 right after onCreate, and only the clear button is disabled.
                        if (!ListUtils.isEmpty(searchHistory)) {
                            setViewState(1);
                            refreshHistory();
                            clearHistoryButton.setEnabled(true);
                        } else {
                            clearHistoryButton.setEnabled(false);
                        }
                    }
                });

            }
        });
    }

    /**
     * 保存搜索历史
     */
    private void saveSearchHistory() {
        // Copied into a final local so the worker thread stores the keyword as it was at submit
        // time.
        final String keyword = searchKeyword;
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                SearchEntity entity = new SearchEntity();
                try {
                    // Rows with the same text are deleted before the insert, so a repeated keyword
                    // ends up as one row with the newest id and moves to the front of the history
                    // order. If the delete throws, the error is printed and the insert still runs.
                    Where where = DbOperations.newDeleteWhere(SearchEntity.class);
                    where.eq("searchContent", keyword);
                    DbOperations.deleteWhere(SearchEntity.class, where);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                entity.searchContent = keyword;
                DbOperations.insert(entity);
            }
        });
    }

    /**
     * 清楚搜索历史记录
     */
    private void clearHistory() {
        // The on-screen list is emptied at once on the main thread, while the database rows are
        // removed later on a worker thread.
        setViewState(-1);
        searchHistory.clear();
        historyAdapter.setData(searchHistory);
        historyFlowLayout.setAdapter(historyAdapter);
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // Rows are deleted only when the query finds any, so an empty table costs a read
                // and no delete.
                List<SearchEntity> historyList = DbOperations.queryAll(SearchEntity.class);
                if (!ListUtils.isEmpty(historyList)) {
                    DbOperations.deleteAll(SearchEntity.class);
                }
            }
        });
    }
    /**
     * 清空输入框
     */
    private void clearInput() {
        // The field is reset as well as the text, so a later doSearch or save does not reuse the
        // old keyword.
        searchKeyword = "";
        searchInput.setText("");
    }

    /**
     * 隐藏软键盘，返回前一界面
     */
    private void exit() {
        // The keyboard is hidden before finish. The exit animation reverses the one used in start:
        // slide_up_in to open, slide_down_out to close.
        DisplayUtils.hideSoftInput(SearchActivity.this, rootView);
        finish();
        overridePendingTransition(R.anim.anim_stay, R.anim.slide_down_out);
    }

    /**
     * 设置view的三种状态 查询：0 历史：1 全部隐藏：-1
     */
    public void setViewState(int i) {
        // Any value other than 0, 1 or -1 is stored but leaves both layouts as they were.
        state = i;
        if (state == 0) {
            // INVISIBLE keeps each layout's space, so the two areas swap without the layout being
            // remeasured.
            historyLayout.setVisibility(View.INVISIBLE);
            resultLayout.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            historyLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.INVISIBLE);
        } else if (state == -1) {
            historyLayout.setVisibility(View.INVISIBLE);
            resultLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through exit so it gets the same keyboard hiding and slide-down animation as
        // the button.
        exit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel_btn:
                // One button does two jobs: with empty or whitespace-only input it closes the
                // screen, otherwise it searches the trimmed text.
                searchKeyword = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(searchKeyword)) {
                    exit();
                } else {
                    this.doSearch();
                }
                break;
            case R.id.search_clear:
                // The input is focused and the keyboard shown before the text is cleared; gaining
                // focus also triggers loadSearchHistory through the focus listener.
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
                DisplayUtils.showSoftInput(SearchActivity.this, searchInput);
                clearInput();
                break;
            case R.id.search_clear_button:
                // Reached only from the clear-history button, whose enabled state
                // loadSearchHistory sets according to whether history exists.
                clearHistory();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_search);
        // Must come before initViews, which needs searchContentType and pagerAdapter.
        initContentType();
        initViews();
        // The screen starts with both areas hidden; loadSearchHistory then switches to the history
        // state if any entries exist.
        setViewState(-1);
        loadSearchHistory();
    }
}
