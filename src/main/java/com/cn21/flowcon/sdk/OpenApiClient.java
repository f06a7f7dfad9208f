/*
 * Client for an open API that holds app credentials and IP white/black maps, builds encrypted and
 * signed parameter strings, and fetches order data and an openId over HTTP. Each order request
 * first resolves the API host and whitelists its addresses. It then encrypts and signs the
 * parameters, posts them through AppUtil.requestJson, and stores the identifier it used in client
 * state. fetchOpenId lazily creates the AES key kept in aesKey, AES-encrypts a timestamp,
 * RSA-wraps the key, and decrypts the reply with that same key. ApiResponse turns a JSON reply
 * into a result code and message.
 */
package com.cn21.flowcon.sdk;

import android.text.TextUtils;
import android.util.Base64;

import com.cn21.flowcon.utils.AppUtil;
import com.cn21.flowcon.utils.DigestUtil;
import com.cn21.flowcon.utils.LogUtil;
import com.cn21.flowcon.utils.ParamEncryptor;
import com.cn21.flowcon.utils.SignUtil;

import java.net.InetAddress;
import java.net.URL;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class OpenApiClient {
	/**openApi的ID和秘钥*/
	private String appId;
	/**
	 * The secret plays two roles in buildRequestUrl: its encoded bytes are the parameter
	 * encryption key, and it is appended to the string that gets signed.
	 */
	private String appSecret;

	/**返回数据的类型*/
	private String format = "";
	/**客户端类型*/
	private String clientType = "2";

	/**请求API生产服务器还是测试服务器*/
	private boolean testServer = false;
	/**调试模式*/
	private boolean debugMode = false;
	/**openId的获取成功*/
	private boolean openIdFetched;
	
	/**
	 * ip白名单
	 */
	private Map<String, String> ipWhiteList;
	/**ip黑名单*/
	private Map<String, String> ipBlackList;
	
	/*******以下为SDK产生的变量**********/
	/**连接后得到的令牌*/
	private String sessionToken;
	/**回调链接*/
	private String callbackUrl;
	/**状态*/
	private int status = 0;
	
	/**超时时间*/
	private int timeout;
	
	/**
	 * Created on the first fetchOpenId call and kept afterwards, so every later request from this
	 * instance encrypts with it and decrypts its reply with it.
	 */
	private String aesKey;
	
	/**
	 * Both maps start empty. Keys are IP strings, and only whether a key is present matters, never
	 * its value.
	 */
	public OpenApiClient(String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
		this.ipWhiteList = new HashMap<String, String>(0);
		this.ipBlackList = new HashMap<String, String>(0);
	}
	
	public String getAppId() {
		return appId;
	}

	public boolean getTestServer() {
		return testServer;
	}

	public void setTestServer(boolean testServer) {
		this.testServer = testServer;
	}
	
	public boolean getDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
	
	public boolean getOpenIdFetched() {
		return openIdFetched;
	}

	public void setOpenIdFetched(boolean openIdFetched) {
		this.openIdFetched = openIdFetched;
	}
	
	/**
	 * The argument may be a host name or a literal address; getByName reduces it to one IP string
	 * before the lookup. A resolution failure is logged and reported as not listed. Locking on the
	 * instance keeps lookups from overlapping with addToWhiteList on the unsynchronized HashMap.
	 */
	public synchronized boolean isWhiteListed(String urlStr){
		boolean isWhiteListed = false;
		try{
			urlStr = InetAddress.getByName(urlStr).getHostAddress();
			if (ipWhiteList.get(urlStr) != null){
				isWhiteListed = true;
			}
		}catch (Exception e) {
			LogUtil.log(e);
		}
		
		return isWhiteListed;
	}
	
	/**
	 * Entries are stored exactly as given, without resolving. isWhiteListed compares resolved IP
	 * strings, so callers must pass addresses, as resolveApiHost does. A repeated entry just
	 * overwrites the old one, and a null array is ignored.
	 */
	public synchronized void addToWhiteList(String... urls){
		if (urls != null){
			for (String url : urls) {
				ipWhiteList.put(url, "true");
			}
		}
	}
	
	/**
	 * Same lookup as isWhiteListed, against the black list, with the same behavior when resolution
	 * fails.
	 */
	public synchronized boolean isBlackListed(String urlStr){
		boolean isBlackListed = false;
		try{
			urlStr = InetAddress.getByName(urlStr).getHostAddress();
			if(ipBlackList.get(urlStr) != null){
				isBlackListed = true;
			}
		}catch (Exception e) {
			LogUtil.log(e);
		}

		return isBlackListed;
	}
	
	public synchronized void addToBlackList(String... urls){
		if (urls != null){
			for (String url : urls) {
				ipBlackList.put(url, "true");
			}
		}
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}
	
	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**设置超时时间*/
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**通过openId获取订单信息*/
	public String requestOrderByOpenId(String openId, String orderId) throws Exception{
		//获取平台服务器的地址并解析
		String urlStr = this.getOrderKeyUrl();
		// Runs on every call, so the white list picks up any new addresses DNS returns for the API
		// host.
		this.resolveApiHost(urlStr);
		
		//发送请求并获取订单信息
		String paras = "openId=" + openId;
		if (!TextUtils.isEmpty(orderId)){
			paras += "&orderId=" + orderId;
		}
		LogUtil.d("请求平台地址" + urlStr + "" + paras + "\n");
		// buildRequestUrl returns null when encryption or signing throws, and that null is then
		// passed to requestJson as the request body.
		String requestUrl = this.buildRequestUrl(paras);
		String res = AppUtil.requestJson(urlStr, requestUrl, 5000);
		LogUtil.d("" + res);

		//保存回调URL和登录是否成功标志
		this.setCallbackUrl(openId);
		// Stores the openId in the callback URL field and marks the client as openId-based;
		// requestOrderByAccessToken clears this flag again.
		this.setOpenIdFetched(true);
		
		return res;
	}
	
	/**通过AccessToken获取订单信息*/
	public String requestOrderByAccessToken(String accessToken, String orderId) throws Exception{
		//获取平台服务器的地址并解析
		String urlStr = this.getOrderKeyUrl();
		this.resolveApiHost(urlStr);
		
		//请求发送和得到回复的处理
		String paras = "accessToken=" + accessToken;
		if (!TextUtils.isEmpty(orderId)){
			paras += "&orderId=" + orderId;
		}
		LogUtil.d("请求平台地址" + urlStr + "\n");
		String requestUrl = this.buildRequestUrl(paras);
		String res = AppUtil.requestJson(urlStr, requestUrl, 5000);
		LogUtil.d("" + res);
		
		//保存令牌
		this.setSessionToken(accessToken);
		// The access token becomes the session token that Socks5Client.buildTokenPair later puts
		// into the user token.
		this.setOpenIdFetched(false);
		
		return res;
	}
	
	/**获取apiServer运行的url地址*/
	protected String getOrderKeyUrl(){
		return testServer ? "http://" + System.getProperty("news.testHost", "127.0.0.1") + ":8185/api/v1/0/getOrderKey.do" : "http://api.example/api/v1/0/getOrderKey.do";
	}
	
	protected void resolveApiHost(String urlStr){
		try{
			//把域名对应的IP加入到本地的白名单中
			URL url = new URL(urlStr);
			// Every address the host resolves to is added, so a connection to any of them passes
			// isWhiteListed. On an error the white list is left as it was.
			InetAddress[] incs = InetAddress.getAllByName(url.getHost());
			if (incs != null){
				String[] apiHosts = new String[incs.length];
				LogUtil.d("DNS解析出平台api的IP地址是：");
				for (int i = 0; i < apiHosts.length; i++) {
					apiHosts[i] = incs[i].getHostAddress();
					LogUtil.d("->" + apiHosts[i]);
				}
			
				this.addToWhiteList(apiHosts);
			}
		}catch (Exception e) {
			LogUtil.e("", e);
		}
	}
	
	protected String buildRequestUrl(String paras){
		String requestUrl = null;

		try{
			//加密参数并生成签名
			String encryptParas = new ParamEncryptor().encrypt(paras, "UTF-8", DigestUtil.encode(appSecret.getBytes("UTF-8")));
			String sign = DigestUtil.digest(appId + clientType + format + encryptParas + appSecret);
			requestUrl = "" + appId
			+ "&clientType=" + clientType
			+ "&format=" + format
			+ "&paras=" + encryptParas
			+ "&sign=" + sign;
		}catch (Exception e) {
			LogUtil.e("", e);
		}

		return requestUrl;
	}
	
	/**获取openId*/
	public String fetchOpenId() throws Exception{
		//获取aes秘钥
		if (aesKey == null){
			// Created lazily so that the key that encrypts the request is still there to decrypt
			// the response further down.
			aesKey = generateRandomString();
		}
		
		//透传数据
		String paramData = "timeStamp=" + System.currentTimeMillis();
		//对参数进行AES加密
		String paramStr = this.encryptAes(paramData, aesKey);
		//对AES的KEY进行RSA非对称加密
		String paramKey = this.encryptRsa(aesKey, "");
		// The signed string is format, then the RSA-wrapped key, then the AES payload.
		// SignUtil.encode is applied to the signature before it goes into the query.
		String paramsToSign = format + paramKey + paramStr + "";
		String twiceEncodedStr = SignUtil.sign(paramsToSign, "");
		String sign = SignUtil.encode(twiceEncodedStr);
		
		String paras = "clientId=" + "YOUR_CLIENT_ID" +
		"&clientType=" + 3 +
				"&format=" + format +
				"&version=" + "v1.5" +
				"&sign=" + sign +
				"&paramKey=" + paramKey +
				"&paramStr=" + paramStr;
		LogUtil.d("" + paras);

		String res = AppUtil.requestJson("http://open.e.189.cn/openapi/auth/getOpenId.do", paras, 5000);
		JSONObject json = new JSONObject(res);
		LogUtil.d("" + json);

		String openId = null;
		// A result of 0 means the data field is decrypted with the same aesKey and parsed as JSON
		// for openId. Any other result only logs msg, and a null decryption also leaves openId
		// null.
		int result = json.optInt("result");
		String msg = json.optString("msg");
		if(result == 0){
			String descryptData = decryptAes(json.optString("data"), aesKey);
			LogUtil.d("" + descryptData);
			
			if(descryptData != null){
				json = new JSONObject(descryptData);
				openId = json.optString("openId");
			}
		}else{
			LogUtil.d("" + msg);
		}
		
		return openId;
	}
	
	/**获取随机的aes秘钥*/
	private String generateRandomString()
	{
		// Builds 16 characters; each is a digit or a letter with equal odds, and a letter is upper
		// or lower case by a second coin flip. Example: flag 0, letter 2 and choice 97 give 'c'.
		// Sixteen ASCII characters make 16 key bytes, which is AES-128 in encryptAes.
		StringBuilder builder = new StringBuilder("");
		SecureRandom random = new SecureRandom();
	    String whichOne = "";
	     
	    for (int i = 0; i < 16; i++) {
	    	//随机取0或1
	    	int flag = random.nextInt(2) % 2;
	    	whichOne = (flag == 0) ? "char" : "num";
	    	if (whichOne.equalsIgnoreCase("char")){
	    		int letter = random.nextInt(26);//只有26个字母
	    		int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;//65-90是大写字母，97-122是小写字母
				char character = (char) (choice + letter);
				builder.append(character);
			} else if (whichOne.equalsIgnoreCase("num")) {
				int decimal = random.nextInt(10);
				builder.append(String.valueOf(decimal));
			}
	    }
	    
	    return builder.toString();
	}
	
	/**aes的加密*/
	private String encryptAes(String data, String secretKey) {
		String retVal = null;
		try {
			// Uses AES/CBC with PKCS5 padding and a fixed IV. The key is the key string's
			// default-charset bytes, so it must come to 16, 24 or 32 bytes. The ciphertext goes
			// through DigestUtil.encode, and any failure is logged and returns null.
			IvParameterSpec ivSpec = new IvParameterSpec(
					"0000000000000000".getBytes());
			SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(),
					"AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));

			retVal = DigestUtil.encode(encrypted);
		} catch (Exception e) {
			LogUtil.e("", e);
		}
		return retVal;
	}

	/**aes的解密*/
	private String decryptAes(String data, String secretKey) {
		String originalStr = null;
		try {
			IvParameterSpec ivSpec = new IvParameterSpec(
					"0000000000000000".getBytes());
			SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(),
					"AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);

			byte[] decrypted = DigestUtil.decode(data);

			// Reverses encryptAes with the same fixed IV. A wrong key normally fails the padding
			// check, and that failure is logged and returns null.
			originalStr =  new String(cipher.doFinal(decrypted));
		} catch (Exception e) {
			LogUtil.e("", e);
		}

		return originalStr;
	}

	/**rsa的加密（使用公钥加密）*/
	private String encryptRsa(String data, String publicKey) {
		String retVal = null;
		try {
			// The key must be a Base64 X.509 SubjectPublicKeyInfo. PKCS#1 v1.5 padding limits the
			// data to the modulus size minus 11 bytes. Errors are logged and return null.
			byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory factory = KeyFactory.getInstance("RSA");
			RSAPublicKey pubKey = (RSAPublicKey) factory.generatePublic(keySpec);

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			byte[] encryptedBytes = cipher.doFinal(data.getBytes());

			retVal = DigestUtil.encode(encryptedBytes);
		} catch (Exception e) {
			LogUtil.e("", e);
		}
		return retVal;
	}
	
	/**
	 * Wraps a JSON reply. Null or unparsable text leaves json null and resultCode at -1; a parsed
	 * object without resCode gets 0 from optInt.
	 */
	public static class ApiResponse {
		private JSONObject json;
		private int resultCode;
		private String resultMsg;
		/**结果成功才保存原始数据*/
		private String rawData;
		private String data;
		/**是否来自缓存*/
		private boolean fromCache = false;
		private boolean success;
		
		public ApiResponse(String json){
			try{
				if(json != null){
					this.json = new JSONObject(json);
				}else{
					resultCode = -1;
				}
			}catch (Exception e) {
				LogUtil.e("", e);
				resultCode = -1;
			}
			if (this.json != null){
				resultCode = this.json.optInt("resCode");
				resultMsg = this.json.optString("resMsg");
			}
			
			//只有结果成功才保存原始数据
			if (isResultOk()){
				// Only when the code is 10000 is the raw reply text kept.
				rawData = json;
			}else{
				rawData = null;
			}
		}

		public JSONObject getJson(){
			return json;
		}
		
		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}

		public boolean isResultOk(){
			return resultCode == 10000;
		}
		
		public boolean isTokenExpired(){
			return resultCode == 10014;
		}

		public void setFromCache(boolean fromCache) {
			this.fromCache = fromCache;
		}

		/**
		 * success and fromCache change only through their setters; the constructor never derives
		 * them from resultCode.
		 */
		public boolean getSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}
	}
}
