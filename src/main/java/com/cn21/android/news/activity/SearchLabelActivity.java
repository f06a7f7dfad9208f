/*
 * Lets the user choose tags for an article from recommended tags loaded from a url, tags typed
 * into an edit container, and paged search results. start hands the current selection over through
 * the static selectedTags field rather than the intent, and initData replays it into the edit
 * container. The toolbar confirm writes the edit container's list back into that same field and
 * sets result 769. A scroll view of recommendations, the search-result RecyclerView and a state
 * view share the screen, and the show* methods switch between them. The edit container and the
 * recommendation container mirror each other through change listeners, while loading and hasMore
 * control the paging loader.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.recycler.LabelAdapter;
import com.cn21.android.news.manage.request.LabelLoadListener;
import com.cn21.android.news.manage.request.LabelLoader;
import com.cn21.android.news.model.TagEntity;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.listener.OnItemClickListener2;
import com.cn21.android.news.view.article.LabelEditContainer;
import com.cn21.android.news.view.article.LabelInputListener;
import com.cn21.android.news.view.article.RecdLabelContainer;
import com.cn21.android.news.view.article.SpaceItemDecoration;
import com.cn21.android.news.view.article.TagChangeListener;
import com.cn21.android.news.view.article.TagChangeListener2;

import java.util.ArrayList;
import java.util.List;

public class SearchLabelActivity extends BaseActivity {

    private ToolBarView toolBar;
    private RecyclerView recyclerView;
    RecdLabelContainer recdContainer;
    private CommonStateView stateView;
    LabelAdapter adapter;
    LinearLayoutManager layoutManager;
    private ScrollView scrollView;
    LabelEditContainer editContainer;

    LabelLoader loader = null;
    String url = "";

    /**
     * True while a search or page request is outstanding; loadMore checks it so only one next-page
     * request is issued at a time.
     */
    boolean loading = false;
    /**
     * Cleared when a page returns fewer than 20 tags, on an empty result or on an error, which
     * stops the scroll listener from asking for more.
     */
    boolean hasMore = true;
    private String keyword = "";//用户搜索输入的关键词
    /**
     * Static so that start can pass the caller's list in without an intent extra, and so that the
     * confirmed selection stays readable after this activity finishes.
     */
    public static List<TagEntity> selectedTags = null;

    private void initData() {
        url = getIntent().getStringExtra("url");
        showLoading();
        // Recommendation responses go to loadListener, while search and next-page responses go to
        // pageListener.
        loader = new LabelLoader(this, activityService);
        loader.setRecommendListener(loadListener);
        loader.setSearchListener(pageListener);
        loader.loadRecommendTags(url);
        // Preselected tags go through addTag, which routes each tag to the edit container
        // according to its wordType.
        if (null != selectedTags && selectedTags.size() > 0) {
            for (TagEntity entity : selectedTags) {
                addTag(entity);
            }
        }
    }

    public static void start(Activity context, String url, List<TagEntity> labelList) {
        // The field holds the caller's list object itself, not a copy.
        SearchLabelActivity.selectedTags = labelList;
        Intent intent = new Intent(context, SearchLabelActivity.class);
        intent.putExtra("url", url);
        context.startActivityForResult(intent, 0);
    }

    private LabelInputListener editListener = new LabelInputListener() {
        @Override
        public void onInputChanged(CharSequence keyword) {
            search(keyword);
        }

        @Override
        public void onTagCreated(String newTag) {
            // A typed tag becomes a wordType 0 entity linked to this page's url, and the screen
            // returns to the recommendation view.
            TagEntity newEntity = new TagEntity();
            newEntity.tagName = newTag;
            newEntity.linkUrl = url;
            newEntity.wordType = 0;
            addTag(newEntity);
            showEmpty();
        }
    };

    /**
     * 添加
     *
     * @param entity
     */
    private void addTag(TagEntity entity) {
        // wordType 0 tags are added to the editable list, and any other wordType goes through
        // showSelectedTag. In both cases the input is cleared afterwards so that the search text
        // does not linger.
        if (entity.wordType == 0) {
            editContainer.addTag(entity);
        } else {
            editContainer.showSelectedTag(entity);
        }
        editContainer.clearInput();
    }

    LabelLoadListener loadListener = new LabelLoadListener() {
        @Override
        public void onError(int from) {
            // A failed recommendation load only resets the flag and leaves the current views as
            // they are.
            loading = false;
        }

        @Override
        public void onSuccess(List<TagEntity> list, int from) {
            distributeTags(list);
            // The recommendation view is shown only if the user has not already brought up search
            // results or a state page, so a late recommendation response never hides them.
            if (!(isListVisible() || isStateShown())) {
                showEmpty();
            }
        }

        @Override
        public void onEmpty(int from) {
            if (!(isListVisible() || isStateShown())) {
                showEmpty();
            }
        }
    };

    private void distributeTags(List<TagEntity> result) {
        if (null != result && result.size() > 0) {
            List<TagEntity> recommendTags = new ArrayList<>();
            // This local list shadows the static field, so this.selectedTags below refers to the
            // static list passed to start, against which the containers compare.
            List<TagEntity> selectedTags = new ArrayList<>();
            for (TagEntity tag : result) {
                if (tag.wordType == 0) {
                    recommendTags.add(tag);
                } else {
                    selectedTags.add(tag);
                }
            }
            recdContainer.showRecommendTags(recommendTags, this.selectedTags);
            recdContainer.showSelectedTags(selectedTags, this.selectedTags);
        }
    }

    private void initToolbar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        toolBar.setCenterTitleTxt(getResources().getString(R.string.label_title));
        toolBar.setRightTxt(getResources().getString(R.string.confirm));
        toolBar.setRightTxtVisibility(View.VISIBLE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishPage();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {
                // Replaces the static selection with the edit container's list and sets result 769
                // without intent data.
                selectedTags = editContainer.getSelectedLabelList();
                setResult(769);
                finishPage();
            }
        });
    }

    LabelLoadListener pageListener = new LabelLoadListener() {
        @Override
        public void onError(int from) {
            onLoadError(from);
        }

        @Override
        public void onSuccess(List<TagEntity> list, int from) {
            onLoadSuccess(list, from);
        }

        @Override
        public void onEmpty(int from) {
            onLoadFailed(from);
        }
    };

    //每页20条，不足20条时不再加载更多
    private void showResults(List<TagEntity> resultTagList, int from) {
        // A full page of 20 suggests more may follow, so the footer is set to 0; a page of 7 sets
        // footer 2 and stops paging. from == 1 replaces the list and any other value appends to
        // it.
        if (resultTagList.size() >= 20) {
            hasMore = true;
            adapter.setFooterState(0);
        } else {
            hasMore = false;
            adapter.setFooterState(2);
        }
        if (from == 1) {
            adapter.setData(resultTagList);
        } else {
            adapter.addData(resultTagList);
        }
    }

    private void initViews() {
        editContainer = (LabelEditContainer) findViewById(R.id.label_editcontainer);
        editContainer.setEditListener(editListener);
        editContainer.setOnTouchListener(touchListener);
        editContainer.setChangeListener(new TagChangeListener() {
            @Override
            public void onTagAdded(TagEntity tag) {
                // The keyboard is hidden once the edit container is at its tag limit.
                if (editContainer.isTagLimitReached()) {
                    hideKeyboard();
                }
                // Keeps the recommendation container in step with the edit container, setting
                // status 1 on add and 0 on remove.
                if (tag.wordType == 0) {
                    recdContainer.setRecommendTagStatus(tag, 1);
                } else {
                    recdContainer.setSelectedTagStatus(tag, 1);
                }
            }

            @Override
            public void onTagRemoved(TagEntity tag) {
                if (tag.wordType == 0) {
                    recdContainer.setRecommendTagStatus(tag, 0);
                } else {
                    recdContainer.setSelectedTagStatus(tag, 0);
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.label_search_result);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LabelAdapter(this);
        adapter.setOnItemClickListener(tagClickListener);
        adapter.setOnFooterClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View v, int pos) {
                // The footer view's tag carries its state. State 3, which onLoadError sets, acts
                // as a retry: the footer goes back to 0 and the next page is requested unless a
                // load is already running.
                int from = ((Integer) v.getTag()).intValue();
                if (from == 3) {
                    adapter.setFooterState(0);
                    if (!loading) {
                        loader.loadNextPage();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(this));

        scrollView = (ScrollView) findViewById(R.id.label_host_scroll);
        recdContainer = (RecdLabelContainer) findViewById(R.id.label_recd_container);
        recdContainer.initView();

        recdContainer.setEditContainer(editContainer);
        recdContainer.setOnTouchListener(touchListener);
        // This is the reverse direction: checking a tag adds it through addTag. Unchecking a
        // wordType 0 tag removes it by name, and any other wordType is removed through
        // removeSelectedTag.
        recdContainer.setChangeListener(new TagChangeListener2() {
            @Override
            public void onTagChecked(TagEntity entity) {
                addTag(entity);
            }

            @Override
            public void onTagUnchecked(TagEntity entity) {
                if (entity.wordType == 0) {
                    editContainer.removeTagByName(entity.tagName);
                } else {
                    editContainer.removeSelectedTag();
                }
            }
        });
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the touch still reach the view; only ACTION_DOWN hides the
            // keyboard.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyboard();
            }
            return false;
        }
    };

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.label_search_stateview);
        stateView.setPageFrom(19);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                // A retry re-runs the search with the current input text, or only shows a toast
                // while offline.
                if (!NetworkUtils.isNetworkAvailable(SearchLabelActivity.this)) {
                    showToast(getString(R.string.net_unavailable));
                } else {
                    CharSequence keyword = editContainer.getEditText();
                    search(keyword);
                }
            }
        });

        stateView.setPageState(0);
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalCount = layoutManager.getItemCount();
                // Paging begins when the last visible item is within 2 of the end. With 20 items,
                // index 18 triggers it because 18 >= 20 - 2.
                if (lastVisibleItem >= totalCount - 2) {
                    if (hasMore) {
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * Hides both content views. State 1 is shown when a search starts, 2 for an empty first page,
     * and 3 for an error or no network.
     */
    private void showState(int status) {
        scrollView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        stateView.setPageState(status);
    }

    final void loadMore() {
        if (!loading) {
            loading = true;
            loader.loadNextPage();
        }
    }

    final boolean isListVisible() {
        return recyclerView.getVisibility() == View.VISIBLE;
    }

    final boolean isStateShown() {
        // showLoading, showEmpty and showList all set state 0, so any other value means a state
        // page is in front.
        return stateView.getPageState() != 0;
    }

    protected final void showLoading() {
        scrollView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        stateView.setPageState(0);
    }

    final void showEmpty() {
        scrollView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        stateView.setPageState(0);
    }

    private void showList() {
        scrollView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        stateView.setPageState(0);
    }

    OnItemClickListener2 tagClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View v, int pos) {
            final TagEntity currentTag = (TagEntity) v.getTag();
            addTag(currentTag);
            showEmpty();
        }
    };

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }


    public void onLoadFailed(int from) {
        // Only an empty first page (from == 1) replaces the screen with state 2; an empty later
        // page just stops paging and sets the footer to 2.
        if (from == 1) {
            showState(2);
        }
        loading = false;
        hasMore = false;
        adapter.setFooterState(2);
    }

    public void search(CharSequence charSequence) {
        // The keyword is stored first so that responses arriving later can be checked against it.
        // Empty text returns to the recommendation view, no network gives a toast and state 3, and
        // otherwise the flags are reset, state 1 is shown and the search is sent.
        this.keyword = charSequence.toString();
        if (charSequence == null || charSequence.toString().equals("")) {
            showEmpty();
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(getResources().getString(R.string.net_unavailable));
                showState(3);
            } else {
                loading = true;
                hasMore = true;
                showState(1);
                loader.search(charSequence.toString());
            }
        }
    }

    public void onLoadSuccess(List<TagEntity> list, int from) {
        // Results that arrive after the keyword was cleared are dropped in favour of the
        // recommendation view. They are also skipped if the input box is empty by then.
        if (TextUtils.isEmpty(keyword)) {
            showEmpty();
        } else {
            loading = false;
            if (!TextUtils.isEmpty(editContainer.getEditText())) {
                showList();
                showResults(list, from);
            }
        }
    }

    public void onLoadError(int from) {
        if (TextUtils.isEmpty(keyword)) {
            showEmpty();
        } else {
            // A first-page error gets the full state page 3, while a later-page error only sets
            // footer 3, which the footer click listener retries.
            if (from == 1) {
                showState(3);
            }
            loading = false;
            hasMore = false;
            adapter.setFooterState(3);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_label);
        initToolbar();
        initViews();
        initStateView();
        initScrollListener();
        initData();
    }

    @Override
    public void finishPage() {
        // Hides the keyboard after the base class finishes the page.
        super.finishPage();
        hideKeyboard();
    }
}
