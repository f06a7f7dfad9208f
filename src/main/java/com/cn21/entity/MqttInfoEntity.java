package com.cn21.entity;

/**
 * 推送服务器(MQTT)的连接信息，由取服务器信息接口下发；password 为 XXTEA 密文。
 */
public class MqttInfoEntity {
	public String protocol;
	public String host;
	public String port;
	public String userName;
	public String password;
}
