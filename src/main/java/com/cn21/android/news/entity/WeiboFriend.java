/*
 * Holds a social-network friend entry with an invited flag, picture URL, nickname and site; the
 * constructor starts invited at 0.
 */
package com.cn21.android.news.entity;

import java.io.Serializable;

public class WeiboFriend implements Serializable {
	public int invited;
	public String picUrl;
	public String nickName;

	public String site;
	public WeiboFriend() {
		invited = 0;
	}

}
