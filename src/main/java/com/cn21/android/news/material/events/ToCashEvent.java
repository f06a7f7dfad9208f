package com.cn21.android.news.material.events;

/**
 * 去兑现事件
 *
 */

public class ToCashEvent {
}
