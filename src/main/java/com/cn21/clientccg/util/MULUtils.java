/*
 * Builds XXTea-encrypted request parameters and HMAC-SHA1 signatures in hex, each keyed by an
 * application secret.
 */
package com.cn21.clientccg.util;

import android.text.TextUtils;

import java.util.Iterator;

import com.cn21.openapi.util.helper.ByteFormat;
import com.cn21.openapi.util.helper.XXTea;

import org.json.JSONObject;

public class MULUtils {

	/**
	 * 获取经过加密后的URL参数
	 */
	public static String getParas(JSONObject params, String appSecret) {
		// Stays null when params is null or when encryption throws.
		String encode = null;
		if (params != null) {
			StringBuffer sb = new StringBuffer();
			Iterator iter = params.keys();
			while (iter.hasNext()) {
				String name = iter.next().toString();
				String value = params.optString(name);
				// Values are appended without URL escaping, and the trailing '&' is removed below,
				// so {a:1,b:2} becomes a=1&b=2.
				sb.append(name + "=" + value + "&");
			}

			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			String info = sb.toString();
			try {
				// The hex form of the secret's bytes serves as the XXTea key.
				encode = XXTea.encrypt(info, "UTF-8",
						ByteFormat.toHex(appSecret.getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encode;
	}

	/**
	 * 获取签名
	 */
	public static String getSign(String appID, String clientType,
			String format, String version, String paras, String appSecret) {
		// The fields are joined with no separator in this fixed order, so a verifier must use the
		// same order.
		String plainSig = appID + clientType + format + version + paras;
		byte[] sig = SHA1.getHmacSHA1(plainSig, appSecret);
		return SHA1.bytesToHexString(sig);
	}

	/**
	 * 获取签名专供用于WAP链接
	 */
	public static String getSignForWap(String clientId, String userToken,
			String timeStamp, String appSecret) {
		String plainSig = null;
		// An empty or null token is left out, giving clientId followed by timeStamp as the signed
		// text.
		if (TextUtils.isEmpty(userToken)) {
			plainSig = clientId + timeStamp;
		} else {
			plainSig = clientId + userToken + timeStamp;
		}
		byte[] sig = SHA1.getHmacSHA1(plainSig, appSecret);
		return SHA1.bytesToHexString(sig);
	}

}
