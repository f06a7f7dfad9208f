/*
 * Holds one user action as an action name and a message string, and builds messages in a
 * brace-wrapped TYPE/CONTENT form.
 */
package com.cn21.android.news.dao.entity;

public class UserActionEntity {
    public enum Action_Info {SUBSCRIBE, SHARE, STAY_TIME, COLLECT}

    public enum Stay_Tpye {LIST, ARTICLE, ALL}

    public String ACTION;
    public String ACTION_MSG;

    /**
     * Appends the values as given, unquoted. For type LIST, id 12 and time 30 it returns
     * {TYPE:LIST,CONTENT:12,TIME:30}.
     */
    public String getStayTimeMsg(String type, String id, String time) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{TYPE:").append(type).append(",CONTENT:").append(id).append(",TIME:").append(time).append("}");
        return buffer.toString();
    }

    /**
     * The type is always ARTICLE, so a URL u gives {TYPE:ARTICLE,CONTENT:u}.
     */
    public String getCollectMsg(String articleUrl) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{TYPE:").append(Stay_Tpye.ARTICLE.name()).append(",CONTENT:").append(articleUrl).append("}");
        return buffer.toString();
    }
}
