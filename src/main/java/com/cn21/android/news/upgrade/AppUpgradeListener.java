package com.cn21.android.news.upgrade;

/**
 * 升级过程的回调。step：1 有新版本（arg 为 CheckResult），2 正在下载（arg 为 DownloadPackageProgress），
 * 3 下载完成（arg 为安装包 File），4 没有新版本
 */
public interface AppUpgradeListener {

    void onStatusChanged(int status, Object arg);

    boolean onStepChanged(int step, Object arg);
}
