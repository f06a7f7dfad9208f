/*
 * Holds one post for display, plus a second set of ret-prefixed fields for a reposted post and
 * four trailing String fields, and lets Android move it between components as a Parcelable. An
 * instance is built in one of two ways: empty through the public constructor and then filled field
 * by field with setters, or all at once from a Parcel through CREATOR and the private Parcel
 * constructor. writeToParcel and that constructor must stay in step over all 28 fields. Every
 * field is plain mutable state, with no checks or locking.
 */
package com.cn21.android.news.weibohui.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cn21.android.news.weibohui.utils.WeiboHelper;

public class Weibo implements Parcelable {

	private String id;
	private String screenName;
	private String userUrl;
	private String profileImageUrl;
	private String text;
	private String originalPic;
	private String bmiddlePic;
	private String thumbnailPic;
	private String createdAt;
	private String from;
	private int rt;
	private int comments;
	/**
	 * Stored and returned as an int, not a boolean: isVerified() hands this number back unchanged,
	 * as isRetweet() and isRetVerified() do for theirs, and a new Weibo reads 0 for all three.
	 */
	private int isVerified;
	private String gender;
	
	//转发
	private int isRetweet;	
	/**
	 * The ret-prefixed fields form a second set beside the top-level ones: verified flag, gender,
	 * id, user URL, screen name, text and three picture sizes. They have no counterpart for
	 * profileImageUrl, createdAt, from, rt or comments. Nothing here ties them to isRetweet, so
	 * they are parcelled whether or not it is set.
	 */
	private int isRetVerified;
	private String retGender;
	private String retweetId;
	private String retweetUserUrl;
	private String retweetScreenName;
	private String retweetText;
	private String retweetOriginalPic;
	private String retweetBmiddlePic;
	private String retweetThumbnailPic;
	
	//用于对应当前微博登录的用户id
	private String userId;
	//用于微博列表刷新、翻页数据记录
	private String cursorId;
	/**
	 * Like cursorId, these are Strings, so any ordering or numeric comparison is left to callers.
	 */
	private String lastMaxId;
	private String lastTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getUserUrl() {
		return userUrl;
	}

	public void setUserUrl(String userUrl) {
		this.userUrl = userUrl;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getOriginalPic() {
		return originalPic;
	}

	public void setOriginalPic(String originalPic) {
		this.originalPic = originalPic;
	}

	public String getBmiddlePic() {
		return bmiddlePic;
	}

	public void setBmiddlePic(String bmiddlePic) {
		this.bmiddlePic = bmiddlePic;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

	public void setThumbnailPic(String thumbnailPic) {
		this.thumbnailPic = thumbnailPic;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * Returns WeiboHelper.getHrefText applied to the stored value, not the value itself, so
	 * setFrom(x) followed by getFrom() need not give x. writeToParcel sends the raw field, so a
	 * parcel round trip keeps it unprocessed and the conversion runs again on every call.
	 */
	public String getFrom() {
		return WeiboHelper.getHrefText(from);
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getRt() {
		return rt;
	}

	public void setRt(int rt) {
		this.rt = rt;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int isVerified() {
		return isVerified;
	}

	public void setVerified(int isVerified) {
		this.isVerified = isVerified;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int isRetweet() {
		return isRetweet;
	}

	public void setRetweet(int isRetweet) {
		this.isRetweet = isRetweet;
	}

	public int isRetVerified() {
		return isRetVerified;
	}

	public void setRetVerified(int isRetVerified) {
		this.isRetVerified = isRetVerified;
	}

	public String getRetGender() {
		return retGender;
	}

	public void setRetGender(String retGender) {
		this.retGender = retGender;
	}

	public String getRetweetId() {
		return retweetId;
	}

	public void setRetweetId(String retweetId) {
		this.retweetId = retweetId;
	}

	public String getRetweetUserUrl() {
		return retweetUserUrl;
	}

	public void setRetweetUserUrl(String retweetUserUrl) {
		this.retweetUserUrl = retweetUserUrl;
	}

	public String getRetweetScreenName() {
		return retweetScreenName;
	}

	public void setRetweetScreenName(String retweetScreenName) {
		this.retweetScreenName = retweetScreenName;
	}

	public String getRetweetText() {
		return retweetText;
	}

	public void setRetweetText(String retweetText) {
		this.retweetText = retweetText;
	}

	public String getRetweetOriginalPic() {
		return retweetOriginalPic;
	}

	public void setRetweetOriginalPic(String retweetOriginalPic) {
		this.retweetOriginalPic = retweetOriginalPic;
	}

	public String getRetweetBmiddlePic() {
		return retweetBmiddlePic;
	}

	public void setRetweetBmiddlePic(String retweetBmiddlePic) {
		this.retweetBmiddlePic = retweetBmiddlePic;
	}

	public String getRetweetThumbnailPic() {
		return retweetThumbnailPic;
	}

	public void setRetweetThumbnailPic(String retweetThumbnailPic) {
		this.retweetThumbnailPic = retweetThumbnailPic;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCursorId() {
		return cursorId;
	}

	public void setCursorId(String cursorId) {
		this.cursorId = cursorId;
	}

	public String getLastMaxId() {
		return lastMaxId;
	}

	public void setLastMaxId(String lastMaxId) {
		this.lastMaxId = lastMaxId;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	
	/**
	 * Reads in exactly the order writeToParcel wrote: ten strings from id to from, three ints (rt,
	 * comments, isVerified), then gender, two ints (isRetweet, isRetVerified), and twelve strings
	 * from retGender to lastTime. A Parcel holds no field names, so a change made on only one side
	 * shifts every later read into the wrong field.
	 */
	private Weibo(Parcel in){
		id = in.readString();
		screenName = in.readString();
		userUrl = in.readString();
		profileImageUrl = in.readString();
		text = in.readString();
		originalPic = in.readString();
		bmiddlePic = in.readString();
		thumbnailPic = in.readString();
		createdAt = in.readString();
		from = in.readString();
		rt = in.readInt();
		comments = in.readInt();
		isVerified = in.readInt();
		gender = in.readString();
		isRetweet = in.readInt();
		isRetVerified = in.readInt();
		retGender = in.readString();
		retweetId = in.readString();
		retweetUserUrl = in.readString();
		retweetScreenName = in.readString();
		retweetText = in.readString();
		retweetOriginalPic = in.readString();
		retweetBmiddlePic = in.readString();
		retweetThumbnailPic = in.readString();
		userId = in.readString();
		cursorId = in.readString();
		lastMaxId = in.readString();
		lastTime = in.readString();
	}

	/**
	 * Leaves every String null and every int 0 until setters fill them.
	 */
	public Weibo(){}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(screenName);
		dest.writeString(userUrl);
		dest.writeString(profileImageUrl);
		dest.writeString(text);
		dest.writeString(originalPic);
		dest.writeString(bmiddlePic);
		dest.writeString(thumbnailPic);
		dest.writeString(createdAt);
		dest.writeString(from);
		dest.writeInt(rt);
		dest.writeInt(comments);
		dest.writeInt(isVerified);
		dest.writeString(gender);
		dest.writeInt(isRetweet);
		dest.writeInt(isRetVerified);
		dest.writeString(retGender);
		dest.writeString(retweetId);
		dest.writeString(retweetUserUrl);
		dest.writeString(retweetScreenName);
		dest.writeString(retweetText);
		dest.writeString(retweetOriginalPic);
		dest.writeString(retweetBmiddlePic);
		dest.writeString(retweetThumbnailPic);
		dest.writeString(userId);
		dest.writeString(cursorId);
		dest.writeString(lastMaxId);
		dest.writeString(lastTime);
	}
	
	/**
	 * Android finds this field by the name CREATOR when unparcelling, so it must stay public
	 * static final under that name.
	 */
	public static final Parcelable.Creator<Weibo> CREATOR = new Parcelable.Creator < Weibo >(){

		@Override
		public Weibo createFromParcel(Parcel source) {
			
			return new Weibo(source);
		}

		@Override
		public Weibo[] newArray(int size) {
			
			// Returns an array of the requested size filled with nulls.
			return new Weibo[size];
		}
	};
	
}
