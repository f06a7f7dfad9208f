/*
 * Reads and writes the signed-in user's session, profile, points, revenue, identity and withdrawal
 * data as named entries through PrefsHelper; in most cases a save method and its get method use
 * the same key. Several setters also push the new value to the React Native side through the
 * application's React Native host, as a "userInfoUpdate" or "identityResult" event. getUserInfo
 * gathers many getters into one JSON string for that side. Login validity comes from the stored
 * access token together with an absolute expiry time. The clear methods reset groups of keys to
 * empty or sentinel values, and clearAllUserInfo runs all of them.
 */
package com.cn21.android.news.utils;

import android.text.TextUtils;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.flowcon.FlowConManager;
import com.cn21.android.news.material.events.UserInfoEvent;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoUtil {

    /**
     * Key handed to SignUtil.encrypt and SignUtil.decrypt for the bound mobile number and the
     * withdrawal account, so a value saved with one key must be read back with the same key.
     */
    private static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";

    /**
     * 获取用户信息提供给rn端
     */
    public static String getUserInfo() {
        // Builds the snapshot the React Native side reads. phone is the MD5 of the stored number,
        // not the number itself. profit can be -1 after a clear, because getRevenue keeps that
        // sentinel, while kcoin and totalCredit turn -1 into 0.
        UserInfoEvent mUserInfo = new UserInfoEvent();
        mUserInfo.age = getUserAge();
        // Reads the background URL with the same key that saveBgImgUrl writes.
        mUserInfo.bgImgUrl = PrefsHelper.getString("key_bg_url", "");
        mUserInfo.creditRank = getUserCreditRank();
        mUserInfo.edu = getUserEdu();
        mUserInfo.iconUrl = getUserIconUrl();
        mUserInfo.fansCount = getMyFansNum();
        mUserInfo.identityStatus = getIdentityStatus();
        mUserInfo.job = getUserJob();
        mUserInfo.memo = getUserMemoInfo();
        mUserInfo.kcoin = getKcoin();
        mUserInfo.nickName = getUserNickName();
        mUserInfo.occupation = getUserOccupation();
        mUserInfo.openid = getOpenId();
        mUserInfo.phone = getUserPhoneNum();
        mUserInfo.profit = getRevenue();
        mUserInfo.realname = getIdCardRealName();
        mUserInfo.roles = getUserRoles();
        mUserInfo.sex = getUserSex();
        mUserInfo.signature = getUserSign();
        mUserInfo.totalCredit = getUserTotalCredit();
        // iconUrl may be null here, because getUserIconUrl defaults to null rather than "".
        return GsonUtils.toJson(mUserInfo);
    }

    //把背景的url保存到本地
    public static synchronized void saveBgImgUrl(String bgImgUrl) {
        PrefsHelper.putString2("key_bg_url", bgImgUrl);
    }

    /**
     * 设置用户信息模块,
     * 包括accessToken、expiresIn、iconurl、userName
     */
    //把accessToekn存到本地
    public static synchronized void saveUserAccessToken(String accessToken) {
        PrefsHelper.putString2("key_accesstoken", accessToken);
    }

    //获取accessToken
    public static String getUserAccessToken() {
        // The null default lets a caller tell a never-saved token from a cleared one, since
        // clearUserLoginInfo writes "". isTianYiLogon treats both as logged out through
        // TextUtils.isEmpty.
        return PrefsHelper.getString("key_accesstoken", null);
    }

    //把用户过期时间存入本地
    public static synchronized void saveUserExpiresIn(long expiresInTime) {
        // isTianYiLogon and isExpires compare this value directly with System.currentTimeMillis,
        // so it must be an absolute time in milliseconds, not a duration.
        PrefsHelper.putLong2("key_expiresIn", expiresInTime);
    }

    //获取用户过期时间
    public static long getUserExpiresIn() {
        return PrefsHelper.getLong("key_expiresIn", 0L);
    }

    public static void saveTianYiLoginMode(String tyLoginMode) {
        PrefsHelper.putString2("key_tianyi_login_mode", tyLoginMode);
    }

    public static String getTianYiLoginMode() {
        return PrefsHelper.getString("key_tianyi_login_mode", "");
    }

    /**
     * 是否已经登录
     */
    public static boolean isTianYiLogon() {
        // Returns true only when the token is non-empty and the current time is strictly before
        // the stored expiry. For example, with expiry 1000, a time of 999 gives true and a time of
        // 1000 gives false. With the default expiry of 0 the result is false.
        boolean result = false;
        String accessToken = getUserAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            long expiresIn = getUserExpiresIn();
            if (System.currentTimeMillis() < expiresIn) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Checks only the expiry, not the token. It uses the same boundary as isTianYiLogon, so when a
     * token is present the two methods return opposite results. With nothing saved, the default 0
     * makes this return true.
     */
    public static boolean isExpires() {
        long expiresIn = getUserExpiresIn();
        if (System.currentTimeMillis() >= expiresIn) {
            return true;
        }
        return false;
    }

    //校验手机号的正则表达式
    public static boolean isTelecomNumber(String phone) {
        // The pattern is compiled on each call and must match the whole string: one of the listed
        // prefixes followed by exactly eight digits. For example, "13312345678" matches and
        // "1331234567" does not. A null phone makes matcher throw NullPointerException.
        Pattern p = Pattern.compile("^((133)|(153)|(177)|(18[0-1,9]))\\d{8}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    public static boolean isMobile(String mobiles) {
        // Accepts any eleven-character string of digits whose first digit is 1.
        Pattern p = Pattern.compile("^(1)\\d{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    //把用户的手机号存入本地
    public static synchronized void saveUserPhoneNum(String num) {
        // Stored exactly as given. getUserPhoneNum hashes the value on read, and
        // clearUserLoginInfo writes "" here.
        PrefsHelper.putString2("key_phone_num", num);
    }

    //获取用户手机号
    public static String getUserPhoneNum() {
        // Returns Md5Util.md5 of the stored value, so callers never get the raw number back. When
        // nothing is stored, the empty default is hashed too.
        return Md5Util.md5(PrefsHelper.getString("key_phone_num", ""));
    }

    public static synchronized void saveUserNickName(String nickname) {
        // The value is saved first, and only a non-empty name is then sent to React Native.
        // Clearing with "" therefore saves without an event. Any exception from the bridge call is
        // caught after the save has already happened.
        try {
            PrefsHelper.putString2("key_nick_name", nickname);
            if (!"".equals(nickname)) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("nickName", nickname);
                AppApplication.instance.getReactNativeHost().sendEvent("userInfoUpdate", writableMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUserNickName() {
        return PrefsHelper.getString("key_nick_name", "");
    }

    public static synchronized void saveUserSign(String sign) {
        try {
            // Follows the same order as saveUserNickName: save always, then notify only for a
            // non-empty signature.
            PrefsHelper.putString2("key_sign", sign);
            if (!"".equals(sign)) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("signature", sign);
                AppApplication.instance.getReactNativeHost().sendEvent("userInfoUpdate", writableMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getUserSign() {
        return PrefsHelper.getString("key_sign", "");
    }

    public static synchronized void saveUserIconUrl(String url) {
        PrefsHelper.putString2("keypublic_user_icon_url", url);
    }

    public static String getUserIconUrl() {
        // Defaults to null, unlike most string getters here, which default to "".
        return PrefsHelper.getString("keypublic_user_icon_url", null);
    }

    public static int getUserLoginedStyle() {
        // Reads the same key as getUserLoginedType, with the same default of -1.
        return PrefsHelper.getInt("key_logined_style", -1);
    }

    public static void saveUserId(int id) {
        PrefsHelper.putInt2("key_user_id", id);
    }

    public static int getUserId() {
        return PrefsHelper.getInt("key_user_id", 0);
    }

    public static void saveOpenId(String openid) {
        PrefsHelper.putString2("openid", openid);
    }

    public static void saveKjToken(String kjToken) {
        PrefsHelper.putString2("kjToken", kjToken);
    }

    public static String getOpenId() {
        // This open id is distinct from the guest and outer ids. It also prefixes the keys of
        // article likes in saveArticleZan and getArticleZan, and each call logs the id.
        String openId = PrefsHelper.getString("openid", "");
        Logger.info("UserInfoUtil","openId: " + openId);
        return openId;
    }

    public static String getKjToken() {
        String kjToken = PrefsHelper.getString("kjToken", "");
        // Logs only whether the token is set, not its value.
        Logger.info("UserInfoUtil","kjToken: " + (TextUtils.isEmpty(kjToken) ? "empty" : "set"));
        return kjToken;
    }

    public static void saveKcoin(int kcoin) {
        try {
            // Only non-negative values are announced to React Native, so the -1 written by
            // clearUserProfitInfo is stored silently. The event goes out before the save, so if
            // sendEvent throws, the new value is not stored.
            if (kcoin > -1) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("kcoin", kcoin);
                AppApplication.instance.getReactNativeHost().sendEvent("userInfoUpdate", writableMap);
            }
            PrefsHelper.putInt2("kcoin", kcoin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getKcoin() {
        int kcoin = PrefsHelper.getInt("kcoin", 0);
        // Turns the -1 reset sentinel into 0 for callers and for getUserInfo.
        if (kcoin == -1) kcoin = 0;
        return kcoin;
    }

    public static void saveKcoinAndProfit(int kcoin, int profit) {
        try {
            // Both values are written before the event is built. Unlike saveKcoin, the event is
            // always sent, including for negative values.
            PrefsHelper.putInt2("kcoin", kcoin);
            PrefsHelper.putInt2("revenue", profit);
            WritableMap writableMap = Arguments.createMap();
            writableMap.putInt("kcoin", kcoin);
            writableMap.putInt("profit", profit);
            AppApplication.instance.getReactNativeHost().sendEvent("userInfoUpdate", writableMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getStartImageData() {
        // Logs the whole stored start-image data on each read.
        String string = PrefsHelper.getString("KEY_START_IMAGE", "");
        Logger.info("UserInfoUtil","startImageData: " + string);
        return string;
    }


    public static void setStartImageData(String data) {
        PrefsHelper.putString2("KEY_START_IMAGE", data);
    }

    public static void saveGuestOpenId(String openId) {
        PrefsHelper.putString2("guest_open_id", openId);
    }

    public static String getGuestOpenId() {
        return PrefsHelper.getString("guest_open_id", "");
    }

    public static String getOuterOpenId() {
        return PrefsHelper.getString("outer_open_id", "");
    }

    public static void saveOuterOpenID(String open_id) {
        PrefsHelper.putString2("outer_open_id", open_id);
    }

    public static String getOuterUnionId() {
        return PrefsHelper.getString("outer_union_id", "");
    }

    public static void saveOuterUnionId(String union_id) {
        PrefsHelper.putString2("outer_union_id", union_id);
    }

    //获取用户类型
    public static int getUserLoginedType() {
        // Reads the same key as getUserLoginedStyle.
        return PrefsHelper.getInt("key_logined_style", -1);
    }

    //保存用户类型
    public static void saveUserLoginedType(int type) {
        PrefsHelper.putInt2("key_logined_style", type);
    }

    //保存用户登录的时间
    public static void saveUserLoginedTime(long loginedTime) {
        PrefsHelper.putLong2("key_logined_time", loginedTime);
    }

    //获取用户登录的时间
    public static long getUserLoginedTime() {
        return PrefsHelper.getLong("key_logined_time", 0L);
    }

    /**
     * 保存作者是否为原创作者
     */
    public static void saveUserIsOriginal(int isOriginal) {
        PrefsHelper.putInt2("key_user_is_original", isOriginal);
    }

    /**
     * 获取作者是否为原创作者
     */
    public static int getUserIsOriginal() {
        // Defaults to 1, but clearUserLoginInfo writes 0, so a never-saved value and a cleared
        // value differ.
        return PrefsHelper.getInt("key_user_is_original", 1);
    }

    /**
     * 获取用户角色类型
     */
    public static String getUserRoles() {
        return PrefsHelper.getString("author_roles", "");
    }

    /**
     * 保存用户角色类型
     */
    public static void saveUserRoles(String roles) {
        PrefsHelper.putString2("author_roles", roles);
    }

    /**
     * 获取用户性别类型
     */
    public static int getUserSex() {
        return PrefsHelper.getInt("personal_sex", 0);
    }

    public static void saveUserSex(int sex) {
        PrefsHelper.putInt2("personal_sex", sex);
    }

    public static String getUserAge() {
        // Defaults to a single space rather than "", as the job, education and occupation getters
        // below also do. TextUtils.isEmpty on a never-saved value is therefore false.
        return PrefsHelper.getString("personal_age", " ");
    }

    public static void saveUserAge(String age) {
        PrefsHelper.putString2("personal_age", age);
    }

    public static String getUserJob() {
        return PrefsHelper.getString("personal_job", " ");
    }

    public static void saveUserJob(String job) {
        PrefsHelper.putString2("personal_job", job);
    }

    public static String getUserEdu() {
        return PrefsHelper.getString("personal_edu", " ");
    }

    public static void saveUserEdu(String edu) {
        PrefsHelper.putString2("personal_edu", edu);
    }

    public static String getUserOccupation() {
        return PrefsHelper.getString("personal_occupation", " ");
    }

    public static void saveUserOccupation(String occupation) {
        PrefsHelper.putString2("personal_occupation", occupation);
    }

    public static int getUserRecommendNum() {
        return PrefsHelper.getInt("author_recommend_num", 0);
    }

    public static void saveUserRecommendNum(int num) {
        PrefsHelper.putInt2("author_recommend_num", num);
    }

    /**
     * 累加用户积分
     */
    public static synchronized void addUserCredit(int num) {
        // Read-modify-write under the class lock. The lock orders this call only against other
        // synchronized methods of this class. For example, a stored 10 plus num 5 gives 15, and a
        // negative num subtracts. No clear method in this class resets this key.
        int credit = PrefsHelper.getInt("key_user_credit", 0) + num;
        PrefsHelper.putInt2("key_user_credit", credit);
    }


    public static void saveUserTotalCredit(int num) {
        try {
            // Saves first, then notifies only for non-negative values, so the -1 written by
            // clearCreditInfo reaches React Native only through a later getUserInfo, which reports
            // 0.
            PrefsHelper.putInt2("total_credit", num);
            if (num > -1) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("totalCredit", num);
                AppApplication.instance.getReactNativeHost().sendEvent("userInfoUpdate", writableMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getUserTotalCredit() {
        int num = PrefsHelper.getInt("total_credit", 0);
        // Turns the -1 reset sentinel into 0.
        if (num == -1) num = 0;
        return num;
    }

    public static void saveUserCreditRank(int num) {
        PrefsHelper.putInt2("credit_rank", num);
    }

    public static int getUserCreditRank() {
        return PrefsHelper.getInt("credit_rank", 0);
    }

    public static void saveUserNeedCredit(int num) {
        PrefsHelper.putInt2("need_credit", num);
    }

    public static int getUserNeedCredit() {
        return PrefsHelper.getInt("need_credit", 0);
    }

    /**
     * No method in this class writes id_card_num, so the call from clearIdCardInfo leaves that key
     * as it is.
     */
    public static void saveIdCardNum(String idCardNum) {
        // 不在本地保存身份证号
    }

    public static String getIdCardNum() {
        return PrefsHelper.getString("id_card_num", "");
    }

    public static void saveIdCardRealName(String realName) {
        PrefsHelper.putString2("id_card_real_name", realName);
    }

    public static String getIdCardRealName() {
        return PrefsHelper.getString("id_card_real_name", "");
    }

    public static void saveIdentityStatus(int status) {
        try {
            // Sends its own "identityResult" event before saving. clearIdCardInfo passes 0, so
            // React Native is notified on a clear as well.
            WritableMap writableMap = Arguments.createMap();
            writableMap.putInt("identityResult", status);
            AppApplication.instance.getReactNativeHost().sendEvent("identityResult", writableMap);
            PrefsHelper.putInt2("id_card_status", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getIdentityStatus() {
        return PrefsHelper.getInt("id_card_status", 0);
    }

    public static void saveIdentityFailCause(String identityCause) {
        PrefsHelper.putString2("id_card_identity_cause", identityCause);
    }

    public static String getIdentityFailCause() {
        return PrefsHelper.getString("id_card_identity_cause", "");
    }

    public static void clearIdCardInfo() {
        saveIdCardNum("");
        saveIdCardRealName("");
        saveIdentityStatus(0);
    }

    public static void saveTotalRevenue(int revenue) {
        PrefsHelper.putInt2("total_revenue", revenue);
    }

    public static int getTotalRevenue() {
        // The -1 default, which clearUserProfitInfo also writes, keeps "not loaded" distinct from
        // a real zero total.
        return PrefsHelper.getInt("total_revenue", -1);
    }

    public static void saveDayRevenue(int revenue) {
        PrefsHelper.putInt2("day_revenue", revenue);
    }

    public static int getDayRevenue() {
        return PrefsHelper.getInt("day_revenue", -1);
    }

    public static void saveMinimunAmount(int minimunAmount) {
        PrefsHelper.putInt2("minimunAmount", minimunAmount);
    }

    public static int getMinimunAmount() {
        // The defaults of 5000 and 50000 apply until saveMinimunAmount or saveMaximunAmount stores
        // a value.
        return PrefsHelper.getInt("minimunAmount", 5000);
    }

    public static void saveMaximunAmount(int maximunAmount) {
        PrefsHelper.putInt2("maximunAmount", maximunAmount);
    }

    public static int getMaximunAmount() {
        return PrefsHelper.getInt("maximunAmount", 50000);
    }

    public static void saveRevenue(int revenue) {
        try {
            // Uses the same rule as saveKcoin: announce only non-negative values, then store. The
            // cleared -1 is saved without an event.
            if (revenue > -1) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("profit", revenue);
                AppApplication.instance.getReactNativeHost().sendEvent("userInfoUpdate", writableMap);
            }
            PrefsHelper.putInt2("revenue", revenue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getRevenue() {
        return PrefsHelper.getInt("revenue", -1);
    }

    public static void saveLastRevenue(int revenue){
        PrefsHelper.putInt2("revenue_last", revenue);
    }

    public static int getLastRevenue() {
        return PrefsHelper.getInt("revenue_last", -1);
    }

    public static void saveLastDayRevenue(int revenue){
        PrefsHelper.putInt2("revenue_day_last", revenue);
    }

    public static int getLastDayRevenue() {
        return PrefsHelper.getInt("revenue_day_last", -1);
    }

    public static void saveLastRevenueDay(String revenue){
        PrefsHelper.putString2("lastRevenueDay", revenue);
    }

    public static String getLastRevenueDay() {
        return PrefsHelper.getString("lastRevenueDay", "");
    }

    public static void saveAvailableRevenue(int revenue){
        PrefsHelper.putInt2("available_revenue", revenue);
    }

    public static int getAvailableRevenue() {
        return PrefsHelper.getInt("available_revenue", 0);
    }

    public static void saveSevenDayProfit(String profitData) {
        PrefsHelper.putString2("KEY_SEVEN_DAY_PROFIT_JSON_DATA", profitData);
    }

    public static String getSevenDayProfit() {
        return PrefsHelper.getString("KEY_SEVEN_DAY_PROFIT_JSON_DATA", "");
    }

    public static int getUserIsVip() {
        return PrefsHelper.getInt("key_user_is_vip", -1);
    }

    public static void saveUserIsVip(int isVip) {
        PrefsHelper.putInt2("key_user_is_vip", isVip);
    }

    public static String getUserMemoInfo() {
        return PrefsHelper.getString("key_user_memo_info", "");
    }

    public static void saveUserMemoInfo(String userMemo) {
        try {
            PrefsHelper.putString2("key_user_memo_info", userMemo);
            if (!"".equals(userMemo)) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("memo", userMemo);
                AppApplication.instance.getReactNativeHost().sendEvent("userInfoUpdate", writableMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getMyFansNum() {
        return PrefsHelper.getInt("key_my_fans_num", 0);
    }

    public static void saveMyFansNum(int fansNum) {
        PrefsHelper.putInt2("key_my_fans_num", fansNum);
    }

    public static int getMyFollowNum() {
        return PrefsHelper.getInt("key_my_follow_num", 0);
    }

    public static void saveMyFollowNum(int followNum) {
        PrefsHelper.putInt2("key_my_follow_num", followNum);
    }

    /**
     * 获取用户绑定的手机号，已加密的先解密
     */
    public synchronized static String getUserMobile() {
        // A non-empty value that AppUtils.isElevenDigits rejects is treated as SignUtil-encrypted
        // and decrypted. An eleven-digit plain number is returned as it is, so both stored forms
        // can be read.
        String mobile = PrefsHelper.getString("phone_num", "");
        if (TextUtils.isEmpty(mobile)) {
            mobile = "";
        } else if (!AppUtils.isElevenDigits(mobile)) {
            mobile = SignUtil.decrypt(mobile, ENCRYPT_KEY);
        }
        return mobile;
    }

    public static void saveUserMobile(String num) {
        // Empty or null input is stored as a plain "" without encryption, so getUserMobile takes
        // its isEmpty branch and returns "".
        if (!TextUtils.isEmpty(num)) {
            PrefsHelper.putString2("phone_num", SignUtil.encrypt(num, ENCRYPT_KEY));
        } else {
            PrefsHelper.putString2("phone_num", "");
        }
    }

    public static boolean getUserIsBindTianyi() {
        return PrefsHelper.getBoolean("key_user_is_bind_tianyi", false);
    }

    public static void saveUserIsBindTianyi(boolean isBindTianyi) {
        PrefsHelper.putBoolean2("key_user_is_bind_tianyi", isBindTianyi);
    }

    public static void saveUserTianyiUserId(String tianyiUserId) {
        PrefsHelper.putString2("key_user_tianyi_user_id", tianyiUserId);
    }

    public static String getUserTianyiUserId() {
        return PrefsHelper.getString("key_user_tianyi_user_id", "");
    }

    public static void saveToCashName(String name) {
        PrefsHelper.putString2("toCashName", name);
    }

    public static String getToCashName() {
        return PrefsHelper.getString("toCashName", "");
    }

    public static void saveToCashAccount(String account) {
        // Unlike saveUserMobile, empty input is also handed to SignUtil.encrypt, so
        // clearToCashInfo's "" goes through encryption rather than being written as-is.
        PrefsHelper.putString2("toCashAccount", SignUtil.encrypt(account, ENCRYPT_KEY));
    }

    public static String getToCashAccount() {
        String toCashAccount = PrefsHelper.getString("toCashAccount", "");
        // Mirrors getUserMobile: a non-empty value that AppUtils.isBankCard rejects is decrypted,
        // and a value that passes is returned unchanged.
        if (TextUtils.isEmpty(toCashAccount)) {
            toCashAccount = "";
        } else if (!AppUtils.isBankCard(toCashAccount)) {
            toCashAccount = SignUtil.decrypt(toCashAccount, ENCRYPT_KEY);
        }
        return toCashAccount;
    }

    public static void saveToCashAccountType(int type) {
        PrefsHelper.putInt2("toCashAccountType", type);
    }

    public static int getToCashAccountType() {
        return PrefsHelper.getInt("toCashAccountType", 0);
    }

    public static void saveBranchBank(String msg) {
        PrefsHelper.putString2("branchBankMsg", msg);
    }


    public static void saveBgRole(int role) {
        PrefsHelper.putInt2("KEY_CHANGE_BG_ROLE", role);
    }

    public static int getBgRole() {
        return PrefsHelper.getInt("KEY_CHANGE_BG_ROLE", 0);
    }

    public static String getBranchBank() {
        return PrefsHelper.getString("branchBankMsg", "");
    }

    public static void saveBank(String msg) {
        PrefsHelper.putString2("bank", msg);
    }

    public static String getBank() {
        return PrefsHelper.getString("bank", "");
    }

    public static void saveIsCMB(boolean isCmb) {
        PrefsHelper.putBoolean2("IsCMB", isCmb);
    }

    public static boolean getIsCMB() {
        return PrefsHelper.getBoolean("IsCMB", false);
    }

    public static void saveCheckSum(String checksum) {
        PrefsHelper.putString2("checksum", checksum);
    }

    public static String getCheckSum() {
        return PrefsHelper.getString("checksum", "");
    }

    public static void saveIsInitContent(boolean isInitContent) {
        PrefsHelper.putBoolean2("isinitcontent", isInitContent);
    }

    public static boolean getIsInitContent() {
        return PrefsHelper.getBoolean("isinitcontent", false);
    }

    public static void saveIsFirstUse(boolean isFirUse) {
        PrefsHelper.putBoolean2("isFirstUse", isFirUse);
    }

    public static boolean getIsFirstUse() {
        return PrefsHelper.getBoolean("isFirstUse", true);
    }

    public static void saveArticleZan(String poolId, boolean iszan) {
        //哪个用户点赞了哪个文章
        PrefsHelper.putBoolean2(getOpenId() + poolId, iszan);
    }

    public static boolean getArticleZan(String poolId) {
        //判断当前用户是否点赞了该文章
        return PrefsHelper.getBoolean(getOpenId() + poolId, false);
    }

    public static void saveBindUserCount(int num) {
        PrefsHelper.putInt2("bindUserCount", num);
    }

    public static int getBindUserCount() {
        return PrefsHelper.getInt("bindUserCount", 0);
    }

    public static void saveIsHasNewFriend(boolean isHas) {
        PrefsHelper.putBoolean2("ishasnewfriend", isHas);
    }

    public static boolean getIsHasNewFriend() {
        return PrefsHelper.getBoolean("ishasnewfriend", false);
    }

    public static boolean isNeedReadProtocol() {
        //true 阅读过用户协议 false 未阅读过用户协议
        boolean isUrlReadUserProtcol = PrefsHelper.getBoolean("key_publish_url_is_read_user_protocol", false);
        // Returns true only when the protocol-read flag is unset and the recommend count is zero
        // or less. For example, an unset flag with a count of 3 gives false.
        if (!isUrlReadUserProtcol && getUserRecommendNum() <= 0) {
            return true;
        }
        return false;
    }

    public static void clearToCashInfo() {
        saveToCashAccount("");
        // Writes -1 as the type, while getToCashAccountType defaults to 0 when nothing has been
        // saved.
        saveToCashAccountType(-1);
        saveBank("");
        saveBranchBank("");
        saveIsCMB(false);
    }

    /**
     * 清空profit相关信息
     */
    private static void clearUserProfitInfo() {
        // saveRevenue(-1) and saveKcoin(-1) store -1 without sending an event. Afterwards getKcoin
        // reports 0, while getRevenue and getTotalRevenue report -1.
        saveAvailableRevenue(0);
        saveTotalRevenue(-1);
        saveRevenue(-1);
        saveDayRevenue(-1);
        saveLastRevenue(-1);
        saveKcoin(-1);
        saveSevenDayProfit("");
    }

    public static void clearAllUserInfo() {
        // Runs the groups in this order: profit, login, identity, withdrawal, credit, caches,
        // messages, then the checksum. FlowConManager.clearStoredToken runs twice, once from
        // clearUserLoginInfo and once from clearUserCache. Only some of the nested setters notify
        // React Native; saveIdentityStatus(0) does, while the empty nickname, signature and memo
        // do not.
        clearUserProfitInfo();
        clearUserLoginInfo();
        clearIdCardInfo();
        clearToCashInfo();
        clearCreditInfo();
        clearUserCache();
        clearMessageCache();//清除消息缓存信息
        saveCheckSum("");
    }

    /**
     * 清除消息相关缓存信息
     */
    public static void clearMessageCache() {
        // Each message type has its refresh time set to 0 and its cached JSON emptied together.
        PrefsHelper.putLong2("KEY_MESSAGE_COMMENT_REFRESH_TIME", 0L);
        PrefsHelper.putString2("KEY_MESSAGE_COMMENT_JSON_DATA", "");
        PrefsHelper.putLong2("KEY_MESSAGE_NOTIFICATION_REFRESH_TIME", 0L);
        PrefsHelper.putString2("KEY_MESSAGE_NOTIFICATION_JSON_DATA", "");
        PrefsHelper.putLong2("KEY_MESSAGE_CHAT_REFRESH_TIME", 0L);
        PrefsHelper.putString2("KEY_MESSAGE_CHAT_JSON_DATA", "");
    }

    /**
     * 清空等级信息
     */
    public static void clearCreditInfo() {
        saveUserCreditRank(0);
        saveUserNeedCredit(0);
        saveUserTotalCredit(-1);
    }

    /**
     * 清楚UserInfoUtil中用户登录相关的信息
     */
    public static void clearUserLoginInfo() {
        // An empty token and an expiry of 0 make isTianYiLogon return false and isExpires return
        // true immediately after this call.
        saveUserAccessToken("");
        saveUserExpiresIn(0);
        saveUserLoginedTime(0);
        saveUserIconUrl("");
        saveUserNickName("");
        // Clears the raw number under key_phone_num, so getUserPhoneNum then returns the hash of
        // the empty default.
        saveUserPhoneNum("");
        saveUserLoginedType(-1);
        saveOpenId("");
        saveKjToken("");
        saveOuterOpenID("");
        saveOuterUnionId("");
        saveUserIsOriginal(0);
        saveUserIsVip(-1);
        saveUserMemoInfo("");
        //保存用户手机绑定状态
        saveUserMobile("");
        //保存用户绑定天翼账号状态
        saveUserIsBindTianyi(false);
        saveMyFansNum(0);
        saveMyFollowNum(0);
        saveBgRole(0);
        saveUserSign("");
        //保存天翼账号登录方式
        saveTianYiLoginMode("");
        // Also clears the token held by FlowConManager. clearUserCache repeats this call.
        FlowConManager.getInstance().clearStoredToken();
    }

    /**
     * 清除userInfoUtil中用户推荐作者缓存的相关信息
     */
    public static void clearUserCache() {
        // Empties the cached recommend, follow and special-follow lists, the user info, publish
        // and subject entities, and the reading-track JSON.
        PrefsHelper.putString2("key_my_RECOMMEND_LIST", "");
        PrefsHelper.putString2("key_my_follow_list", "");
        PrefsHelper.putString2("key_my_special_follow_list", "");
        PrefsHelper.putString2("key_user_info", "");
        PrefsHelper.putString2("key_publish_url_info", "");
        PrefsHelper.putString2("key_publish_type_entity", "");
        PrefsHelper.putString2("key_special_subject_entity", "");//专栏信息
        PrefsHelper.putString2("KEY_READ_TRACK_JSON_DATA", "");
        //话题提交列表
        PrefsHelper.putString2("key_publish_black_board_list", "");
        PrefsHelper.putString2("key_black_board_submit", "");
        FlowConManager.getInstance().clearStoredToken();
    }

}
