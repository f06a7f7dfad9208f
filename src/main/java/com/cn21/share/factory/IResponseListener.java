package com.cn21.share.factory;

/**
 * 分享/登录结果回调：type 为结果码，json 为结果内容。
 */
public interface IResponseListener {
	void onResult(int type, String json);
}
