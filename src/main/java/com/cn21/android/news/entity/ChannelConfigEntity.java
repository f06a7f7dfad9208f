/*
 * Plain record pairing a channel name with a list of function names.
 */
package com.cn21.android.news.entity;

import java.util.List;

public class ChannelConfigEntity {
    public String channelName;
    public List<String> functionNames;
}
