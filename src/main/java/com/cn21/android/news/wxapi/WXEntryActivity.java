/*
 * Receives WeChat SDK callbacks for login and sharing and turns them into app login state.
 * onCreate and onNewIntent both pass the launching intent to an IWXAPI, which calls back onReq or
 * onResp on this activity, and every path through those callbacks ends in finish(). A successful
 * auth response yields a code that TianyiVerifier.verifyWeChat checks asynchronously. Its success
 * callback saves the WeChat token and openid under the "WEIXIN" preferences. It then either posts
 * a login event or stores the user's details and fetches the WeChat profile, depending on the
 * inherited isAuth flag. Share responses go to ShareUtils.
 */
package com.cn21.android.news.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.chinatelecom.account.lib.model.WeChatVerifyResult;

import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.Logger;
import com.cn21.android.news.utils.ShareUtils;
import com.cn21.android.news.utils.TianyiVerifier;
import com.cn21.android.news.utils.UserInfoUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends PayBaseActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, which therefore relies on onCreate having run
     * first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        if (getIntent() != null) {
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so handleIntent below reads this
        // delivery rather than the one from onCreate.
        setIntent(intent);
        if (getIntent() != null) {
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.getType()){
            case ConstantsAPI.COMMAND_SENDAUTH: // 登陆回调
                // Each branch of this inner switch returns, so control never falls into the share
                // case below.
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        LoginManager.notifyLoginFailed();
                        finish();
                        return;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        LoginManager.notifyLoginCancelled();
                        finish();
                        return;
                    case BaseResp.ErrCode.ERR_OK:
                        // Logout is signalled before the code is verified, so it has already gone
                        // out even if verification later fails.
                        LoginManager.notifyLogout();
                        Bundle bundle = new Bundle();
                        // The generic response is copied through a Bundle into a SendAuth.Resp so
                        // the authorization code can be read.
                        baseResp.toBundle(bundle);
                        SendAuth.Resp response = new SendAuth.Resp(bundle);
                        String code = response.code;
                        // An empty code starts no verification: the activity just finishes and no
                        // login result is reported.
                        if (TextUtils.isEmpty(code)) {
                        } else {
                            // Verification is asynchronous: finish() below runs right after the
                            // request starts, and these callbacks arrive later.
                            TianyiVerifier.verifyWeChat(this , code , new TianyiVerifier.WeChatVerifyCallback(){

                                @Override
                                public void onSuccess(WeChatVerifyResult result) {
                                    // Mode 0 is private preferences; commit writes the token and
                                    // openid synchronously before either branch runs.
                                    SharedPreferences settings = getSharedPreferences("WEIXIN", 0);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("access_token", result.weChatToken);
                                    editor.putString("openid", result.weChatOpenId);
                                    editor.commit();
                                    // In the auth-only flow the flag is cleared and only a success
                                    // event is posted. Otherwise the result's mobile decides the
                                    // bound state, the user id is stored, and the WeChat profile
                                    // is fetched.
                                    if (isAuth) {
                                        isAuth = false;
                                        BusProvider.weixinLoginEvent(true);
                                    } else {
                                        // A non-empty mobile is saved and marks the account as
                                        // bound; an empty one only records it as unbound.
                                        if(!TextUtils.isEmpty(result.mobile)){
                                            UserInfoUtil.saveUserMobile(result.mobile);
                                            UserInfoUtil.saveUserIsBindTianyi(true);
                                        }else{
                                            UserInfoUtil.saveUserIsBindTianyi(false);
                                        }
                                        Logger.info("TAG" , " " +result.mobile);
                                        UserInfoUtil.saveUserTianyiUserId(result.userId);
                                        LoginManager.fetchWeixinUserInfo(WXEntryActivity.this);
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    // Failure only notifies listeners; nothing is written to
                                    // preferences.
                                    LoginManager.notifyLoginFailed();
                                }
                            });
                        }
                        finish();
                        return;
                    default:
                        finish();
                        return;
                }
            // Share results are forwarded and then reach the shared finish() below.
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                ShareUtils.onShareResponse(WXEntryActivity.this, baseResp);
                break;
            default:
                break;
        }
        finish();
    }

}
