package com.cn21.httpapi;

/**
 * 列表类请求(如取 MQTT 服务器信息)的结果：成功时 jsonObjstr 为应答内容，否则为 null。
 */
public interface ClientGetListListener {
	void onGetNewsListResponse(String jsonObjstr, PushAppClient.Client_Error error);
}
