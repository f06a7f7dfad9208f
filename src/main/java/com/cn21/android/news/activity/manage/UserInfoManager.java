/*
 * Caches per-user profile numbers in DefaultShared under keys made of the user id followed by a
 * fixed suffix; user 42, for example, has its credit under 42key_user_credit. Every method except
 * getUserId is synchronized on the class, so the read-add-write steps in addUserCredit and
 * addUserCoin do not interleave with the other synchronized calls here.
 */
package com.cn21.android.news.activity.manage;

import com.cn21.android.news.entity.ResUserInfo;
import com.cn21.android.news.utils.DefaultShared;

public class UserInfoManager {
    public synchronized static void  saveUserInfo(long userId, ResUserInfo.UserInfo mUserInfo) {
        DefaultShared.putInt(userId + "key_user_liulb", mUserInfo.coin);
        DefaultShared.putInt(userId + "key_user_credit", mUserInfo.validCredit);
        DefaultShared.putInt(userId + "key_user_level", mUserInfo.creditRank);
        DefaultShared.putString(userId + "key_user_level_name", mUserInfo.rankTitle);
        DefaultShared.putFloat(userId + "key_user_progress", mUserInfo.progress);
        DefaultShared.putInt(userId + "key_user_need_credit", mUserInfo.needCredit);
    }

    /**
     * A missing value counts as 0; with 100 stored and addCredit 5 it writes 105.
     */
    public synchronized static void addUserCredit(long userId, int addCredit) {
        int currtCredit = DefaultShared.getInt(userId + "key_user_credit", 0);
        currtCredit += addCredit;

        DefaultShared.putInt(userId + "key_user_credit", currtCredit);
    }

    public synchronized static void addUserCoin(long userId, int coin) {
        // Coins live under the liulb key, the same key saveUserInfo fills from coin.
        int currtCoin = DefaultShared.getInt(userId + "key_user_liulb", 0);
        currtCoin += coin;

        DefaultShared.putInt(userId + "key_user_liulb", currtCoin);
    }

    public synchronized static ResUserInfo.UserInfo getUserInfo(long userId) {
        ResUserInfo.UserInfo mUserInfo = new ResUserInfo.UserInfo();
        mUserInfo.coin = DefaultShared.getInt(userId + "key_user_liulb", 0);
        mUserInfo.validCredit = DefaultShared.getInt(userId + "key_user_credit", 0);
        mUserInfo.creditRank = DefaultShared.getInt(userId + "key_user_level", 0);
        mUserInfo.rankTitle = DefaultShared.getString(userId + "key_user_level_name", "");
        mUserInfo.progress = DefaultShared.getFloat(userId + "key_user_progress", 0.0f);
        mUserInfo.needCredit = DefaultShared.getInt(userId + "key_user_need_credit", 0);
        return mUserInfo;
    }

    public static long getUserId() {
        // Returns 0 when no id is stored; a non-numeric stored value makes parseLong throw
        // NumberFormatException.
        return Long.parseLong(DefaultShared.getString("UP_USER_ID", "0"));
    }
}
