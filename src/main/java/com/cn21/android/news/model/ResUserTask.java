package com.cn21.android.news.model;

/**
 * 提交积分的返回：ret 为 0 时 score 为本次获得的积分，msg 为提示
 */
public class ResUserTask extends BaseEntity {

    public int score;
}
