package com.cn21.android.news.material.event;

/**
 * 提现完成事件
 */
public class CashEvent {
}
