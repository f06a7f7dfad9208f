/*
 * Base activity that asks for Android runtime permissions and falls back to a settings dialog. On
 * the first onResume it requests, under request code 0, each entry of needPermissions that is not
 * granted or for which the system would show a rationale; if any result for code 0 is a denial, a
 * dialog offers to open the app's system settings. Separately, requestPermission asks for one
 * permission and stores a granted and a denied callback under its own request code;
 * onRequestPermissionsResult picks one by the first grant result. isNeedCheck is shared state:
 * onResume clears it so the automatic check runs once.
 */
package com.cn21.android.news.ui.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.cn21.android.news.dialog.UnsubscribeDialog;
import com.cn21.ued.apm.util.UEDAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限申请Activity
 */
public class PermissionActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * onRequestPermissionsResult uses this code to recognise the batch check, so a
     * requestPermission call made with 0 would also show the settings dialog when denied.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    public String[] needPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * True only until the first onResume, so coming back from the settings screen or the dialog
     * does not re-request on every resume.
     */
    public boolean isNeedCheck = true;
    /**
     * Inserted into the dialog message to name the permission the user has to enable.
     */
    public String tips = "存储空间";

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedCheck) {
            isNeedCheck = false;
            //检查权限
            checkPermissions(needPermissions);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is reported to UEDAgent first; the returned value is the framework's normal
        // dispatch result.
        UEDAgent.uxDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        UEDAgent.uxOnWindowFocusChanged(this, hasFocus);
    }

    /**
     * Runs the same batch check on demand, without looking at isNeedCheck.
     */
    public void setNeedPermissions() {
        checkPermissions(needPermissions);
    }


    /**
     * Keyed by request code; both maps are rebuilt on every requestPermission call, so only the
     * latest request's callbacks survive, and they stay null until the first call.
     */
    private Map<Integer, Runnable> allowablePermissionRunnables;
    private Map<Integer, Runnable> disallowablePermissionRunnables;

    protected void requestPermission(int requestCode, String permission, Runnable allowableRunnable,
                                     Runnable disallowableRunnable) {
        // The granted callback is required; the denied one may be null and is then simply not
        // stored.
        if (allowableRunnable == null) {
            throw new IllegalArgumentException("allowableRunnable == null");
        }

        allowablePermissionRunnables = new HashMap<Integer, Runnable>();
        disallowablePermissionRunnables = new HashMap<Integer, Runnable>();
        allowablePermissionRunnables.put(requestCode, allowableRunnable);
        if (disallowableRunnable != null) {
            disallowablePermissionRunnables.put(requestCode, disallowableRunnable);
        }

        // Before API 23 permissions are granted at install time, so the granted callback runs at
        // once.
        if (Build.VERSION.SDK_INT >= 23) {
            int essPermission = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
            // Only a permission not yet granted opens the system prompt; otherwise the callback
            // runs synchronously inside this call.
            if (essPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            } else {
                allowableRunnable.run();
            }
        } else {
            allowableRunnable.run();
        }
    }

    /**
     * 检查权限
     */
    public void checkPermissions(String... permissions) {
        List<String> needRequestPermissionList = findDeniedPermissions(permissions);
        // An empty list means everything is granted, so no prompt is shown.
        if (null != needRequestPermissionList && needRequestPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequestPermissionList.toArray(
                    new String[needRequestPermissionList.size()]), PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<String>();
        for (String perm : permissions) {
            // Granted permissions are normally skipped; one that is denied, or that the system
            // flags for a rationale after an earlier refusal, is added to the request.
            if (ActivityCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                needRequestPermissionList.add(perm);
            }
        }
        return needRequestPermissionList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty array yields true, so an empty result never shows the dialog.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Runnable runnable;

        // Only the first grant result is read, matching requestPermission, which asks for a single
        // permission; before any requestPermission call the maps are null and only the batch
        // handling below runs.
        if (grantResults != null && grantResults.length > 0 && allowablePermissionRunnables != null
                && disallowablePermissionRunnables != null) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                runnable = allowablePermissionRunnables.get(requestCode);
                if (runnable != null) {
                    runnable.run();
                }
            } else {
                runnable = disallowablePermissionRunnables.get(requestCode);
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
        // Independent of the callback branch: for code 0, one denied entry among several is enough
        // to show the dialog.
        if (requestCode == PERMISSON_REQUESTCODE && !verifyPermissions(grantResults)) {
            showMissingPermissionDialog();
            isNeedCheck = false;
        }
    }


    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        // Confirm opens this app's settings page; cancel only dismisses the dialog.
        final UnsubscribeDialog dialog = new UnsubscribeDialog(this, "权限申请", "在设置-应用-看荐-权限中开启" + tips + "权限，以正常使用看荐功能", "去设置", true, true);
        dialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
            @Override
            public void onConfirm() {
                startAppSettings();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with the app's own package name opens its details page, where
        // permissions can be switched on.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
