package com.cn21.share.factory;

import android.content.Context;

import com.cn21.share.bean.ShareBean;
import com.tencent.tauth.IUiListener;

/**
 * 操作分享接口
 */
public interface IShare {

	/**
	 * 
	 * <p>
	 * 
	 * 功能描述 :
	 * 
	 * 打开授权界面进行授权
	 * 
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param shareParamsBean
	 *            开发者应用包信息
	 * @param responseListener
	 *            分享结果回调函数
	 *            
	 * 
	 */
	public void login(Context context, ShareBean shareParamsBean,
			IResponseListener responseListener);

	/**
	 * 
	 * <p>
	 * 
	 * 功能描述 :
	 * 
	 * 注销
	 * 
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param shareParamsBean
	 *            开发者应用包信息
	 * @param responseListener
	 *            分享结果回调函数
	 *           
	 * 
	 */
	public void logout(Context context, ShareBean shareParamsBean,
			IResponseListener responseListener);

	/**
	 * 
	 * <p>
	 * 
	 * 通过授权或者login登录获取昵称、头像等信息
	 * 
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param responseListener
	 *            用户信息返回结果
	 */
	public void getUserInfo(Context context, ShareBean shareParamsBean,
			IResponseListener responseListener);

	
	/**
	 * 
	 * <p>
	 * 
	 * 通过token获取用户信息
	 * 
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param responseListener
	 *            用户信息返回结果
	 */
	public void getUserInfoViaToken(Context context, ShareBean shareParamsBean,
			IResponseListener responseListener);

	/**
	 * 
	 * <p>
	 * 
	 * 分享文本内容
	 * 
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param isShareToQzone
	 *            false：QQ好友分享；true：QQ空间分享
	 * @param responseListener
	 *            分享结果回调
	 */
	public void shareText(Context context, ShareBean shareParamsBean,
			boolean isShareToQzone, IResponseListener responseListener);

	/**
	 * 
	 * <p>
	 * 
	 * 分享网页内容
	 * 
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param isShareToQzone
	 *            false：QQ好友分享；true：QQ空间分享
	 * @param responseListener
	 *            分享结果回调
	 */

	public void shareWebPage(Context context, ShareBean shareParamsBean,
			boolean isShareToQzone, IResponseListener responseListener);

	/**
	 * 
	 * <p>
	 * 
	 * 分享图片内容
	 * 
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param isShareToQzone
	 *            false：QQ好友分享；true：QQ空间分享
	 * @param responseListener
	 *            分享结果回调
	 */
	public void shareImage(Context context, ShareBean shareParamsBean,
			boolean isShareToQzone, IResponseListener responseListener);

	/**
	 * ShareToQQ leaves this empty. It starts nothing and never calls responseListener. The same
	 * holds for getUserInfoViaToken and shareText there, so a caller waiting on the listener gets
	 * no result from those.
	 */
	public void shareWXMini(Context context, ShareBean shareParamsBean, IResponseListener responseListener);

	/**
	 * 获取登录成功的回调函数
	 * 
	 * @return 登录回调
	 */
	public IUiListener getIUiListener();

}
