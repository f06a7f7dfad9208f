/*
 * Static accessors over UserInfoUtil for open id, real name and ID card number, plus the real-name
 * auth step stored through PrefsHelper under auth_step.
 */
package com.cn21.android.news.util;

import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.UserInfoUtil;

/**
 * 当前用户的身份信息，存在 UserInfoUtil 的同一份偏好里
 */
public class UserInfo {

    public static String getOpenId() {
        return UserInfoUtil.getOpenId();
    }

    public static String getRealName() {
        return UserInfoUtil.getIdCardRealName();
    }

    /**
     * Writes the same value as AccountUtils.setRealName, since both call saveIdCardRealName.
     */
    public static void setRealName(String realName) {
        UserInfoUtil.saveIdCardRealName(realName);
    }

    public static void setIdCardNum(String idCardNum) {
        UserInfoUtil.saveIdCardNum(idCardNum);
    }

    /**
     * 实名认证进行到的步骤
     */
    public static void setAuthStep(int step) {
        PrefsHelper.putInt2("auth_step", step);
    }
}
