/*
 * Assigns each of twenty fixed group names a color string from a palette of eight-digit #AARRGGBB
 * values, and picks a random palette entry for any other name. The static initializer fills the
 * shared map from the palette by index, and getColorByName reads only that map and the palette.
 */
package com.cn21.android.news.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Random;

public class GroupColorMaping {
    private static final String[] colorArray = new String[] { "#CCE5004F", "#CCE91E2E", "#CCE60012", "#CCFF43B6", "#CC6C6C6C", "#CCFFB13B", "#CC930A85", "#CC13B5B1", 
        "#CCE5004F", "#CCF94217", "#CC2EB295", "#CCF19715", "#CC085C57", "#CC1EA55A", "#CC996C33", "#CCA7927C", "#CCFFAA28", 
        "#CC1D2088", "#CC00B7EE", "#CCEB6100" };
    
    /**
     * Public and mutable, so any caller can add or replace entries; it holds exactly the twenty
     * names put in at class load.
     */
    public static HashMap<String, String> mGroupColor = new HashMap<>();
    static {
        mGroupColor.put("情感", colorArray[0]);
        mGroupColor.put("新闻", colorArray[1]);
        mGroupColor.put("娱乐", colorArray[2]);
        mGroupColor.put("时尚", colorArray[3]);
        mGroupColor.put("电影", colorArray[4]);
        mGroupColor.put("文学与艺术", colorArray[5]);
        mGroupColor.put("动漫与游戏", colorArray[6]);
        mGroupColor.put("旅游", colorArray[7]);
        mGroupColor.put("生活", colorArray[8]);
        mGroupColor.put("体育", colorArray[9]);
        mGroupColor.put("健康", colorArray[10]);
        mGroupColor.put("星座", colorArray[11]);
        mGroupColor.put("汽车", colorArray[12]);
        mGroupColor.put("教育", colorArray[13]);
        mGroupColor.put("历史", colorArray[14]);
        mGroupColor.put("军事", colorArray[15]);
        mGroupColor.put("涨知识", colorArray[16]);
        mGroupColor.put("商业", colorArray[17]);
        mGroupColor.put("科技", colorArray[18]);
        mGroupColor.put("搞笑", colorArray[19]);
    }
    
    public static String getColorByName(String groupName) {
        String color;
        // A null or empty name becomes "", which is not a key, so it always falls through to a
        // random color.
        if (TextUtils.isEmpty(groupName))
            groupName = "";
        if (mGroupColor.containsKey(groupName)) {
            color = mGroupColor.get(groupName);
        } else {
            // A new Random is made per call, so repeated calls for the same unknown name can
            // return different colors.
            Random random = new Random();
            color = colorArray[random.nextInt(colorArray.length)];
        }
        return color;
    }
    
}
