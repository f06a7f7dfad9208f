/*
 * Acts as a splash screen that shows a start-up ad and then opens either the guide on first use or
 * the main screen. onCreate warms two React Native views, loads the cached ad entity, arms a
 * 4-second WHAT_EXIT timer and posts WHAT_JUMP from a worker thread. StartHandler turns WHAT_JUMP
 * into version and permission checks, ad and openid requests, push subscription and ad SDK setup
 * on the main thread. Ad callbacks and the ad web page result cancel, re-arm or fire WHAT_EXIT,
 * and navigateNext is guarded so it runs only once. Fresh ad responses are saved with their image
 * file so a later launch can show them when the SDK ad fails.
 */
package com.cn21.android.news.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.MainActivity;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.flowcon.FlowConManager;
import com.cn21.android.news.manage.AppConfig;
import com.cn21.android.news.model.InitTagsRes;
import com.cn21.android.news.model.PushSubscribePubInfoRes;
import com.cn21.android.news.model.StartAdEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.reactnative.preload.RNCacheViewManager;
import com.cn21.android.news.utils.DeviceUtil;
import com.cn21.android.news.utils.GsonUtils;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.Logger;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.PushOpenIdHelper;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.msclib.Helper;
import com.cn21.push.NewPushServiceManager;
import com.cn21.push.inter.ResponeListener;
import com.corp21cn.ads.listener.AdViewListener;
import com.corp21cn.ads.manage.AdManager;
import com.corp21cn.ads.view.AdEnterScreen;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class StartActivity extends PayBaseActivity {

    private String TAG = "StartActivity";
    private int currentVersionCode = 0;
    /**
     * Value stored under "VersionCode" in preferences; it is 0 when nothing is stored, which makes
     * currentVersionCode > cachedVersionCode true for push subscription.
     */
    private int cachedVersionCode;
    /**
     * WHAT_EXIT ends the splash through navigateNext; WHAT_JUMP runs the start-up work.
     */
    public static final int WHAT_EXIT = 101;
    public static final int WHAT_JUMP = 102;

    private AdEnterScreen adScreen;
    private ImageView startImage;
    /**
     * Parsed from the ad JSON cached by an earlier launch; null when there is none or it fails to
     * parse, in which case showCachedStartImage skips straight to the exit.
     */
    private StartAdEntity startAd;
    /**
     * Set when the ad link page is opened, so onCloseAd does not navigate away underneath it.
     */
    private boolean adClicked;
    protected ApiService apiService;
    private Context context;
    private Call<StartAdEntity> adCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Brought to front of an already running task: close instead of starting again
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.start_activity);
        context = this;

        Bundle bundle = new Bundle();
        bundle.putBoolean("isLogin", LoginManager.isLoggedIn());
        bundle.putString("openid", UserInfoUtil.getOpenId());
        // Both React Native views are initialised with the current login state and openid before
        // any network work starts.
        RNCacheViewManager.init(this, bundle, "MineApp");
        RNCacheViewManager.init(this, bundle, "HomeApp");
        apiService = ApiClient.createService(ApiService.class);

        PrefsHelper.putLong2("enter_time", System.currentTimeMillis());
        try {
            // Cached ad JSON from an earlier launch lets showCachedStartImage work when the ad SDK
            // fails. Malformed JSON is ignored and leaves startAd null, so the exit timer and the
            // preload are still scheduled.
            if (!TextUtils.isEmpty(UserInfoUtil.getStartImageData())) {
                Gson gson = new Gson();
                try {
                    startAd = gson.fromJson(UserInfoUtil.getStartImageData(), StartAdEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The exit timer is armed before the other steps, so the splash still ends after 4
            // seconds if the ad never reports back.
            scheduleJump();
            findStartImage();
            startPreload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message is posted from a separate thread, but StartHandler was created on the main
     * thread, so the start-up work runs on the main thread once onCreate has finished.
     */
    private void startPreload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(WHAT_JUMP);
            }
        }).start();
    }

    private void checkVersionAndPermissions() {
        // A stored value of 0 stands for "never stored".
        cachedVersionCode = PrefsHelper.getInt("VersionCode", 0);

        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null != info) {
            currentVersionCode = info.versionCode;
        }

        requestStartAd();
        requestOpenId();

        // The message cache is cleared only on upgrades from a stored code between 1 and 47: a
        // stored 40 with an installed 50 clears it, while a stored 0 or 48 does not.
        if (currentVersionCode > cachedVersionCode && cachedVersionCode < 48
                && cachedVersionCode != 0) {
            UserInfoUtil.clearMessageCache();
        }
        setupFullAd();
        // With READ_PHONE_STATE granted, the app subscribes at once. Otherwise, on API 23+ it asks
        // with request code 1001 and subscribes from onRequestPermissionsResult; below API 23
        // without the permission, no subscription is made.
        if (getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            subscribePush(currentVersionCode > cachedVersionCode);
        } else if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
        }

        FlowConManager.getInstance().init(StartActivity.this.getApplicationContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.verbose(TAG, "onPushResponse -------------> grantResults:" + grantResults + " + permissions" + permissions);
        // Only an exact single-permission grant for request 1001 triggers the subscription; a
        // denial or any other request does nothing.
        if (requestCode == 1001 && permissions != null && permissions.length == 1 && permissions[0].equals(Manifest.permission.READ_PHONE_STATE)
                && grantResults != null && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            subscribePush(currentVersionCode > cachedVersionCode);
        }

    }

    /**
     * Subscribes to the push service and treats errorCode 0 or 79700000–79700004 as success. On an
     * upgrade, it clears "key_commit_push_open_id" before reading it, so the returned openid is
     * uploaded again; otherwise it is uploaded only while that flag is false.
     */
    private void subscribePush(final boolean isUpgrade) {
        NewPushServiceManager.getInstance().subscribePub(this,
                3275649L, null,
                new ResponeListener() {
                    @Override
                    public void onCallBack(String response) {
                        Logger.info(TAG, "response: " + response);
                        if (TextUtils.isEmpty(response)) {
                            Logger.info(TAG, "subscribePub() - onCallBack -------------> subscription failed.");
                        } else {
                            final PushSubscribePubInfoRes res = PushSubscribePubInfoRes.parseJson(response);
                            if (res != null && (res.errorCode == 0 || (res.errorCode >= 79700000 && res.errorCode <= 79700004))) {
                                String openid = res.openId;
                                Logger.info(TAG, isUpgrade + " subscribePub() - onCallBack -------------> subscribe successfully, openid: " + openid);
                                if (isUpgrade) {
                                    PrefsHelper.putBoolean2("key_commit_push_open_id", false);
                                }
                                if (!PrefsHelper.getBoolean("key_commit_push_open_id", false)) {
                                    // 上传 openid
                                    PushOpenIdHelper.submitPushOpenId(StartActivity.this, null, 3275649L, openid, apiService);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Holds the activity through a WeakReference, so delayed messages do not keep a finished
     * splash alive; messages arriving after it has been collected are dropped.
     */
    private static class StartHandler extends android.os.Handler {

        private WeakReference<StartActivity> activityRef;

        StartHandler(StartActivity app) {
            activityRef = new WeakReference<>(app);
        }

        @Override
        public void handleMessage(Message msg) {
            StartActivity activity = activityRef.get();
            if (activity == null)
                return;
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_EXIT:
                    activity.navigateNext();
                    break;

                case WHAT_JUMP:
                    // The ad SDK is initialised after setupFullAd has already started the
                    // enter-screen ad inside checkVersionAndPermissions.
                    activity.checkVersionAndPermissions();
                    activity.initAdSdk();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Created during activity construction on the main thread, which binds it to the main looper.
     */
    public Handler handler = new StartHandler(this);

    /**
     * Runs only when no openid is stored; a failed request stores nothing, so the next launch
     * tries again. On success it saves the openid, marks the interest-init action as "submit" and
     * stores login type -1.
     */
    public void requestOpenId() {
        if (TextUtils.isEmpty(UserInfoUtil.getOpenId())) {
            Map<String, String> signs = new HashMap<>();
            signs.put("deviceId", DeviceUtil.getDeviceId(this));
            signs.put("questVer", "2");
            signs.put("timestamp", String.valueOf(System.currentTimeMillis()));
            signs = SignUtil2.sign(context, signs);
            apiService.initTags(signs).enqueue(new ResponseCallback<InitTagsRes>() {
                @Override
                public void onResponse(InitTagsRes entity) {
                    if (entity.succeed()) {
                        PrefsHelper.putString2("interest_init_action", "submit");
                        UserInfoUtil.saveOpenId(entity.openid);
                        UserInfoUtil.saveUserLoginedType(-1);
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * Sends the currently stored openid, which is empty on a launch where requestOpenId has not
     * yet succeeded. clientType and channelId are added after SignUtil2.sign, so the signer never
     * sees them.
     */
    private void requestStartAd() {
        Map<String, String> signs = new HashMap<>();
        signs.put("openid", UserInfoUtil.getOpenId());
        signs.put("type", "4");
        signs = SignUtil2.sign(this, signs);
        signs.put("clientType", "2");
        signs.put("channelId", DeviceUtil.getAppChannel(this));
        adCall = apiService.getOperatingAd(signs);
        adCall.enqueue(new ResponseCallback<StartAdEntity>() {
            @Override
            public void onResponse(StartAdEntity entity) {
                // Responses arriving after finish, and empty ones, are ignored.
                if (isFinishing() || entity == null) return;
                showStartAd(entity);
            }

            @Override
            public void onFailure() {
                if (isFinishing()) return;
            }
        });
    }

    /**
     * Persists the entity JSON for the next launch's startAd, then downloads the thumbnail on a
     * worker thread. The blocking Glide get() must not run on the main thread, and
     * Integer.MIN_VALUE asks Glide 3 for the original size. The cached file path is stored under
     * "startUp".
     */
    public void showStartAd(final StartAdEntity entity) {
        UserInfoUtil.setStartImageData(GsonUtils.toJson(entity));
        if (!TextUtils.isEmpty(entity.thumbPicUrl)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File data = null;
                    try {
                        data = Glide.with(StartActivity.this)
                                .load(entity.thumbPicUrl)
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .get();
                        if (data != null && !TextUtils.isEmpty(data.getPath()) && data.exists()) {
                            final String path = data.getPath();
                            PrefsHelper.putString2("startUp", path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Also called with result 103 from the ad page, which restarts the full 4-second wait.
     */
    private void scheduleJump() {
        handler.sendEmptyMessageDelayed(WHAT_EXIT, 4000);
    }

    private void initAdSdk() {
        AdManager.setLogMode(AppConfig.logMode);
        AdManager adManager = AdManager.getInstance();
        adManager.init(this, "YOUR_AD_APP_ID", new String(Helper.sabeaa()));
        adManager.setLocationMode(this, false);
        adManager.setAdEventHandledByAccessParty(true);
    }

    /**
     * Zero waiting time and a closeable ad; AdListener reacts to receive, failure, click and close
     * events.
     */
    private void setupFullAd() {
        adScreen = (AdEnterScreen) findViewById(R.id.full_ad);
        adScreen.setAnimationDefault();
        adScreen.setWaitingDuration(0);
        adScreen.setAdEnterScreenListener(new AdListener());
        adScreen.setCloseable(true);

        adScreen.start();
    }

    private void findStartImage() {
        startImage = (ImageView) findViewById(R.id.startImage);
    }

    /**
     * WHAT_EXIT can come from several timers and from onActivityResult; only the first one
     * navigates.
     */
    private boolean jumped = false;

    private void navigateNext() {
        if (jumped) {
            return;
        }
        jumped = true;
        DeviceUtil.saveVersionCode(this);
        createShortcutIfNeeded();
        Intent intent;
        // First use opens GuideActivity; every later launch goes straight to MainActivity.
        if (UserInfoUtil.getIsFirstUse()) {
            intent = new Intent(this, GuideActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }

        try {
            startActivity(intent);
            finishActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a slide transition instead of the default animation.
     */
    @Override
    public void finishActivity() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * Back is ignored so the splash cannot be left before navigation decides the next screen.
     */
    @Override
    public void onBackPressed() {
    }

    private class AdListener extends AdViewListener {

        @Override
        public void onReceiveAd(String s) {
            super.onReceiveAd(s);
            if (adScreen != null) {
                adScreen.show();
            }
        }

        @Override
        public void onReceiveFailed(int i) {
            super.onReceiveFailed(i);
            // When the SDK ad fails, the ad cached from an earlier launch is shown instead, or the
            // splash exits.
            showCachedStartImage();
        }

        @Override
        public void onClickAd(int mode, String url) {
            super.onClickAd(mode, url);
            // Only mode 1 with a url opens the ad page. The exit timer is cancelled, and the
            // page's result, request code 111, is handled in onActivityResult.
            if (1 == mode && !TextUtils.isEmpty(url)) {
                adClicked = true;
                handler.removeMessages(WHAT_EXIT);
                WebActivity.startForResult(StartActivity.this, "广告", url, 111);
            }
        }

        @Override
        public void onCloseAd() {
            super.onCloseAd();
            // Closing cancels any pending exit and exits immediately, unless the ad page was
            // opened, in which case onActivityResult decides.
            handler.removeMessages(WHAT_EXIT);
            if (!adClicked) {
                handler.sendEmptyMessage(WHAT_EXIT);
            }
        }

        @Override
        public void onClickAd() {
            super.onClickAd();
        }

        @Override
        public void onDisplayAd() {
            super.onDisplayAd();
        }

    }

    /**
     * The shortcut is marked as created before the broadcast, so later launches skip this even if
     * the launcher ignores it.
     */
    private void createShortcutIfNeeded() {
        if (!DeviceUtil.hasShortcut() && !DeviceUtil.hasLauncherShortcut(this)) {
            DeviceUtil.markShortcutCreated();
            installShortcut();
        }
    }

    /**
     * Sends the launcher's INSTALL_SHORTCUT broadcast with the app name and icon, plus a
     * main-launcher intent that reopens this activity.
     */
    private void installShortcut() {
        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");

        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getString(R.string.app_name));
        shortcut.putExtra("duplicate", false); // 不允许重复创建

        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.setClass(this, StartActivity.class);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);

        // 快捷方式的图标
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                this, R.mipmap.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        sendBroadcast(shortcut);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancels the pending exit, then shows the cached image only if startAd exists, the "startUp"
     * file exists and the thumbnail URL is set. It fades the image in over the hidden ad view and
     * exits after 1000 ms; every other outcome exits after 100 ms.
     */
    public void showCachedStartImage() {
        String path = PrefsHelper.getString("startUp", "");
        handler.removeMessages(WHAT_EXIT);
        if (startAd != null && !TextUtils.isEmpty(path) && new File(path).exists() && !TextUtils.isEmpty(startAd.thumbPicUrl)) {
            Glide.with(StartActivity.this).load(Uri.parse(startAd.thumbPicUrl)).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                    try {
                        if (resource != null) {
                            if (adScreen != null) {
                                startImage.setVisibility(View.VISIBLE);
                                Animation startAnimation = AnimationUtils.loadAnimation(StartActivity.this, R.anim.alpha_in);
                                startImage.startAnimation(startAnimation);
                                adScreen.setVisibility(View.GONE);
                            }
                            ImageLoader.getInstance().displayImage("file:///" + resource.getAbsolutePath(), startImage);
                            handler.sendEmptyMessageDelayed(WHAT_EXIT, 1000);
                        } else {
                            handler.sendEmptyMessageDelayed(WHAT_EXIT, 100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    handler.sendEmptyMessageDelayed(WHAT_EXIT, 100);
                }
            });
        } else {
            handler.sendEmptyMessageDelayed(WHAT_EXIT, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 102 from the ad page navigates at once; 103 re-arms the 4-second exit timer.
        if (resultCode == 102) {
            navigateNext();
        } else if (resultCode == 103) {
            scheduleJump();
        }

    }

}
