/*
 * Shows an article's marks as a paged list in a bottom sheet that is 70% of the screen tall.
 * onCreate builds the views and requests page 1. Each page is fetched by an AsyncTask that signs
 * the request and stores the result in the shared markList field. onPostExecute then applies that
 * result to the adapter, the footer and the state view. Scrolling to the end of the list asks for
 * the next page while no request is running, and the loading, hasMore, pageNo and footerState
 * fields coordinate these steps.
 */
package com.cn21.android.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import retrofit2.Response;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.ArticleMarkAdapter;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.model.ArticeMarkListRes;
import com.cn21.android.news.model.ArticleRelatedInfoRes;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.MaxHeightLinearLayout;

import java.util.HashMap;
import java.util.Map;

public class ArticleMarksDialog extends Dialog {

    private View contentView;
    private TextView titleView;
    private CommonStateView stateView;
    private MaxHeightLinearLayout contentLayout;
    private ArticleMarkAdapter.MarkSelectListener listener;
    private ListView listView;
    private ArticleMarkAdapter adapter;
    private Context context;
    private View footerView;
    private View footerProgressBar;
    private TextView footerHintView;
    /**
     * footerState is 1 while more is loading, 2 after a load error, and any other value once the
     * list has ended; footer clicks act only in state 2.
     */
    private int footerState = 1;
    private boolean hasMore = true;
    private boolean loading = false;
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Written by doInBackground and read by onPostExecute of the same task, as the hand-off
     * between the background thread and the main thread.
     */
    private ArticeMarkListRes markList;
    private ArticleRelatedInfoRes relatedInfo;
    private String articleId;
    /**
     * Set and cleared by the window attach callbacks; onPostExecute checks it before touching any
     * view, so responses that arrive after the dialog leaves its window are dropped.
     */
    private boolean attached = false;

    /**
     * The context must be a PayBaseActivity, because initViews casts it to one to read the screen
     * height.
     */
    public ArticleMarksDialog(Context context, ArticleRelatedInfoRes relatedInfo, String articleId) {
        super(context, R.style.ActDialog);
        this.context = context;
        this.relatedInfo = relatedInfo;
        this.articleId = articleId;
    }

    /**
     * Must be called before the dialog is first shown: initViews hands the listener to the adapter
     * once, and a later call does not reach the adapter.
     */
    public void setListener(ArticleMarkAdapter.MarkSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Page 1 replaces the adapter data and drives the full-page state view, while later pages
     * append and only touch the footer. The loading flag is raised here and lowered in
     * onPostExecute, which keeps loadNextPage and the footer retry from starting a second request.
     */
    private void loadPage(final int page) {
        loading = true;
        if (page == 1) {
            stateView.setPageState(1);
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                markList = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("openid", UserInfoUtil.getOpenId());
                    params.put("articleId", articleId);
                    params.put("pageNo", page + "");
                    params.put("pageSize", pageSize + "");
                    Response<ArticeMarkListRes> response = ApiClient.createService(ApiService.class)
                      .listMarks(SignUtil2.sign(context, params)).execute();
                    // markList is only set when response is non-null and successful;
                    // otherwise it stays null for this request.
                    if ((response != null) && response.isSuccessful()) {
                        markList = response.body();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    loading = false;
                    // loading is reset before this check, so a dropped response cannot leave the
                    // flag set.
                    if (!attached) {
                        return;
                    }
                    if ((markList != null) && markList.succeed()) {
                        if (markList.list.size() > 0) {
                            if (page == 1) {
                                adapter.setData(markList.list);
                            } else {
                                adapter.appendData(markList.list);
                            }
                            // A short page ends paging: with pageSize 10, a page of 7 removes the
                            // footer and clears hasMore, while a page of exactly 10 keeps the
                            // footer and allows another request.
                            if (markList.list.size() < pageSize) {
                                setFooterState(3);
                                hasMore = false;
                            } else {
                                updateFooterVisibility(View.VISIBLE);
                                hasMore = true;
                            }

                            if (page == 1) {
                                stateView.setPageState(0);
                                stateView.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // An empty later page leaves hasMore and pageNo unchanged.
                            if (page == 1) {
                                stateView.setPageState(2);
                            }
                        }
                    } else {
                        if (page == 1) {
                            stateView.setPageState(3);
                        } else {
                            // A failed later page rolls pageNo back, so if page 3 fails, pageNo
                            // returns to 2 and the next scroll to the end asks for page 3 again.
                            pageNo = page - 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.execute();
    }

    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.article_marks_dialog, null);
        setContentView(contentView);
        // For example, a 1920-pixel screen gives a 1344-pixel dialog, anchored to the bottom
        // below.
        int screenHeight = AppUtils.getScreenHeight(((PayBaseActivity) ArticleMarksDialog.this.context));
        int dialogHeight = (int) ((float) screenHeight * 0.7);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);
        getWindow().setGravity(Gravity.BOTTOM);
        stateView = (CommonStateView) findViewById(R.id.stateView_home_update);
        stateView.setPageFrom(20);
        stateView.setErrorListener(new CommonStateView.OnErrorListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtils.showShortToast(context, context.getString(R.string.net_not_available));
                } else {
                    // The retry reloads from page 1 only when the network is available; otherwise
                    // it only shows a toast.
                    loadPage(1);
                }
            }
        });
        titleView = (TextView) findViewById(R.id.article_mark_title);
        TextView closeView = (TextView) findViewById(R.id.article_mark_close);
        titleView.setText("本文摘抄");
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Requested before the list and adapter are set up. This works because onPostExecute runs
        // on the main thread, which is busy in this method until it returns.
        loadPage(1);
        contentLayout = (MaxHeightLinearLayout) findViewById(R.id.article_detail_multi_recommend_content_layout);
        listView = (ListView) findViewById(R.id.article_detail_more_recommend_window_rv);
        adapter = new ArticleMarkAdapter(context);
        adapter.setListener(listener);
        footerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
          .inflate(R.layout.article_detail_multi_recommend_list_footer_view, listView, false);
        footerProgressBar = footerView.findViewById(R.id.footer_progressbar);
        footerHintView = (TextView) footerView.findViewById(R.id.footer_hint_textview);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerState == 2) {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtils.showShortToast(context, context.getString(R.string.net_not_available));
                    } else {
                        // A footer retry restarts at page 1 and is ignored while a request is
                        // running.
                        if (!loading) {
                            setFooterState(1);
                            loadPage(1);
                        }
                    }
                }
            }
        });
        // Adding a footer makes the ListView wrap the adapter, so view.getAdapter() in the scroll
        // listener counts the footer as its last position.
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(adapter);
        adapter.setRelatedInfo(relatedInfo);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only when the scroll state changes. For example, with 10 marks plus the
                // footer the count is 11, so the next page is requested once position 10, the
                // footer, is the last one visible.
                int lastItemPosition = view.getLastVisiblePosition();
                if ((view.getAdapter() != null) && (lastItemPosition == view.getAdapter().getCount() - 1) && hasMore) {
                    loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        getWindow().setWindowAnimations(R.style.BottomDialog);
    }


    /**
     * INVISIBLE is treated as GONE, so the footer does not keep its space while hidden; values
     * other than these three are ignored.
     */
    private void updateFooterVisibility(int visibility) {
        if ((visibility == View.GONE) || (visibility == View.INVISIBLE)) {
            footerView.setVisibility(View.GONE);
        } else if (visibility == View.VISIBLE) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * pageNo only advances when no request is running, so each page number is requested once
     * unless that request fails.
     */
    private void loadNextPage() {
        if (!loading) {
            pageNo++;
            loadPage(pageNo);
        }
    }

    /**
     * Besides the footer views, this sets hasMore, which is true only for state 1, and passes true
     * to the adapter only in the end state. The end state also removes the footer from the list.
     */
    private void setFooterState(int footerState) {
        this.footerState = footerState;
        if (footerState == 1) {
            hasMore = true;
            footerProgressBar.setVisibility(View.VISIBLE);
            footerHintView.setVisibility(View.VISIBLE);
            footerHintView.setText(context.getString(R.string.common_list_footer_loading_more));
            adapter.setFooterEnabled(false);
        } else if (footerState == 2) {
            hasMore = false;
            footerProgressBar.setVisibility(View.GONE);
            footerHintView.setVisibility(View.VISIBLE);
            footerHintView.setText(context.getString(R.string.common_list_footer_loading_error));
            adapter.setFooterEnabled(false);
        } else {
            hasMore = false;
            footerProgressBar.setVisibility(View.GONE);
            footerHintView.setVisibility(View.GONE);
            adapter.setFooterEnabled(true);
            listView.removeFooterView(footerView);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

}
