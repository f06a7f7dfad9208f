/*
 * Implements the SDK's account service as one shared instance. Most methods build a request
 * object, call send() to get a handler, and return that handler's parsed result. Register, login,
 * IMSI register and the two bind helpers also store token, expiry and name through
 * UP_ServiceManager. Third-party sign-in (up_bindLogin, up_bind) first gets an outside platform
 * token from UP_ThirdAccountBindHelper and passes it to the caller's listener. It then calls the
 * bind-login or bind endpoint on an AsyncTask, and failures reach the listener as return objects
 * with code -1001 instead of exceptions.
 */
package userpass.sdk.service;

import android.app.Activity;
import android.os.AsyncTask;

import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import userpass.sdk.UP_Service;
import userpass.sdk.UP_ServiceManager;
import userpass.sdk.exception.UP_Exception;
import userpass.sdk.service.coder.UP_BindHandler;
import userpass.sdk.service.coder.UP_BindLoginHandler;
import userpass.sdk.service.coder.UP_ChangeNicknameHandler;
import userpass.sdk.service.coder.UP_CheckNicknameHandler;
import userpass.sdk.service.coder.UP_DeleteBindHandler;
import userpass.sdk.service.coder.UP_GetAppKeyHandler;
import userpass.sdk.service.coder.UP_GetBindAccountListHandler;
import userpass.sdk.service.coder.UP_GetCaptchaHandler;
import userpass.sdk.service.coder.UP_GetPasswordHandler;
import userpass.sdk.service.coder.UP_GetUserInfoHandler;
import userpass.sdk.service.coder.UP_IMSIRegisterHandler;
import userpass.sdk.service.coder.UP_LoginHandler;
import userpass.sdk.service.coder.UP_RegisterHandler;
import userpass.sdk.service.coder.UP_updateUserIconHandler;
import userpass.sdk.service.data.UP_BindLoginReturnData;
import userpass.sdk.service.data.UP_BindReturnData;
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
import userpass.sdk.service.request.UP_BindLoginRequest;
import userpass.sdk.service.request.UP_BindRequest;
import userpass.sdk.service.request.UP_ChangeNicknameRequest;
import userpass.sdk.service.request.UP_CheckNicknameRequest;
import userpass.sdk.service.request.UP_DeleteBindRequest;
import userpass.sdk.service.request.UP_GetAppKeyRequest;
import userpass.sdk.service.request.UP_GetBindAccountListRequest;
import userpass.sdk.service.request.UP_GetCaptchaRequest;
import userpass.sdk.service.request.UP_GetPasswordRequest;
import userpass.sdk.service.request.UP_GetUserInfoRequest;
import userpass.sdk.service.request.UP_IMSIRegisterRequest;
import userpass.sdk.service.request.UP_LoginRequest;
import userpass.sdk.service.request.UP_RegisterRequest;
import userpass.sdk.service.request.UP_updateUserIconRequest;
import userpass.sdk.util.MobileInfoUtil;
import userpass.sdk.util.UP_ThirdAccountBindHelper;

public class UP_ServiceAgent implements UP_Service {
	/**
	 * Holds the single instance; getInstance creates it on the first call and reuses it after
	 * that.
	 */
	private static UP_ServiceAgent mUP_ServiceAgent;
	/**
	 * Path passed to Tencent.request when up_bindLogin needs the QQ Zone user's nickname; up_bind
	 * passes the same path as a literal.
	 */
	private static String GET_USER_INFO = "user/get_user_info";

	/**
	 * Private so that instances come only from getInstance.
	 */
	private UP_ServiceAgent() {

	}

	/**
	 * Lazily builds the instance with a plain null check; no synchronization is done here.
	 */
	public static UP_ServiceAgent getInstance() {
		if (mUP_ServiceAgent == null) {
			mUP_ServiceAgent = new UP_ServiceAgent();
		}
		return mUP_ServiceAgent;
	}

	@Override
	public UP_GetCaptchaReturnData up_getCaptcha(String clientId,
			String clientSecret, String mobile) throws IOException,
			UP_Exception {
		// Sends the mobile number with the client credentials and returns the parsed captcha
		// result without touching login state.
		UP_GetCaptchaRequest request = new UP_GetCaptchaRequest(clientId,
				clientSecret, mobile);
		UP_GetCaptchaHandler handler = request.send();
		return handler.getCaptchData();
	}

	@Override
	public UP_RegisterReturnData up_register(String clientId, String mobile,
			String password, String captcha) throws IOException, UP_Exception {

		// The captcha from up_getCaptcha goes with the mobile number and password in a single
		// register request.
		UP_RegisterRequest request = new UP_RegisterRequest(clientId, mobile,
				password, captcha);
		UP_RegisterHandler handler = request.send();
		UP_RegisterReturnData returnData = handler.getRegisterReturnData();

		// A non-null result is stored as the current login, so a successful register also signs
		// the user in; a null result leaves any earlier login state as it was.
		if (returnData != null) {
			UP_ServiceManager.up_setLoginState(returnData.getAccessToken(),
					returnData.getExpiresIn(), returnData.getName());
		}

		return returnData;
	}

	@Override
	public UP_LoginReturnData up_login(String clientId, String name,
			String password) throws IOException, UP_Exception {
		// Login uses only clientId, name and password; clientSecret is not sent here.
		UP_LoginRequest request = new UP_LoginRequest(clientId, name, password);
		UP_LoginHandler handler = request.send();
		UP_LoginReturnData returnData = handler.getLoginReturnData();

		// Same rule as in register: only a non-null result replaces the stored login state.
		if (returnData != null) {
			UP_ServiceManager.up_setLoginState(returnData.getAccessToken(),
					returnData.getExpiresIn(), returnData.getName());
		}

		return returnData;
	}

	@Override
	public UP_GetUserInfoReturnData up_getUserInfo(String accessToken)
			throws IOException, UP_Exception {
		// Reads user info for the given token only; the stored login state is not consulted or
		// changed.
		UP_GetUserInfoRequest request = new UP_GetUserInfoRequest(accessToken);
		UP_GetUserInfoHandler handler = request.send();
		return handler.getGetUserInfoReturnData();
	}

	@Override
	public void up_autoRegister(Activity activity) throws Exception {
		// Fixed message body sent to the chosen service number; the reply is not read here, so the
		// outcome does not show up in this method.
		String sms_content = "CLIENTREGISTER";
		String sms_no = null;
		
		// pick the SMS service number by the carrier the device is connected to
		int type = MobileInfoUtil.getMobileConnectType(activity);
		switch(type){
		case 1:			
			sms_no = "106590200105521";
			break;
		case 2:
			sms_no = "10657516157821";
			break;
		case 3:
			sms_no = "10655020013321";
			break;
		}
		
		// A type other than 1, 2 or 3 leaves sms_no null, so nothing is sent and the method
		// returns without signalling anything.
		if(sms_no != null){
			MobileInfoUtil.sendSMS(activity, sms_content, sms_no);
		}

	}

	@Override
	public UP_CheckNicknameReturnData up_checkNickName(String nickname)
			throws IOException, UP_Exception {
		// Needs no token, so it can run before the user has logged in.
		UP_CheckNicknameRequest request = new UP_CheckNicknameRequest(nickname);
		UP_CheckNicknameHandler handler = request.send();
		return handler.getCheckNicknameReturnData();
	}

	@Override
	public UP_ChangeNicknameReturnData up_changeNickName(String nickname,
			String accessToken) throws IOException, UP_Exception {
		// The change is made for the account the given token belongs to.
		UP_ChangeNicknameRequest request = new UP_ChangeNicknameRequest(
				nickname, accessToken);
		UP_ChangeNicknameHandler handler = request.send();
		return handler.getChangeNicknameReturnData();
	}

	@Override
	public UP_GetPasswordReturnData up_getPassword(String clientId,
			String clientSecret, String name) throws IOException, UP_Exception {
		// Sends clientId, clientSecret and the account name; the return data comes back as the
		// handler parses it.
		UP_GetPasswordRequest request = new UP_GetPasswordRequest(clientId,
				clientSecret, name);
		UP_GetPasswordHandler handler = request.send();
		return handler.getPasswordReturnData();
	}

	@Override
	public UP_GetBindAccountListReturnData up_getBindAccontList(
			String accessToken) throws IOException, UP_Exception {
		// Returns the bound accounts for the token; the bindId that up_deleteBind takes is
		// presumably read from this list.
		UP_GetBindAccountListRequest request = new UP_GetBindAccountListRequest(
				accessToken);
		UP_GetBindAccountListHandler handler = request.send();
		return handler.getBindAccountListReturnData();
	}


	@Override
	public void up_bindLogin(final Activity activity, final String clientId, final String nickNameGenType,
			final String accountType,final UP_OnGotBindLoginReturnDataListener listener) throws IOException, UP_Exception {
		
		// These null inputs make it return at once, without calling the listener; listener itself
		// is not checked and is used later without a guard.
		if(activity == null || clientId == null || accountType == null){
			return ;
		}
		
		// The helper gets the outside platform token for accountType and calls exactly one of the
		// callbacks below.
		UP_ThirdAccountBindHelper thirdHelper = UP_ThirdAccountBindHelper.getInstance(activity);
		thirdHelper.getThirdAccountAccessToken(accountType, new UP_ThirdAccountBindHelper.OnGotThirdAccountAccessTokenListener() {
			
			// Sina Weibo branch: tries a bind-login first and binds a new account if the center
			// reports none.
			@Override
			public void onGotSinaAccessToken(final String accessToken, final String expiresIn, final String uid, String refresh_token) {
				// The caller gets the raw platform token before any center request is made, so it
				// sees this callback before onGotBindLoginReturnData.
				listener.onGotSinaWeiboAccessTokenListener(accessToken, expiresIn, uid, refresh_token);
				
				new AsyncTask<Void, Void, Void>(){
					
					// Written in doInBackground and read in onPostExecute; AsyncTask orders these
					// two steps.
					UP_BindLoginReturnData returnData;
					
					@Override
					protected Void doInBackground(Void... arg0) {
						// Sina sends no openid or openkey, so both are empty strings.
						returnData = doBindLogin(clientId, nickNameGenType, accessToken, expiresIn, accountType, "", "");
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						if(returnData != null){
							// -24: no bound account yet, bind a new one using the Weibo screen name
							if(returnData.getRet() == -24){
								// Looks up the Sina profile only to build a nickname for the new
								// binding.
								UsersAPI usersAPI = new UsersAPI(new Oauth2AccessToken(accessToken, expiresIn));
								// uid must parse as a long here; Long.valueOf throws
								// NumberFormatException on anything else.
								usersAPI.show(Long.valueOf(uid), new RequestListener() {
									
									@Override
									public void onIOException(IOException arg0) {
										// When the profile lookup fails, the bind still goes ahead
										// with a null nickname and no center token.
										UP_BindReturnData bindReturnData = doBind(clientId,null,null,accountType,accessToken,expiresIn,"","");
										if(bindReturnData != null){
											returnData.setAccessToken(bindReturnData.getAccessToken());
											returnData.setMsg(bindReturnData.getMsg());
											returnData.setName(bindReturnData.getName());
											returnData.setNickname(bindReturnData.getNickname());
											returnData.setRet(bindReturnData.getRet());
										}else{
											// A null bind result still ends in a listener call:
											// the existing returnData gets code -1001 and a fixed
											// message.
											returnData.setMsg("中心接口绑定账号返回错误");
											returnData.setRet(-1001);
										}
										// Each of the three profile callbacks ends with exactly
										// one listener call, so the caller always gets a result
										// once the -24 path starts.
										listener.onGotBindLoginReturnData(returnData);
									}
									
									@Override
									public void onError(WeiboException arg0) {
										UP_BindReturnData bindReturnData = doBind(clientId,null,null,accountType,accessToken,expiresIn,"","");
										if(bindReturnData != null){
											returnData.setAccessToken(bindReturnData.getAccessToken());
											returnData.setMsg(bindReturnData.getMsg());
											returnData.setName(bindReturnData.getName());
											returnData.setNickname(bindReturnData.getNickname());
											returnData.setRet(bindReturnData.getRet());
										}else{
											returnData.setMsg("中心接口绑定账号返回错误");
											returnData.setRet(-1001);
										}
										listener.onGotBindLoginReturnData(returnData);
									}
									
									@Override
									public void onComplete(String arg0) {
										// Stays null if the JSON cannot be parsed or has no
										// screen_name field; the bind is attempted anyway.
										String screen_name = null;
										try {
											JSONObject jsonObject = new JSONObject(arg0);
											if(jsonObject != null){
												screen_name = jsonObject.getString("screen_name");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										StringBuffer sb = new StringBuffer();
										// Builds "name_type_N" with N from 0 to 999; for example
										// screen name "abc", account type "x" and Math.random()
										// 0.4567 give "abc_x_456".
										sb.append(screen_name).append("_").append(accountType).append("_").append((int)(Math.random()*1000));
										// Binds with the built nickname; doBind also stores the
										// new login state when it gets data back.
										UP_BindReturnData bindReturnData = doBind(clientId,null,sb.toString(),accountType,accessToken,expiresIn,"","");
										// Copies the bind result's token, message, names and code
										// onto the bind-login object, so the listener always gets
										// the bind-login type.
										if(bindReturnData != null){
											returnData.setAccessToken(bindReturnData.getAccessToken());
											returnData.setMsg(bindReturnData.getMsg());
											returnData.setName(bindReturnData.getName());
											returnData.setNickname(bindReturnData.getNickname());
											returnData.setRet(bindReturnData.getRet());
										}else{
											returnData.setMsg("中心接口绑定账号返回错误");
											returnData.setRet(-1001);
										}
										listener.onGotBindLoginReturnData(returnData);
									}
								});
								
							}else{
								// Any code other than -24 is passed through unchanged, including
								// error codes from the center.
								listener.onGotBindLoginReturnData(returnData);
							}
						}else{
							// doBindLogin returns null on an IOException, which is reported here
							// as code -1001 with a fixed message.
							UP_BindLoginReturnData newReturnData = new UP_BindLoginReturnData(null,null,null,null,"中心接口返回错误",-1001);
							listener.onGotBindLoginReturnData(newReturnData);
						}
						super.onPostExecute(result);
					}
					
				}.execute();
				
			}
			
			// QQ Zone branch: the token and openid come from the Tencent object, and any -24
			// fallback runs fully in the background.
			@Override
			public void onGotQQZoneAccessToken(final Tencent tencent, final String expiresIn) {
				listener.onGotQZoneAccessTokenListener(tencent, expiresIn);
				new AsyncTask<Void, Void, Void>(){
					
					UP_BindLoginReturnData returnData;
					@Override
					protected Void doInBackground(Void... arg0) {
						// Passes the Tencent openid; openkey stays empty for this account type.
						returnData = doBindLogin(clientId, nickNameGenType, tencent.getAccessToken(), expiresIn, accountType, tencent.getOpenId(), "");
						if(returnData != null){
					
							// As in the Tencent Weibo branch, the user-info request and the bind run
							// in doInBackground.
							if(returnData.getRet() == -24){
								// Each of the four exceptions that request can throw is only
								// printed, leaving jsonObject null and the nickname null.
								JSONObject jsonObject = null;
								try {
									jsonObject = tencent.request(GET_USER_INFO, null, "GET");
								} catch (IOException e1) {
									e1.printStackTrace();
								} catch (JSONException e1) {
									e1.printStackTrace();
								} catch (HttpUtils.NetworkUnavailableException e1) {
									e1.printStackTrace();
								} catch (HttpUtils.HttpStatusException e1) {
									e1.printStackTrace();
								}
								// Falls back to null when the profile has no nickname field or the
								// request failed.
								String nickname = null;
								try {
									if(jsonObject != null){
										nickname = jsonObject.getString("nickname");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								StringBuffer sb = new StringBuffer();
								// Same "nickname_type_N" scheme as the Sina branch, with N in 0 to
								// 999.
								sb.append(nickname).append("_").append(accountType).append("_").append((int)(Math.random()*1000));
								// No center token is sent, so the server creates or finds the
								// account from the outside token and openid alone.
								UP_BindReturnData bindReturnData = doBind(clientId,null,sb.toString(),accountType,tencent.getAccessToken(),expiresIn,tencent.getOpenId(),"");
								// Merges the bind outcome into the bind-login object before
								// onPostExecute hands it to the listener.
								if(bindReturnData != null){
									returnData.setAccessToken(bindReturnData.getAccessToken());
									returnData.setMsg(bindReturnData.getMsg());
									returnData.setName(bindReturnData.getName());
									returnData.setNickname(bindReturnData.getNickname());
									returnData.setRet(bindReturnData.getRet());
								}else{
									returnData.setRet(-1001);
									returnData.setMsg("中心接口绑定账号返回错误");
								}
							}
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						// Only the listener call happens on the UI thread here; the network work
						// has already finished.
						if(returnData != null){
							listener.onGotBindLoginReturnData(returnData);
						}else{
							UP_BindLoginReturnData newReturnData = new UP_BindLoginReturnData(null,null,null,null,"中心接口返回错误",-1001);
							listener.onGotBindLoginReturnData(newReturnData);
						}
					}
				}.execute();
				
			}
			
			// Tencent Weibo branch: it sends both openid and openkey from the OAuthV2 object.
			@Override
			public void onGotQQWeiboAccessToken(final OAuthV2 qqWeiboOauthV2) {
				listener.onGotTencentWeiboAccessTokenListener(qqWeiboOauthV2);
				new AsyncTask<Void, Void, Void>(){
					
					UP_BindLoginReturnData returnData;
					@Override
					protected Void doInBackground(Void... arg0) {
						// Expiry comes from the OAuthV2 object rather than from a separate
						// argument.
						returnData = doBindLogin(clientId, nickNameGenType, qqWeiboOauthV2.getAccessToken(), qqWeiboOauthV2.getExpiresIn(), accountType, qqWeiboOauthV2.getOpenid(), qqWeiboOauthV2.getOpenkey());
						if(returnData != null){
							if(returnData.getRet() == -24){
								// The value passed to the constructor is kept as given; the
								// nickname is read from data.nick in the JSON reply.
								UserAPI userApi = new UserAPI("2.a");
								String nickname = null;
								try {
									String qqWeiboUserJsonStr = userApi.info(qqWeiboOauthV2, "json");
									// Any failure, such as a missing data object, is caught below
									// and leaves nickname null.
									nickname = new JSONObject(qqWeiboUserJsonStr).getJSONObject("data").getString("nick");
								} catch (Exception e1) {									
									e1.printStackTrace();
								}
								StringBuffer sb = new StringBuffer();
								// Nickname follows the same "nick_type_N" form with a random N
								// from 0 to 999.
								sb.append(nickname).append("_").append(accountType).append("_").append((int)(Math.random()*1000));
								UP_BindReturnData bindReturnData = doBind(clientId,null,sb.toString(),accountType,qqWeiboOauthV2.getAccessToken(), qqWeiboOauthV2.getExpiresIn(),qqWeiboOauthV2.getOpenid(),qqWeiboOauthV2.getOpenkey());
								if(bindReturnData != null){
									returnData.setAccessToken(bindReturnData.getAccessToken());
									returnData.setMsg(bindReturnData.getMsg());
									returnData.setName(bindReturnData.getName());
									returnData.setNickname(bindReturnData.getNickname());
									returnData.setRet(bindReturnData.getRet());
								}else{
									returnData.setRet(-1001);
									returnData.setMsg("中心接口绑定账号返回错误");
								}
							}
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						if(returnData != null){
							listener.onGotBindLoginReturnData(returnData);
						}else{
							UP_BindLoginReturnData newReturnData = new UP_BindLoginReturnData(null,null,null,null,"中心接口返回错误",-1001);
							listener.onGotBindLoginReturnData(newReturnData);
						}
						super.onPostExecute(result);
					}
				}.execute();
				
			}
			
			// Token failure reports code -1001 with a fixed message and makes no center call.
			@Override
			public void onGotAccessTokenError() {
				// All four fields are null because no login took place.
				UP_BindLoginReturnData newReturnData = new UP_BindLoginReturnData(null,null,null,null,"获取第三方Token返回错误",-1001);
				listener.onGotBindLoginReturnData(newReturnData);
			}
		});
	}

	/**
	 * Binds an outside platform account, using cn21AccessToken as the existing center login; uses
	 * the supplied nickname when it is non-empty, otherwise one built from the platform profile.
	 */
	@Override
	public void up_bind(final Activity activity, final String clientId,final String cn21AccessToken, final String nickname,final String accountType,
			final UP_OnGotBindReturnDataListener listener) throws IOException, UP_Exception {
		
		// Same guard as up_bindLogin: a null activity, clientId or accountType returns silently
		// with no listener call.
		if(activity == null || clientId == null || accountType == null){
			return;
		}
		
		UP_ThirdAccountBindHelper thirdHelper = UP_ThirdAccountBindHelper.getInstance(activity);
		thirdHelper.getThirdAccountAccessToken(accountType, new UP_ThirdAccountBindHelper.OnGotThirdAccountAccessTokenListener() {
			
			@Override
			public void onGotSinaAccessToken(final String accessToken, final String expiresIn, String uid, String refresh_token) {
				listener.onGotSinaWeiboAccessTokenListener(accessToken, expiresIn, uid, refresh_token);
				
				// Only an empty or null nickname triggers the Sina profile lookup; otherwise the
				// bind is sent straight away in the else branch.
				if(nickname == null || nickname.equals("")){
					UsersAPI usersAPI = new UsersAPI(new Oauth2AccessToken(accessToken, expiresIn));
					// Each of the three callbacks below starts its own AsyncTask, so the bind
					// request always runs off the callback's thread.
					usersAPI.show(Long.valueOf(uid), new RequestListener() {
						
						@Override
						public void onIOException(IOException arg0) {
							new AsyncTask<Void, Void, Void>(){
								
								UP_BindReturnData bindReturnData;

								@Override
								protected Void doInBackground(Void... arg0) {
									StringBuffer sb = new StringBuffer();
									// When the profile cannot be read, the literal "default"
									// replaces the screen name, giving for example "default_x_42".
									sb.append("default").append("_").append(accountType).append("_").append((int)(Math.random()*1000));
									bindReturnData = doBind(clientId,cn21AccessToken,sb.toString(),accountType,accessToken,expiresIn,"","");
									return null;
								}
								
								@Override
								protected void onPostExecute(Void result) {
									// The listener gets a -1001 result when doBind returns null
									// after an IOException.
									if(bindReturnData == null){
										listener.onGotBindReturnData(new UP_BindReturnData(null, null, null, null, "中心返回错误",-1001));
									}else{
										listener.onGotBindReturnData(bindReturnData);
										super.onPostExecute(result);
									}
									
								}
							}.execute();
							
						}
						
						@Override
						public void onError(WeiboException arg0) {
							new AsyncTask<Void, Void, Void>(){
								
								UP_BindReturnData bindReturnData;

								@Override
								protected Void doInBackground(Void... arg0) {
									StringBuffer sb = new StringBuffer();
									sb.append("default").append("_").append(accountType).append("_").append((int)(Math.random()*1000));
									bindReturnData = doBind(clientId,cn21AccessToken,sb.toString(),accountType,accessToken,expiresIn,"","");
									return null;
								}
								
								@Override
								protected void onPostExecute(Void result) {
									if(bindReturnData == null){
										listener.onGotBindReturnData(new UP_BindReturnData(null, null, null, null, "中心返回错误",-1001));
									}else{
										listener.onGotBindReturnData(bindReturnData);
										super.onPostExecute(result);
									}
									
								}
							}.execute();
							
						}
						
						@Override
						public void onComplete(String arg0) {
							// Stays null if the JSON cannot be parsed or lacks screen_name.
							String screen_name = null;
							try {
								JSONObject jsonObject = new JSONObject(arg0);
								if(jsonObject != null){
									screen_name = jsonObject.getString("screen_name");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							final StringBuffer sb = new StringBuffer();
							// Built before the task starts and made final so doInBackground can
							// read it.
							sb.append(screen_name).append("_").append(accountType).append("_").append((int)(Math.random()*1000));
							new AsyncTask<Void, Void, Void>(){
								
								UP_BindReturnData bindReturnData;

								@Override
								protected Void doInBackground(Void... arg0) {
									bindReturnData = doBind(clientId,cn21AccessToken,sb.toString(),accountType,accessToken,expiresIn,"","");
									return null;
								}
								
								@Override
								protected void onPostExecute(Void result) {
									if(bindReturnData == null){
										listener.onGotBindReturnData(new UP_BindReturnData(null, null, null, null, "中心返回错误",-1001));
									}else{
										listener.onGotBindReturnData(bindReturnData);
										super.onPostExecute(result);
									}
									
								}
							}.execute();
						}
					});
				}else{
					// Supplied nickname path: no profile lookup, a single bind request.
					new AsyncTask<Void, Void, Void>(){
						
						UP_BindReturnData bindReturnData;

						@Override
						protected Void doInBackground(Void... arg0) {
							// The caller's nickname is passed unchanged, along with the center
							// token.
							bindReturnData = doBind(clientId,cn21AccessToken,nickname,accountType,accessToken,expiresIn,"","");
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							if(bindReturnData != null){
								listener.onGotBindReturnData(bindReturnData);
							}else{
								UP_BindReturnData newReturnData = new UP_BindReturnData(null, null, null, null, "中心接口返回错误",-1001);
								listener.onGotBindReturnData(newReturnData);
							}
							super.onPostExecute(result);
						}
					}.execute();
				}
			}
			
			// QQ Zone bind: the profile is fetched in the background only when no nickname was
			// given.
			@Override
			public void onGotQQZoneAccessToken(final Tencent tencent, final String expiresIn) {
				listener.onGotQZoneAccessTokenListener(tencent, expiresIn);

				new AsyncTask<Void, Void, Void>(){
					
					UP_BindReturnData bindReturnData;
					
					@Override
					protected Void doInBackground(Void... arg0) {
						String nick = null;
						// With a supplied nickname, nick stays null and the built string below
						// goes unused.
						if(nickname == null || nickname.equals("")){
							JSONObject jsonObject = null;
							try {
								jsonObject = tencent.request("user/get_user_info", null, "GET");
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (JSONException e1) {
								e1.printStackTrace();
							} catch (HttpUtils.NetworkUnavailableException e1) {
								e1.printStackTrace();
							} catch (HttpUtils.HttpStatusException e1) {
								e1.printStackTrace();
							}
							
							try {
								if(jsonObject != null){
									nick = jsonObject.getString("nickname");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						// Always built; the ternary on the next line picks it only when no
						// nickname was supplied.
						StringBuffer sb = new StringBuffer();
						sb.append(nick).append("_").append(accountType).append("_").append((int)(Math.random()*1000));
						// Chooses the caller's nickname when non-empty, else the "nick_type_N"
						// string; openid comes from the Tencent object.
						bindReturnData = doBind(clientId,cn21AccessToken,(nickname != null && !nickname.equals(""))?nickname:sb.toString(), accountType,tencent.getAccessToken(),expiresIn, tencent.getOpenId(), "");
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						if(bindReturnData != null){
							listener.onGotBindReturnData(bindReturnData);
						}else{
							UP_BindReturnData newReturnData = new UP_BindReturnData(null, null, null, null, "中心接口返回错误",-1001);
							listener.onGotBindReturnData(newReturnData);
						}
						super.onPostExecute(result);
					}
				}.execute();
			}
			
			// Tencent Weibo bind works the same way as the QQ Zone branch but also sends openkey.
			@Override
			public void onGotQQWeiboAccessToken(final OAuthV2 qqWeiboOauthV2) {
				listener.onGotTencentWeiboAccessTokenListener(qqWeiboOauthV2);
				new AsyncTask<Void, Void, Void>(){
					
					UP_BindReturnData bindReturnData;
					@Override
					protected Void doInBackground(Void... arg0) {
						String nick = null;
						// The user info call runs only when the caller gave no nickname.
						if(nickname == null || nickname.equals("")){
							UserAPI userApi = new UserAPI("2.a");
							try {
								String qqWeiboUserJsonStr = userApi.info(qqWeiboOauthV2, "json");
								nick = new JSONObject(qqWeiboUserJsonStr).getJSONObject("data").getString("nick");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						StringBuffer sb = new StringBuffer();
						sb.append(nick).append("_").append(accountType).append("_").append((int)(Math.random()*1000));
						// As in the QQ Zone branch, the supplied nickname takes precedence over
						// the built one.
						bindReturnData = doBind(clientId,cn21AccessToken,(nickname != null && !nickname.equals(""))?nickname:sb.toString(),accountType,qqWeiboOauthV2.getAccessToken(), qqWeiboOauthV2.getExpiresIn(),qqWeiboOauthV2.getOpenid(),qqWeiboOauthV2.getOpenkey());
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						if(bindReturnData != null){
							listener.onGotBindReturnData(bindReturnData);
						}else{
							UP_BindReturnData newReturnData = new UP_BindReturnData(null, null, null, null, "中心接口返回错误",-1001);
							listener.onGotBindReturnData(newReturnData);
						}
						super.onPostExecute(result);
					}
				}.execute();
			}
			
			// Reports the failure through the bind listener with code -1001 and makes no center
			// call.
			@Override
			public void onGotAccessTokenError() {
				UP_BindReturnData newReturnData = new UP_BindReturnData(null, null, null, null, "获取第三方Token返回错误",-1001);
				listener.onGotBindReturnData(newReturnData);
			}
		});
	}
	
	/**
	 * Synchronous helper run inside AsyncTasks; it returns null only when send() throws an
	 * IOException, and other errors are not caught here.
	 */
	private UP_BindLoginReturnData doBindLogin(String clientId,String nickNameGenType,String outerAccessToken,String outerAccessTokenExpiresInStr,String outerAppType,String openid,String openkey){
		UP_BindLoginRequest request = new UP_BindLoginRequest(clientId,nickNameGenType,outerAccessToken,outerAccessTokenExpiresInStr,outerAppType,openid,openkey);
		UP_BindLoginReturnData data = null;
		try {
			// Runs the network call on the calling thread, so callers keep it in doInBackground.
			UP_BindLoginHandler handler = request.send();
			UP_BindLoginReturnData returnData = handler.getBindLoginReturnData();

			if (returnData != null) {
				// The login state is stored before the caller sees the result, including when the
				// code is -24; a later doBind call overwrites it if bind data comes back.
				UP_ServiceManager.up_setLoginState(returnData.getAccessToken(), returnData.getExpiresIn(), returnData.getName());
			}
			// The value handed back is read from the handler a second time, not from the
			// returnData local checked above.
			data = handler.getBindLoginReturnData();
		} catch (IOException e) {
			
		}
		
		return data;
	}
	
	/**
	 * Synchronous bind helper; it stores the login state from any non-null result and maps an
	 * IOException to null, which callers turn into code -1001.
	 */
	private UP_BindReturnData doBind(String clientId,String cn21AccessToken,String nickname,String accountType, String accessToken,String expiresin, String openid,String openkey) {
		UP_BindRequest request = new UP_BindRequest(clientId,cn21AccessToken,nickname, accountType,accessToken, expiresin,openid,openkey);
	
		UP_BindReturnData bindReturnData = null;
		try {
			UP_BindHandler handler = request.send();
			bindReturnData = handler.getBindReturnData();
			// A non-null result replaces the stored login even if its code signals an error,
			// because only the null check is done.
			if(bindReturnData != null ){
				UP_ServiceManager.up_setLoginState(bindReturnData.getAccessToken(), bindReturnData.getExpiresIn(), bindReturnData.getName());
			}
		} catch (IOException e) {
			bindReturnData = null;
		}
		
		return bindReturnData;
	}
	
	/**
	 * Removes the binding named by bindId for the token's account and returns the parsed result;
	 * login state is left alone.
	 */
	@Override
	public UP_DeleteBindReturnData up_deleteBind(String bindId, String accessToken) throws IOException, UP_Exception {
		UP_DeleteBindRequest request = new UP_DeleteBindRequest(bindId, accessToken);
		UP_DeleteBindHandler handler = request.send();
		return handler.getDeleteBindReturnData();
	}

	/**
	 * Sends both icon values and the token in a single request; the values are not checked here.
	 */
	@Override
	public UP_UpdateUserIconReturnData up_updateUserIcon(String userIcon1, String userIcon2, String accessToken) throws IOException, UP_Exception {
		UP_updateUserIconRequest request = new UP_updateUserIconRequest(userIcon1, userIcon2, accessToken);
		UP_updateUserIconHandler handler = request.send();
		return handler.getUpdateUserIconReturnData();
	}

	/**
	 * Asks the center for an outer-platform app key using the client credentials and outerAppType.
	 */
	@Override
	public UP_GetAppKeyReturnData up_getAppKey(String clientId,
			String clientSecret, String outerAppType) throws IOException,
			UP_Exception {
		UP_GetAppKeyRequest request = new UP_GetAppKeyRequest(clientId,clientSecret,outerAppType);
		UP_GetAppKeyHandler handler = request.send();
		return handler.getAppKeyReturnData();
	}

	/**
	 * Clears the stored state locally and sends no request, so the code is always 0 with a fixed
	 * message.
	 */
	@Override
	public UP_LogoutReturnData up_logout() {
		UP_ServiceManager.up_clearLoginState();
		return new UP_LogoutReturnData(0, "已登出");
	}

	/**
	 * Registers by IMSI and stores the login state from any non-null result, as register and login
	 * do.
	 */
	@Override
	public UP_IMSIRegisterReturnData up_imsiRegister(String clientId,String imsi) throws IOException, UP_Exception {
		UP_IMSIRegisterRequest request = new UP_IMSIRegisterRequest(clientId, imsi);
		UP_IMSIRegisterHandler handler = request.send();
		UP_IMSIRegisterReturnData returnData = handler.getImsiRegisterReturnData();
		
		if(returnData != null){
			UP_ServiceManager.up_setLoginState(returnData.getAccessToken(), returnData.getExpiresIn(), returnData.getName());
		}
		
		return returnData;
	}
}
