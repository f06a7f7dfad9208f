/*
 * Shows the user's task list, fetched from the server, in a RecyclerView, with a CommonStateView
 * switching between states around each request. onCreate clears a stored red-point flag, posts a
 * MaterialEvent2, builds the state view, toolbar and list, then calls loadTasks and registers on
 * the event bus. loadTasks runs again on retry, on qualifying activity results and on each
 * PublishResultEntity posted to the bus. Tapping a task routes by its code to publishing or
 * profile editing, and the "from" extra decides whether leaving the screen goes back to
 * MainActivity.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.MaterialEvent2;
import com.cn21.android.news.model.ProfitTaskEntityRes;
import com.cn21.android.news.model.PublishResultEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.OnInviteListener;
import com.cn21.android.news.view.adapter.OnItemClickListener2;
import com.cn21.android.news.view.adapter.TaskListAdapter;
import com.squareup.otto.Subscribe;

import retrofit2.Call;

import java.util.HashMap;
import java.util.Map;

public class ProfitTaskActivity extends BaseActivity {
    /**
     * Set to this in onCreate, so it is null until then; the retry, invite and item listeners rely
     * on it.
     */
    Context context;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ToolBarView toolBar;
    CommonStateView stateView;

    TaskListAdapter adapter;
    /**
     * Holds the most recent task request; each loadTasks call reassigns it.
     */
    private Call<ProfitTaskEntityRes> request;
    /**
     * Nothing in this class changes pageNumber or pageSize, so every request asks for page 1 with
     * 20 items.
     */
    private int pageNumber = 1;
    private int pageSize = 20;

    /**
     * Read from the "from" extra in onCreate, defaulting to 0; only the value 1 makes leaving the
     * page restart MainActivity.
     */
    private int from = 0;

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.stateView);
        stateView.setPageFrom(0);
        // On retry, connectivity is checked first: offline shows a toast and sends no request.
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtils.isConnected(context)) {
                    ProfitTaskActivity.this.showToast(getString(R.string.net_error));
                    return;
                }else {
                    loadTasks();
                }
            }
        });
        // Starts in state 0; loadTasks moves it to state 1 as soon as onCreate calls it.
        stateView.setPageState(0);
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity; any other Context fails
     * the cast with ClassCastException.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ProfitTaskActivity.class);
        ActivityUtils.startActivity((Activity) context, intent);
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.news_toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.title_task_center));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onBackClick() {
                exitPage();
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onMenuClick() {
            }
        });
    }

    /**
     * With from == 1, MainActivity is brought up with FLAG_ACTIVITY_CLEAR_TOP, dropping activities
     * above it, before this one finishes; otherwise it only finishes. Both paths play the same
     * exit animation, matching onBackPressed.
     */
    final void exitPage() {
        if (from == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.news_back_sildeout_start, R.anim.news_back_slideout_end);
        } else {
            finish();
            overridePendingTransition(R.anim.news_back_sildeout_start, R.anim.news_back_slideout_end);
        }
    }


    private void initRecyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.listView);
        recyclerView.setScrollbarFadingEnabled(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(createAdapter());

    }

    /**
     * Stores the adapter in a field because loadTasks' success callback writes data into it; the
     * invite callback opens the login flow.
     */
    private TaskListAdapter createAdapter() {
        adapter = new TaskListAdapter(this);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnInviteListener(new OnInviteListener() {
            @Override
            public void onInvite() {
                LoginUtils.showLogin(context);
            }
        });
        return adapter;
    }

    /**
     * Sets state 1, builds the query, and lets the callbacks choose the next state; both callbacks
     * skip view updates once the activity is finishing.
     */
    final void loadTasks() {
        stateView.setPageState(1);
        Map<String, String> params = new HashMap<>();
        // Guests still send the openid key, with an empty value.
        String openId = LoginUtils.isLoggedIn() ? AccountUtils.getOpenId() : "";
        params.put("pageNo", pageNumber + "");
        params.put("pageSize", pageSize + "");
        params.put("openid", openId);
        params.put("timestamp", System.currentTimeMillis() + "");

        request = apiService.getProfitTasks(RequestParamUtils.buildParams(this, params));
        request.enqueue(new ApiCallback<ProfitTaskEntityRes>() {

            @Override
            public void onFailure() {
                if (!isFinishing()) {
                    stateView.setPageState(3);
                }
            }

            @Override
            public void onSuccess(ProfitTaskEntityRes res) {
                if (!isFinishing()) {
                    // A non-null, successful response with at least one task gives state 0 and new
                    // adapter data; a successful response with a null or empty list gives state 2
                    // and leaves the old data in place; anything else gives state 3. Example:
                    // succeed() true and 0 tasks leads to state 2.
                    if (res != null && res.succeed()) {
                        if (res.taskList != null && res.taskList.size() > 0) {
                            stateView.setPageState(0);
                            adapter.setData(res.taskList);
                        } else {
                            stateView.setPageState(2);
                        }
                    } else {
                        stateView.setPageState(3);
                    }
                }
            }
        });
    }

    /**
     * The task is read from the view's tag, not from position; a view without a tag is ignored.
     */
    public void onItemClick(View view, int position) {
        ProfitTaskEntityRes.ProfitTaskEntity taskEntity = (ProfitTaskEntityRes.ProfitTaskEntity) view.getTag();
        if (taskEntity != null) {
            // 首次推荐
            if (taskEntity.code.equals("fist_rec_article")) {
                // fromView 2 is not -1, so PublishDetailActivity is started for result with
                // request code 202, and its result comes back to onActivityResult here.
                PublishDetailActivity.startWithView(context, 2);
            }
            // 完善资料
            else if (taskEntity.code.equals("finish_profile")) {
                Intent intent = new Intent(ProfitTaskActivity.this, PersonalInfoActivity.class);
                intent.putExtra("from", "fromTask");
                // Request code 1; onActivityResult acts on resultCode only, so this code is not
                // checked when the result returns.
                ActivityUtils.startActivityForResult(ProfitTaskActivity.this, intent, 1);
            }
            // 领取进阶任务
            else if (taskEntity.code.equals("present")) {
                // 未完成首次推荐
                if (taskEntity.finishStatus == 3) {
                    // Any other finishStatus goes straight to publishing; only the value 3 shows
                    // this blocking dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialogStyle);
                    builder.setTitle("要完成首次推荐任务，才能领取进阶任务哟")
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else { // 完成首次推荐
                    PublishDetailActivity.startWithView(context, 2);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is ignored. A 200 result reloads only when its "login_state" extra is 1, and
        // data is read without a null check, so a 200 result must carry an Intent.
        if (resultCode == 200) {
            if (data.getIntExtra("login_state", -1) == 1) {
                loadTasks();
            }

        } else if (resultCode == 202 || resultCode == 400) {
            // 发布文章返回
            // 重新获取任务列表
            loadTasks();
        }
    }

    @Override
    public void onBackPressed() {
        // Same navigation as exitPage, so the hardware back key and the toolbar back button behave
        // alike.
        if (from == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.news_back_sildeout_start, R.anim.news_back_slideout_end);
        } else {
            finish();
            overridePendingTransition(R.anim.news_back_sildeout_start, R.anim.news_back_slideout_end);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_recyclerview);
        context = this;

        from = getIntent().getIntExtra("from", 0);
        // Clears the stored red-point flag and posts a type 9 event so other subscribers can
        // update.
        PrefsUtils.putBoolean("key_is_show_task_red_point", false);
        MaterialEvent2 event = new MaterialEvent2();
        event.type = 9;
        event.value = 2;
        EventBusHelper.post(event);

        initStateView();
        initToolBar();
        initRecyclerView();

        loadTasks();
        // Registered after the first load; from then on, each PublishResultEntity triggers another
        // load until onDestroy unregisters.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Subscribe
    public void onPublish(PublishResultEntity entity) {
        loadTasks();
    }

    /**
     * Field initializers run during construction, before onCreate, so createAdapter always
     * receives a non-null listener.
     */
    OnItemClickListener2 itemClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View v, int position) {
            ProfitTaskActivity.this.onItemClick(v, position);
        }
    };

}
