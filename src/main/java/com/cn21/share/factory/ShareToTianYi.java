/*
 * Implements IShare for TianYi by driving an Authorizer. Login and logout each copy the app id and
 * key into Constants, initialise the Authorizer and fetch its instance; login then starts an
 * asynchronous login, while logout logs out at once. The fields are package-private because
 * LoginAsnycTask reads them after login starts it. The user-info, share and mini-program methods
 * do nothing, and getIUiListener returns null.
 */
package com.cn21.share.factory;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.lib.ct.Authorizer;

import com.cn21.share.bean.ShareBean;
import com.cn21.share.bean.TianYiShareBean;

public class ShareToTianYi implements IShare {
	Context mContext;
	//监听器
    IResponseListener mResponseListener;
    Authorizer auth;

    @Override
    public void login(Context context, ShareBean shareBean, IResponseListener iResponseListener) {
        // Stored before validation, so even a call that throws leaves the new context and listener
        // in place. They must be set before the task starts, since the task reads them.
        mContext = context;
    	mResponseListener = iResponseListener;
		if (shareBean == null || TextUtils.isEmpty(shareBean.getAppId()) || TextUtils.isEmpty(shareBean.getAppKey())) {
			throw new ParamNullException("ShareBean 中的 appid等不得为空");
		}
		// Static fields, so the latest login or logout sets the id and key for the whole process.
		Constants.TIANYI_APP_ID = shareBean.getAppId();
		Constants.TIANYI_APP_KEY = shareBean.getAppKey();
		Authorizer.init(context, Constants.TIANYI_APP_ID, Constants.TIANYI_APP_KEY);
		auth = Authorizer.getInstance(mContext);
		// Returns right after starting the task; the outcome arrives later, as a broadcast or
		// through mResponseListener.
		new LoginAsnycTask(this).execute();
    }

    @Override
    public void logout(Context context, ShareBean shareBean, IResponseListener iResponseListener) {		
		// A null shareBean also fails this test and raises ClassCastException before the checks
		// below.
		if (!(shareBean instanceof TianYiShareBean)) {
			throw new ClassCastException("需要TianYiShareBean类");
		}

    	TianYiShareBean sb = (TianYiShareBean) shareBean;
    	mResponseListener = iResponseListener;
		if (sb == null || TextUtils.isEmpty(sb.getOpenId()) || TextUtils.isEmpty(sb.getAppId()) || TextUtils.isEmpty(sb.getAppKey())) {
			throw new ParamNullException("ShareBean 中的 appid等不得为空");
		}
		Constants.TIANYI_APP_ID = sb.getAppId();
		Constants.TIANYI_APP_KEY = sb.getAppKey();
		Authorizer.init(context, Constants.TIANYI_APP_ID, Constants.TIANYI_APP_KEY);
		// Uses the context argument and leaves mContext unchanged. The logout call is made on the
		// caller's thread, and nothing is reported to the listener here.
		auth = Authorizer.getInstance(context);
		auth.eAccountLogout(sb.getOpenId());
    }

    
    @Override
    public void getUserInfo(Context context, ShareBean shareBean, IResponseListener iResponseListener) {
        
    }

    @Override
    public void getUserInfoViaToken(Context context, ShareBean shareBean, IResponseListener iResponseListener) {
        
    }

    @Deprecated
    @Override
    public void shareText(Context context, final ShareBean shareBean, final boolean isTransferAuthorization, IResponseListener iResponseListener) {

    }

    @Deprecated
    @Override
    public void shareWebPage(Context context, final ShareBean shareBean, final boolean isTransferAuthorization,
            final IResponseListener iResponseListener) {

    }

	@Override
	public com.tencent.tauth.IUiListener getIUiListener() {
		return null;
	}

	@Override
	public void shareWXMini(Context mContext, ShareBean mShareBean, IResponseListener mResponseListener) {
	}
}
