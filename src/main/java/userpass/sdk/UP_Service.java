/*
 * Contract for the pass service client. Every method but up_autoRegister and up_logout declares
 * IOException and UP_Exception. UP_Exception is unchecked, so naming it does not force callers to
 * catch it. Most calls return a typed ReturnData object.
 */
package userpass.sdk;

import android.app.Activity;

import java.io.IOException;

import userpass.sdk.exception.UP_Exception;
import userpass.sdk.service.data.UP_ChangeNicknameReturnData;
import userpass.sdk.service.data.UP_CheckNicknameReturnData;
import userpass.sdk.service.data.UP_DeleteBindReturnData;
import userpass.sdk.service.data.UP_GetAppKeyReturnData;
import userpass.sdk.service.data.UP_GetBindAccountListReturnData;
import userpass.sdk.service.data.UP_GetCaptchaReturnData;
import userpass.sdk.service.data.UP_GetPasswordReturnData;
import userpass.sdk.service.data.UP_GetUserInfoReturnData;
import userpass.sdk.service.data.UP_IMSIRegisterReturnData;
import userpass.sdk.service.data.UP_LoginReturnData;
import userpass.sdk.service.data.UP_LogoutReturnData;
import userpass.sdk.service.data.UP_RegisterReturnData;
import userpass.sdk.service.data.UP_UpdateUserIconReturnData;
import userpass.sdk.service.listener.UP_OnGotBindLoginReturnDataListener;
import userpass.sdk.service.listener.UP_OnGotBindReturnDataListener;

/**
 * 通行证(用户中心)服务：注册、登录、资料与第三方帐号绑定。
 */
public interface UP_Service {

	UP_GetCaptchaReturnData up_getCaptcha(String clientId, String clientSecret, String mobile) throws IOException, UP_Exception;

	UP_RegisterReturnData up_register(String clientId, String mobile, String password, String captcha) throws IOException, UP_Exception;

	UP_LoginReturnData up_login(String clientId, String name, String password) throws IOException, UP_Exception;

	UP_GetUserInfoReturnData up_getUserInfo(String accessToken) throws IOException, UP_Exception;

	/**
	 * Takes an Activity and declares plain Exception, so callers must catch broadly.
	 */
	void up_autoRegister(Activity activity) throws Exception;

	UP_CheckNicknameReturnData up_checkNickName(String nickname) throws IOException, UP_Exception;

	UP_ChangeNicknameReturnData up_changeNickName(String nickname, String accessToken) throws IOException, UP_Exception;

	UP_GetPasswordReturnData up_getPassword(String clientId, String clientSecret, String name) throws IOException, UP_Exception;

	UP_GetBindAccountListReturnData up_getBindAccontList(String accessToken) throws IOException, UP_Exception;

	/**
	 * Void: the outcome arrives through the listener, not as a return value; up_bind works the
	 * same way.
	 */
	void up_bindLogin(Activity activity, String clientId, String nickNameGenType, String accountType,
			UP_OnGotBindLoginReturnDataListener listener) throws IOException, UP_Exception;

	void up_bind(Activity activity, String clientId, String cn21AccessToken, String nickname, String accountType,
			UP_OnGotBindReturnDataListener listener) throws IOException, UP_Exception;

	UP_DeleteBindReturnData up_deleteBind(String bindId, String accessToken) throws IOException, UP_Exception;

	UP_UpdateUserIconReturnData up_updateUserIcon(String userIcon1, String userIcon2, String accessToken) throws IOException, UP_Exception;

	UP_GetAppKeyReturnData up_getAppKey(String clientId, String clientSecret, String outerAppType) throws IOException, UP_Exception;

	/**
	 * Takes no arguments and declares no exceptions.
	 */
	UP_LogoutReturnData up_logout();

	UP_IMSIRegisterReturnData up_imsiRegister(String clientId, String imsi) throws IOException, UP_Exception;
}
