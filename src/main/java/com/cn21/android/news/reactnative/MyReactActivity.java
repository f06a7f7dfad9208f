/*
 * Hosts a React Native screen inside the app's BaseActivity and forwards lifecycle, key, back,
 * new-intent and permission events to a MyReactActivityDelegate. onCreate collects the openid, the
 * login state and selected intent extras into a Bundle. It then creates the delegate with that
 * Bundle as launch options, so subclasses only supply the JavaScript component name. Every
 * forwarding method uses mDelegate, which is first set in onCreate.
 */
package com.cn21.android.news.reactnative;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.utils.LoginManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

/**
 * Base Activity for React Native applications.
 */
public abstract class MyReactActivity
        extends
        BaseActivity
        implements DefaultHardwareBackBtnHandler, PermissionAwareActivity
{

    /**
     * Extra keys copied into the launch options under the same name when the intent carries them;
     * callers starting this activity and the JavaScript side must agree on these names.
     */
    public static final String NULL_OPENID = "nullOpenId";
    public static final String TARGET_OPENID = "targetOpenId";
    public static final String LIST_ID = "listId";
    public static final String LIST_TYPE = "listType";
    public static final String MARK_ID = "markId";
    public static final String OPEN_FROM = "from";
    public static final String RN_TO = "to";

    private MyReactActivityDelegate mDelegate;

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    public abstract String getMainComponentName();

    /**
     * Creates the delegate that passes the given bundle to the main component as launch options.
     */
    protected MyReactActivityDelegate createReactActivityDelegate(final Bundle bundle) {
        // The anonymous subclass captures the bundle, so getLaunchOptions returns the data built
        // in onCreate.
        return new MyReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                return bundle;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // openid and isLogin are always set; the other keys appear only when the launching intent
        // provides them.
        Bundle initRNData = new Bundle();

        initRNData.putString("openid", UserInfoUtil.getOpenId());
        initRNData.putBoolean("isLogin", LoginManager.isLoggedIn());

        Intent intent = getIntent();
        if(intent != null) {
            //处理Uri
            if(Intent.ACTION_VIEW.equals(intent.getAction())) {
                // For a view intent, the otherOpenid query parameter becomes TARGET_OPENID; if the
                // parameter is absent, null is stored under the key.
                Uri uri = getIntent().getData();
                if(uri != null) {
                    String otherOpenId = uri.getQueryParameter("otherOpenid");
                    initRNData.putString(TARGET_OPENID, otherOpenId);
                }
            }

            // Runs after the URI step, so an explicit TARGET_OPENID extra overrides the value
            // taken from the URI.
            if(intent.hasExtra(TARGET_OPENID)) {
                String targetOpenIdValue = intent.getStringExtra(TARGET_OPENID);
                initRNData.putString(TARGET_OPENID, targetOpenIdValue);
            }

            if(intent.hasExtra(LIST_ID)) {
                String listIdValue = intent.getStringExtra(LIST_ID);
                initRNData.putString(LIST_ID, listIdValue);
            }
            if(intent.hasExtra(LIST_TYPE)) {
                // hasExtra has confirmed the key, so the 0 default applies only when the extra is
                // not stored as an int.
                int listTypeValue = intent.getIntExtra(LIST_TYPE, 0);
                initRNData.putInt(LIST_TYPE, listTypeValue);
            }
            if(intent.hasExtra(MARK_ID)) {
                String markIdValue = intent.getStringExtra(MARK_ID);
                initRNData.putString(MARK_ID, markIdValue);
            }
            if(intent.hasExtra(RN_TO)) {
                String toValue = intent.getStringExtra(RN_TO);
                initRNData.putString(RN_TO, toValue);
            }
            if(intent.hasExtra(NULL_OPENID)) {
                // Only presence counts: the extra's own value is ignored and true is always
                // stored.
                boolean nullOpenIdValue = true;
                initRNData.putBoolean(NULL_OPENID, nullOpenIdValue);
            }
            if(intent.hasExtra(OPEN_FROM)) {
                // Copies the integer "from" extra, or 0 when it is not stored as an int.
                int nullOpenIdValue = intent.getIntExtra(OPEN_FROM, 0);
                initRNData.putInt(OPEN_FROM, nullOpenIdValue);
            }
        }

        // The delegate is created here with the assembled options and then started with the saved
        // state; all later forwarding depends on it.
        mDelegate = createReactActivityDelegate(initRNData);
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDelegate.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the delegate sees the result; the base class's onActivityResult is not called.
        mDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The delegate gets the key first; the base class handles it only when the delegate
        // returns false.
        return mDelegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // When React does not consume back, the activity ends through finishActivity rather than
        // the default back handling.
        if(!mDelegate.onBackPressed()) {
            finishActivity();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when JavaScript leaves back unhandled; it ends the activity the
        // same way as the fallback in onBackPressed.
        finishActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The base class sees the intent only when the delegate declines it.
        if(!mDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void requestPermissions(
            String[] permissions,
            int requestCode,
            PermissionListener listener)
    {
        mDelegate.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults)
    {
        mDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected final ReactNativeHost getReactNativeHost() {
        return mDelegate.getReactNativeHost();
    }

    protected final ReactInstanceManager getReactInstanceManager() {
        return mDelegate.getReactInstanceManager();
    }

}
