/*
 * Callbacks for the bind flow: each platform passes its token in its own form (raw strings, a
 * Tencent instance or an OAuthV2 object), then the center's result arrives.
 */
package userpass.sdk.service.listener;

import com.tencent.tauth.Tencent;
import com.tencent.weibo.oauthv2.OAuthV2;

import userpass.sdk.service.data.UP_BindReturnData;

/**
 * 第三方帐号绑定流程的回调：先交出第三方 token，再交出中心接口的结果。
 */
public interface UP_OnGotBindReturnDataListener {

	void onGotSinaWeiboAccessTokenListener(String accessToken, String expiresIn, String uid, String refreshToken);

	void onGotQZoneAccessTokenListener(Tencent tencent, String expiresIn);

	void onGotTencentWeiboAccessTokenListener(OAuthV2 oauth);

	void onGotBindReturnData(UP_BindReturnData returnData);
}
