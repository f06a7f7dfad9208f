/*
 * Stand-in, not the project's decoder: the app hides its signing key behind DataEncoder.decode, and
 * this build decodes no hidden string. decode hands its argument back unchanged, so that the request
 * signer (net.HttpUtils.generSign) still signs, with the hidden text itself as its key. The news-server
 * stand-in does not check that signature.
 */
package com.cn21.android.news.utils.base64;

public class DataEncoder {

	public static String decode(String text) {
		return text;
	}
}
