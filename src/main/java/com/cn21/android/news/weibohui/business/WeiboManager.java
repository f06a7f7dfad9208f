/*
 * Builds requests to a remote weibo API, sends them through WeiboApiRequest, and turns the JSON
 * replies into Weibo, WeiboPage, UnRead and PushMessage objects. Each public method creates a
 * fresh WeiboApiRequest and sets the domain, the API method name and form parameters, mostly
 * version, imsi and site read from the shared AppApplication. It then calls one of callService,
 * callServiceDirect or callServiceBybinary. The paged list methods share getPage for parsing, and
 * when getPage reports an error code they roll the page number back by one. Action methods reduce
 * the reply to a boolean that is true only when its msg field equals "true", and failures inside
 * the request and parsing are caught, printed and turned into a default result.
 */
package com.cn21.android.news.weibohui.business;

import android.content.Context;
import android.util.Log;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.weibohui.api.WeiboApiRequest;
import com.cn21.android.news.weibohui.model.PushMessage;
import com.cn21.android.news.weibohui.model.UnRead;
import com.cn21.android.news.weibohui.model.Weibo;
import com.cn21.android.news.weibohui.model.WeiboPage;
import com.cn21.android.news.weibohui.utils.JSONHelper;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state beyond the application reference, so one instance can serve many calls; each
 * method returns only after its request has produced a response string or failed.
 */
public class WeiboManager {
	private static final String	TAG	= WeiboManager.class.getSimpleName();
	/**
	 * Supplies getIMSI(), getSite() and getUserId_2() at the moment of each call, so a change in
	 * those values affects the next request built.
	 */
	private AppApplication		mWA;

	public WeiboManager(Context context) {
		Log.i(TAG, "WeiboManager()");
		// The cast means the app's Application object must be an AppApplication, or construction
		// throws ClassCastException.
		mWA = (AppApplication) context.getApplicationContext();
	}

	/**
	 * Sends the request through callService with the caller's isRefresh flag and parses a list
	 * reply into a page. An empty response, or a msg of "err", returns early without setList being
	 * called and without a locally set error code. Network failures set errCode "101" for connect
	 * or socket timeouts, "102" for an unknown host and "100" for anything else, and every failure
	 * sets hasNext true.
	 */
	private WeiboPage<Weibo> getPage(WeiboApiRequest apiRequest, boolean isRefresh) {
		WeiboPage<Weibo> page = new WeiboPage<Weibo>();
		ArrayList<Weibo> weiboList = new ArrayList<Weibo>();
		try {
			String response = apiRequest.callService(isRefresh);
			Log.d(TAG, response);
			if (response.length() == 0) {
				return page;
			}
			JSONObject root = new JSONObject(response);
			// The server marks more pages with hasNext 0 and a missing field defaults to 1, so
			// {"hasNext":0} gives true while an absent key gives false.
			page.setHasNext(JSONHelper.getValue(root, "hasNext", 1) == 0);
			page.setMsg(JSONHelper.getValue(root, "msg", ""));
			page.setErrCode(JSONHelper.getValue(root, "errCode", ""));
			// Checked after hasNext, msg and errCode are already copied, so the caller still sees
			// any errCode the server sent with an "err" reply; the list is not set on this path.
			if (page.getMsg().equals("err")) {
				return page;
			}
			// A null or absent list leaves weiboList empty, giving a page with zero items and,
			// unless the server sent one, no error code.
			if (!root.isNull("list")) {
				JSONArray weiboArray = root.getJSONArray("list");
				// Each array element becomes one Weibo, and each field falls back to the default
				// passed to JSONHelper.getValue when its key is missing.
				for (int i = 0; i < weiboArray.length(); i++) {
					JSONObject weiboObject = weiboArray.getJSONObject(i);
					Weibo weibo = new Weibo();
					weibo.setId(JSONHelper.getValue(weiboObject, "id", ""));
					weibo.setScreenName(JSONHelper.getValue(weiboObject, "screenName", ""));
					weibo.setUserId(JSONHelper.getValue(weiboObject, "userId", ""));
					weibo.setUserUrl(JSONHelper.getValue(weiboObject, "clientUserUrl", ""));
					weibo.setProfileImageUrl(JSONHelper.getValue(weiboObject, "profile_image_url", ""));
					// List replies carry the body text under textBase and retweetTextBase, while
					// getWeiboDetail reads text and retweetText from showStatus.do.
					weibo.setText(JSONHelper.getValue(weiboObject, "textBase", ""));
					weibo.setOriginalPic(JSONHelper.getValue(weiboObject, "original_pic", ""));
					weibo.setBmiddlePic(JSONHelper.getValue(weiboObject, "bmiddle_pic", ""));
					weibo.setThumbnailPic(JSONHelper.getValue(weiboObject, "thumbnail_pic", ""));
					weibo.setCreatedAt(JSONHelper.getValue(weiboObject, "created_at", ""));
					weibo.setFrom(JSONHelper.getValue(weiboObject, "from", ""));
					weibo.setRt(JSONHelper.getValue(weiboObject, "rt", 0));
					weibo.setComments(JSONHelper.getValue(weiboObject, "comments", 0));
					// Boolean flags from the reply are stored on Weibo as the integers 1 or 0.
					weibo.setVerified(JSONHelper.getValue(weiboObject, "verified", false) ? 1 : 0);
					weibo.setGender(JSONHelper.getValue(weiboObject, "gender", ""));
					weibo.setRetweet(JSONHelper.getValue(weiboObject, "isRetweet", false) ? 1 : 0);
					weibo.setRetVerified(JSONHelper.getValue(weiboObject, "retVerified", false) ? 1 : 0);
					weibo.setRetGender(JSONHelper.getValue(weiboObject, "retGender", ""));
					weibo.setRetweetId(JSONHelper.getValue(weiboObject, "retWeetId", ""));
					weibo.setRetweetUserUrl(JSONHelper.getValue(weiboObject, "retWeetClientUserUrl", ""));
					weibo.setRetweetScreenName(JSONHelper.getValue(weiboObject, "retWeetScreenName", ""));
					weibo.setRetweetText(JSONHelper.getValue(weiboObject, "retweetTextBase", ""));
					weibo.setRetweetOriginalPic(JSONHelper.getValue(weiboObject, "retWeet_original_pic", ""));
					weibo.setRetweetBmiddlePic(JSONHelper.getValue(weiboObject, "retWeet_bmiddle_pic", ""));
					weibo.setRetweetThumbnailPic(JSONHelper.getValue(weiboObject, "retWeet_thumbnail_pic", ""));
					// cursor_id is read only on this list path; getWeiboDetail does not set it.
					weibo.setCursorId(JSONHelper.getValue(weiboObject, "cursor_id", ""));
					weiboList.add(weibo);
				}
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			// On failure hasNext is set true regardless of the server's last answer, so a caller
			// that gates further loading on hasNext can try again.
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
			page.setErrCode("100");
			e.printStackTrace();
		}
		// Reached on success and after any caught exception, so items parsed before an exception
		// in the loop are still returned.
		page.setList(weiboList);
		return page;
	}

	/**
	 * Fetches a 10-item page of homeTimeLine.do for the current user, with a cache dir built from
	 * the application's site and getUserId_2(). maxId must not be null; an empty string leaves
	 * max_id out. On any error code the returned page number is pageNo - 1: a failed request for
	 * page 3 reports page 2, so a caller that next asks for getPageNo() + 1 requests page 3 again.
	 */
	public WeiboPage<Weibo> getMyWeiboList(int pageNo, String maxId, boolean isRefresh) {
		Log.i(TAG, "getMyWeiboList()");
		WeiboPage<Weibo> weiboPage = new WeiboPage<Weibo>();
		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setCacheDir(mWA.getSite(), mWA.getUserId_2());
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("homeTimeLine.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", mWA.getIMSI());
		apiRequest.setParameter("site", mWA.getSite());
		apiRequest.setParameter("pageSize", "10");
		apiRequest.setParameter("page", String.valueOf(pageNo));
		// Page 1 sends pageFlag "0" and every other number sends "2", including zero or negative
		// page numbers.
		apiRequest.setParameter("pageFlag", (pageNo == 1) ? "0" : "2");
		if (maxId.length() > 0) {
			apiRequest.setParameter("max_id", maxId);
		}
		weiboPage = getPage(apiRequest, isRefresh);
		// Any non-empty errCode, whether copied from the server reply or set by a caught
		// exception, counts as failure; a null or empty one counts as success.
		if (weiboPage.getErrCode() != null && weiboPage.getErrCode().length() > 0) {
			weiboPage.setPageNo(pageNo - 1);
		} else {
			weiboPage.setPageNo(pageNo);
		}
		return weiboPage;
	}

	/**
	 * Same request shape, caching and page-number rollback as getMyWeiboList, aimed at
	 * mentionList.do.
	 */
	public WeiboPage<Weibo> getMyMetionedWeiboList(int pageNo, String maxId, boolean isRefresh) {
		Log.i(TAG, "getMyMetionedWeiboList()");
		WeiboPage<Weibo> weiboPage = new WeiboPage<Weibo>();
		weiboPage.setPageNo(pageNo);
		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setCacheDir(mWA.getSite(), mWA.getUserId_2());
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("mentionList.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", mWA.getIMSI());
		apiRequest.setParameter("site", mWA.getSite());
		apiRequest.setParameter("pageSize", "10");
		apiRequest.setParameter("page", String.valueOf(pageNo));
		apiRequest.setParameter("pageFlag", (pageNo == 1) ? "0" : "2");
		if (maxId.length() > 0) {
			apiRequest.setParameter("max_id", maxId);
		}
		weiboPage = getPage(apiRequest, isRefresh);
		if (weiboPage.getErrCode() != null && weiboPage.getErrCode().length() > 0) {
			weiboPage.setPageNo(pageNo - 1);
		} else {
			weiboPage.setPageNo(pageNo);
		}
		return weiboPage;
	}

	/**
	 * Pages favoriteList.do with the same rollback rule, but takes no maxId, so only page and
	 * pageFlag select the items.
	 */
	public WeiboPage<Weibo> getMyFavouriteWeiboList(int pageNo, boolean isRefresh) {
		Log.i(TAG, "getMyFavouriteWeiboList()");
		WeiboPage<Weibo> weiboPage = new WeiboPage<Weibo>();
		weiboPage.setPageNo(pageNo);

		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setCacheDir(mWA.getSite(), mWA.getUserId_2());
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("favoriteList.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", mWA.getIMSI());
		apiRequest.setParameter("site", mWA.getSite());
		apiRequest.setParameter("pageSize", "10");
		apiRequest.setParameter("page", String.valueOf(pageNo));
		apiRequest.setParameter("pageFlag", (pageNo == 1) ? "0" : "2");
		weiboPage = getPage(apiRequest, isRefresh);
		if (weiboPage.getErrCode() != null && weiboPage.getErrCode().length() > 0) {
			weiboPage.setPageNo(pageNo - 1);
		} else {
			weiboPage.setPageNo(pageNo);
		}
		return weiboPage;
	}

	/**
	 * Requests homeTimeLine.do like getMyWeiboList but with the caller's imsi instead of the
	 * application's, while the cache dir still comes from the application's site and
	 * getUserId_2().
	 */
	public WeiboPage<Weibo> getTelecomUserWeiboList(String imsi, int pageNo, String maxId, boolean isRefresh) {
		Log.i(TAG, "getTelecomUserWeiboList()");
		WeiboPage<Weibo> weiboPage = new WeiboPage<Weibo>();
		weiboPage.setPageNo(pageNo);

		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setCacheDir(mWA.getSite(), mWA.getUserId_2());
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("homeTimeLine.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", imsi);
		apiRequest.setParameter("site", mWA.getSite());
		apiRequest.setParameter("pageSize", "10");
		apiRequest.setParameter("page", String.valueOf(pageNo));
		apiRequest.setParameter("pageFlag", (pageNo == 1) ? "0" : "2");
		if (maxId.length() > 0) {
			apiRequest.setParameter("max_id", maxId);
		}
		weiboPage = getPage(apiRequest, isRefresh);
		if (weiboPage.getErrCode() != null && weiboPage.getErrCode().length() > 0) {
			weiboPage.setPageNo(pageNo - 1);
		} else {
			weiboPage.setPageNo(pageNo);
		}
		return weiboPage;
	}

	/**
	 * Loads the timeline of the account given by userId from otherUserTimeLine.do, with the same
	 * paging parameters, max_id rule and page-number rollback as the other list methods.
	 */
	public WeiboPage<Weibo> getOtherUserWeiboList(String userId, int pageNo, String maxId, boolean isRefresh) {
		Log.i(TAG, "getMyFavouriteWeiboList()");
		WeiboPage<Weibo> weiboPage = new WeiboPage<Weibo>();
		weiboPage.setPageNo(pageNo);

		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setCacheDir(mWA.getSite(), mWA.getUserId_2());
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("otherUserTimeLine.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", mWA.getIMSI());
		apiRequest.setParameter("site", mWA.getSite());
		apiRequest.setParameter("pageSize", "10");
		apiRequest.setParameter("page", String.valueOf(pageNo));
		apiRequest.setParameter("pageFlag", (pageNo == 1) ? "0" : "2");
		apiRequest.setParameter("userId", userId);
		if (maxId.length() > 0) {
			apiRequest.setParameter("max_id", maxId);
		}
		weiboPage = getPage(apiRequest, isRefresh);
		if (weiboPage.getErrCode() != null && weiboPage.getErrCode().length() > 0) {
			weiboPage.setPageNo(pageNo - 1);
		} else {
			weiboPage.setPageNo(pageNo);
		}
		return weiboPage;
	}

	/**
	 * Fetches one post by msgId and returns it as a Weibo, or null when nothing usable came back.
	 */
	public Weibo getWeiboDetail(String msgId) {
		Log.i(TAG, "getWeiboDetail()");

		// Unlike the list methods, no cache dir is set and callServiceDirect is used instead of
		// callService, so no isRefresh flag applies.
		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("showStatus.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", mWA.getIMSI());
		apiRequest.setParameter("site", mWA.getSite());
		apiRequest.setParameter("msgId", msgId);

		Weibo weibo = null;
		try {
			String response = apiRequest.callServiceDirect();
			Log.d(TAG, response);
			if (response.length() == 0) {
				return weibo;
			}
			JSONObject root = new JSONObject(response);
			// Here list must be a single JSON object rather than an array; if it holds anything
			// else getJSONObject throws and the method returns null.
			if (!root.isNull("list")) {
				JSONObject weiboObject = root.getJSONObject("list");
				weibo = new Weibo();
				weibo.setId(JSONHelper.getValue(weiboObject, "id", ""));
				weibo.setScreenName(JSONHelper.getValue(weiboObject, "screenName", ""));
				weibo.setUserId(JSONHelper.getValue(weiboObject, "userId", ""));
				weibo.setUserUrl(JSONHelper.getValue(weiboObject, "clientUserUrl", ""));
				weibo.setProfileImageUrl(JSONHelper.getValue(weiboObject, "profile_image_url", ""));
				weibo.setText(JSONHelper.getValue(weiboObject, "text", ""));
				weibo.setOriginalPic(JSONHelper.getValue(weiboObject, "original_pic", ""));
				weibo.setBmiddlePic(JSONHelper.getValue(weiboObject, "bmiddle_pic", ""));
				weibo.setThumbnailPic(JSONHelper.getValue(weiboObject, "thumbnail_pic", ""));
				weibo.setCreatedAt(JSONHelper.getValue(weiboObject, "created_at", ""));
				weibo.setFrom(JSONHelper.getValue(weiboObject, "from", ""));
				weibo.setRt(JSONHelper.getValue(weiboObject, "rt", 0));
				weibo.setComments(JSONHelper.getValue(weiboObject, "comments", 0));
				weibo.setVerified(JSONHelper.getValue(weiboObject, "verified", false) ? 1 : 0);
				weibo.setGender(JSONHelper.getValue(weiboObject, "gender", ""));
				weibo.setRetweet(JSONHelper.getValue(weiboObject, "isRetweet", false) ? 1 : 0);
				weibo.setRetVerified(JSONHelper.getValue(weiboObject, "retVerified", false) ? 1 : 0);
				weibo.setRetGender(JSONHelper.getValue(weiboObject, "retGender", ""));
				weibo.setRetweetId(JSONHelper.getValue(weiboObject, "retWeetId", ""));
				weibo.setRetweetUserUrl(JSONHelper.getValue(weiboObject, "retWeetClientUserUrl", ""));
				weibo.setRetweetScreenName(JSONHelper.getValue(weiboObject, "retWeetScreenName", ""));
				weibo.setRetweetText(JSONHelper.getValue(weiboObject, "retweetText", ""));
				weibo.setRetweetOriginalPic(JSONHelper.getValue(weiboObject, "retWeet_original_pic", ""));
				weibo.setRetweetBmiddlePic(JSONHelper.getValue(weiboObject, "retWeet_bmiddle_pic", ""));
				weibo.setRetweetThumbnailPic(JSONHelper.getValue(weiboObject, "retWeet_thumbnail_pic", ""));
			}
		} catch (Exception e) {
			// The method returns null for an empty reply, a missing or null list, or any exception
			// during the call or parsing.
			e.printStackTrace();
		}
		return weibo;
	}

	/**
	 * Returns true only when the reply's msg is exactly "true". An empty reply makes the
	 * JSONObject constructor throw, so it yields false like any other failure.
	 */
	public boolean favoriateWeibo(String weiboId) {
		Log.i(TAG, "favoriateWeibo()");
		boolean success = false;
		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("favorite.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", mWA.getIMSI());
		apiRequest.setParameter("site", mWA.getSite());
		apiRequest.setParameter("msgId", weiboId);
		try {
			String response = apiRequest.callServiceDirect();
			Log.d(TAG, response);
			JSONObject root = new JSONObject(response);
			String msg = JSONHelper.getValue(root, "msg", "");
			success = msg.equals("true");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Mirror of favoriateWeibo against unfavorite.do, with the same rule that only a msg of
	 * exactly "true" counts as success.
	 */
	public boolean unfavoriateWeibo(String weiboId) {
		Log.i(TAG, "unfavoriateWeibo()");
		boolean success = false;
		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("unfavorite.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", mWA.getIMSI());
		apiRequest.setParameter("site", mWA.getSite());
		apiRequest.setParameter("msgId", weiboId);
		try {
			String response = apiRequest.callServiceDirect();
			Log.d(TAG, response);
			JSONObject root = new JSONObject(response);
			String msg = JSONHelper.getValue(root, "msg", "");
			success = msg.equals("true");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Asks otherUserTimeLine.do for one item on page 1 and returns it. It returns null when the
	 * list is missing, null or empty, which includes every failure, since getPage then sets no
	 * items.
	 */
	public Weibo getLatestWeibo(String userId, boolean isRefresh) {
		Log.i(TAG, "getLatestWeibo()");
		WeiboPage<Weibo> page = new WeiboPage<Weibo>();

		// No cache dir is set here, unlike getOtherUserWeiboList, which pages the same endpoint.
		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("otherUserTimeLine.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", mWA.getIMSI());
		apiRequest.setParameter("site", mWA.getSite());
		apiRequest.setParameter("pageSize", "1");
		apiRequest.setParameter("page", "1");
		apiRequest.setParameter("pageFlag", "0");
		apiRequest.setParameter("userId", userId);

		page = getPage(apiRequest, isRefresh);
		List<Weibo> weiboList = page.getList();
		Weibo weibo = null;
		if (weiboList != null && weiboList.size() > 0) {
			weibo = weiboList.get(0);
		}
		return weibo;
	}

	/**
	 * Sends the post with buffer as the binary payload through callServiceBybinary. site comes
	 * from the argument rather than the application, and isUploadPic is sent as its decimal
	 * string, so 1 becomes "1".
	 */
	public boolean publishWeibo(String site, String content, int isUploadPic, byte[] buffer) {
		Log.i(TAG, "publishWeibo()");
		boolean success = false;
		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("publish.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", mWA.getIMSI());
		apiRequest.setParameter("site", site);
		apiRequest.setParameter("content", content);
		apiRequest.setParameter("isUploadPic", String.valueOf(isUploadPic));
		try {
			String response = apiRequest.callServiceBybinary(buffer);
			Log.d(TAG, response);
			JSONObject root = new JSONObject(response);
			String msg = JSONHelper.getValue(root, "msg", "");
			success = msg.equals("true");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * retId must not be null. When it is empty, neither retId nor isCommtByAuthor is sent, so
	 * isCommtByAuthor only matters together with a retId; isComment is always sent.
	 */
	public boolean retweetWeibo(String msgId, String retId, String content, int isComment, int isCommtByAuthor) {
		Log.i(TAG, "retweetWeibo()");
		boolean success = false;
		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("retweet.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", mWA.getIMSI());
		apiRequest.setParameter("site", mWA.getSite());
		apiRequest.setParameter("msgId", msgId);
		apiRequest.setParameter("content", content);
		apiRequest.setParameter("isComment", String.valueOf(isComment));
		if (retId.length() > 0) {
			apiRequest.setParameter("retId", retId);
			apiRequest.setParameter("isCommtByAuthor", String.valueOf(isCommtByAuthor));
		}
		try {
			String response = apiRequest.callServiceDirect();
			Log.d(TAG, response);
			JSONObject root = new JSONObject(response);
			String msg = JSONHelper.getValue(root, "msg", "");
			success = msg.equals("true");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Deletes the post with msgId through del.do; success follows the same msg-equals-"true" rule
	 * as the other actions, and any exception gives false.
	 */
	public boolean delWeibo(String msgId) {
		Log.i(TAG, "delWeibo()");
		boolean success = false;
		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("del.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", mWA.getIMSI());
		apiRequest.setParameter("site", mWA.getSite());
		apiRequest.setParameter("msgId", msgId);
		try {
			String response = apiRequest.callServiceDirect();
			Log.d(TAG, response);
			JSONObject root = new JSONObject(response);
			String msg = JSONHelper.getValue(root, "msg", "");
			success = msg.equals("true");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Takes imsi and site as arguments instead of reading them from the application. It returns
	 * null for an empty reply, a missing or null MsgCount object, or any exception; otherwise each
	 * count falls back to 0 when its key is missing.
	 */
	public UnRead getUnReadInfo(String imsi, String site, String sinceId) {
		Log.i(TAG, "getUnReadInfo()");
		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("unread.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", imsi);
		apiRequest.setParameter("site", site);
		apiRequest.setParameter("since_id", sinceId);
		UnRead unRead = null;
		try {
			String response = apiRequest.callServiceDirect();
			Log.d(TAG, response);
			if (response.length() == 0) {
				return unRead;
			}
			JSONObject root = new JSONObject(response);
			if (!root.isNull("MsgCount")) {
				JSONObject unReadObject = root.getJSONObject("MsgCount");
				unRead = new UnRead();
				unRead.setNewStatus(JSONHelper.getValue(unReadObject, "new_status", 0));
				unRead.setFollowers(JSONHelper.getValue(unReadObject, "followers", 0));
				unRead.setDm(JSONHelper.getValue(unReadObject, "dm", 0));
				unRead.setMentions(JSONHelper.getValue(unReadObject, "mentions", 0));
				unRead.setComments(JSONHelper.getValue(unReadObject, "comments", 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return unRead;
	}

	/**
	 * Sends type to resetCount.do as given, with no check on its value, and reports success only
	 * for a msg of exactly "true".
	 */
	public boolean resetCount(String type) {
		Log.i(TAG, "resetCount()");
		boolean success = false;
		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("resetCount.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", mWA.getIMSI());
		apiRequest.setParameter("site", mWA.getSite());
		apiRequest.setParameter("type", type);
		try {
			String response = apiRequest.callServiceDirect();
			Log.d(TAG, response);
			JSONObject root = new JSONObject(response);
			String msg = JSONHelper.getValue(root, "msg", "");
			success = msg.equals("true");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Searches searchtStatusList.do with the query q. It always passes isRefresh true to getPage
	 * and sets no cache dir; maxId must not be null and an empty one is left out.
	 */
	public WeiboPage<Weibo> getWeiboList(String queryStr, String maxId, int pageNo) {
		Log.i(TAG, "getWeiboList()");
		WeiboPage<Weibo> weiboPage = new WeiboPage<Weibo>();
		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("searchtStatusList.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", mWA.getIMSI());
		apiRequest.setParameter("site", mWA.getSite());
		apiRequest.setParameter("pageSize", "10");
		apiRequest.setParameter("page", String.valueOf(pageNo));
		apiRequest.setParameter("pageFlag", (pageNo == 1) ? "0" : "2");
		apiRequest.setParameter("q", queryStr);
		if (maxId.length() > 0) {
			apiRequest.setParameter("max_id", maxId);
		}
		weiboPage = getPage(apiRequest, true);
		if (weiboPage.getErrCode() != null && weiboPage.getErrCode().length() > 0) {
			weiboPage.setPageNo(pageNo - 1);
		} else {
			weiboPage.setPageNo(pageNo);
		}
		return weiboPage;

	}

	/**
	 * Pages the group timeline selected by uid and listId. Like getWeiboList it sets no cache dir,
	 * but it passes the caller's isRefresh through to getPage.
	 */
	public WeiboPage<Weibo> getGroupWeiboList(String uid, String listId, int pageNo, String maxId, boolean isRefresh) {
		Log.i(TAG, "getGroupWeiboList()");
		WeiboPage<Weibo> weiboPage = new WeiboPage<Weibo>();
		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("getGroupStatuses.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", mWA.getIMSI());
		apiRequest.setParameter("site", mWA.getSite());
		apiRequest.setParameter("pageSize", "10");
		apiRequest.setParameter("uid", uid);
		apiRequest.setParameter("listId", listId);
		apiRequest.setParameter("page", String.valueOf(pageNo));
		apiRequest.setParameter("pageFlag", (pageNo == 1) ? "0" : "2");
		if (maxId.length() > 0) {
			apiRequest.setParameter("max_id", maxId);
		}
		weiboPage = getPage(apiRequest, isRefresh);
		if (weiboPage.getErrCode() != null && weiboPage.getErrCode().length() > 0) {
			weiboPage.setPageNo(pageNo - 1);
		} else {
			weiboPage.setPageNo(pageNo);
		}
		return weiboPage;

	}

	/**
	 * Sends isClick and a fixed platformType of "1" to getPushMsg.do and builds a PushMessage from
	 * the first element of the list array only.
	 */
	public PushMessage getPushMessage(String isClick) {
		Log.i(TAG, "getPushMessage()");
		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("getPushMsg.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("imsi", mWA.getIMSI());
		apiRequest.setParameter("site", mWA.getSite());
		apiRequest.setParameter("platformType", "1");
		apiRequest.setParameter("isClick", isClick);
		PushMessage pushMsg = null;
		try {
			String response = apiRequest.callServiceDirect();
			Log.d(TAG, response);
			if (response.length() == 0) {
				return pushMsg;
			}
			JSONObject root = new JSONObject(response);
			if (!root.isNull("list")) {
				JSONArray pushArray = root.getJSONArray("list");

				// An empty array makes getJSONObject(0) throw, which the catch below turns into a
				// null result, the same outcome as an empty reply or a missing list.
				JSONObject pushObject = pushArray.getJSONObject(0);
				if (pushObject != null) {
					pushMsg = new PushMessage();
					pushMsg.setMsgId(JSONHelper.getValue(pushObject, "msgId", 0));
					pushMsg.setMsgType(JSONHelper.getValue(pushObject, "msgType", 0));
					pushMsg.setConfirmAction(JSONHelper.getValue(pushObject, "confirmAction", 0));
					pushMsg.setCloseAction(JSONHelper.getValue(pushObject, "closeAction", 0));
					pushMsg.setClickUrl(JSONHelper.getValue(pushObject, "clickUrl", ""));
					pushMsg.setImgUrl(JSONHelper.getValue(pushObject, "imgUrl", ""));
					pushMsg.setTitle(JSONHelper.getValue(pushObject, "title", ""));
					pushMsg.setContent(JSONHelper.getValue(pushObject, "content", ""));
					pushMsg.setSmsContent(JSONHelper.getValue(pushObject, "smsContent", ""));
					pushMsg.setSmsPortTelecom(JSONHelper.getValue(pushObject, "smsPortTelecom", ""));
					pushMsg.setSmsPortUnicom(JSONHelper.getValue(pushObject, "smsPortUnicom", ""));
					pushMsg.setSmsPortCmcc(JSONHelper.getValue(pushObject, "smsPortCmcc", ""));
					// isAd defaults to 2 when absent, while the other integer fields here default
					// to 0.
					pushMsg.setIsAd(JSONHelper.getValue(pushObject, "isAd", 2));
					pushMsg.setAdType(JSONHelper.getValue(pushObject, "adType", 0));
					pushMsg.setEncryptedSting(JSONHelper.getValue(pushObject, "encryptedSting", ""));
					pushMsg.setErrCode(JSONHelper.getValue(pushObject, "errCode", 0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pushMsg;
	}

	/**
	 * Sends a fixed site value and no imsi, keyed by userId, and always passes isRefresh true to
	 * getPage. The cache dir still uses the application's site and getUserId_2(), and the
	 * page-number rollback matches the other list methods.
	 */
	public WeiboPage<Weibo> getVLDWeiboList(String userId, int pageNo, String maxId) {
		Log.i(TAG, "getVLDWeiboList()");
		WeiboPage<Weibo> weiboPage = new WeiboPage<Weibo>();
		weiboPage.setPageNo(pageNo);
		WeiboApiRequest apiRequest = new WeiboApiRequest();
		apiRequest.setCacheDir(mWA.getSite(), mWA.getUserId_2());
		apiRequest.setDomain("http://news-api.example/weibo/api");
		apiRequest.setApiMethod("vldList.do");
		apiRequest.setParameter("version", "1.0");
		apiRequest.setParameter("userId", userId);
		apiRequest.setParameter("site", "sina");
		apiRequest.setParameter("pageSize", "10");
		apiRequest.setParameter("page", String.valueOf(pageNo));
		apiRequest.setParameter("pageFlag", (pageNo == 1) ? "0" : "2");
		if (maxId.length() > 0) {
			apiRequest.setParameter("max_id", maxId);
		}
		weiboPage = getPage(apiRequest, true);
		if (weiboPage.getErrCode() != null && weiboPage.getErrCode().length() > 0) {
			weiboPage.setPageNo(pageNo - 1);
		} else {
			weiboPage.setPageNo(pageNo);
		}
		return weiboPage;
	}
}
