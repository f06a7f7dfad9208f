/*
 * Serializable profile of a logged-in user or team member. It combines account data, credit and
 * coin figures, social counts and team role. Integer codes follow the field comments; for example,
 * identityStatus runs from 0 (not a member) to 3 (creator). checked is a local flag marking the
 * user currently being viewed.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

public class UserLoginEntity implements Serializable {
    public String openid;        //用户的openid
    public String phone;         //用户的手机号
    public int totalCredit;//用户总的积分
    public int needCredit;//用户下次升级需要的积分
    public String kjToken;

    /*以下参数为编辑团队接口获取用户信息添加*/
    public String nickName;      //昵称（当没有备注名的时候，用nickName显示）
    public String realname;
    public String iconUrl;       //头像
    public int kcoin;
    public int profit;
    public int concernCount;    //用户关注的人数
    public int fansCount;       //用户的粉丝数目
    public String memo;         //用户的备注
    public String roles;        //角色 逗号分隔
    public int recommend;       //1 代表是热点作者，0代表非热点作者
    public int isVip;
    public String job;          //Job
    public int sex;
    public String occupation;   //职业
    public int creditRank;      //0或者null,表示没有星;1表示1颗
    public int accountType;       //账户类型
    public int unreadCount;   //未读通知的数量
    public int bindUserCount; //是否绑定云上用户，0未绑定，1绑定了
    public String age;
    public String bgImgUrl;    //团队页背景图
    public String edu;
    public String signature;
    public int identityStatus; //当前用户团队成员身份（0不是团队成员，1是团队成员，2是团队管理员，3是团队创建者）
    public int isAuthor;
    public int changeBgRole;     //0(作者与非作者) 1(团队创建者与普通成员可更改背景)

    public boolean checked;//自定义的，指当前是否正在查看的用户,true表示是正在查看的用户
}
