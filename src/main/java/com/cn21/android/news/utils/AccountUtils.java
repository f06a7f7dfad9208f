/*
 * Static facade over the current user's profile. Most getters and setters forward to UserInfoUtil.
 * A few values (gender, last openid, user tags, special follow count, guide flag, income cache,
 * last coin time) go through PrefsHelper under key_ strings. Many methods are aliases of one
 * stored value, so a write through one alias is seen by all of them. The class holds no state of
 * its own.
 */
package com.cn21.android.news.utils;

import com.cn21.android.news.R;

/**
 * 当前登录用户的资料：多数项与 UserInfoUtil 存在同一键下，其余存于 PrefsHelper。
 */
public class AccountUtils {

	public static String getOpenId() {
		return UserInfoUtil.getOpenId();
	}

	/**
	 * Alias of getOpenId; both read UserInfoUtil.getOpenId.
	 */
	public static String getOpenid() {
		return getOpenId();
	}

	public static void setOpenId(String openId) {
		UserInfoUtil.saveOpenId(openId);
	}

	/**
	 * Stored in PrefsHelper, separately from the current openid that setOpenId saves.
	 */
	public static void setLastOpenId(String openId) {
		PrefsHelper.putString2("key_last_openid", openId);
	}

	/** 登录类型，-1 为未登录 */
	public static int getLoginState() {
		return UserInfoUtil.getUserLoginedType();
	}

	/**
	 * Reads the same stored value as getLoginState.
	 */
	public static int getAccountType() {
		return UserInfoUtil.getUserLoginedType();
	}

	public static void setLoginType(int type) {
		UserInfoUtil.saveUserLoginedType(type);
	}

	public static String getNickName() {
		return UserInfoUtil.getUserNickName();
	}

	/**
	 * Returns the nickname, the same value as getNickName.
	 */
	public static String getUserName() {
		return UserInfoUtil.getUserNickName();
	}

	public static String getIconUrl() {
		return UserInfoUtil.getUserIconUrl();
	}

	/**
	 * Same value as getIconUrl; setPortrait writes what both read.
	 */
	public static String getPortrait() {
		return UserInfoUtil.getUserIconUrl();
	}

	public static void setPortrait(String url) {
		UserInfoUtil.saveUserIconUrl(url);
	}

	public static String getRoles() {
		return UserInfoUtil.getUserRoles();
	}

	/**
	 * Empty string when never set.
	 */
	public static String getGender() {
		return PrefsHelper.getString("key_gender", "");
	}

	public static void setGender(String gender) {
		PrefsHelper.putString2("key_gender", gender);
	}

	public static String getAge() {
		return UserInfoUtil.getUserAge();
	}

	public static void setAge(String age) {
		UserInfoUtil.saveUserAge(age);
	}

	public static String getJob() {
		return UserInfoUtil.getUserJob();
	}

	public static String getOccupation() {
		return UserInfoUtil.getUserOccupation();
	}

	public static void setOccupation(String occupation) {
		UserInfoUtil.saveUserOccupation(occupation);
	}

	public static String getEducation() {
		return UserInfoUtil.getUserEdu();
	}

	public static void setEducation(String edu) {
		UserInfoUtil.saveUserEdu(edu);
	}

	public static String getSignature() {
		return UserInfoUtil.getUserSign();
	}

	public static void setSignature(String signature) {
		UserInfoUtil.saveUserSign(signature);
	}

	/**
	 * Intro and signature share one stored value.
	 */
	public static String getIntro() {
		return UserInfoUtil.getUserSign();
	}

	public static String getBirthday() {
		return getAge(); // 资料页的年龄行，UpdatePersonalInfoActivity(12324) 所存
	}

	public static String getHobby() {
		return getEducation(); // 资料页的第三行，UpdatePersonalInfoActivity(12326) 所存
	}

	public static String getLocation() {
		return getOccupation(); // 资料页的第二行，UpdatePersonalInfoActivity(12325) 所存
	}

	public static String getUserTags() {
		return PrefsHelper.getString("key_user_tags", "");
	}

	/** 绑定的手机号（明文） */
	public static String getMobile() {
		return UserInfoUtil.getUserMobile();
	}

	public static String getPhone() {
		return UserInfoUtil.getUserMobile();
	}

	/**
	 * Mobile, phone and contact all read the same stored number, which saveBoundPhone writes.
	 */
	public static String getContact() {
		return UserInfoUtil.getUserMobile();
	}

	public static void saveBoundPhone(String phone) {
		UserInfoUtil.saveUserMobile(phone);
	}

	/** 1 为已绑定手机号，0 为未绑定 */
	public static int getBindMobileState() {
		// Relies on getMobile returning non-null; any non-empty string gives 1 and "" gives 0.
		return getMobile().length() > 0 ? 1 : 0;
	}

	public static int getMobileBindStatus() {
		return getBindMobileState();
	}

	/**
	 * isPhoneNumber and isValidPhone both use UserInfoUtil.isMobile.
	 */
	public static boolean isPhoneNumber(String phone) {
		return UserInfoUtil.isMobile(phone);
	}

	public static boolean isValidPhone(String phone) {
		return UserInfoUtil.isMobile(phone);
	}

	public static int getTotalCredit() {
		return UserInfoUtil.getUserTotalCredit();
	}

	public static void setTotalCredit(int credit) {
		UserInfoUtil.saveUserTotalCredit(credit);
	}

	public static void setCreditRank(int rank) {
		UserInfoUtil.saveUserCreditRank(rank);
	}

	public static void setNeedCredit(int credit) {
		UserInfoUtil.saveUserNeedCredit(credit);
	}

	/** 用户等级，即积分等级 */
	public static int getLevel() {
		return UserInfoUtil.getUserCreditRank();
	}

	/**
	 * level is not read; every level maps to user_level_icon.
	 */
	public static int getLevelIcon(int level) {
		return R.drawable.user_level_icon;
	}

	public static int getIdentityStatus() {
		return UserInfoUtil.getIdentityStatus();
	}

	public static void setIdentityStatus(int status) {
		UserInfoUtil.saveIdentityStatus(status);
	}

	/**
	 * Auth status and identity status are one stored value.
	 */
	public static int getAuthStatus() {
		return UserInfoUtil.getIdentityStatus();
	}

	public static void setAuthStatus(int status) {
		UserInfoUtil.saveIdentityStatus(status);
	}

	/**
	 * Same storage as UserInfo.setIdCardNum.
	 */
	public static void setIdentityNum(String num) {
		UserInfoUtil.saveIdCardNum(num);
	}

	public static void setRealName(String realName) {
		UserInfoUtil.saveIdCardRealName(realName);
	}

	/**
	 * The remark is saved as the identity failure cause.
	 */
	public static void setIdentityRemark(String remark) {
		UserInfoUtil.saveIdentityFailCause(remark);
	}

	public static int getRevenue() {
		return UserInfoUtil.getRevenue();
	}

	public static void setRevenue(int revenue) {
		UserInfoUtil.saveRevenue(revenue);
	}

	/**
	 * Profit reads the same value as getRevenue.
	 */
	public static int getProfit() {
		return UserInfoUtil.getRevenue();
	}

	public static int getTotalRevenue() {
		return UserInfoUtil.getTotalRevenue();
	}

	public static void setTotalRevenue(int revenue) {
		UserInfoUtil.saveTotalRevenue(revenue);
	}

	public static int getDayRevenue() {
		return UserInfoUtil.getDayRevenue();
	}

	public static void setDayRevenue(int revenue) {
		UserInfoUtil.saveDayRevenue(revenue);
	}

	public static int getAvailableRevenue() {
		return UserInfoUtil.getAvailableRevenue();
	}

	public static void setAvailableRevenue(int revenue) {
		UserInfoUtil.saveAvailableRevenue(revenue);
	}

	/** 可提现余额（分），即可提现收益 */
	public static int getBalance() {
		return UserInfoUtil.getAvailableRevenue();
	}

	/**
	 * Writing the balance also changes what getAvailableRevenue returns.
	 */
	public static void setBalance(int balance) {
		UserInfoUtil.saveAvailableRevenue(balance);
	}

	public static void setMinimumAmount(int amount) {
		UserInfoUtil.saveMinimunAmount(amount);
	}

	public static void setMaxAmount(int amount) {
		UserInfoUtil.saveMaximunAmount(amount);
	}

	public static String getLastCoinTime() {
		return PrefsHelper.getString("key_last_coin_time", "");
	}

	/**
	 * The income list cached as a JSON string; empty when none is stored.
	 */
	public static String getIncomeListCache() {
		return PrefsHelper.getString("key_income_list_cache", "");
	}

	public static void setIncomeListCache(String json) {
		PrefsHelper.putString2("key_income_list_cache", json);
	}

	public static int getFansCount() {
		return UserInfoUtil.getMyFansNum();
	}

	public static int getFollowCount() {
		return UserInfoUtil.getMyFollowNum();
	}

	/**
	 * Defaults to 0 when never stored.
	 */
	public static int getSpecialFollowCount() {
		return PrefsHelper.getInt("key_special_follow_count", 0);
	}

	public static boolean hasNewFollow() {
		return UserInfoUtil.getIsHasNewFriend();
	}

	public static int getRecommendCount() {
		return UserInfoUtil.getUserRecommendNum();
	}

	public static void setRecommendCount(int count) {
		UserInfoUtil.saveUserRecommendNum(count);
	}

	/** 引导页还没看过 */
	public static boolean shouldShowGuide() {
		return UserInfoUtil.getIsFirstUse();
	}

	/** 已在选性别、年龄的引导中走完 */
	public static boolean hasChosenSex() {
		// Defaults to false, so a fresh install counts as not chosen until setGuideDone(true).
		return PrefsHelper.getBoolean("key_guide_done", false);
	}

	public static void setGuideDone(boolean done) {
		PrefsHelper.putBoolean2("key_guide_done", done);
	}

	/**
	 * 升级时的数据迁移：本版本的账号资料仍存在原来的键下，没有要搬的数据。
	 */
	public static void upgradeData() {
	}
}
