/*
 * Maps a Platform value to a new IShare instance: QQ, WEIXIN and SINA each build their
 * implementation class through reflection, while TIANYI returns null, and a null platform logs a
 * warning and also returns null.
 */
package com.cn21.share.factory;

import android.util.Log;

/**
 * 分享工厂类
 */
@SuppressWarnings("rawtypes")
public class ShareFactory {
	
	/** 日志标签 */
	private static final String TAG = ShareFactory.class.getSimpleName();
	
	/** 分享到的平台 */  
	public static enum Platform {QQ,WEIXIN,TIANYI,SINA}
	
	/** 根据平台创建分享实例，天翼平台返回null */
	public static IShare createShareApi(Platform platform) throws InstantiationException, IllegalAccessException{
		IShare iShare = null;
		Class clazz = null;
		
		if (platform == Platform.QQ) {
			clazz = ShareToQQ.class;
			// newInstance needs an accessible no-argument constructor; its reflection exceptions
			// propagate to the caller through this method's throws clause.
			iShare = (ShareToQQ) clazz.newInstance();
		} else if (platform  == Platform.WEIXIN) {
			clazz = ShareToWeixin.class;
			iShare = (ShareToWeixin) clazz.newInstance();
		}else if(platform  == Platform.SINA){
			clazz = ShareToSina.class;
			iShare = (ShareToSina) clazz.newInstance();
		}
		else if(platform == Platform.TIANYI){
			// 天翼平台暂无分享实现
		}else {
			Log.w(TAG, "Can't find the corresponding class");
		}
		
		return iShare;
	}
}
