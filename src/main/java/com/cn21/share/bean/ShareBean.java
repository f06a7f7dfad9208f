/*
 * Plain mutable holder for one share or login request. It carries the platform credentials, the
 * text and link to share, and several ways to give an image: a Bitmap, one URL, a list of URLs, a
 * local path or a resource id. Getters and setters do no checks and no copies, so getImageUrls
 * returns the very list that was passed in. Unlike PersonBean it is not Serializable.
 */
package com.cn21.share.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 分享与第三方登录的参数：各平台的 appid/appkey 以及要分享的内容。
 * 各平台的子类只用于区分平台，取值都在这里。
 */
public class ShareBean {

	private String appId;
	private String appKey;
	private String redirect_url;
	private String title;
	private String description;
	private String url;
	/**
	 * Held by reference; the bean neither copies nor recycles the bitmap.
	 */
	private Bitmap bitmap;
	private String imageUrl;
	private ArrayList<String> imageUrls;
	private String localImgUrl;
	/**
	 * Defaults to 0, which is never a valid Android resource id.
	 */
	private int localResImg;
	private int localResImgSize;
	private String userName;
	private String webpageUrl;
	private String path;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getRedirect_url() {
		return redirect_url;
	}

	public void setRedirect_url(String redirect_url) {
		this.redirect_url = redirect_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public String getLocalImgUrl() {
		return localImgUrl;
	}

	public void setLocalImgUrl(String localImgUrl) {
		this.localImgUrl = localImgUrl;
	}

	public int getLocalResImg() {
		return localResImg;
	}

	public void setLocalResImg(int localResImg) {
		this.localResImg = localResImg;
	}

	public int getLocalResImgSize() {
		return localResImgSize;
	}

	public void setLocalResImgSize(int localResImgSize) {
		this.localResImgSize = localResImgSize;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getWebpageUrl() {
		return webpageUrl;
	}

	public void setWebpageUrl(String webpageUrl) {
		this.webpageUrl = webpageUrl;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
