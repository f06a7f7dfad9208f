/*
 * Each public call packs its arguments into a JSONObject, and request turns that into a signed
 * form body via buildBody, posts it with post, and parses the JSON reply into a result model. init
 * must run before any call, since buildBody reads the appId and appSecret stored on the single
 * shared instance. openAuthActivity runs its request on its own thread and delivers the result on
 * the main thread; every other call blocks its caller.
 */
package cn.com.chinatelecom.account.lib.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cn21.openapi.util.helper.ByteFormat;
import com.cn21.openapi.util.helper.XXTea;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import cn.com.chinatelecom.account.lib.bean.AuthResult;
import cn.com.chinatelecom.account.lib.model.AuthResultModel;
import cn.com.chinatelecom.account.lib.model.QQVerifyResult;
import cn.com.chinatelecom.account.lib.model.WeChatVerifyResult;
import cn.com.chinatelecom.account.lib.model.WeiboVerifyResult;

/**
 * 天翼帐号开放平台客户端：登录授权，以及用微信/QQ/微博的授权凭证换取天翼帐号。
 * 请求按开放平台的约定发送：业务参数以 appSecret 做 XXTEA 加密放入 paras，
 * appId + clientType + format + version + paras 以 appSecret 做 HmacSHA1 签名放入 sign。
 * 网络错误与无法解读的应答都以 result = -1 返回。verify 方法是同步的，须在后台线程调用。
 */
public class CtAuth {

	/**
	 * Endpoint paths are appended as is, e.g. API_BASE + "oauth/qqTokenVerify.do".
	 */
	public static final String API_BASE = "http://open.e.189.cn/openapi/";
	private static final String CLIENT_TYPE = "4";
	private static final String FORMAT = "json";
	private static final String VERSION = "v1.0";
	/**
	 * Applied to both the connect and the read, so a stalled server can hold the calling thread
	 * for up to 15 seconds at each step.
	 */
	private static final int TIMEOUT = 15000;

	private static final CtAuth INSTANCE = new CtAuth();

	private String appId;
	private String appSecret;
	/**
	 * Bound to the main looper so listener callbacks run on the UI thread, whichever thread
	 * started the request.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static CtAuth getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	/**
	 * 登录授权：在后台请求取号授权，结果在主线程交给 listener(result 为 0 走 onSuccess，否则 onFail)。
	 */
	public void openAuthActivity(Context context, final AuthResultListener listener) {
		// The post blocks, so it runs on a separate thread named CtAuth rather than on the
		// caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends no business parameters; a network or parse failure comes back as result
				// -1, which routes to onFail below.
				final AuthResultModel model = new AuthResultModel().parse(request("auth/gatewayAuth.do", new JSONObject()));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The request has already run by this point; a null listener only skips
						// delivery.
						if (listener == null) {
							return;
						}
						if (model.result == 0) {
							listener.onSuccess(model);
						} else {
							listener.onFail(model);
						}
					}
				});
			}
		}, "CtAuth").start();
	}

	/** 天翼帐号短信验证码登录（同步，须在后台线程调用） */
	public AuthResult eSurfingDynamicLogin(String userName, String password) {
		JSONObject params = new JSONObject();
		put(params, "userName", userName);
		put(params, "password", password);
		return new AuthResult().parse(request("auth/dynamicLogin.do", params));
	}

	/** 天翼帐号网关（取号）登录（同步，须在后台线程调用） */
	public AuthResult eSurfingLogin(int loginType) {
		JSONObject params = new JSONObject();
		// Sent as a string, e.g. loginType 2 becomes "2".
		put(params, "loginType", String.valueOf(loginType));
		return new AuthResult().parse(request("auth/gatewayAuth.do", params));
	}

	public WeChatVerifyResult weChatCodeVerify(Context context, String code, String weChatAppId) {
		JSONObject params = new JSONObject();
		put(params, "weChatCode", code);
		put(params, "weChatAppId", weChatAppId);
		return new WeChatVerifyResult().parse(request("oauth/weChatCodeVerify.do", params));
	}

	public QQVerifyResult qqTokenVerify(Context context, String qqToken) {
		JSONObject params = new JSONObject();
		put(params, "qqToken", qqToken);
		return new QQVerifyResult().parse(request("oauth/qqTokenVerify.do", params));
	}

	public WeiboVerifyResult weiboVerify(Context context, String weiboToken) {
		JSONObject params = new JSONObject();
		put(params, "weiboToken", weiboToken);
		return new WeiboVerifyResult().parse(request("oauth/weiboTokenVerify.do", params));
	}

	private static void put(JSONObject json, String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			// 字符串值不会出错
		}
	}

	/** 构造开放平台请求正文：appId、clientType、format、version、paras、sign。 */
	String buildBody(JSONObject params) throws Exception {
		// A null appSecret is treated as empty for both the encryption key and the MAC key.
		String secret = appSecret == null ? "" : appSecret;
		// The JSON text is encrypted with XXTea, keyed by the hex form of the secret's UTF-8
		// bytes.
		String paras = XXTea.encrypt(params.toString(), "UTF-8", ByteFormat.toHex(secret.getBytes("UTF-8")));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secret.length() == 0 ? new byte[1] : secret.getBytes("UTF-8"), "HmacSHA1"));
		// Signs the exact concatenation with no separators, e.g. appId "A" gives "A4jsonv1.0"
		// followed by paras, so changing any constant alters every signature.
		String sign = ByteFormat.toHex(mac.doFinal((appId + CLIENT_TYPE + FORMAT + VERSION + paras).getBytes("UTF-8")));
		// Only appId is URL-encoded; the hex sign needs no encoding, and paras goes in exactly as
		// XXTea.encrypt returned it.
		return "appId=" + URLEncoder.encode(appId == null ? "" : appId, "UTF-8")
				+ "&clientType=" + CLIENT_TYPE + "&format=" + FORMAT + "&version=" + VERSION
				+ "&paras=" + paras + "&sign=" + sign;
	}

	/**
	 * Never throws: any failure in buildBody, post or reply parsing becomes {msg, result: -1},
	 * with msg set to "null" when the exception carries no message.
	 */
	private JSONObject request(String path, JSONObject params) {
		try {
			return new JSONObject(post(API_BASE + path, buildBody(params)));
		} catch (Exception e) {
			JSONObject error = new JSONObject();
			put(error, "msg", String.valueOf(e.getMessage()));
			try {
				error.put("result", -1);
			} catch (JSONException ignored) {
				// 整数值不会出错
			}
			return error;
		}
	}

	/**
	 * Returns the body only for HTTP 200; any other status throws, so request reports it as result
	 * -1 and the server's error body is never read.
	 */
	private static String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4 KB chunks until end of stream, then decodes the whole body as UTF-8 at
			// once, so a multi-byte character split across chunks stays intact.
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toString("UTF-8");
		} finally {
			// Runs on both the success and the exception paths, releasing the connection.
			conn.disconnect();
		}
	}
}
