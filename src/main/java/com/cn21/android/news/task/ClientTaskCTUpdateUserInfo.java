/*
 * Sends a signed, encrypted POST that updates the user's information, then reports the parsed JSON
 * reply. The URL path and a list of NewsAppClient.Params are read from m_params under keys taken
 * from string resources. The params are serialised into one request string. selfGetHttpBody sends
 * that string XXTea-encrypted as "paras" and adds an HMAC-SHA1 "sign" computed by generateSign.
 * The reply's JSON and error code go to a ClientGetChannelListListener.
 */
package com.cn21.android.news.task;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskDoGet;
import com.cn21.android.news.business.FlowUtils;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.Log;
import com.cn21.openapi.util.helper.ByteFormat;
import com.cn21.openapi.util.helper.StringUtil;
import com.cn21.openapi.util.helper.XXTea;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 *         获取更新用户个人信息成功之后的数据
 */
public class ClientTaskCTUpdateUserInfo extends ClientTaskDoGet {

	/**
	 * Sent as the "appId" form field and also the first part of the string signed in generateSign,
	 * so both uses read this one constant.
	 */
	private static final String APP_ID = "YOUR_APP_ID";

	// 请求参数加密及签名所用的密钥
	private static final String ReqKey = "YOUR_REQ_KEY";

	/**
	 * "POST" makes the base build an HttpPost, which httpPostSetEntity casts httpRequest to.
	 */
	public ClientTaskCTUpdateUserInfo() {
		super("POST");
	}

	@Override
	protected String selfGetUrl() {
		// The whole URL comes from m_params, and nothing is appended to it because all parameters
		// travel in the form body.
		String url = (String)(m_params.get(m_context.getString(R.string.url_param_name_url_path)));
		Log.d("ClientTaskGetComplanints", "url:" + url);
		return url;
	}
	
	@Override
	protected List<NameValuePair> selfGetHttpBody() {
		
		AppApplication.getAppContext();
		// Unchecked cast: the value stored under the channels key must be a List of
		// NewsAppClient.Params.
		List<NewsAppClient.Params> params = (List<NewsAppClient.Params>)(m_params.get(m_context.getString(R.string.url_param_name_channels)));
		String paramsStr = ClientUtil.getChannelListParamsRequestString2(m_context,
				params);
		
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		nameValuePairList.add(new BasicNameValuePair("appId", APP_ID));
		// "v1.0", "4" and "json" are repeated verbatim inside generateSign, so changing one here
		// without changing it there makes the sign cover different values than the form sends.
		nameValuePairList.add(new BasicNameValuePair("version", "v1.0"));
		nameValuePairList.add(new BasicNameValuePair("clientType", "4"));
		nameValuePairList.add(new BasicNameValuePair("format", "json"));
		// paras and sign each encrypt paramsStr on their own; if encryption throws, either field
		// falls back to an empty string.
		nameValuePairList.add(new BasicNameValuePair("paras", generateParas(paramsStr)));
		nameValuePairList.add(new BasicNameValuePair("sign", generateSign(paramsStr)));
		return nameValuePairList;
	}

	@Override
	public void selfDealWithResponse(InputStream istream, NewsAppClient.Client_Error err, Object listener) {
		JsonObject jsonObj = null;
		NewsAppClient.Client_Error code = err;
		// When a response object exists, its error code replaces the transport error, and its JSON
		// is passed on only for CLIENT_ERROR_SUCCESS; otherwise the listener gets null JSON.
		ResponseObject responseObj = getResponseObject(istream, err);
		if (responseObj != null) {
			code = responseObj.error;
			if (code == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS) {
				jsonObj = responseObj.jsonObj;
			}
		}
		// 回调listener
		if (listener != null && (listener instanceof ClientGetChannelListListener)) {
			((ClientGetChannelListListener)listener).onGetNewsListResponse(jsonObj, code);
		}
	}

	@Override
	protected void httpPostSetEntity() throws UnsupportedEncodingException {
		// The body comes from selfGetHttpBody and is form-URL-encoded as UTF-8; a null body leaves
		// the request without an entity.
		List<NameValuePair> httpBody = selfGetHttpBody();
		Log.d("ClientTaskDoGet", "HttpBody=>" + (httpBody==null ? "null" : httpBody.toString()));
		if (httpBody != null) {
			((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(httpBody, "UTF-8"));
		}
	}

	/**
	 * The key is the hex form of ReqKey's default-charset bytes; any exception is printed and ""
	 * is returned.
	 */
	public static String generateParas(String reqString) {
		
		String encodedReqString = "";
		
		try {
			encodedReqString = XXTea.encrypt(reqString, "UTF-8",
					ByteFormat.toHex(ReqKey.getBytes()));
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return encodedReqString;
	}
	
	public static String generateSign(String reqString) {
		
		String resultString = "";
		
		try {
			String encodedReqString = XXTea.encrypt(reqString, "UTF-8",
					ByteFormat.toHex(ReqKey.getBytes()));
			
			// Order is appId, clientType "4", format "json", version "v1.0", then the ciphertext,
			// which differs from the order of the form fields.
			String signString = APP_ID
					+ "4"
					+ "json"
					+ "v1.0" + encodedReqString;
			// Both the message and the key pass through hex and back to bytes before being handed
			// to FlowUtils.encodeHmacSHA1, with ReqKey as the HMAC key.
			byte[] originStringBytes = StringUtil.hex2Bytes(ByteFormat
					.toHex(signString.getBytes()));
			byte[] signKeyBytes = StringUtil.hex2Bytes(ByteFormat
					.toHex(ReqKey.getBytes()));
			resultString = FlowUtils.encodeHmacSHA1(originStringBytes,
					signKeyBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		// On any exception the stack trace is printed and the sign is "".
		return resultString;
	}
	
}
