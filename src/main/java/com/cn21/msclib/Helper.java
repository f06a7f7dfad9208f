package com.cn21.msclib;

import java.nio.charset.Charset;

/**
 * 应用密钥的保管处。原库把各平台的 appKey/私钥存放在本地库中，这里只留占位值：
 * 真实密钥不随源码发布，部署时在此填入。
 */
public class Helper {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** QQ appKey */
	public static byte[] sa9f56() {
		return "YOUR_QQ_APP_KEY".getBytes(UTF8);
	}

	/** 微信 appSecret */
	public static byte[] saefa5() {
		return "YOUR_WX_APP_SECRET".getBytes(UTF8);
	}

	/** 新浪微博 appKey */
	public static byte[] sabeb6() {
		return "YOUR_WEIBO_APP_SECRET".getBytes(UTF8);
	}

	/** 广告 SDK 公钥 */
	public static byte[] sabeaa() {
		return "YOUR_AD_PUBLIC_KEY".getBytes(UTF8);
	}

	/** 流量控制(FlowCon)私钥 */
	public static byte[] sa9c2d() {
		return "YOUR_FLOWCON_PRIVATE_KEY".getBytes(UTF8);
	}

	/** 支付宝授权 RSA 私钥(加密存放) */
	public static byte[] sa8410() {
		return "YOUR_ALIPAY_RSA_PRIVATE_KEY".getBytes(UTF8);
	}

	/** 天翼账号 appSecret */
	public static byte[] sa57e3() {
		return "YOUR_TIANYI_APP_SECRET".getBytes(UTF8);
	}
}
