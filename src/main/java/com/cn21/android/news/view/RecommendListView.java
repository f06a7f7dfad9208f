/*
 * Pop-up panel that lists recommended authors for an article and pages in more from the server as
 * the user scrolls. The caller supplies the panel width and maximum height. A pointer icon sits
 * above the content, whose top margin becomes 90% of the pointer's height. Paging state (pageNum,
 * loading, hasMore, footerState) is shared by the scroll listener, the footer tap and the async
 * callback. requestRecommend sets loading, and the callback clears it and picks the footer state,
 * which in turn sets hasMore. Responses that arrive while the view is detached are dropped.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.AuthorListAdapter;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.model.ArticleAuthorEntity;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.AnimUtil;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import retrofit2.Call;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendListView extends LinearLayout {

    private View rootView;
    private MaxHeightLinearLayout contentLayout;
    private ListView listView;
    private AuthorListAdapter adapter;

    private int maxHeight;
    private int itemWidth;
    private List<UserEntity> itemList;
    private AuthorListAdapter.AuthorClickListener onItemClickListener;
    private OnRootClickListener onRootViewClickListener;

    public interface OnRootClickListener {
        void onRootClick();
    }

    private View triangleIcon;

    private Context context;

    private View footerView;
    private View footerProgressBar;
    private TextView footerHintText;
    /**
     * Footer states: 1 loading more, 2 load error (the footer can be tapped to retry), any other
     * value means no more data and removes the footer.
     */
    private int footerState = 1;
    private boolean hasMore = true;
    private boolean loading = false;
    /**
     * The first request sends pageNo 2, and each loadNextPage increments before requesting, so
     * successive requests go 2, 3, 4….
     */
    private int pageNum = 2;
    private int pageSize = 10;

    private String articleId;
    private Call<ArticleAuthorEntity> recommendCall;
    private boolean attached = false;

    /**
     * Stays 0 until the pointer callback in initView has run.
     */
    private int topMargin;

    public int getTopMargin() {
        return topMargin;
    }

    public View getTriangleIcon() {
        return triangleIcon;
    }

    public void setOnItemClickListener(AuthorListAdapter.AuthorClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setItemList(List<UserEntity> itemList) {
        this.itemList = itemList;
    }

    public void setOnRootViewClickListener(OnRootClickListener onRootViewClickListener) {
        this.onRootViewClickListener = onRootViewClickListener;
    }


    /**
     * itemList must be non-null and modifiable, because later pages are appended to it with
     * addAll.
     */
    public RecommendListView(Context context, AuthorListAdapter.AuthorClickListener onItemClickListener, String articleId, List<UserEntity> itemList, int itemWidth, int maxHeight) {
        super(context);
        this.context = context;
        this.itemWidth = itemWidth;
        this.maxHeight = maxHeight;
        this.articleId = articleId;
        this.itemList = itemList;
        this.onItemClickListener = onItemClickListener;
        initView();
    }

    private void initView() {

        // Inflating with attach set to true puts the layout inside this view, so rootView is this
        // layout itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.article_detail_more_recommend_window, this, true);
        contentLayout = rootView.findViewById(R.id.article_detail_multi_recommend_content_layout);
        contentLayout.setMaxHeight(maxHeight);
        triangleIcon = rootView.findViewById(R.id.article_detail_more_recommend_window_icon);
        // Reads the pointer's real height. For example, a 20 px pointer gives (int)(0.9 × 20) = 18
        // px of top margin, which is also stored in topMargin for callers.
        AnimUtil.runOnPreDraw(triangleIcon, true, new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                params.topMargin = (int) (0.9f * triangleIcon.getHeight());
                topMargin = params.topMargin;
                contentLayout.setLayoutParams(params);
            }
        });
        // The content is fixed to the caller's itemWidth, while its height is capped through
        // setMaxHeight above.
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        params.width = itemWidth;
        contentLayout.setLayoutParams(params);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initList();
        // Touches that no child consumes are consumed and count as one root click when the finger
        // lifts. With no listener set, the touch passes on.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (onRootViewClickListener != null) {
                    if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                        onRootViewClickListener.onRootClick();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void initList() {
        listView = contentLayout.findViewById(R.id.article_detail_more_recommend_window_rv);

        adapter = new AuthorListAdapter(context);
        adapter.setUsers(itemList);
        adapter.setListener(onItemClickListener);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(R.layout.article_detail_multi_recommend_list_footer_view, listView, false);

        footerProgressBar = footerView.findViewById(R.id.footer_progressbar);
        footerHintText = footerView.findViewById(R.id.footer_hint_textview);

        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The footer only responds in the error state. pageNum is not changed on failure,
                // so a retry requests the same page again.
                if (footerState == 2) {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        if (!loading) {
                            setFooterViewState(1);
                            requestRecommend();
                        }
                    } else {
                        ToastUtils.showShortToast(context, context.getString(R.string.net_not_available));
                    }
                }
            }
        });

        // The footer is added before setAdapter and marked non-selectable, so tapping it triggers
        // only its own click listener.
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(adapter);

        // Fewer than pageSize (10) items means there is nothing more to fetch, so the footer is
        // removed. Otherwise the next page is requested at once; a list of exactly 10 loads before
        // any scroll.
        if (itemList.size() < pageSize) {
            setFooterViewState(3);
            hasMore = false;
        } else {
            setFooterViewVisibility(View.VISIBLE);
            hasMore = true;
            if (!loading) {
                requestRecommend();
            }
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs only when the scroll state changes. getCount includes the footer while it
                // is attached: 10 users plus the footer give a count of 11, so loading starts once
                // position 10 is visible.
                int lastItem = view.getLastVisiblePosition();
                if (view.getAdapter() != null) {
                    if (lastItem == view.getAdapter().getCount() - 1) {
                        if (hasMore) {
                            loadNextPage();
                        }
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void loadNextPage() {
        // The loading guard keeps pageNum from advancing twice while a request is still in flight.
        if (!loading) {
            pageNum++;
            DebugLog.info("TAG", "listPageNum: " + pageNum);
            requestRecommend();
        }
    }

    public void removeFromParent() {
        ((ViewGroup) getParent()).removeView(this);
    }

    private void setFooterViewVisibility(int visibility) {
        // INVISIBLE is treated like GONE, so the footer never keeps empty space.
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                footerView.setVisibility(View.GONE);
                break;
            case View.VISIBLE:
                footerView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Sets footerState and hasMore together. State 1 keeps paging on, state 2 stops it until a
     * retry, and the last branch stops it for good by detaching the footer and hiding the
     * adapter's last divider.
     */
    private void setFooterViewState(int state) {
        footerState = state;
        if (state == 1) {
            hasMore = true;
            footerProgressBar.setVisibility(View.VISIBLE);
            footerHintText.setVisibility(View.VISIBLE);
            footerHintText.setText(context.getString(R.string.common_list_footer_loading_more));
            adapter.setHideLastDivider(false);
        } else if (state == 2) {
            hasMore = false;
            footerProgressBar.setVisibility(View.GONE);
            footerHintText.setVisibility(View.VISIBLE);
            footerHintText.setText(context.getString(R.string.common_list_footer_loading_error));
            adapter.setHideLastDivider(false);
        } else {
            hasMore = false;
            footerProgressBar.setVisibility(View.GONE);
            footerHintText.setVisibility(View.GONE);
            adapter.setHideLastDivider(true);
            listView.removeFooterView(footerView);
        }
    }

    private void requestRecommend() {
        // Cleared in both onResponse and onFailure, so only one request is outstanding at a time.
        loading = true;

        Map<String, String> params = new HashMap<>();
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNo", String.valueOf(pageNum));
        params.put("articleId", articleId);
        params.put("openid", UserInfoUtil.getOpenId());

        // context must be a PayBaseActivity, since the API client is taken from it through this
        // cast.
        recommendCall = ((PayBaseActivity) context).getmNewsApi().getRecommendAuthors(SignUtil2.signParams(context, params));
        recommendCall.enqueue(new ResponseCallback<ArticleAuthorEntity>() {
            @Override
            public void onResponse(ArticleAuthorEntity entity) {
                handleEntity(entity);
            }

            private void handleEntity(ArticleAuthorEntity entity) {
                // loading is cleared before the attached check, so a view that was detached and
                // then reattached can still request again.
                loading = false;
                if (!attached) {
                    return;
                }
                if (entity != null && entity.succeed()) {
                    if (!ListUtils.isEmpty(entity.list)) {
                        itemList.addAll(entity.list);
                        adapter.setUsers(itemList);
                        adapter.notifyDataSetChanged();
                        // A page shorter than 10 ends paging. A full page puts the footer back in
                        // the loading state so that reaching the end again loads the next page.
                        if (entity.list.size() < 10) {
                            setFooterViewState(3);
                        } else {
                            setFooterViewState(1);
                        }
                    } else {
                        setFooterViewState(3);
                    }
                } else {
                    // A null or unsuccessful response is treated like a network failure and shows
                    // the retry footer.
                    setFooterViewState(2);
                }
            }

            @Override
            public void onFailure() {
                loading = false;
                if (!attached) {
                    return;
                }
                setFooterViewState(2);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The response handlers only touch the views while this flag is true.
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }
}
