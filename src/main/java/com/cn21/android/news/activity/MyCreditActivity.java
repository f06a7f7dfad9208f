/*
 * Shows the account's credit total with a count-up animation and opens three web pages for detail,
 * rules and records. onCreate calls initViews, which shows the locally stored total at once, then
 * initData, which requests the server total. On success the number animates from the stored total
 * to the new one, and the new total, rank and needed credit are saved. A bad response falls back
 * to the stored total, and a failure shows "--". A pending request is cancelled in onDestroy.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.model.CreditEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.UrlConstants;
import com.cn21.android.news.view.AnimationEndListener;
import com.cn21.android.news.view.RiseNumberTextView;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

import java.util.HashMap;
import java.util.Map;

public class MyCreditActivity extends BaseActivity {
    static final String TAG = MyCreditActivity.class.getSimpleName();

    private Context context;
    private ToolBarView toolBar;
    private RelativeLayout detailLayout; //累计详情
    private RelativeLayout ruleLayout; // 积分规则
    private RelativeLayout recordLayout; // 积分记录

    RiseNumberTextView creditView; // 总共积分 带动画
    private retrofit2.Call<CreditEntity> creditRequest;

    /**
     * 填充积分数据
     *
     * @param totalCredit 总积分
     */
    private void showCredit(final int totalCredit, int storedCredit) {
        // Posts to the UI thread before touching the view. Zero and above animate, and any
        // negative total shows "--"; for example, onFailure passes -1.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (totalCredit > -1) {
                    animateCredit(totalCredit, storedCredit);
                } else {
                    LogUtils.debug(TAG, "get credit data fail");
                    creditView.setText("--");
                }
            }
        });
    }

    /**
     * Sets the range and a 1000 ms duration before starting; when the animation ends, the text is
     * set to the exact total.
     */
    final void animateCredit(final int totalCredit, int fromCredit) {
        creditView.setRange(totalCredit, fromCredit);
        creditView.setDuration(1000L);
        creditView.start();

        creditView.setOnEnd(new AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                //动画结束，直接显示totalCredit
                creditView.setText("" + totalCredit);
            }
        });
    }

    private void initViews() {
        initToolBar();
        detailLayout = (RelativeLayout) findViewById(R.id.my_credit_detail_layout);
        ruleLayout = (RelativeLayout) findViewById(R.id.my_credit_rule_layout);
        recordLayout = (RelativeLayout) findViewById(R.id.my_credit_record_layout);
        detailLayout.setOnClickListener(clickListener);
        ruleLayout.setOnClickListener(clickListener);
        recordLayout.setOnClickListener(clickListener);
        creditView = (RiseNumberTextView) findViewById(R.id.my_credit_total_text);
        // Passing the stored total as both ends shows the cached value right away, before the
        // request returns.
        int totalCredit = AccountUtils.getTotalCredit();
        animateCredit(totalCredit, totalCredit);
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.my_credit_toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.my_credit));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                goBack();
            }

            @Override
            public void onMiddleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void initData() {
        requestCredit();
    }

    private void requestCredit() {
        // Offline, only the no-network notice is shown and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showNoNetwork();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("openid", AccountUtils.getOpenId());
            params.put("timestamp", System.currentTimeMillis() + "");
            creditRequest = apiService.getCreditInfo(RequestParamUtils.buildParams(this, params));
            creditRequest.enqueue(new ApiCallback<CreditEntity>() {
                @Override
                public void onFailure() {
                    if (!isFinishing()) {
                        showCredit(-1, -1);
                    }
                }

                @Override
                public void onSuccess(CreditEntity creditEntity) {
                    if (!isFinishing()) {
                        if (creditEntity == null || !creditEntity.succeed()) {
                            // Falls back to the stored total. A stored value of 0 or less becomes
                            // -1 so "--" is shown; for example, a stored 120 counts up from 0 to
                            // 120.
                            int storedCredit = AccountUtils.getTotalCredit();
                            if (storedCredit <= 0) {
                                storedCredit = -1;
                            }
                            showCredit(storedCredit, 0);
                        } else {
                            LogUtils.debug(TAG, "total credit" + creditEntity.totalCredit);
                            // The old stored total is read before setTotalCredit overwrites it, so
                            // the count runs from the old value to the new one; swapping these
                            // lines would animate from the new value to itself.
                            showCredit(creditEntity.totalCredit, AccountUtils.getTotalCredit());
                            AccountUtils.setTotalCredit(creditEntity.totalCredit);
                            AccountUtils.setCreditRank(creditEntity.creditRank);
                            AccountUtils.setNeedCredit(creditEntity.needCredit);
                        }
                    }
                }
            });
        }
    }

    /**
     * 打开规则H5
     */
    final void openRules() {
        // Passes the title and the rule URL to BrowserActivity as bundle extras.
        Bundle bundle = new Bundle();
        bundle.putString("key_browser_title", getResources().getString(R.string.credit_rules));
        bundle.putString("key_browser_url", UrlConstants.CREDIT_RULE_URL);
        ActivityUtils.openActivity(this, BrowserActivity.class, bundle);
    }

    /**
     * 打开累计积分详情H5
     */
    final void openCreditDetail() {
        // The openid and current timestamp go into encryptParams, while version, client type, app
        // version and the stored total are added as plain query values.
        Map<String, String> params = new HashMap<>();
        params.put("openid", AccountUtils.getOpenId());
        params.put("timestamp", System.currentTimeMillis() + "");
        String url = UrlConstants.CREDIT_DETAIL_URL + "?encryptParams=" + RequestParamUtils.encrypt(params) +
                "&version=v4.0" +
                "&clientType=2" +
                "&clientVersion=" + DisplayUtils.getVersionName(context) +
                "&totalCredit=" + AccountUtils.getTotalCredit();
        BrowserActivity.open(this, getResources().getString(R.string.credit_detail), url);
    }

    /**
     * 打开积分记录H5
     */
    final void openCreditRecords() {
        // Same URL scheme as the detail page, with page 1 and a page size of 100 also placed
        // inside the encrypted parameters.
        Map<String, String> params = new HashMap<>();
        params.put("openid", AccountUtils.getOpenId());
        params.put("timestamp", System.currentTimeMillis() + "");
        params.put("pageSize", 100 + "");
        params.put("pageNum", 1 + "");
        String url = UrlConstants.CREDIT_RECORD_URL + "?encryptParams=" + RequestParamUtils.encrypt(params) +
                "&version=v4.0" +
                "&clientType=2" +
                "&clientVersion=" + DisplayUtils.getVersionName(context) +
                "&totalCredit=" + AccountUtils.getTotalCredit();
        BrowserActivity.open(this, getResources().getString(R.string.credit_records), url);
    }

    /**
     * Chooses the page by view id; clicks on any other view are ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.my_credit_detail_layout:
                    openCreditDetail();
                    break;
                case R.id.my_credit_rule_layout:
                    openRules();
                    break;
                case R.id.my_credit_record_layout:
                    openCreditRecords();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credit);
        // Must be set before initViews and initData, since requestCredit uses context for the
        // network check and the open methods use it to read the app version.
        context = this;
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancels a request that is still pending when the screen closes; the callbacks also skip
        // their work once the activity is finishing.
        if (creditRequest != null) {
            creditRequest.cancel();
        }
        super.onDestroy();
    }
}
