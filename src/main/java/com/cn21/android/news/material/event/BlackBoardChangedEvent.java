package com.cn21.android.news.material.event;

/**
 * 黑板报创建或修改事件
 */
public class BlackBoardChangedEvent {
}
