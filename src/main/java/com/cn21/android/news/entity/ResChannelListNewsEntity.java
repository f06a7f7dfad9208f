/*
 * Response wrapper with a Total count and news rows; Rows starts as an empty list rather than
 * null.
 */
package com.cn21.android.news.entity;

import com.cn21.android.news.dao.entity.ChannelListNewsEntity;

import java.util.ArrayList;
import java.util.List;

public class ResChannelListNewsEntity {
	public int Total;
	public List<ChannelListNewsEntity> Rows = new ArrayList<ChannelListNewsEntity>();
}
