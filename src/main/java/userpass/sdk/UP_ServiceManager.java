/*
 * Holds the pass server base URL and the current login state in static fields. The login fields
 * are read and written under the class lock, and a non-null access token alone means logged in.
 */
package userpass.sdk;

/**
 * 通行证服务的入口与当前登录状态(进程内保存)。
 */
public class UP_ServiceManager {

	/** 通行证中心接口地址，接口名与 ".do" 接在后面 */
	private static String serverUrl = "http://login.example/api/userpass/";

	private static String accessToken;
	private static String expiresIn;
	private static String name;

	public static String up_getServerUrl() {
		return serverUrl;
	}

	public static void up_setServerUrl(String url) {
		serverUrl = url;
	}

	public static synchronized void up_setLoginState(String accessToken, String expiresIn, String name) {
		UP_ServiceManager.accessToken = accessToken;
		UP_ServiceManager.expiresIn = expiresIn;
		UP_ServiceManager.name = name;
	}

	public static synchronized void up_clearLoginState() {
		// Reuses the synchronized setter; the lock is reentrant, so taking it twice does not
		// block.
		up_setLoginState(null, null, null);
	}

	public static synchronized String up_getAccessToken() {
		return accessToken;
	}

	public static synchronized String up_getName() {
		return name;
	}

	public static synchronized boolean up_isLogin() {
		return accessToken != null;
	}
}
