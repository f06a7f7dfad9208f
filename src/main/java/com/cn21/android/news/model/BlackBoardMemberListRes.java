/*
 * Member list response for a board: total count, the board's permission mode, and members that
 * carry blacklist and permission flags. Members report view type 22 and MemberGroupTitle headers,
 * built from a title string, report 23, so an adapter can tell them apart.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;

public class BlackBoardMemberListRes extends BaseEntity {


    //总成员数
    public int total;
    //管理权限： 0 所有人  1 仅管理员
    public int topicPerm;
    public ArrayList<BlackBoardMemberEntity> users;

    public static class BlackBoardMemberEntity extends UserEntity {

        @Override
        public int getItemViewType() {
            return 22;
        }

        public int isBlacklist;
        public int topicPerm;
    }
    public static class MemberGroupTitle extends BaseItemEntity{

        public String title;
        public MemberGroupTitle(String title){
            this.title = title;
        }

        @Override
        public int getItemViewType() {
            return 23;
        }
    }
}
