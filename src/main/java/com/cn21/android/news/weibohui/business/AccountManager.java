/*
 * Performs account-related server calls and manages locally stored site records. Each remote
 * method builds a fresh WeiboApiRequest with a fixed domain, an API method name, version "1.0" and
 * usually the IMSI from AppApplication. It then calls the request synchronously and reads the JSON
 * reply with JSONHelper. Most of these methods count success only when msg equals "true", and they
 * turn exceptions into false, null or a message string instead of throwing. The site methods pass
 * straight through to SiteDao. The network methods block until the reply arrives.
 */
package com.cn21.android.news.weibohui.business;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.weibohui.api.WeiboApiRequest;
import com.cn21.android.news.weibohui.dao.SiteDao;
import com.cn21.android.news.weibohui.model.Account;
import com.cn21.android.news.weibohui.model.RegisterPushMsg;
import com.cn21.android.news.weibohui.model.Site;
import com.cn21.android.news.weibohui.model.WeiboPage;
import com.cn21.android.news.weibohui.utils.JSONHelper;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManager {

	private static final String TAG = AccountManager.class.getSimpleName();

	/**
	 * 24*60*60*1000 = 86,400,000 milliseconds, which fits in an int.
	 */
	private static final int DAY_TIME = 24 * 60 * 60 * 1000;

	/**
	 * Source of the IMSI and of the current site for outgoing requests.
	 */
	private AppApplication mWA;
	private SiteDao mDao;

	public AccountManager(Context ctx) {
		Log.i(TAG, "AccountManager()");

		mDao = new SiteDao(ctx);
		// Requires the application context to be an AppApplication; any other type throws
		// ClassCastException.
		mWA = (AppApplication) ctx.getApplicationContext();
	}

	/**
	 * 功能描述：微博列表做业务处理返回
	 * 
	 * @param useCache
	 *            未使用
	 * @param req
	 *            WeiboApiRequest设置的参数
	 * @return 返回业务处理结果
	 */
	private WeiboPage<Account> getPage(boolean useCache, WeiboApiRequest req) {

		// The early returns below skip setList, so for an empty reply or msg "err" the page keeps
		// whatever list WeiboPage starts with.
		WeiboPage<Account> list = new WeiboPage<Account>();
		List<Account> pageList = new ArrayList<Account>();

		try {

			// 同步获取数据
			String result = req.callServiceDirect();

			Log.d(TAG, result);

			// An empty reply counts as no data, not as an error, so no error code is set.
			if (result.length() == 0) {

				return list;
			}

			JSONObject jsonObj;

			jsonObj = new JSONObject(result);

			// 提示信息
			list.setMsg(JSONHelper.getValue(jsonObj, "msg", ""));

			// 错误码
			list.setErrCode(JSONHelper.getValue(jsonObj, "errCode", ""));

			// 出错
			if (list.getMsg().equals("err")) {

				// Parsing stops here, and the reply's errCode stays on the page for the caller.
				return list;
			}

			// 列表
			if (!jsonObj.isNull("list")) {

				// Each element becomes one Account with four string fields, and the empty string
				// is passed to JSONHelper as the default for each field.
				JSONArray listObj = jsonObj.getJSONArray("list");
				JSONObject statusObj;

				for (int i = 0; i < listObj.length(); i++) {

					statusObj = listObj.getJSONObject(i);

					Account item = new Account();

					// 用户IMSI
					item.setImsi(JSONHelper.getValue(statusObj, "imsi", ""));
					// 站点
					item.setSite(JSONHelper.getValue(statusObj, "source", ""));
					// 用户名
					item.setUserId(JSONHelper.getValue(statusObj, "userid", ""));
					// 用户手机号或邮箱
					item.setUserName(JSONHelper.getValue(statusObj, "username", ""));

					pageList.add(item);
				}
			}
		} catch (ConnectTimeoutException e1) {

			// Connect and socket timeouts map to "101", an unknown host to "102", and anything
			// else, including malformed JSON, to "100". Every case sets hasNext true, and accounts
			// parsed before the failure are still returned through setList.
			e1.printStackTrace();
			list.setHasNext(true);
			list.setErrCode("101");
		}

		catch (SocketTimeoutException e2) {

			e2.printStackTrace();
			list.setHasNext(true);
			list.setErrCode("101");
		}

		catch (UnknownHostException e3) {

			e3.printStackTrace();
			list.setHasNext(true);
			list.setErrCode("102");
		}

		catch (Exception e4) {

			e4.printStackTrace();
			list.setHasNext(true);
			list.setErrCode("100");

			e4.printStackTrace();
		}

		list.setList(pageList);
		return list;

	}

	/**
	 * 检测设备信息的绑定情况
	 * 
	 * @return
	 */
	public List<Account> isBind(String ismi) {
		Log.i(TAG, "isBind()");

		WeiboPage<Account> page = new WeiboPage<Account>();
		WeiboApiRequest req = new WeiboApiRequest();

		// Uses the imsi passed in by the caller rather than the one from the application.
		req.setDomain("http://api.news-portal.example/weibo/api");
		req.setApiMethod("isBind.do");
		req.setParameter("version", "1.0");
		req.setParameter("imsi", ismi);
		// Only the list reaches the caller; the error code and message on the page are dropped.
		page = getPage(false, req);
		return page.getList();
	}

	/**
	 * 功能描述：登录
	 */
	public boolean login(String mobileModel, String version) {
		Log.i(TAG, "login()");
		WeiboApiRequest req = new WeiboApiRequest();

		req.setDomain("http://api.news-portal.example/weibo/api");
		req.setApiMethod("login.do");
		req.setParameter("version", "1.0");
		// setParameter drops nulls, so a null IMSI leaves the parameter out of the URL.
		req.setParameter("imsi", mWA.getIMSI());
		req.setParameter("phoneType", mobileModel);
		req.setParameter("systemVersion", version);

		try {
			String s = req.callServiceDirect();

			Log.d(TAG, s);

			JSONObject j = new JSONObject(s);

			// Success only when msg is exactly "true". A reply that is not JSON throws inside the
			// try and returns false.
			return JSONHelper.getValue(j, "msg", "").equals("true");

		} catch (Exception e) {

			e.printStackTrace();

			return false;
		}
	}

	/**
	 * 功能描述：绑定微博站点
	 */
	public boolean bind(String site, String userName, String password) {
		Log.i(TAG, "bind()");
		WeiboApiRequest req = new WeiboApiRequest();

		req.setDomain("http://api.news-portal.example/weibo/api");
		req.setApiMethod("bind.do");
		req.setParameter("version", "1.0");
		req.setParameter("imsi", mWA.getIMSI());
		req.setParameter("site", site);
		req.setParameter("userName", userName);
		// The password becomes a query parameter of the GET URL; callServiceDirect masks it only
		// in its log line.
		req.setParameter("password", password);
		// Device SDK level and model are sent along with the credentials.
		req.setParameter("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
		req.setParameter("phoneType", Build.MODEL);

		try {
			String s = req.callServiceDirect();

			Log.d(TAG, s);

			JSONObject j = new JSONObject(s);

			return JSONHelper.getValue(j, "msg", "").equals("true");

		} catch (Exception e) {

			e.printStackTrace();

			return false;
		}
	}

	/**
	 * 取消绑定
	 * 
	 * @param site
	 *            站点名称
	 * 
	 * @return
	 */
	public boolean cancelBind(String site) {
		Log.i(TAG, "cancelBind()");
		WeiboApiRequest req = new WeiboApiRequest();

		req.setDomain("http://api.news-portal.example/weibo/api");
		req.setApiMethod("cancelBind.do");
		req.setParameter("version", "1.0");
		req.setParameter("imsi", mWA.getIMSI());
		req.setParameter("site", site);

		try {
			String s = req.callServiceDirect();

			Log.d(TAG, s);

			JSONObject j = new JSONObject(s);

			return JSONHelper.getValue(j, "msg", "").equals("true");

		} catch (Exception e) {

			e.printStackTrace();

			return false;
		}
	}

	/**
	 * 获取默认站点
	 * 
	 * @return
	 */
	public Site getDefaultSite() {

		// getByBind is consulted only when no site is marked default, and its result is returned
		// as is.
		Site bean = mDao.getByDefault();

		if (bean == null) {

			bean = mDao.getByBind();
		}

		return bean;
	}

	/**
	 * 根据名称获取指定站点
	 * 
	 * @param name
	 * @return
	 */
	public Site getSite(String name) {

		return mDao.getByName(name);
	}

	/**
	 * 修改站点
	 * 
	 * @param bean
	 * @return
	 */
	public boolean updateSite(Site bean) {

		return mDao.modify(bean);
	}

	/**
	 * 删除站点
	 * 
	 * @param bean
	 * @return
	 */
	public boolean removeSite(Site bean) {

		return mDao.remove(bean);
	}

	/**
	 * 更新站点的末条信息ID
	 * 
	 * @param bean
	 * @return
	 */
	public boolean updateSiteMaxId(Site bean) {

		return mDao.modifyMaxId(bean);
	}

	/**
	 * 获取站点列表
	 * 
	 * @return
	 */
	public List<Site> getSiteList() {

		return mDao.getList();
	}

	/**
	 * 批量更新站点参数
	 * 
	 * @return
	 */
	public boolean bindAccount() {
		return mDao.bindAccount();
	}

	/**
	 * 清除站点数据
	 */
	public void resetAllSites() {

		Log.i(TAG, "resetAllSites()");

		ArrayList<Site> siteList = mDao.getList();

		for (Site bean : siteList) {

			// Each site is marked available, unbound and non-default, with its account fields and
			// since/max IDs blanked. The result of modify is not checked, so the loop continues
			// past any failed save.
			bean.setAvailable(1);
			bean.setBind(0);
			bean.setDefault(0);
			bean.setUserId("");
			bean.setAccount("");
			bean.setProfileImage("");
			bean.setInfo("");
			bean.setSinceId("");
			bean.setMaxId("");

			mDao.modify(bean);
		}
	}

	/**
	 * 时长统计
	 * 
	 */
	public boolean timeStatistics(String loginTime, String exitTime, long visitTime, String phoneNo, String phoneSize, int flow, int flowType) {
		Log.i(TAG, "timeStatistics()");
		WeiboApiRequest req = new WeiboApiRequest();
		req.setDomain("http://api.news-portal.example/weibo/api");
		req.setApiMethod("timeStatistics.do");
		req.setParameter("version", "1.0");
		req.setParameter("imsi", mWA.getIMSI());
		req.setParameter("loginTime", loginTime);
		req.setParameter("exitTime", exitTime);
		// Numbers are sent as decimal strings; the caller chooses the unit of visitTime.
		req.setParameter("visitTime", String.valueOf(visitTime));
		req.setParameter("phoneNo", phoneNo);
		req.setParameter("phoneSize", phoneSize);
		req.setParameter("flow", String.valueOf(flow));
		req.setParameter("flowType", String.valueOf(flowType));

		try {
			String s = req.callServiceDirect();

			Log.d(TAG, s);

			JSONObject j = new JSONObject(s);

			return JSONHelper.getValue(j, "msg", "").equals("true");

		} catch (Exception e) {

			e.printStackTrace();

			return false;
		}
	}

	/**
	 * 获取用户推送消息接口
	 * 
	 */
	public RegisterPushMsg getRegisterPushMsg() {
		Log.i(TAG, "getRegisterPushMsg()");
		WeiboApiRequest req = new WeiboApiRequest();
		req.setDomain("http://api.news-portal.example/weibo/api");
		req.setApiMethod("getRegisterPushMsg.do");
		req.setParameter("version", "1.0");
		req.setParameter("imsi", mWA.getIMSI());

		// Stays null unless the reply holds a non-empty list; only the first element is read.
		RegisterPushMsg o = null;

		try {
			String s = req.callServiceDirect();

			Log.d(TAG, s);

			if (s.length() != 0) {

				JSONObject j = new JSONObject(s);

				// 推送列表
				if (!j.isNull("list")) {

					JSONArray listObj = j.getJSONArray("list");

					if (listObj.length() > 0) {

						JSONObject statusObj = listObj.getJSONObject(0);
						o = new RegisterPushMsg();
						// 标题
						o.setTitle(JSONHelper.getValue(statusObj, "title", ""));
						// 正文
						o.setContent(JSONHelper.getValue(statusObj, "content", ""));
						// sms正文
						o.setSmsContent(JSONHelper.getValue(statusObj, "smsContent", ""));
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return o;
	}

	/**
	 * 根据IMSI查询手机号码
	 * 
	 */
	public String getPhoneNumberByImsi() {

		Log.i(TAG, "getPhoneNumberByImsi()");
		WeiboApiRequest req = new WeiboApiRequest();
		req.setDomain("http://api.news-portal.example/weibo/api");
		req.setApiMethod("getPhoneNumberByImsi.do");
		req.setParameter("version", "1.0");
		req.setParameter("imsi", mWA.getIMSI());

		// Null when the reply is empty, has no mobile field, or any exception occurs, so callers
		// must test for null.
		String mobile = null;
		try {
			String s = req.callServiceDirect();

			Log.d(TAG, s);

			if (s.length() != 0) {

				JSONObject j = new JSONObject(s);

				if (!j.isNull("mobile")) {

					// 手机号码
					mobile = JSONHelper.getValue(j, "mobile", "");
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return mobile;
	}

	/**
	 * 更新用户资料
	 * 
	 * @param gen
	 *            微博用户的性别
	 * @param nameNick
	 *            微博用户的昵称，同时作为姓名提交
	 * @param descr
	 *            个人描述
	 * 
	 * @return 失败时返回错误信息，否则返回空字符串
	 */
	public String updateProfile(String gen, String nameNick, String descr) {
		Log.i(TAG, "updateProfile()");
		WeiboApiRequest req = new WeiboApiRequest();
		req.setDomain("http://api.news-portal.example/weibo/api");
		req.setApiMethod("updateProfile.do");
		req.setParameter("version", "1.0");
		req.setParameter("imsi", mWA.getIMSI());
		req.setParameter("site", mWA.getSite());
		req.setParameter("gender", gen);
		req.setParameter("nick_name", nameNick);
		// The nickname is sent as both nick_name and real_name.
		req.setParameter("real_name", nameNick);
		req.setParameter("description", descr);
		JSONObject j = null;
		try {
			String s = req.callServiceDirect();

			Log.d(TAG, s);

			j = new JSONObject(s);

			// The server's error text is returned only when msg is "false"; any other msg yields
			// "". An exception returns its toString, so callers treat a non-empty result as
			// failure.
			if (JSONHelper.getValue(j, "msg", "").equals("false")) {
				return JSONHelper.getValue(j, "error", "");
			}
		} catch (Exception e) {

			e.printStackTrace();

			return e.toString();
		}
		return "";
	}

	/**
	 * 上传用户头像
	 * 
	 * @param bitmapbin
	 *            用户头像二进制文件流
	 * @return
	 */
	public boolean updateProfileImage(byte[] bitmapbin) {
		Log.i(TAG, "updateProfileImage()");
		WeiboApiRequest req = new WeiboApiRequest();
		req.setDomain("http://api.news-portal.example/weibo/api");
		req.setApiMethod("updateProfileImage.do");
		req.setParameter("version", "1.0");
		req.setParameter("imsi", mWA.getIMSI());
		req.setParameter("site", mWA.getSite());
		try {
			// The image bytes form the POST body, while version, imsi and site still travel in the
			// URL.
			String s = req.callServiceBybinary(bitmapbin);

			Log.d(TAG, s);

			JSONObject j = new JSONObject(s);

			return JSONHelper.getValue(j, "msg", "").equals("true");

		} catch (Exception e) {

			e.printStackTrace();

			return false;
		}
	}

}
