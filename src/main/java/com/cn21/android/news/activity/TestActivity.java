/*
 * A developer-options screen offering three actions: clearing a log file on external storage,
 * sharing that file through the system chooser, and checking the server for a newer development
 * build. It also offers a radio group for choosing the API base URL. onCreate wires every view;
 * the activity field set there is reused by the toolbar, dialog and network callbacks. The current
 * base URL from ApiConfig selects the initially checked radio button, and changing the selection
 * clears the cache, logs the user out and stores the new URL.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.ApiConfig;
import com.cn21.android.news.model.VersionInfoDevelopEntity;
import com.cn21.android.news.net.api.ApiCallback;
import com.cn21.android.news.net.api.ApiFactory;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.utils.AppUpdater.ApkDownloadTask;
import com.cn21.android.news.utils.CacheUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

import retrofit2.Call;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TestActivity extends BaseActivity implements View.OnClickListener {

    private ToolBarView toolBar;

    /** 测试服务器地址：系统属性 news.testHost，默认本机 */
    private static final String TEST_HOST = "http://" + System.getProperty("news.testHost", "127.0.0.1");

    /** 检查版本需要  */
    Activity activity;
    /**
     * Holds the most recent version-check request; each checkUpdate call replaces it with a fresh
     * call.
     */
    private Call<VersionInfoDevelopEntity> versionCall;

    /**
     * The left toolbar action leaves through goBack. Title and right clicks do nothing, and the
     * right text is hidden, so the back action is the only live control.
     */
    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.a_main_toolbar);
        setSupportActionBar(toolBar);

        toolBar.setCenterTitleTxt("开发者选项");
        toolBar.setRightTxtVisibility(View.GONE);

        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                goBack();
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    /**
     * 展示升级提示
     */
    private void showUpgradeDialog(final VersionInfoDevelopEntity entity) {
        // Confirm dismisses the dialog, shows a background-download toast and starts an
        // ApkDownloadTask with entity.downUrl through the activity field. Cancel only dismisses.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.KanjianDialogTheme);
        builder.setMessage(entity.updateDecription)
            .setTitle("升级提示")
            .setPositiveButton(getResources().getString(R.string.common_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                        int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtils.showLong(activity, activity.getResources().getString(R.string.download_to_bg));
                        new ApkDownloadTask(activity, entity.downUrl).execute();
                    }
                })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                }
            });
        builder.create().show();
    }

    /**
     * Uses the same root-of-external-storage path as clearLogFile. If the file exists, it is sent
     * as a stream extra in an ACTION_SEND intent with a wildcard type. The chooser lets the user
     * pick the target app; otherwise a "file missing" toast is shown.
     */
    private void shareLogFile() {
        File p = new File(Environment.getExternalStorageDirectory(), "kanjian_log.txt");
        if (p.exists()) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(p));
            share.setType("*/*");
            startActivity(Intent.createChooser(share, "Share"));
        } else {
            ToastUtils.show(this, "文件不存在");
        }
    }

    private void initServerRadio() {
        String baseUrl = ApiConfig.getBaseUrl();
        LogUtils.info("TestActivity", "baseUrl : " + baseUrl);
        if (baseUrl.equals(TEST_HOST + ":83")) {
            RadioButton second = (RadioButton) findViewById(R.id.test_api_host_radio_second);
            second.setChecked(true);
        } else if (baseUrl.equals(TEST_HOST)) {
            RadioButton third = (RadioButton) findViewById(R.id.test_api_host_radio_third);
            third.setChecked(true);
        } else {
            RadioButton first = (RadioButton) findViewById(R.id.test_api_host_radio_first);
            first.setChecked(true);
        }
    }

    private void checkUpdate() {
        // 开始检查版本
        showLoading("正在检查更新，请稍候。。。");

        // The request is sent with an empty parameter map, so no extra fields go to
        // checkDevelopVersion.
        Map<String, String> params = new HashMap<String, String>();
        //请求检查版本升级接口
        versionCall = ApiFactory.create(ApiService.class).checkDevelopVersion(
                params);
        versionCall.enqueue(new ApiCallback<VersionInfoDevelopEntity>() {

            @Override
            public void onFailure() {
                // The callback can arrive after the screen closes. It only touches the loading
                // view and toasts while the activity is still alive.
                if (!activity.isFinishing()) {
                    hideLoading();

                    ToastUtils.show(activity, "请求失败");
                }
            }

            @Override
            public void onSuccess(VersionInfoDevelopEntity result) {
                if (activity.isFinishing()) {
                    return;
                }
                hideLoading();

                // Offers an upgrade only for a strictly newer build: server 12 against current 11
                // opens the dialog, while 11 against 11, or a null result, shows the "already
                // latest" toast.
                if (result != null && result.versionCode > ApiConfig.currentVersionCode) {
                    // update 弹出提示框，更新
                    showUpgradeDialog(result);
                } else {
                    ToastUtils.show(activity, "已经是最新的开发版");
                }
            }
        });
    }

    /**
     * A missing file counts as already cleared and reports so.
     */
    private void clearLogFile() {
        File p = new File(Environment.getExternalStorageDirectory(), "kanjian_log.txt");
        if (!p.exists()) {
            ToastUtils.show(this, "已清理");
            return;
        } else {
            // If delete returns false, no message is shown and the file stays.
            boolean sign = p.delete();
            if (sign) {
                ToastUtils.show(this, "清理成功");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Routes the three text actions registered in onCreate by view id. Other ids are ignored.
        switch (view.getId()) {
            case R.id.tv_test_clear_log:
                clearLogFile();
                break;
            case R.id.tv_test_update:
                checkUpdate();
                break;
            case R.id.tv_test_share_log:
                shareLogFile();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_test);
        // Assigned before any listener is registered, so the click, dialog and network callbacks
        // never see it unset.
        activity = this;

        initToolBar();

        findViewById(R.id.tv_test_clear_log).setOnClickListener(this);
        findViewById(R.id.tv_test_update).setOnClickListener(this);
        findViewById(R.id.tv_test_share_log).setOnClickListener(this);

        // Runs before the group listener is attached. Setting the initial check therefore does not
        // fire onCheckedChanged, and opening the screen never clears the cache or logs the user
        // out.
        initServerRadio();
        RadioGroup group = (RadioGroup) findViewById(R.id.test_api_host_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.test_api_host_radio_first:
                        CacheUtils.clearCache(TestActivity.this);
                        LoginUtils.logout(TestActivity.this);
                        ApiConfig.setBaseUrl("http://news-api.example");
                        ToastUtils.show(activity, "设置成功，重启应用生效");
                        break;
                    case R.id.test_api_host_radio_second:
                        CacheUtils.clearCache(TestActivity.this);
                        LoginUtils.logout(TestActivity.this);
                        ApiConfig.setBaseUrl(TEST_HOST + ":83");
                        ToastUtils.show(activity, "设置成功，重启应用生效");
                        break;
                    case R.id.test_api_host_radio_third:
                        CacheUtils.clearCache(TestActivity.this);
                        LoginUtils.logout(TestActivity.this);
                        ApiConfig.setBaseUrl(TEST_HOST);
                        ToastUtils.show(activity, "设置成功，重启应用生效");
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
