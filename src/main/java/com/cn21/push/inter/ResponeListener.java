package com.cn21.push.inter;

/**
 * 推送服务接口的应答：response 为应答正文，请求失败时为 null。在主线程回调。
 */
public interface ResponeListener {
	void onCallBack(String response);
}
