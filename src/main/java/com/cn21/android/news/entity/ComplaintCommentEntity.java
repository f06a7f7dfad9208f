/*
 * Plain record for one comment on a complaint. Here ids and the good and bad counts are ints,
 * unlike the string counts in the complaint list record.
 */
package com.cn21.android.news.entity;

public class ComplaintCommentEntity {
    public int id;
    public String topic;
    public int pid;
    public int rid;
    public int type;
    public int userid;
    public String ctime;
    public String username;
    public int good;
    public int bad;
    // 用户投票开关
    public boolean voteFlag = false;
    /**
     * Starts at 0, beside voteFlag, which starts false.
     */
    public int status = 0;
    public String userimageurl;

}
