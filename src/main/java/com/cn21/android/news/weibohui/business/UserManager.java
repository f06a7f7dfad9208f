/*
 * Fetches Weibo user data from a remote API: single user profiles, paged friend, fan and search
 * lists, and follow, unfollow and isFollow checks. Each public method builds a fresh
 * WeiboApiRequest with the same domain, version, imsi and site parameters, calls the service, and
 * parses the JSON reply through JSONHelper defaults, so absent fields become empty strings, 0 or
 * false. The paged methods share getPage, which turns the list array into Fans beans and maps
 * network failures to error codes; most of them then adjust the reported page number by whether an
 * error code came back. The only state is the application object taken at construction, which
 * supplies IMSI, site and the cache user id to the methods that lack those arguments.
 */
package com.cn21.android.news.weibohui.business;

import android.content.Context;
import android.util.Log;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.weibohui.api.WeiboApiRequest;
import com.cn21.android.news.weibohui.model.Fans;
import com.cn21.android.news.weibohui.model.UserInfo;
import com.cn21.android.news.weibohui.model.WeiboPage;
import com.cn21.android.news.weibohui.utils.JSONHelper;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户业务
 * 
 */
public class UserManager  { 

	private static final String TAG = UserManager.class.getSimpleName();
	
	/**
	 * Application object, read for IMSI, site and the cache user id on each request; the overloads
	 * taking explicit site and imsi do not use it.
	 */
	private AppApplication mWA;

	/**
	 * 构造器
	 * 
	 */
	public UserManager(Context context) {
		Log.i(TAG, "UserManager()");
		// The application context is cast, so construction throws ClassCastException unless the
		// application class is AppApplication.
		mWA = (AppApplication) context.getApplicationContext();
	}

	/**
	 * 获取用户信息
	 * 
	 */
	public UserInfo getUserInfo(String userId) {	
		Log.i(TAG, "getUserInfo()");
		
		WeiboApiRequest request = new WeiboApiRequest();
		request.setDomain("http://api.news.example/weibo/api");
		request.setApiMethod("showUser.do");
		request.setParameter("version", "1.0");
		request.setParameter("imsi", mWA.getIMSI());
		request.setParameter("site", mWA.getSite());
		// The literal "-1" leaves userId off the request entirely; any other value, including an
		// empty string, is sent as is.
		if(!userId.equals("-1"))
			request.setParameter("userId", userId);
		
		// Stays null when the reply is empty or has no "user" object, so callers must check for
		// null.
		UserInfo userInfo = null;
		String response = null;
		try {
			response = request.callServiceDirect();
			Log.d(TAG, response);
			if(response != null && response.length() != 0) {
				JSONObject json = new JSONObject(response);
				if(!json.isNull("user")) {
					JSONObject user = json.getJSONObject("user");
					userInfo = new UserInfo(); 
					userInfo.setId(JSONHelper.getValue(user, "id", ""));
					userInfo.setScreenName(JSONHelper.getValue(user, "screenName", ""));
					userInfo.setUserUrl(JSONHelper.getValue(user, "clientUrl", ""));
					userInfo.setProfileImageUrl(JSONHelper.getValue(user, "profile_image_url", ""));
					// The JSON boolean is stored as 1 or 0, e.g. verified:true becomes 1 and a
					// missing key becomes 0.
					userInfo.setIsVerified(JSONHelper.getValue(user, "verified", false)?1:0);
					userInfo.setGender(JSONHelper.getValue(user, "gender", ""));
					userInfo.setFriendsCount(JSONHelper.getValue(user, "friendsCount", 0));
					userInfo.setStatusesCount(JSONHelper.getValue(user, "statusesCount", 0));
					userInfo.setFollowersCount(JSONHelper.getValue(user, "followersCount", 0));
					userInfo.setFavouritesCount(JSONHelper.getValue(user, "favouritesCount", 0));
					userInfo.setDescription(JSONHelper.getValue(user, "description", ""));
					userInfo.setLocation(JSONHelper.getValue(user, "location", ""));
				}
			} 
		} catch (Exception e) {
			// Failures of any kind are printed and swallowed, so the method returns whatever
			// userInfo holds at that point.
			e.printStackTrace();
		}
		
		return userInfo;
	}

	/**
	 * Same request and parsing as the single-argument overload, but site and imsi come from the
	 * caller instead of the application object.
	 */
	public UserInfo getUserInfo(String site, String imsi, String userId) {
		Log.i(TAG, "getUserInfo()");

		WeiboApiRequest request = new WeiboApiRequest();
		request.setDomain("http://api.news.example/weibo/api");
		request.setApiMethod("showUser.do");
		request.setParameter("version", "1.0");
		request.setParameter("imsi", imsi);
		request.setParameter("site", site);
		if(!userId.equals("-1"))
			request.setParameter("userId", userId);
		
		UserInfo userInfo = null;
		String response = null;
		try {
			response = request.callServiceDirect();
			Log.d(TAG, response);
			if(response != null && response.length() != 0) {
				JSONObject json = new JSONObject(response);
				if(!json.isNull("user")) {
					JSONObject user = json.getJSONObject("user");
					userInfo = new UserInfo(); 
					userInfo.setId(JSONHelper.getValue(user, "id", ""));
					userInfo.setScreenName(JSONHelper.getValue(user, "screenName", ""));
					userInfo.setUserUrl(JSONHelper.getValue(user, "clientUrl", ""));
					userInfo.setProfileImageUrl(JSONHelper.getValue(user, "profile_image_url", ""));
					userInfo.setIsVerified(JSONHelper.getValue(user, "verified", false)?1:0);
					userInfo.setGender(JSONHelper.getValue(user, "gender", ""));
					userInfo.setFriendsCount(JSONHelper.getValue(user, "friendsCount", 0));
					userInfo.setStatusesCount(JSONHelper.getValue(user, "statusesCount", 0));
					userInfo.setFollowersCount(JSONHelper.getValue(user, "followersCount", 0));
					userInfo.setFavouritesCount(JSONHelper.getValue(user, "favouritesCount", 0));
					userInfo.setDescription(JSONHelper.getValue(user, "description", ""));
					userInfo.setLocation(JSONHelper.getValue(user, "location", ""));
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return userInfo;
	}

	/**
	 * Sends the prepared request, passing refresh through to callService, and turns the reply into
	 * a page of Fans. A null or empty reply gives a page with only its defaults; a msg of "err"
	 * returns right after the header fields are read, before any list is set; otherwise each entry
	 * of "list" becomes one Fans bean in array order.
	 */
	private WeiboPage<Fans> getPage(WeiboApiRequest request, boolean refresh) {
		WeiboPage<Fans> page = new WeiboPage<Fans>();
		ArrayList<Fans> list = new ArrayList<Fans>();
		String response = null;
		try {
			response = request.callService(refresh);
			Log.d(TAG, String.valueOf(response));
			
			if(response == null || response.length() == 0)
				return page;
			
			JSONObject json = new JSONObject(response);
			// hasNext is true only when the field equals 0; a missing field defaults to 1 and so
			// reads as no next page, e.g. hasNext:0 gives true and hasNext:1 gives false.
			page.setHasNext(JSONHelper.getValue(json, "hasNext", 1)==0);
			page.setMsg(JSONHelper.getValue(json, "msg", ""));
			page.setErrCode(JSONHelper.getValue(json, "errCode", ""));
			if(page.getMsg().equals("err"))
				return page;
			if(!json.isNull("list")) {
				JSONArray items = json.getJSONArray("list");
				for(int j=0; j<items.length(); j++) {
					JSONObject item = items.getJSONObject(j);
					Fans bean = new Fans(); 
					bean.setId(JSONHelper.getValue(item, "id", ""));
					bean.setUserId(JSONHelper.getValue(item, "userId", ""));
					bean.setScreenName(JSONHelper.getValue(item, "screenName", ""));
					// The verified, following and followed_by booleans are all stored as 1 or 0.
					bean.setVerified(JSONHelper.getValue(item, "verified", false)?1:0);
					bean.setClientUserUrl(JSONHelper.getValue(item, "clientUserUrl", ""));
					bean.setProfileImageUrl(JSONHelper.getValue(item, "profile_image_url", ""));
					bean.setText(JSONHelper.getValue(item, "text", ""));
					
					bean.setFrom(JSONHelper.getValue(item, "from", ""));
					bean.setCreatedAt(JSONHelper.getValue(item, "created_at", ""));
					bean.setFollowing(JSONHelper.getValue(item, "following", false)?1:0);
					bean.setFollowedBy(JSONHelper.getValue(item, "followed_by", false)?1:0);		
					bean.setFansCount(JSONHelper.getValue(item, "fansCount", 0));
					bean.setFollowersCount(JSONHelper.getValue(item, "followersCount", 0));
					
					list.add(bean);
				}
			} 
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			// Timeouts set hasNext true and code "101", an unknown host gives "102" and any other
			// exception "100"; beans parsed before the failure stay in the list and are still
			// attached by setList below.
			page.setHasNext(true);
			page.setErrCode("101");
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			page.setHasNext(true);
			page.setErrCode("101");
		} catch (UnknownHostException e) {
			e.printStackTrace();
			page.setHasNext(true);
			page.setErrCode("102");
		} catch (Exception e) {
			e.printStackTrace();
			page.setHasNext(true);
			page.setErrCode("100");//err
			e.printStackTrace();
		}
		// Reached after a full parse or any caught exception, but not after the two early returns
		// above.
		page.setList(list);
		return page;
	}
	/**
	 * Requests one page of 20 entries from friendList.do for userId, with a cache directory keyed
	 * by the application's site and getUserId_2 value.
	 */
	public WeiboPage<Fans> getFriendList(String userId, int pageNo, boolean refresh) {	
		Log.i(TAG, "getFriendList()");
		
		WeiboPage<Fans> page = new WeiboPage<Fans>();
		WeiboApiRequest request = new WeiboApiRequest();
		request.setCacheDir(mWA.getSite(), mWA.getUserId_2());
		request.setDomain("http://api.news.example/weibo/api");
		request.setApiMethod("friendList.do");
		request.setParameter("version", "1.0");
		request.setParameter("imsi", mWA.getIMSI());
		request.setParameter("site", mWA.getSite());
		request.setParameter("pageSize", "20");//默认20
		request.setParameter("userId", userId);
		request.setParameter("page", String.valueOf(pageNo));
		// pageFlag is "0" for the first page and "2" for any later page.
		request.setParameter("pageFlag", pageNo==1?"0":"2");
		
		page = getPage(request, refresh);

		// Any non-empty errCode, whether sent by the server or set by getPage's exception mapping,
		// records pageNo-1 instead of pageNo; e.g. a failed request for page 3 reports page 2.
		if(page.getErrCode()!=null && page.getErrCode().length()>0) {
			page.setPageNo(pageNo-1);
		} else {
			page.setPageNo(pageNo);
		}
		
		return page;
		
	}
	/**
	 * Identical to getFriendList except that it calls followList.do; the same pageNo-1 rule
	 * applies on error.
	 */
	public WeiboPage<Fans> getFansList(String userId, int pageNo, boolean refresh) {	
		Log.i(TAG, "getFansList()");
		
		WeiboPage<Fans> page = new WeiboPage<Fans>();
		WeiboApiRequest request = new WeiboApiRequest();
		request.setCacheDir(mWA.getSite(), mWA.getUserId_2());
		request.setDomain("http://api.news.example/weibo/api");
		request.setApiMethod("followList.do");
		request.setParameter("version", "1.0");
		request.setParameter("imsi", mWA.getIMSI());
		request.setParameter("site", mWA.getSite());
		request.setParameter("pageSize", "20");//默认20
		request.setParameter("userId", userId);
		request.setParameter("page", String.valueOf(pageNo));
		request.setParameter("pageFlag", pageNo==1?"0":"2");
		
		page = getPage(request, refresh);

		if(page.getErrCode()!=null && page.getErrCode().length()>0) {
			page.setPageNo(pageNo-1);
		} else {
			page.setPageNo(pageNo);
		}
		
		return page;
		
	}
	/**
	 * Sends follow.do for userId and returns true only when the reply's msg is exactly the string
	 * "true"; any other msg, a missing msg, or any exception gives false.
	 */
	public boolean follow(String userId) {
		Log.i(TAG, "follow()");
		
		WeiboApiRequest request = new WeiboApiRequest();
		request.setDomain("http://api.news.example/weibo/api");
		request.setApiMethod("follow.do");
		request.setParameter("version", "1.0");
		request.setParameter("imsi", mWA.getIMSI());
		request.setParameter("site", mWA.getSite());
		request.setParameter("userId", userId);
		
		boolean bool = false;
		String response = null;
		try {
			response = request.callServiceDirect();
			Log.d(TAG, response);
			JSONObject json = new JSONObject(response);
			bool = JSONHelper.getValue(json, "msg", "").equals("true");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bool;

	}
	/**
	 * Mirror of follow on unfollow.do, with the same true-only-on-"true" rule.
	 */
	public boolean unfollow(String userId) {
		Log.i(TAG, "unfollow()");
		
		WeiboApiRequest request = new WeiboApiRequest();
		request.setDomain("http://api.news.example/weibo/api");
		request.setApiMethod("unfollow.do");
		request.setParameter("version", "1.0");
		request.setParameter("imsi", mWA.getIMSI());
		request.setParameter("site", mWA.getSite());
		request.setParameter("userId", userId);
		
		boolean bool = false;
		String response = null;
		try {
			response = request.callServiceDirect();
			Log.d(TAG, response);
			JSONObject json = new JSONObject(response);
			bool = JSONHelper.getValue(json, "msg", "").equals("true");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bool;

	}
	/**
	 * Asks isFollow.do about the pair userId and otherUserId; the result follows the same msg
	 * "true" rule as follow, so a failed call reads as not following.
	 */
	public boolean isFollow(String userId, String otherUserId) {
		Log.i(TAG, "isFollow()");
		
		WeiboApiRequest request = new WeiboApiRequest();
		request.setDomain("http://api.news.example/weibo/api");
		request.setApiMethod("isFollow.do");
		request.setParameter("version", "1.0");
		request.setParameter("imsi", mWA.getIMSI());
		request.setParameter("site", mWA.getSite());
		request.setParameter("userId", userId);
		request.setParameter("otherUserId", otherUserId);
		
		boolean bool = false;
		String response = null;
		try {
			response = request.callServiceDirect();
			Log.d(TAG, response);
			JSONObject json = new JSONObject(response);
			bool = JSONHelper.getValue(json, "msg", "").equals("true");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bool;

	}
	/**
	 * 根据关键字分页获取用户列表
	 * 
	 */
	public WeiboPage<Fans> getUserList(String q, int pageNo) {	
		Log.i(TAG, "getUserList()");
		
		WeiboPage<Fans> page = new WeiboPage<Fans>();
		WeiboApiRequest request = new WeiboApiRequest();
		request.setDomain("http://api.news.example/weibo/api");
		request.setApiMethod("searchUserList.do");
		request.setParameter("version", "1.0");
		request.setParameter("imsi", mWA.getIMSI());
		request.setParameter("site", mWA.getSite());
		// Search pages hold 10 entries, not 20; no cache directory is set, and getPage is always
		// called with refresh true.
		request.setParameter("pageSize", "10");//默认10
		request.setParameter("q", q);
		request.setParameter("page", String.valueOf(pageNo));
		request.setParameter("pageFlag", pageNo==1?"0":"2");
		
		page = getPage(request, true);

		if(page.getErrCode()!=null && page.getErrCode().length()>0) {
			page.setPageNo(pageNo-1);
		} else {
			page.setPageNo(pageNo);
		}
		
		return page;
		
	}
	/**
	 * Fetches only the first page (page 1, pageFlag 0) with the caller's page size, site and imsi,
	 * always with refresh true, and with the cache directory keyed by the given site and userId
	 * rather than the application's values. Unlike the other list methods it does not set the page
	 * number on the result.
	 */
	public WeiboPage<Fans> getFriendList(String site, String imsi,
			String userId, int pageSize) {
		Log.i(TAG, "getFriendList()");
		
		WeiboPage<Fans> page = new WeiboPage<Fans>();
		WeiboApiRequest request = new WeiboApiRequest();
		request.setCacheDir(site, userId);
		request.setDomain("http://api.news.example/weibo/api");
		request.setApiMethod("friendList.do");
		request.setParameter("version", "1.0");
		request.setParameter("imsi", imsi);
		request.setParameter("site", site);
		request.setParameter("pageSize", String.valueOf(pageSize));
		request.setParameter("userId", userId);
		request.setParameter("page", "1");
		request.setParameter("pageFlag", "0");
		
		page = getPage(request, true);
		
		return page;
	}
}
