/*
 * Shows a single-choice list for changing one profile field (age, occupation or education) and
 * sends the tapped choice to the server. The caller's request code is stored in the intent and
 * reused as the field selector, so start, initData and setupToolbar all branch on the same three
 * values 12324, 12325 and 12326. onCreate must run initData before initViews, because the adapter
 * and the toolbar title read the options, selection and type that initData fills in. A tap calls
 * updateInfo, whose callback lands in onUpdateResult; on success the new value is cached through
 * AccountUtils, result code 12353 is set and the screen closes.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.option.OnItemClickListener;
import com.cn21.android.news.adapter.option.OptionAdapter;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.decoration.DividerItemDecoration;
import retrofit2.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UpdatePersonalInfoActivity extends BaseActivity {

    private String TAG = UpdatePersonalInfoActivity.class.getSimpleName();

    protected ToolBarView toolBar;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected OptionAdapter adapter;

    /**
     * Choices for the current field, loaded once in initData and shared by the adapter and the
     * click listener, so a tapped position indexes straight into this list.
     */
    ArrayList<String> options = new ArrayList<>();
    /**
     * Position of the cached value in options; indexOf gives -1 when that value is absent or null,
     * and that -1 is handed to the adapter unchanged.
     */
    private int selectedIndex = 0;
    private String currentValue;
    /**
     * Key sent as infoType, one of "age", "occupation" or "edu"; it stays null when update_type
     * matches none of the three codes.
     */
    String infoType;
    private int updateType;

    private Context context;
    /**
     * Latest update call, kept so onDestroy can cancel it; a second tap replaces the reference, so
     * only the newest call is cancelled there.
     */
    private Call<BaseEntity> request;

    /**
     * The request code is both the update_type extra and the activity request code, so the
     * caller's onActivityResult sees the code it chose. The context is cast to Activity, so it
     * must be one.
     */
    public static void start(Context activity, int requestCode) {
        Intent intent = new Intent(activity, UpdatePersonalInfoActivity.class);
        intent.putExtra("update_type", requestCode);
        ActivityUtils.startActivityForResult((Activity) activity, intent, requestCode);
    }

    private void initViews () {

        setupToolbar();
        setupRecyclerView();
    }

    private void setupToolbar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        // An update type outside the three codes leaves the centre title unset.
        switch (updateType) {
            case 12324:
                toolBar.setCenterTitleTxt(getResources().getString(R.string.title_modify_age));
                break;
            case 12325:
                toolBar.setCenterTitleTxt(getResources().getString(R.string.title_modify_career));
                break;
            case 12326:
                toolBar.setCenterTitleTxt(getResources().getString(R.string.title_modify_education));
                break;
        }
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onBackClick() {
                goBack();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    /**
     * Reads the field type from the intent, copies the matching string array into options in
     * order, then finds the cached value in it. For example, type 12325 copies the industries
     * array and sets selectedIndex to the position of AccountUtils.getOccupation() there. Any
     * other type leaves options empty and infoType null.
     */
    private void initData() {
        Intent intent = getIntent();
        updateType = intent.getIntExtra("update_type", 0);

        // One counter shared by all branches; only one branch runs, so it starts at zero in each
        // case.
        int i = 0;
        switch (updateType) {
            case 12324:
                infoType = "age";
                currentValue = AccountUtils.getAge();
                String [] ages = getResources().getStringArray(R.array.ages);
                int len = ages.length;
                while (i < len) {
                    String item = ages[i];
                    options.add(item);
                    i++;
                }
                selectedIndex = options.indexOf(currentValue);
                break;
            case 12325:
                infoType = "occupation";
                currentValue = AccountUtils.getOccupation();
                String [] industries = getResources().getStringArray(R.array.industries);
                len = industries.length;
                while (i < len) {
                    String item = industries[i];
                    options.add(item);
                    i++;
                }
                selectedIndex = options.indexOf(currentValue);
                break;
            case 12326:
                infoType = "edu";
                currentValue = AccountUtils.getEducation();
                String [] educatons = getResources().getStringArray(R.array.educations);
                len =educatons.length;
                while (i < len) {
                    String item =educatons[i];
                    options.add(item);
                    i++;
                }
                selectedIndex = options.indexOf(currentValue);
                break;
        }
    }

    /**
     * The adapter gets the filled options and selection before it is attached, which is why this
     * runs after initData.
     */
    private void setupRecyclerView () {
        adapter = createAdapter();
        adapter.setData(options);
        adapter.setSelectedIndex(selectedIndex);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
    }

    private OptionAdapter createAdapter() {
        OptionAdapter adapter = new OptionAdapter(this);
        adapter.setOnItemClickListener(itemClickListener);
        return adapter;
    }

    /**
     * Marks the tapped row at once and sends its text; the mark stays even if the update later
     * fails.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            adapter.setSelectedIndex(position);
            updateInfo(infoType, options.get(position));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);

        context = this;

        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancels an in-flight call when the screen goes away; the callbacks also check
        // isFinishing before touching the UI.
        if (request != null) {
            request.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reached from the request's failure callback; once the screen is finishing, neither the
     * progress hide nor the toast runs.
     */
    public void onUpdateFailed() {
        if (!isFinishing()) {
            hideProgress();
            ToastUtils.show(context, "修改失败");
        }
    }

    /**
     * type and value are the ones captured when the request was sent, so the cached field matches
     * what the server received even if another row was tapped meanwhile. A result that does not
     * succeed shows the server's msg and keeps the screen open; a null body counts as failure.
     */
    public void onUpdateResult(BaseEntity result, String type, String value) {
        if (!isFinishing()) {
            hideProgress();
            if (result != null) {
                boolean succeed = result.succeed();
                if (succeed) {
                    ToastUtils.show(context, "修改成功");
                    //缓存信息保存本地
                    if ("age".equals(type)) {
                        AccountUtils.setAge(value);
                    } else if ("occupation".equals(type)){
                        AccountUtils.setOccupation(value);
                    } else if ("edu".equals(type)) {
                        AccountUtils.setEducation(value);
                    }

                    // Hands back the starting intent with result code 12353 before closing.
                    setResult(12353, getIntent());
                    goBack();
                } else {
                    ToastUtils.show(context, result.msg);
                }

            } else {
                ToastUtils.show(context, "修改失败");
            }
        }
    }

    /**
     * Without a connection nothing is sent and no progress is shown. Otherwise the open id, field
     * key and chosen text go through RequestParamUtils.buildParams and are posted; type and value
     * are final so the callback can pass them to onUpdateResult.
     */
    public void updateInfo(final String type, final String value) {
        if (!NetworkUtils.isConnected(context)) {
            showNoNetwork();
        } else {
            showProgress();
            Map<String,String> params = new HashMap<String,String>();
            params.put("openid", AccountUtils.getOpenId());
            params.put("infoType", type);
            params.put("infoValue", value);

            request = apiService.updateUser(RequestParamUtils.buildParams(context, params));
            request.enqueue(new ApiCallback<BaseEntity>() {
                @Override
                public void onFailure() {
                    onUpdateFailed();
                }

                @Override
                public void onSuccess(BaseEntity result) {
                    onUpdateResult(result, type, value);
                }

            });
        }
    }
}
