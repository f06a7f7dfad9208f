/*
 * Built locally from a ret and msg, so getJson on it always returns null.
 */
package userpass.sdk.service.data;

/**
 * 登出的返回(只清除本地登录状态，不访问中心)。
 */
public class UP_LogoutReturnData extends UP_ReturnData {

	public UP_LogoutReturnData(int ret, String msg) {
		super(ret, msg);
	}
}
