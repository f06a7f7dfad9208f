package com.cn21.android.news.service;

/**
 * 编辑推送新闻服务. ClientUtil.cancelEditorPushNewsService cancels its alarm.
 */
public class EditorPushNewsService extends NewsServiceBase {
}
