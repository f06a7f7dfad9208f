/*
 * Builds the request URLs for the news, subscription, bottle, event, invite, review and analytics
 * endpoints by joining a host literal to a path constant and passing a parameter map to
 * NewsHttpClient.getRealURL. User id and access token come from DefaultShared, with "" when
 * absent, and the device id comes from PushServiceManager. addDefaultParams supplies the serial
 * number and token for the news-host calls. The three signed event URLs put remoteSign into the
 * map last, because HttpUtils.generSign hashes whatever the map holds at that moment.
 * getNavColunmList is the one method here that performs a request: it parses the column list and
 * rewrites the NavColumnEntityDAO cache for that region.
 */
package com.cn21.android.news.net;

import android.content.Context;
import android.text.TextUtils;

import com.cn21.PushServiceManager;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.fragment.CenterNewsFragment;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.NavColumnEntityDAO;
import com.cn21.android.news.dao.entity.NavColumnEntity;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.Log;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 访问服务器接口的实现类
 */
public class NetAccessor {
	/**
	 * Path constants are appended to a host literal inside each builder. qunQQApi and
	 * getInitParams hold the same path and are used with different hosts and itemName values.
	 */
	private static final String batchDeleteSubsList = "/api/subscribe/delUserPress.do";
	private static final String collectArticle = "/api/subscribe/addFav.do";
	private static final String complaintListApi = "/Api/complanints";
	private static final String criditExchangeApi = "/api/v1/action/exchange.do";
	private static final String delUserFav = "/api/subscribe/delUserFav.do";
	private static final String doScoreApi = "/api/v1/action/doScore.do";
	private static final String eventApi = "/api/v1/client/event.do";
	private static final String getCollectListApi = "/api/subscribe/getUserFavList.do";
	private static final String getGiftRuleListApi = "/api/v1/gift/giftRuleList.do";
	private static final String getInitParams = "/api/client/v2/getClientConfig.do";
	private static final String getNavColunmListApi = "/api/client/v2/getSubscribeList.do";
	private static final String getSubscribeList = "/api/subscribe/getUserPressList.do";
	private static final String getTastListApi = "/api/v1/task/list.do";
	private static final String getUserInfoApi = "/api/client/v2/getUserInfo.do";
	private static final String inviteNewUserApi = "/api/client/v2/inviteNewUser.do";
	private static final String locationNewsListApi = "/api/client/v2/getLocalNewsList.do";
	private static final String myBottleListApi = "/api/bottle/myBottleList.do";
	private static final String newsListApi = "/api/client/v2/getClientArticleList.do";
	private static final String pickUpBottle = "/api/bottle/pickUpBottle.do";
	private static final String postComment = "/api/client/v2/addReview.do";
	private static final String qunQQApi = "/api/client/v2/getClientConfig.do";
	private static final String replyComment = "/api/client/v2/replyReview.do";
	private static final String replyMeListApi = "/review/getReplyList.do";
	private static final String shareApi = "/grade/item.do";
	private static final String submitInviteCodeApi = "/api/client/v2/submmitInviter.do";
	private static final String syncCollectListApi = "/api/subscribe/syncUserFav.do";
	private static final String syncUserPress = "/api/subscribe/syncUserPress.do";
	private static final String TAG = NetAccessor.class.getSimpleName();

	/**
	 * Mutates the caller's map and is called before the method-specific puts, so a later put with
	 * the same resource-named key would replace these values.
	 */
	private static void addDefaultParams(Context mContext,
			Map<String, String> params) {
		params.put(
				mContext.getString(R.string.url_param_name_userSerialNumber),
				AppApplication.getUserSerialNum());
		params.put(mContext.getString(R.string.url_param_name_accessToken),
				ClientUtil.getUserAccessToken(mContext));
	}

	/* 获取NavColunm List列表的url */
	public static String getNavColunmListUrl(Context mContext, int regionId) {
		// Unlike getNavColunmList, this version uses the literal key "regionId" instead of the
		// resource-supplied name.
		String url = "http://reader.news.portal.example" + getNavColunmListApi;
		Map<String, String> params = new HashMap<String, String>();

		addDefaultParams(mContext, params);
		params.put("regionId",
				String.valueOf(regionId));
		return NewsHttpClient.getRealURL(url, params);
	}

	/**
	 * Fetches the column list synchronously through NewsHttpClient.doGet and returns the parsed
	 * entities. As a side effect, it replaces the cached columns stored for regionId.
	 */
	public static List<NavColumnEntity> getNavColunmList(Context mContext,
			int regionId) {
		Log.v(TAG, "****" + new Timestamp(System.currentTimeMillis())
				+ " start loadInstalledAppListInSub ****");
		String url = "http://reader.news.portal.example" + getNavColunmListApi;
		Log.d(TAG, "getNavColunmList() > url : " + url);

		List<NavColumnEntity> response = new ArrayList<NavColumnEntity>();
		Map<String, String> params = new HashMap<String, String>();
		addDefaultParams(mContext, params);
		params.put(mContext.getString(R.string.url_param_name_regionId),
				String.valueOf(regionId));
		
		try {
			String jsonResult = NewsHttpClient.doGet(mContext, url, params);
			Log.i(TAG, "jsonResult > " + jsonResult);
			// A null or empty response returns the empty list and leaves the cache untouched.
			if(!TextUtils.isEmpty(jsonResult)){
				JSONObject resultObj = new JSONObject(jsonResult);
				if (resultObj != null && resultObj.has("Rows")) {
					JSONArray rows = resultObj.optJSONArray("Rows");
					// A missing or empty "Rows" array also returns early, before the cache is
					// cleared, so the previously stored columns for this region survive.
					if(rows==null||rows.length()<=0)
					 return response;
					    // Clearing happens before any insert so the cache mirrors the latest
					    // server list and does not accumulate duplicates across refreshes.
					    NavColumnEntityDAO.getInstance().cleanNavColumnEntityById(regionId);
						
					// For region 1505 only, a locally defined column is placed first, both in the
					// returned list and in the cache, ahead of the server rows.
					if (regionId == 1505) {
						// 在列表开头插入本地默认栏目
						NavColumnEntity entity = CenterNewsFragment
								.getDefaultNavColumnEntity();
						response.add(entity);
						NavColumnEntityDAO.getInstance().InsertNavColumnEntity(
								entity);
					}
					// Each row becomes one entity in server order. optString yields "" for a
					// missing field. A non-object row gives null, and the resulting exception is
					// caught below, so the entries added and inserted before it are kept and
					// returned.
					for (int i = 0; i < rows.length(); i++) {
						JSONObject navObj = rows.optJSONObject(i);
						NavColumnEntity entity = new NavColumnEntity();
						entity.columnId = navObj.optString("listIds");
						entity.title = navObj.optString("title");
						entity.thumbImgUrl = navObj.optString("thumbImgUrl");
						entity.articleType = navObj.optString("articleType");
						entity.leftColumnId = regionId;
						response.add(entity);
						NavColumnEntityDAO.getInstance().InsertNavColumnEntity(
								entity);
					}
					// For the same region 1505, the listen-news column is appended after all
					// server rows. The region therefore ends up with server count + 2 entries.
					if (regionId == 1505) {
						// 在列表末尾追加收听新闻栏目
						NavColumnEntity entity = CenterNewsFragment
								.getListenNewsNavColumnEntity();
						response.add(entity);
						NavColumnEntityDAO.getInstance().InsertNavColumnEntity(
								entity);
					}
				}
			}
		}catch(Exception e){
			Log.e(TAG, " NetAccessor loadInstalledAppListInSub Exception :" + e.toString());
			e.printStackTrace();
		}finally{
			Log.v(TAG, "****" + new Timestamp(System.currentTimeMillis())
					+ " end loadInstalledAppListInSub ****");
		}
		
		return response;
	}

	/* 获取文章列表的url */
	public static String getNewsListUrl(Context mContext, String listId,
			int pageNo, String articleType, String ltTopTime) {
		// Defaults removeRepeat to 1, which means the parameter is left out of the URL.
		return getNewsListUrl(mContext, listId, pageNo, articleType,
				ltTopTime, 1);
	}
	/* 获取文章列表的url */
	public static String getNewsListUrl(Context mContext, String listId,
			int pageNo, String articleType, String ltTopTime, int removeRepeat) {
		String url = "http://reader.news.portal.example" + newsListApi;
		Map<String, String> params = new HashMap<String, String>();
		addDefaultParams(mContext, params);
		params.put(mContext.getString(R.string.url_param_name_listIds), listId);
		// Page size is fixed at 20 and hasImg at "0". The pageNo argument is not placed in the
		// map.
		params.put(mContext.getString(R.string.url_param_name_pageSize), "20");
		params.put(mContext.getString(R.string.url_param_name_hasImg), "0");
		params.put(mContext.getString(R.string.url_param_name_articleType),
				articleType);
		// Only a value of 0 is sent. Any other value leaves the parameter off, so the server's
		// default applies.
		if (removeRepeat == 0) {
			params.put("removeRepeat", String.valueOf(removeRepeat));
		}
		if (ltTopTime != null) {
			// Spaces in the top-time value are replaced before it enters the map, so "a b" is sent
			// as "a%20b".
			ltTopTime = ltTopTime.replaceAll(" ", "%20");
			params.put(mContext.getString(R.string.url_param_name_topTime),
					ltTopTime);
		}
		return NewsHttpClient.getRealURL(url, params);
	}

	/**
	 * Pages by limit and start. No default user parameters are added, because this host takes none
	 * from this method.
	 */
	public static String getComplaintListUrl(Context mContext,
			int limit, int start) {
		String url = "http://ts.portal.example" + complaintListApi;
		Map<String, String> params = new HashMap<String, String>();
		params.put(mContext.getString(R.string.url_param_name_limit), String.valueOf(limit));
		params.put(mContext.getString(R.string.url_param_name_start), String.valueOf(start));

		return NewsHttpClient.getRealURL(url, params);
	}
	

	/**
	 * pressIds is passed through as given. With no stored user id, "userId" is sent as "".
	 */
	public static String getSyncSubscribeUrl(String pressIds) {
		String url = "http://www.portal.example" + syncUserPress;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",
				DefaultShared.getString("UP_USER_ID", ""));
		params.put("pressIds", pressIds);
		params.put("deviceId", PushServiceManager.getInstance().getDeviceId(AppApplication.getAppContext()) );

		return NewsHttpClient.getRealURL(url, params);
	}

	public static String getUserPressListUrl(Context mContext, int offset,
			int num) {
		String url = "http://www.portal.example" + getSubscribeList;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",
				DefaultShared.getString("UP_USER_ID", ""));
		// The offset argument is sent as pageNo, so callers pass a page number rather than an item
		// offset.
		params.put("pageNo", String.valueOf(offset));
		params.put("pageSize", String.valueOf(num));
		params.put("deviceId", PushServiceManager.getInstance().getDeviceId(AppApplication.getAppContext()));
		return NewsHttpClient.getRealURL(url, params);
	}

	public static String getDeleteSubsListUrl(String pressIds) {
		String url = "http://www.portal.example" + batchDeleteSubsList;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",
				DefaultShared.getString("UP_USER_ID", ""));
		params.put("subscribeIds", pressIds);
		params.put("deviceId", PushServiceManager.getInstance().getDeviceId(AppApplication.getAppContext()));

		return NewsHttpClient.getRealURL(url, params);
	}

	/**
	 * No user id is sent here; the device id is the only identity parameter.
	 */
	public static String getMyBottleListUrl(Context mContext, int offset,
			int num) {
		String url = "http://www.portal.example" + myBottleListApi;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo",
				String.valueOf(offset));
		params.put("pageSize",
				String.valueOf(num));
		params.put("deviceId", PushServiceManager.getInstance().getDeviceId(AppApplication.getAppContext()));

		return NewsHttpClient.getRealURL(url, params);
	}

	public static String getPickUpBottleUrl() {
		String url = "http://www.portal.example" + pickUpBottle;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",
				DefaultShared.getString("UP_USER_ID", ""));
		params.put("deviceId", PushServiceManager.getInstance().getDeviceId(AppApplication.getAppContext()));

		return NewsHttpClient.getRealURL(url, params);
	}

	/* 获取地方新闻列表的url */
	public static String getLocationNewsListUrl(Context mContext,
			String listId, int pageNo, String ltTopTime) {
		// Article type is fixed at "11". Location values are read from DefaultShared, keyed by the
		// same resource strings that name the URL parameters.
		String url = "http://reader.news.portal.example" + locationNewsListApi;
		Map<String, String> params = new HashMap<String, String>();
		addDefaultParams(mContext, params);
		params.put(mContext.getString(R.string.url_param_name_pageSize), "20");
		params.put(mContext.getString(R.string.url_param_name_hasImg), "0");
		params.put(mContext.getString(R.string.url_param_name_articleType),
				"11");
		// Province and city are URL-encoded before insertion because they may contain non-ASCII
		// text. City falls back to a fixed city name when nothing is stored. Longitude and
		// latitude are inserted unencoded, with "" when absent.
		params.put(mContext.getString(R.string.url_param_name_province),
				URLEncoder.encode(DefaultShared.getString(
						mContext.getResources().getString(
								R.string.url_param_name_province), "")));
		params.put(mContext.getString(R.string.url_param_name_city),
				URLEncoder.encode(DefaultShared.getString(
				mContext.getResources().getString(
						R.string.url_param_name_city), "广州市")));
		params.put(mContext.getString(R.string.url_param_name_longitude),
				DefaultShared.getString(
						mContext.getResources().getString(
								R.string.url_param_name_longitude), ""));
		params.put(mContext.getString(R.string.url_param_name_latitude),
				DefaultShared.getString(
						mContext.getResources().getString(
								R.string.url_param_name_latitude), ""));
		
		// Same space replacement as getNewsListUrl.
		if (ltTopTime != null) {
			ltTopTime = ltTopTime
					.replaceAll(" ", "%20");
			params.put(mContext.getString(R.string.url_param_name_topTime),
					ltTopTime);
		}
		return NewsHttpClient.getRealURL(url, params);
	}

	/**
	 * The task list carries the access token but no remoteSign, unlike the three other event-host
	 * builders that follow.
	 */
	public static String getTastListUrl() {
		String accessToken  = DefaultShared.getString("UP_ACCESSTOKEN", "");
		String url = "http://event.portal.example" + getTastListApi;
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", "2");
		params.put("accessToken", accessToken);
		params.put("deviceType", "3");
		return NewsHttpClient.getRealURL(url, params);
	}

	public static String getDoScoreUrl(String actionCode) {
		String accessToken  = DefaultShared.getString("UP_ACCESSTOKEN", "");
		String url = "http://event.portal.example" + doScoreApi;
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", "2");
		params.put("accessToken", accessToken);
		params.put("code", actionCode);
		params.put("deviceType", "3");
		// The signature must be the last put. generSign hashes the method, the full URL and the
		// four pairs present so far, and adding remoteSign earlier would change the hash.
		params.put("remoteSign",  HttpUtils.generSign(params, "GET", url));
		return NewsHttpClient.getRealURL(url, params);
	}

	public static String getGiftRuleListUrl() {
		String accessToken  = DefaultShared.getString("UP_ACCESSTOKEN", "");
		String url = "http://event.portal.example" + getGiftRuleListApi;
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", "2");
		params.put("accessToken", accessToken);
		params.put("deviceType", "3");
		// Same signing order as getDoScoreUrl, covering appId, accessToken and deviceType.
		params.put("remoteSign",  HttpUtils.generSign(params, "GET", url));
		return NewsHttpClient.getRealURL(url, params);
	}

	public static String getExchangeUrl(String giftId) {
		String accessToken  = DefaultShared.getString("UP_ACCESSTOKEN", "");
		String url = "http://event.portal.example" + criditExchangeApi;
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", "2");
		params.put("accessToken", accessToken);
		params.put("ruleIds", giftId);
		params.put("deviceType", "3");
		// The signed set includes ruleIds, so a changed giftId yields a different remoteSign.
		params.put("remoteSign",  HttpUtils.generSign(params, "GET", url));
		return NewsHttpClient.getRealURL(url, params);
	}
	// 提交邀请码
	public static String getSubmitInviteCodeUrl(String inviteCode, Context mContext) {
		final String userId  = DefaultShared.getString("UP_USER_ID", "");
		
		String url = "http://reader.news.portal.example" + submitInviteCodeApi;
		String deviceId = PushServiceManager.getInstance().getDeviceId(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",userId);
		params.put("inviteCode", inviteCode);
		params.put("deviceId", deviceId);
		// The map is handed to CreditsManager.addParam before the URL is built, so any entries it
		// adds are included in the query.
		CreditsManager.addParam("invite_feedback_recommended", params);
		return NewsHttpClient.getRealURL(url, params);
	}

	// 邀请好友
	public static String getInviteUrl(Context mContext, int channel) {
		String accessToken = DefaultShared.getString("UP_ACCESSTOKEN", "");
		final String userId  = DefaultShared.getString("UP_USER_ID", "");
		
		String url = "http://reader.news.portal.example" + inviteNewUserApi;
		// The invite code is the last six characters of the user id. For "123456789", substring(3,
		// 9) gives "456789". For an id of four characters, Math.max clamps the start to 0 and the
		// whole id is used. An empty id yields "".
		int length = userId.length();
		String inviteCode = userId.substring(Math.max(0, length - 6), length);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",userId);
		params.put("inviteCode", inviteCode);
		params.put("deviceId", PushServiceManager.getInstance().getDeviceId(mContext));
		params.put("accessToken", accessToken);
		// The channel is sent under the key "invitePlatfrom" as spelled here.
		params.put("invitePlatfrom", String.valueOf(channel));
		CreditsManager.addParam("invite_accumulate", params);
		return NewsHttpClient.getRealURL(url, params);
	}
	
	// 增加分享次数
	public static String getShareNumUrl(Context mContext, String contentUrl, String gradeItem) {
		String url = "http://review.portal.example" + shareApi;
		Map<String, String> params = new HashMap<String, String>();
		params.put("contentUrl", contentUrl);
		params.put("gradeItem", gradeItem);
		// Each call builds a URL that adds 1 to the share count of contentUrl for the given
		// gradeItem.
		params.put("value", "1");
		
		return NewsHttpClient.getRealURL(url, params);
	}

	// 邀请好友（不加积分）
	public static String getInviteUrlChild(Context mContext, int channel) {
		String accessToken = DefaultShared.getString("UP_ACCESSTOKEN", "");
		final String userId  = DefaultShared.getString("UP_USER_ID", "");
		
		String url = "http://reader.news.portal.example" + inviteNewUserApi;
		String inviteCode = null;
		// Here an empty user id leaves inviteCode null rather than "", and that null is still put
		// into the map.
		if(!TextUtils.isEmpty(userId)){
			int length = userId.length();
			inviteCode = userId.substring(Math.max(0, length - 6), length);
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",userId);
		params.put("inviteCode", inviteCode);
		params.put("deviceId", PushServiceManager.getInstance().getDeviceId(mContext));
		params.put("invitePlatfrom", String.valueOf(channel));
		params.put("accessToken", accessToken);
		// isAddScore "0" is what separates this variant from getInviteUrl, which sends no such
		// flag and calls CreditsManager instead.
		params.put("isAddScore", "0");
		return NewsHttpClient.getRealURL(url, params);
	}

	/**
	 * Builds the query by hand instead of through getRealURL. A long needs no escaping, so 42
	 * gives "…getUserInfo.do?userId=42".
	 */
	public static String getUserInfoUrl(long userId){
		String url = "http://reader.news.portal.example" + getUserInfoApi;
		StringBuilder sb = new StringBuilder();
		sb.append(url).append("?").append("userId").append("=").append(userId);
		return sb.toString();
	}
	
	/**
	 * These builders return bare endpoint URLs with no query parameters, leaving the parameters to
	 * the caller.
	 */
	public static String getInitParamsUrl() {
		String url = "http://reader.news.portal.example" + getInitParams;
		return url;
	}

	public static String getPostCommentUrl() {
		String url = "http://reader.news.portal.example" + postComment;
		return url;
	}

	public static String getReplyCommentUrl(){
		String url = "http://reader.news.portal.example" + replyComment;
		return url;
	}

	public static String getCollectArticleURI(){
		return "http://www.portal.example" + collectArticle;
	}

	public static String delUserFavUrl() {
		return "http://www.portal.example" + delUserFav;
	}

	public static String getCollectListUrl() {
		return "http://www.portal.example" + getCollectListApi;
	}
	
	public static String getSyncCollectListUrl() {
		return "http://www.portal.example" + syncCollectListApi;
	}
	
	/**
	 * Reuses the column-list path with a fixed regionId of "1840" and no user parameters.
	 */
	public static String getListenNewsUrl() {
		String url = "http://reader.news.portal.example" + getNavColunmListApi;
		Map<String, String> params = new HashMap<String, String>();
		params.put("regionId", "1840");
		return NewsHttpClient.getRealURL(url, params);
	}
	
	/**
	 * Same path as getInitParams but on a different host. The itemName value selects which
	 * configuration item is requested; getThanksListUrl differs only in that value.
	 */
	public static String getQunListUrl() {
		String url = "http://news.portal.example" + qunQQApi;
		Map<String, String> params = new HashMap<String, String>();
		params.put("itemName", "QQqun");
		return NewsHttpClient.getRealURL(url, params);
	}
	
	public static String getThanksListUrl() {
		String url = "http://news.portal.example" + qunQQApi;
		Map<String, String> params = new HashMap<String, String>();
		params.put("itemName", "gratitude");
		return NewsHttpClient.getRealURL(url, params);
	}
	
	/**
	 * days is sent as given alongside the paging values, and the user id comes from DefaultShared
	 * with "" as the fallback.
	 */
	public static String getReplyMeListUrl(int pageNo, int pageSize, int days) {
		String url = "http://review.portal.example" + replyMeListApi;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",
				DefaultShared.getString("UP_USER_ID", ""));
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("days", String.valueOf(days));
		return NewsHttpClient.getRealURL(url, params);
	}
	
	/**
	 * Returns the analytics event endpoint without parameters.
	 */
	public static  String getUserEventUrl(){	
		return "http://analytics.portal.example" + eventApi;
	}
}
