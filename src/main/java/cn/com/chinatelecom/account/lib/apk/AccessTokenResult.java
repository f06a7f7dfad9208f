/*
 * Plain holder for a token exchange outcome; result stays -1 until something sets it.
 */
package cn.com.chinatelecom.account.lib.apk;

/**
 * 天翼帐号客户端换取的 accessToken。
 */
public class AccessTokenResult {
	public int result = -1;
	public String errorDescription;
	public String accessToken;
	public long expiresIn;
	public String openId;
}
