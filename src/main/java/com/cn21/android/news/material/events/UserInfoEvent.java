/*
 * Login or profile result handed to BusProvider.login, carrying tokens, ids, profile text and
 * counters. It implements Serializable with no serialVersionUID, so Java computes one from the
 * class shape, and adding, removing or renaming fields changes it.
 */
package com.cn21.android.news.material.events;

import java.io.Serializable;

/**
 * 用户信息事件
 *
 */
public class UserInfoEvent implements Serializable {

	public String msg;
	public int state;
	public boolean isSuccess;
	/**
	 * 1：手机登录，2：QQ登录， 3：微博登录, 4：微信登录, 5 email登陆, 6 天翼登录，7 账号登陆
	 */
	public int loginStyle;
	public String phone;
	public String kjToken;
	public String accessToken;
	public String openid;
	public String roles;
	/**
	 * isLogOut and isBindTianyi start false; every other field keeps its Java default, null or 0,
	 * until a caller sets it.
	 */
	public boolean isLogOut = false;
	public boolean isBindTianyi = false;
	public int isVip;
	public String userTianyiUserId;
	public int isAuthor;
	public int fansCount;
	public int bindUserCount;
	public int identityStatus;
	public int changeBgRole;
	public int needCredit;
	public String nickName;
	public String realname;
	public String signature;
	public String iconUrl;
	public String bgImgUrl;
	public String mobileName;
	public int sex;
	public String memo;
	public String edu;
	public String occupation;
	public String job;
	public String age;
	public int kcoin;
	public int totalCredit;
	public int creditRank;
	public int profit;
	public int recommend;
	public String outerOpenId;
	public String outerUnionId;
	public int userFollowNum;
}
