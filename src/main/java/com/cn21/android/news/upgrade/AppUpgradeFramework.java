/*
 * runUpgrade gets the check URL from the AppUpgradeBehavior and lets it validate and parse the
 * reply. After step 1 it blocks in wait() until another thread calls continueUpgrade or
 * forceCancel, then downloads mDownloadUrl to upgrade.apk. Status callbacks report checking,
 * downloading and finished around these phases. Cancelling during a download stops it after the
 * current chunk, because copy checks the flag before each read.
 */
package com.cn21.android.news.upgrade;

import android.content.Context;

import com.cn21.android.news.utils.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用升级流程（在调用线程上同步执行）：请求检查地址，有新版本时通知 step 1 并等待 continueUpgrade()，
 * 然后下载安装包（step 2 报告进度，step 3 交出文件）；没有新版本时通知 step 4。forceCancel() 随时中止。
 * 回调在监听者的锁内进行，监听者可在回调中 notifyAll()。
 */
public class AppUpgradeFramework {

    /** status：正在检查、正在下载、已结束 */
    public static final int STATUS_CHECKING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_FINISHED = 3;

    /**
     * 检查结果：新版本的说明、版本名与安装包地址
     */
    public static class CheckResult {
        public String mUpgradeDec;
        public String mUpgradeVersionName;
        public String mDownloadUrl;
    }

    /**
     * 下载进度
     */
    public static class DownloadPackageProgress {
        private final long bytesRecv;
        private final long bytesTotal;

        /**
         * Package-private, so only the framework creates progress values; bytesTotal is -1 when
         * the length is unknown.
         */
        DownloadPackageProgress(long bytesRecv, long bytesTotal) {
            this.bytesRecv = bytesRecv;
            this.bytesTotal = bytesTotal;
        }

        public long getBytesRecv() {
            return bytesRecv;
        }

        public long getBytesTotal() {
            return bytesTotal;
        }
    }

    private final Context context;
    private AppUpgradeBehavior behavior;
    private AppUpgradeListener listener;
    /**
     * Volatile because forceCancel runs on another thread while copy reads the flag without the
     * lock.
     */
    private volatile boolean cancelled = false;
    /**
     * Read and written only under this object's lock.
     */
    private boolean continued = false;

    public AppUpgradeFramework(Context context) {
        this.context = context;
    }

    public void setUpgradeBehavior(AppUpgradeBehavior behavior) {
        this.behavior = behavior;
    }

    public void setUpgradeListener(AppUpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * notifyAll wakes runUpgrade if it is waiting after step 1; a cancel before the wait makes the
     * loop exit at once.
     */
    public synchronized void forceCancel() {
        cancelled = true;
        notifyAll();
    }

    public synchronized void continueUpgrade() {
        continued = true;
        notifyAll();
    }

    /**
     * savePath 为空时安装包存到应用缓存目录
     */
    public void runUpgrade(String url, String savePath) throws Exception {
        status(STATUS_CHECKING, url);
        HttpResult httpResult = get(behavior.getFixedCheckNewVersionUrl(url));
        CheckResult checkResult = null;
        if (httpResult.statu && behavior.checkSucess(httpResult.errorCode)) {
            checkResult = behavior.parseCheckResult(httpResult);
        }
        if (checkResult == null) {
            step(4, null);
            status(STATUS_FINISHED, null);
            return;
        }
        step(1, checkResult);
        synchronized (this) {
            // The loop guards against spurious wakeups. Both flags are set under the same lock
            // before notifyAll, so a call made before the wait begins is not missed.
            while (!continued && !cancelled) {
                wait();
            }
        }
        // A cancel wins over continue. A result without a download URL also ends here, after step
        // 1 but with no step 3.
        if (cancelled || checkResult.mDownloadUrl == null) {
            status(STATUS_FINISHED, null);
            return;
        }
        status(STATUS_DOWNLOADING, checkResult.mDownloadUrl);
        // A null or empty savePath uses getCacheDir(); the name is always upgrade.apk, so an
        // earlier file there is overwritten.
        File dir = savePath == null || savePath.length() == 0 ? context.getCacheDir() : new File(savePath);
        // An IO error during the download propagates out of runUpgrade, and no FINISHED status is
        // sent.
        File apk = download(checkResult.mDownloadUrl, new File(dir, "upgrade.apk"));
        // download returns null when cancelled, so step 3 fires only for a completed copy;
        // FINISHED gets the file or null.
        if (apk != null) {
            step(3, apk);
        }
        status(STATUS_FINISHED, apk);
    }

    private HttpResult get(String url) {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // For error codes getInputStream throws, which lands in the catch and leaves statu
            // false, so the check counts as failed.
            result.errorCode = conn.getResponseCode();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A total of -1 means no progress callbacks while reading the check reply.
            copy(in, out, -1);
            result.result = out.toString("UTF-8");
            result.statu = true;
        } catch (Exception e) {
            // valueOf turns a null message into text. The exception is not rethrown, so runUpgrade
            // sees statu false and reports step 4.
            result.errMsg = String.valueOf(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    private File download(String url, File target) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getContentLength is -1 when the server sends no length; then only this initial step
            // 2, with total -1, is reported.
            long total = conn.getContentLength();
            step(2, new DownloadPackageProgress(0, total));
            OutputStream out = new FileOutputStream(target);
            try {
                copy(conn.getInputStream(), out, total);
            } finally {
                // Closed in finally so a failed read still releases the file; a partial file stays
                // on disk.
                out.close();
            }
        } finally {
            conn.disconnect();
        }
        // A cancel during the copy leaves a partial file and returns null.
        return cancelled ? null : target;
    }

    private void copy(InputStream in, OutputStream out, long total) throws Exception {
        // Reads up to 8192 bytes at a time, so a 20000-byte package yields at least three progress
        // callbacks, the last with recv 20000.
        byte[] buffer = new byte[8192];
        long recv = 0;
        int n;
        while (!cancelled && (n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            recv += n;
            if (total > 0) {
                step(2, new DownloadPackageProgress(recv, total));
            }
        }
        // Only the input stream is closed here; the caller owns and closes out.
        in.close();
    }

    private void step(int step, Object arg) {
        if (listener != null) {
            synchronized (listener) {
                listener.onStepChanged(step, arg);
            }
        }
    }

    private void status(int status, Object arg) {
        if (listener != null) {
            // Unlike step, status callbacks are made without locking the listener.
            listener.onStatusChanged(status, arg);
        }
    }
}
