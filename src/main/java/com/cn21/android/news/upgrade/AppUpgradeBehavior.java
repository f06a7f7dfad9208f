package com.cn21.android.news.upgrade;

import com.cn21.android.news.utils.HttpResult;

/**
 * 升级检查的应用侧规则：检查地址、返回码判断、检查结果解析
 */
public interface AppUpgradeBehavior {

    /**
     * 最终请求的检查新版本地址
     */
    String getFixedCheckNewVersionUrl(String baseUrl);

    /**
     * 解析检查结果；没有新版本时返回 null
     */
    AppUpgradeFramework.CheckResult parseCheckResult(HttpResult httpResult);

    /**
     * 服务器返回码是否表示检查成功
     */
    boolean checkSucess(int retcode);
}
