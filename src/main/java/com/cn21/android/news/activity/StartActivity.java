/*
 * Runs the launch splash: it plays a zoom animation, starts the full-screen ad view, and posts a
 * delayed handler message that opens the next page after 4000 ms. While that runs, onCreate
 * upgrades stored data when the installed version code is higher than the one saved in
 * preferences. It also requests an open id if none is stored, refreshes groups, initialises the
 * article converter and login manager, and subscribes to push. launchNextPage can be reached from
 * the handler or from onActivityResult, and the launched flag makes sure only the first call
 * navigates. It picks guide, main or sex-choice screen, then finishes this activity.
 */
package com.cn21.android.news.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cn21.android.news.R;
import com.cn21.android.news.core.LoginManager;
import com.cn21.android.news.manage.ApiConfig;
import com.cn21.android.news.manage.ArticleConverter;
import com.cn21.android.news.manage.data.GroupManager;
import com.cn21.android.news.model.PushSubscribePubInfoRes;
import com.cn21.android.news.ui.main.GuideActivity;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.OpenIdUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.PushOpenIdHelper;
import com.cn21.push.NewPushServiceManager;
import com.cn21.push.inter.ResponeListener;
import com.corp21cn.ads.manage.AdManager;
import com.corp21cn.ads.view.AdEnterScreen;

public class StartActivity extends BaseActivity3 {

    /**
     * Only message 101 is acted on; scheduleLaunch posts it with a 4000 ms delay, and any other
     * message is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                launchNextPage();
            }
        }
    };

    /**
     * Set by the first launchNextPage call so a later handler message or activity result cannot
     * start a second next page.
     */
    private boolean launched = false;
    private ImageView splashImageView;
    AdEnterScreen adEnterScreen;
    boolean adShown;
    long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.info(logTag, "StartActivity   onCreate --->");
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();

        setContentView(R.layout.activity_start);

        ApiConfig.init();
        PrefsUtils.putLong("enter_time", System.currentTimeMillis());
        // A stored value of 0 means no version was saved, so the upgrade blocks below are skipped
        // for that case; e.g. stored 35 and installed 50 runs both blocks, while stored 45 runs
        // only the account upgrade.
        int versionCode = PrefsUtils.getInt("VersionCode", 0);
        int newVersionCode = 0;
        PackageManager packageMgr = getPackageManager();
        PackageInfo packageInfo = null;
        initAds();
        try {
            packageInfo = packageMgr.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            newVersionCode = packageInfo.versionCode;
        }

        startSplashAnimation();
        if (newVersionCode > versionCode && versionCode < 48 && versionCode != 0) {
            AccountUtils.upgradeData();
        }
        if (newVersionCode > versionCode && versionCode < 40 && versionCode != 0) {
            DisplayUtils.upgradeData();
            LoginUtils.upgradeData(this);
        }

        // splash
        initAdScreen();
        scheduleLaunch();

        // An open id is requested only when none is stored yet.
        if (TextUtils.isEmpty(AccountUtils.getOpenId())) {
            OpenIdUtils.requestOpenId(this);
        }

        GroupManager.getInstance().refreshGroups(this);
        ArticleConverter.getInstance().init(this);

        // Passes true when the installed version code is higher than the stored one, which makes
        // the push callback resubmit the open id.
        subscribePush(newVersionCode > versionCode);

        LoginManager.getInstance().init(getApplicationContext());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void scheduleLaunch() {
        // Called from onCreate and again on result code 103, so a second message can be queued;
        // launchNextPage's flag keeps the extra one harmless.
        handler.sendEmptyMessageDelayed(101, 4000);
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    /**
     * Subscribes this device to push; in the callback an empty response is only logged, and a
     * parsed success may submit the returned open id to the server.
     */
    private void subscribePush(final boolean openIdChanged) {
        NewPushServiceManager.getInstance().subscribePub(this, 3275649L, null,
                new ResponeListener() {

                    @Override
                    public void onCallBack(String response) {
                        LogUtils.info(logTag, "response: " + response);
                        if (TextUtils.isEmpty(response)) {
                            LogUtils.info(logTag, "subscribePub() - onCallBack -------------> subscription failed.");
                        } else {
                            PushSubscribePubInfoRes res = PushSubscribePubInfoRes.parseJson(response);
                            // Error code 0 and the range 79700000 to 79700004 inclusive are all
                            // handled as a successful subscription.
                            if (res != null
                                    && (res.errorCode == 0 || (res.errorCode >= 79700000 && res.errorCode <= 79700004))) {
                                String openId = res.openId;
                                LogUtils.info(logTag, "subscribePub() - onCallBack -------------> subscribe successfully, openid: "
                                        + openId);
                                // Clearing the committed flag forces the submit below to run again
                                // after an upgrade; otherwise the submit is skipped once the
                                // preference reads true.
                                if (openIdChanged) {
                                    PrefsUtils.putBoolean("key_commit_push_open_id", false);
                                }
                                boolean commitPushOpenIdState = PrefsUtils.getBoolean("key_commit_push_open_id", false);
                                if (!commitPushOpenIdState) {
                                    PushOpenIdHelper.submitPushOpenId(StartActivity.this, null, 3275649L, openId, apiService);
                                }
                            }
                        }
                    }
                });
    }

    private void initAds() {
        AdManager.setLogMode(ApiConfig.debug);
        AdManager ad = AdManager.getInstance();
        ad.init(this, "YOUR_AD_APP_ID", "YOUR_AD_PUBLIC_KEY");
        ad.setLocationMode(this, false);
        ad.setAdEventHandledByAccessParty(true);
    }

    // 显示广告界面
    private void initAdScreen() {
        // Waiting duration 0 and closeable are set before start, so they apply to the ad shown on
        // this launch.
        adEnterScreen = (AdEnterScreen) findViewById(R.id.adEnterScreen);
        adEnterScreen.setAnimationDefault();
        adEnterScreen.setWaitingDuration(0);
        adEnterScreen.setAdEnterScreenListener(new StartAdScreenListener(this));

        adEnterScreen.setCloseable(true);
        adEnterScreen.start();
    }

    // 启动闪屏动画
    private void startSplashAnimation() {
        splashImageView = (ImageView) findViewById(R.id.imgv_splash_item);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_zoom_in);
        splashImageView.startAnimation(animation);
    }

    // 处理下一个页面显示
    final void launchNextPage() {
        // 避免重复启动
        if (launched == false) {
            // Set before any work so that re-entry during navigation, for example from
            // onActivityResult, returns immediately.
            launched = true;
            DisplayUtils.recordLaunch(this);
            // 创建快捷键
            createShortcutIfNeeded();

            // 跳转
            Intent intent;
            // The guide takes priority; only when it is not due does the stored sex choice decide
            // between the main page and the sex-choice page.
            if (AccountUtils.shouldShowGuide()) {
                intent = new Intent(this, GuideActivity.class);
            } else if (AccountUtils.hasChosenSex()) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, ChooseSexActivity.class);
            }

            // If starting the activity throws, the error is printed and this splash stays open
            // without finishing.
            try {
                startActivity(intent);
                finishWithTransition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createShortcutIfNeeded() {
        // A shortcut is created only if neither the stored flag nor the launcher check reports
        // one, and the flag is written before the broadcast so the request is sent at most once
        // while the flag stays set.
        if (!DisplayUtils.isShortcutCreated() && !DisplayUtils.hasShortcut(this)) {
            DisplayUtils.setShortcutCreated();
            createDesktopShortcut();
        }
    }

    private void createDesktopShortcut() {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcut.putExtra("duplicate", false); // 不允许重复创建

        // The shortcut relaunches this splash activity as a launcher main entry, so it follows the
        // same start-up path as the app icon.
        Intent shortcutIntent = new Intent("android.intent.action.MAIN");
        shortcutIntent.setClass(this, StartActivity.class);
        shortcutIntent.addCategory("android.intent.category.LAUNCHER");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        // 发送广播
        sendBroadcast(shortcut);
    }

    @Override
    public void finishWithTransition() {
        // The transition override follows finish so the slide animations replace the default exit
        // animation.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 102 navigates at once; 103 restarts the 4000 ms wait; other result codes do
        // nothing here.
        if (resultCode == 102) {
            launchNextPage();
        } else if (resultCode == 103) {
            scheduleLaunch();
        }
    }
}
