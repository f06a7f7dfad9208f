/*
 * Checks the server for a newer app build, shows an upgrade or up-to-date dialog, and downloads
 * the APK and hands it to the system installer. checkUpdateWithProgress starts a worker thread
 * that can show the shared progress dialog and then calls requestVersionInfo. The response
 * callback of requestVersionInfo first stores several server switches and counters in preferences,
 * then compares version codes and posts dialogs to the UI thread. Confirming an upgrade goes
 * through startDownload or an inline copy of it, which set the static isDownloading flag and run
 * ApkDownloadTask. That task reports progress as notifications, checks the package signature and
 * clears the flag in onDownloadFinished.
 */
package com.cn21.android.news.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import com.cn21.android.news.R;
import com.cn21.android.news.dialog.UnsubscribeDialog;
import com.cn21.android.news.flowcon.FlowConManager;
import com.cn21.android.news.manage.MessageManager;
import com.cn21.android.news.material.events.BindEvent;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.RedPointEvent;
import com.cn21.android.news.model.CheckStatusEntity;
import com.cn21.android.news.model.VersionInfoEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.ued.apm.util.UEDAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * app更新提示
 */
public class AppUpdater {
    private static final String TAG = AppUpdater.class.getSimpleName();
    /**
     * Shared between the checking thread and the response callback: it is created on the UI thread
     * when a manual check starts and dismissed there once the response or failure arrives. Because
     * it is static, a later check replaces the reference to an earlier dialog.
     */
    private static ProgressDialog progressDialog;
    /**
     * Set to true just before an ApkDownloadTask is started and back to false in
     * onDownloadFinished; while it is true, checkUpdateWithProgress only shows a toast instead of
     * checking again.
     */
    private static boolean isDownloading = false;

    /**
     * Silent check: no progress dialog, and up-to-date or failure feedback is suppressed, so only
     * a newer version produces a dialog.
     */
    public static void checkUpdate(final Activity activity) {
        checkUpdateWithProgress(activity, false);
    }

    /**
     * 检查更新
     *
     * @param showProgress show progress bar
     */
    public static void checkUpdateWithProgress(final Activity activity, final boolean showProgress) {
        // A check is refused while a download runs, so the same update is not offered a second
        // time during it.
        if (!isDownloading) {
            // The request is started off the calling thread, and every UI step inside it is posted
            // back with runOnUiThread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (showProgress) {
                            // The dialog has to be created on the UI thread; it is posted there,
                            // so it may appear after requestVersionInfo has already been called.
                            // The last argument, true, makes it cancelable with the back key.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.upgrade_checking), true, true);
                                }
                            });
                        }
                        requestVersionInfo(activity, showProgress);
                    } catch (Exception e) {
                        // Errors while building the request are only logged; no toast is shown to
                        // the user.
                        Log.d(TAG, " " + e.getMessage());
                    }
                }
            }.start();
        } else {
            ToastUtils.showShortToast(activity, "正在下载...");
        }

    }

    /**
     * Builds one of three dialogs: forced upgrade (updateType 1), optional upgrade, or up to date.
     * A needUpload of false or a null entity always leads to the up-to-date dialog, which is how
     * showLatestVersionDialog reaches it.
     */
    private static void showUpdateDialog(final Activity activity, final VersionInfoEntity entity, boolean needUpload) {
        // This runs via runOnUiThread after a network round trip, by which time the activity may
        // be closing, so no dialog is shown on it then.
        if (activity.isFinishing()) {
            return;
        }
        if (needUpload && entity != null) {
            if (entity.updateType == 1) {
                //强制更新，按返回键时关闭当前页面
                final UnsubscribeDialog dialog = new UnsubscribeDialog(activity, entity.versionName,
                        entity.updateDecription, activity.getResources().getString(R.string.upgrade), true, false);
                dialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
                    @Override
                    public void onConfirm() {
                        // startDownload dismisses this dialog itself before it starts the task.
                        startDownload(activity, entity, dialog);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // The first press of back (repeats do nothing) dismisses the dialog and finishes
                // the activity, so this screen cannot be used without upgrading. Returning true
                // consumes every key, so no key reaches the dialog's default handling.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            activity.finish();
                        }

                        return true;
                    }
                });
                dialog.show();
            } else {
                final UnsubscribeDialog upgradeDialog = new UnsubscribeDialog(activity, entity.versionName,
                        entity.updateDecription, activity.getResources().getString(R.string.upgrade), true, true);
                upgradeDialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
                    @Override
                    public void onConfirm() {
                        // Repeats the steps of startDownload inline: dismiss, record the Update
                        // event, set isDownloading, show a toast and start the task with the
                        // entity's download URL.
                        if (upgradeDialog != null) {
                            upgradeDialog.dismiss();
                        }
                        UEDAgent.trackCustomKVEvent(activity, "Update", null, null);
                        isDownloading = true;
                        ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.upgrade_start_download));
                        new ApkDownloadTask(activity, entity.downUrl).execute();
                    }

                    @Override
                    public void onCancel() {
                        if (upgradeDialog != null) {
                            upgradeDialog.dismiss();
                        }
                    }
                });
                upgradeDialog.show();
            }

        } else {
            // The title carries the up-to-date message, while the body and button texts are empty.
            final UnsubscribeDialog latestDialog = new UnsubscribeDialog(activity, activity.getResources().getString(R.string.upgrade_is_lastest), "",
                    "", true, false);
            latestDialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
                @Override
                public void onConfirm() {
                    if (latestDialog != null) {
                        latestDialog.dismiss();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            latestDialog.show();
        }
    }

    /**
     * 开始下载
     */
    public static void startDownload(final Activity activity, final VersionInfoEntity entity, final DialogInterface dialog) {
        // Public entry used by the forced-upgrade dialog, and dialog may be null. isDownloading is
        // set before execute, so a check started during the download sees the flag.
        if (dialog != null) {
            dialog.dismiss();
        }
        UEDAgent.trackCustomKVEvent(activity, "Update", null, null);
        isDownloading = true;
        ToastUtils.showLongToast(activity, activity.getResources().getString(R.string.upgrade_start_download));
        new ApkDownloadTask(activity, entity.downUrl).execute();
    }

    /**
     * Both wrappers only fix the arguments of showUpdateDialog and are posted to the UI thread by
     * the response callback.
     */
    private static void showLatestVersionDialog(Activity activity) {
        showUpdateDialog(activity, null, false);
    }

    private static void showNewVersionDialog(Activity activity, VersionInfoEntity entity) {
        showUpdateDialog(activity, entity, true);
    }

    /**
     * Posts or refreshes the download notification. Tapping it sends an ACTION_VIEW intent for the
     * APK file with the package-archive MIME type.
     */
    public static void showDownloadNotification(Context context, int progress, File apkFile) {
        String ns = Context.NOTIFICATION_SERVICE;

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(ns);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);

        Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.mipmap.notification_logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(pi);
        // Exactly 100 switches the text to the tap-to-install prompt; any other value is shown as
        // the downloading text plus the number, e.g. 42 gives the downloading string followed by
        // "42 %".
        if (progress == 100) {
            builder.setContentText(context.getResources().getString(R.string.upgrade_click_package));
        } else {
            builder.setContentText(context.getResources().getString(R.string.upgrade_downloading) + progress + " %");
        }

        Notification notification;
        // Notification.Builder.build() exists from API 16; older releases use getNotification()
        // instead.
        if (Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The id is fixed, so each progress update replaces the same notification instead of
        // adding a new one.
        mNotifyMgr.notify(1012, notification);
    }

    /**
     * 请求版本信息
     */
    private static void requestVersionInfo(final Activity activity, final boolean showProgress) {
        // One checkStatus call serves several features: reqTypes asks for messages, the new
        // version, groups and switches together, and SignUtil2 signs the parameters before they
        // are sent.
        ApiService api = ApiClient.createService(ApiService.class);
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", UserInfoUtil.getOpenId());
        params.put("deviceId", AppUtils.getDeviceId(activity));
        params.put("reqTypes", "message,newVersion,activity:2,groups,lazyLoad,scoreTaskSwitch");


        api.checkStatus(SignUtil2.signParams(activity, params)).enqueue(new ResponseCallback<CheckStatusEntity>() {
            @Override
            public void onResponse(CheckStatusEntity response) {
                handleCheckStatus(response);
            }

            // Runs on whatever thread delivers the callback, which is why every dialog and toast
            // below goes through runOnUiThread. Any exception, including a missing package from
            // getPackageInfo, is caught and printed.
            public void handleCheckStatus(final CheckStatusEntity response) {
                try {
                    if (response != null && response.succeed()) {
                        //预加载开关
                        if (response.preLoadSwitch == -1) {
                            // The pre-load switch is off only for -1 and the sign-in switch only
                            // for 0; every other value is stored as on.
                            PrefsHelper.putBoolean2("key_article_pre_load_switch", false);
                        } else {
                            PrefsHelper.putBoolean2("key_article_pre_load_switch", true);
                        }
                        //签到开关
                        if (response.dailySignInSwitch == 0) {
                            PrefsHelper.putBoolean2("key_sign_in_switch", false);
                        } else {
                            PrefsHelper.putBoolean2("key_sign_in_switch", true);
                        }
                        //流量管控开关
                        if (response.flowGateSwitch == -1) {
                            // Flow-control enforcement is closed only for -1. It is set on every
                            // successful response, so a later response can turn it back on.
                            FlowConManager.getInstance().setEnforcementClosed(true);
                        } else {
                            FlowConManager.getInstance().setEnforcementClosed(false);
                        }
                        //活动开关
                        BindEvent event = new BindEvent();
                        if (response.indexActivitySwitch == -1) {
                            PrefsHelper.putBoolean2("key_activity_switch", false);
                            // Listeners get toAction 4 when the activity switch is off and 3 when
                            // it is on.
                            event.toAction = 4;
                        } else {
                            PrefsHelper.putBoolean2("key_activity_switch", true);
                            event.toAction = 3;
                        }
                        BusProvider.publishBindEvent(event);
                        //Webp开关
                        boolean imageSwitch = response.webpSwitch != -1;
                        // The WebP setting takes effect at once through ImageUrlUtils and is also
                        // saved for later starts.
                        ImageUrlUtils.setWebpEnabled(imageSwitch);
                        PrefsHelper.putBoolean2("KEY_WEBP_IMAGE_SWITCH", imageSwitch);
                        //存储昨日收益
                        UserInfoUtil.saveLastDayRevenue(response.lastRevenue);
                        UserInfoUtil.saveLastRevenueDay(response.lastRevenueDay);
                        // Joins the group ids with commas and drops the trailing comma, e.g. [3,
                        // 7] becomes "3,7," and then "3,7". The size check keeps substring from
                        // running on an empty string; a null or empty list leaves the stored tag
                        // as it was.
                        if (response.groups != null && response.groups.size() > 0) {
                            Iterator<Integer> it = response.groups.iterator();
                            String tag = "";
                            while (it.hasNext()) {
                                tag += it.next() + ",";
                            }
                            PrefsHelper.putString("KEY_AD_USER_TAG", tag.substring(0, tag.length() - 1));
                        }
                        //存储消息，私信，运营消息未读数量
                        MessageManager.getInstance().saveUnreadCounts(activity, response.unreadMsgCount, response.unreadAdviceCount, response.unreadChatCount);
                        //存储积分任务开关
                        PrefsHelper.putInt2("scoreTaskSwitch", response.scoreTaskSwitch);
                        //存储是否有活动
                        PrefsHelper.putBoolean2("has_activity", response.hasActivity == 1);
                        RedPointEvent redPointEvent = new RedPointEvent();
                        redPointEvent.location = 8;
                        redPointEvent.showType = 0;
                        // A red-point event for location 8 with showType 0 is published on every
                        // successful response.
                        BusProvider.setRedPoint(redPointEvent);
                        //获取已安装版本号
                        int currentVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                        //关闭进度框
                        if (showProgress) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Dismisses the dialog only if the activity is still alive and
                                    // the shared dialog is still showing; this is posted before
                                    // any result dialog.
                                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        }
                        // newVersion decides the outcome. A dialog appears only if hasUpdate is
                        // set and versionCode is above the installed versionCode read above, e.g.
                        // 215 from the server against 210 installed; otherwise the up-to-date
                        // dialog is shown only on a manual check.
                        final VersionInfoEntity et = response.newVersion;

                        if (et != null) {
                            // key_is_need_update mirrors the server flag, while has_new_version
                            // also needs the server code to be higher than the installed one.
                            // new_version_code is stored even when it is not higher.
                            PrefsHelper.putBoolean2("key_is_need_update", et.hasUpdate);
                            if (et.hasUpdate) {
                                int newVersion = et.versionCode;
                                PrefsHelper.putInt2("new_version_code", newVersion);
                                if (newVersion > currentVersionCode) {
                                    PrefsHelper.putBoolean2("has_new_version", true);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showNewVersionDialog(activity, et);
                                        }
                                    });
                                } else {
                                    PrefsHelper.putBoolean2("has_new_version", false);
                                    if (showProgress) {
                                        //手动点击时,最新版本
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showLatestVersionDialog(activity);
                                            }
                                        });
                                    }
                                }
                            } else {
                                //当前已是最新版本
                                if (showProgress) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLatestVersionDialog(activity);
                                        }
                                    });
                                }
                                PrefsHelper.putBoolean2("has_new_version", false);
                            }
                        } else {
                            //无版本信息
                            if (showProgress) {
                                // A successful response without a version block counts as up to
                                // date, and has_new_version is left unchanged.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLatestVersionDialog(activity);
                                    }
                                });
                            }
                        }
                    } else {
                        //获取数据失败
                        if (showProgress) {
                            // A null or unsuccessful response is reported only on a manual check;
                            // a silent check fails without feedback.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    ToastUtils.showShortToast(activity, "获取数据失败");
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {
                //获取数据失败
                if (showProgress) {
                    // A transport failure gets the same handling: dismiss the manual-check dialog
                    // and show a toast, or do nothing on a silent check.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            ToastUtils.showShortToast(activity, "获取数据失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Downloads the APK in the background, reports chunk sizes to onProgressUpdate for
     * notifications, and on the UI thread starts the installer or shows a failure toast. apkFile
     * is set by prepareApkFile only after an HTTP 200 response.
     */
    public static class ApkDownloadTask extends AsyncTask<String, Integer, Boolean> {

        private File apkFile;
        /**
         * Running byte count, increased on the UI thread by each published chunk length;
         * doInBackground sets it to -1 when an exception occurs.
         */
        int downloadedBytes = 0;
        /**
         * Content-Length of the response, which HttpURLConnection reports as -1 when the server
         * sends none.
         */
        int totalBytes = 0;
        int progress = 0;
        /**
         * Percent at which the last notification was posted, used to space updates at least 3
         * points apart.
         */
        int lastNotifiedProgress = 0;
        private Activity activity;
        private String url;

        public ApkDownloadTask(Activity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean successful = false;
            FileOutputStream fos = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                Log.d(TAG, "start download apk");
                URL url = new URL(this.url);
                conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 5 seconds; the read timeout applies to each blocking read, not
                // to the whole transfer.
                conn.setConnectTimeout(5000);//链接5秒时间
                conn.setReadTimeout(5000);//读取5秒时间
                conn.setRequestMethod("GET");//是get方式请求
                conn.connect();
                // Any status other than 200 leaves successful false and skips preparing the file.
                if (conn.getResponseCode() == 200) {
                    totalBytes = conn.getContentLength();//获取文件内容总长度
                    prepareApkFile(activity);
                    is = conn.getInputStream();

                    // The body is collected in memory and written to apkFile only after the stream
                    // ends, so a response that breaks off midway never reaches the file.
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int len = is.read(buffer);
                        // Each read length is published, including the final -1 at the end of the
                        // stream, before the loop checks it.
                        publishProgress(len);
                        if (len == -1) {
                            break;
                        }
                        output.write(buffer, 0, len);
                    }
                    output.close();
                    is.close();
                    byte[] result = output.toByteArray();
                    fos = new FileOutputStream(apkFile);
                    fos.write(result);
                    successful = true;
                }
                Log.d(TAG, "start download success");
            } catch (Exception e) {
                // Any network or file error leaves successful false, so onDownloadFinished shows
                // the failure toast.
                downloadedBytes = -1;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // A file is kept only if it passes the signature check; a mismatching or unreadable
            // archive is deleted and counts as a failed download.
            if (successful && !isSignedAsInstalledApp(activity, apkFile)) {
                Log.w(TAG, "downloaded apk does not match installed package");
                apkFile.delete();
                successful = false;
            }
            return successful;
        }

        /**
         * Returns true only when the archive can be parsed, declares this app's own package name,
         * and its set of signers equals the installed app's set. Sets are compared, so order does
         * not matter; an archive with no signatures, or any exception, counts as a mismatch.
         */
        private static boolean isSignedAsInstalledApp(Context context, File apk) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
                if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                    return false;
                }
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] archiveSigs = archive.signatures;
                Signature[] installedSigs = installed.signatures;
                if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0) {
                    return false;
                }
                return new HashSet<Signature>(Arrays.asList(archiveSigs)).equals(new HashSet<Signature>(Arrays.asList(installedSigs)));
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Runs on the UI thread for each published chunk. With totalBytes 2,000,000 and 61,440
         * bytes received, progress is 3, which reaches 0 + 3, so a notification is posted and the
         * next one waits for 6. A totalBytes of -1 gives a negative percent, so no notification is
         * posted.
         */
        protected void onProgressUpdate(Integer... values) {
            downloadedBytes += values[0];
            if (totalBytes != 0) {
                progress = (int) ((downloadedBytes / (float) totalBytes) * 100);
                Log.d(TAG, "onProgressUpdate valuesp[0] : " + values[0] + " , progress : " + progress + " ,total : " + totalBytes);
                if (progress >= (lastNotifiedProgress + 3) || progress == 100) {
                    Log.i(TAG, "showNotification >> progress : " + progress);
                    lastNotifiedProgress = progress;
                    showDownloadNotification(activity, progress, apkFile);
                }
            }
        }

        /**
         * Runs on the UI thread after doInBackground returns.
         */
        public void onPostExecute(Boolean result) {
            onDownloadFinished(result);
        }


        public void onDownloadFinished(Boolean successful) {
            // The flag is cleared first, on success or failure, so a new check is allowed again.
            isDownloading = false;
            if (successful) {
                try {
                    // Hands the checked file to the system installer as a file URI; if starting
                    // the activity throws, the same failure toast as for a failed download is
                    // shown.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.upgrade_download_fail));
                }
            } else {
                ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.upgrade_download_fail));
            }
        }

        /**
         * Sets the target path to the package name plus ".apk" inside the APK directory and
         * deletes any earlier copy, then empties the hotfix directory. Errors are only printed.
         */
        private void prepareApkFile(Activity activity) {

            try {
                String apkFileName = activity.getPackageName() + ".apk";
                apkFile = new File(AppDirs.getApkDir(), apkFileName);

                Log.d(TAG, "file : " + apkFile.getAbsolutePath());
                if (apkFile.exists()) {
                    apkFile.delete();
                    Log.i(TAG, "file is deleted");
                }
                //清空补丁文件
                FileCacheUtil.deleteDirContents(AppDirs.kanjianHotfixDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
