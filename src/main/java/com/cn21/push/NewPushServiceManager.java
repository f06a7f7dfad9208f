/*
 * Subscribes this device to a push publisher. subscribePub starts a new background thread, which
 * builds the signed form with buildParams and sends it with post. The raw reply text then goes to
 * the listener on the main thread. buildParams takes the app key and secret from manifest
 * meta-data and the device id from ANDROID_ID. post sends every entry as a URL-encoded form body.
 */
package com.cn21.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.cn21.android.news.utils.ManifestMetaData;
import com.cn21.push.inter.ResponeListener;
import com.cn21.utils.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送服务的订阅：向推送服务器订阅一个公众号(pubId)，应答中带本设备在该公众号下的 openId。
 * 请求与取 MQTT 服务器信息相同：表单参数按 "k=v" 排序拼接、再接密钥，取 URL 编码后的 MD5 作 sign。
 */
public class NewPushServiceManager {

	private static final String TAG = "NewPushServiceManager";
	/** 订阅接口；可用 meta-data "21cn_subscribeUrl" 另行指定 */
	public static final String SUBSCRIBE_URL = "http://push.service.example/push/v1/pub/subscribe.do";
	private static final int TIMEOUT = 15000;

	/**
	 * One shared instance; it keeps no per-call state, only a Handler on the main looper.
	 */
	private static final NewPushServiceManager INSTANCE = new NewPushServiceManager();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static NewPushServiceManager getInstance() {
		return INSTANCE;
	}

	/**
	 * @param extInfo 附加信息，可为 null(不发送)
	 */
	public void subscribePub(final Context context, final long pubId, final String extInfo, final ResponeListener listener) {
		// Keeps the application context so the worker thread does not hold on to an Activity, and
		// falls back to the given context when that is null.
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				try {
					response = post(subscribeUrl(app), buildParams(app, pubId, extInfo));
				} catch (Exception e) {
					Log.e(TAG, "subscribePub failed", e);
				}
				final String result = response;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onCallBack(result);
						}
					}
				});
			}
		}, "subscribePub").start();
	}

	private static String subscribeUrl(Context context) {
		String url = ManifestMetaData.getString(context, "21cn_subscribeUrl");
		// A meta-data value that is null or shorter than two characters counts as unset.
		return url == null || url.length() < 2 ? SUBSCRIBE_URL : url;
	}

	static Map<String, String> buildParams(Context context, long pubId, String extInfo) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("appKey", ManifestMetaData.getString(context, "21cn_apikey"));
		params.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		params.put("pubId", String.valueOf(pubId));
		if (extInfo != null) {
			params.put("extInfo", extInfo);
		}
		List<String> fields = new ArrayList<String>();
		// The sign covers every parameter present at this point, extInfo included when it was
		// given, but not sign itself.
		for (Map.Entry<String, String> e : params.entrySet()) {
			fields.add(e.getKey() + "=" + e.getValue());
		}
		// Sorting the whole "k=v" strings makes the order independent of insertion; e.g. appKey=a,
		// deviceId=d, pubId=7 join to "appKey=adeviceId=dpubId=7" before the secret is appended.
		Collections.sort(fields);
		StringBuilder sb = new StringBuilder();
		for (String field : fields) {
			sb.append(field);
		}
		String secret = ManifestMetaData.getString(context, "21cn_secretkey");
		// A missing secret adds nothing, so the sign then covers the fields alone.
		sb.append(secret == null ? "" : secret);
		try {
			params.put("sign", MD5Util.md5(URLEncoder.encode(sb.toString(), "UTF-8")));
		} catch (java.io.UnsupportedEncodingException e) {
			// Java requires UTF-8 support, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
		return params;
	}

	private static String post(String url, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Both key and value are URL-encoded, and a null value is sent as an empty field.
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 yields null, just as a thrown failure does.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toString("UTF-8");
		} finally {
			// disconnect runs on every exit, including the early return and any exception.
			conn.disconnect();
		}
	}
}
