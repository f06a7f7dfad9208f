/*
 * User item for lists and profiles, holding server fields plus a block of local-only ones. getName
 * and getIntro choose display text by fallback order. getRoleFlag turns the comma-separated roles
 * string into ROLE_COMMON, ROLE_BLUE_V or ROLE_ORANGE_V for badge-style display.
 */
package com.cn21.android.news.model;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 用户的实体
 */
public class UserEntity extends BaseItemEntity {

    /**
     * String.split treats this as a regex, and a comma has no special meaning there, so it splits
     * literally.
     */
    public static final String ROLES_SPLIT = ",";

    public static final int ROLE_COMMON = 0;
    public static final int ROLE_BLUE_V = 1;
    public static final int ROLE_ORANGE_V = 2;

    @Override
    public int getItemViewType() {
        return 0;
    }

    public String contactName; //订阅名字
    public int accountType;    //账户类型
    public int isAuthor;       //是否是作者  取值:1,是作者 ;0,不是作者
    public String memo;        //备注
    public String nickName;    //昵称
    public String openid;      //openid
    public String iconUrl;     //头像
    public String remarkName;  //备注

    public int userWeight; //用户身份标识
    public String recommendReason; // 推荐理由
    public String propertyName; //用户权限
    public String propertyValue; //用户权限值

    public ArrayList<GroupEntity> beGoodAt;

    public int fansCount;
    public int concernCount;
    public int isConcern;        //1 已关注 0 未关注
    public int isSpecConcern;    //0未特别关注，1已特别关注

    public int isFollowingMe;    //0 未被关注中 非0则已被关注
    public int shareCount;

    public int rcmdCount;

    public int wellChosenCount;

    public int beStoreCount; // 被收藏次数
    public int beShareCount; // 被分享次数
    /**
     * 年龄
     */
    public String age;
    /**
     * 性别
     */
    public String sex;
    /**
     * 职业
     */
    public String occupation;
    /**
     * 学校
     */
    public String edu;

    public String signature;

    public int beDigCount; //被点赞数量

    public int creditRank; //信用等级

    //-------------------
    //角色数据，逗号分隔
    public String roles;

    /**
     * Scans tokens left to right and returns on the first recognised one, so order matters:
     * "editor,gold_pusher" gives ROLE_BLUE_V, while "gold_pusher,editor" gives ROLE_ORANGE_V.
     * Tokens are not trimmed, so " editor" is not recognised. Null, empty or unrecognised input
     * returns 0, which equals ROLE_COMMON.
     */
    public static int getRoleFlag(String rolesString) {
        int roleFlag = 0;
        if (!TextUtils.isEmpty(rolesString)) {
            //按逗号拆分字符串
            String[] rolesArr = rolesString.split(ROLES_SPLIT);
            if (rolesArr != null) {
                for (int i = 0; i < rolesArr.length; i++) {
                    if ("gold_pusher".equals(rolesArr[i])) {
                        return ROLE_ORANGE_V;
                    } else if ("original_author".equals(rolesArr[i]) || "cooperate".equals(rolesArr[i]) || "editor".equals(rolesArr[i])) {
                        return ROLE_BLUE_V;
                    }
                }
            }
        }
        return roleFlag;
    }

    //-------------------

    //------------------------添加 不会给服务期发送的字段 ----------------------------------
    /* 标记出该item是否被选择，但不会被保存到服务器中 */
    public boolean isChoose;
    /*显示在listview第一个显示的名字*/
    public SpannableStringBuilder nickNameSpannableStringBuilder;
    /*我的资料新加的字段*/
    public String job;
    public int isVip; //1：Vip作者
    public String bgImgUrl;//背景图
    //--------------------------------------------------------------------------------------

    public String getName() {
        if (!TextUtils.isEmpty(remarkName)) { //优先用remarkName，没有用contactName替代，都没有才用nickName
            return remarkName;
        } else if (!TextUtils.isEmpty(contactName)) {
            return contactName;
        } else {
            // nickName is returned even when it too is null or empty.
            return nickName;
        }
    }

    /**
     * signature wins over memo. When both are null or empty, a fixed placeholder string is
     * returned, so the result is never null.
     */
    public String getIntro() {
        if (!TextUtils.isEmpty(signature)) {
            return signature;
        } else if (!TextUtils.isEmpty(memo)) {
            return memo;
        } else {
            return "暂无简介";
        }

    }
}
