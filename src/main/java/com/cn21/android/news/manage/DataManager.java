/*
 * Answers start and exit sync requests at once, doing no work, by calling back with the request
 * type.
 */
package com.cn21.android.news.manage;

import android.content.Context;

import com.cn21.android.news.utils.Constants;

/**
 * 主界面在启动（{@link Constants#TYPE_ON_START}）和退出（{@link Constants#TYPE_ON_EXIT}）时同步数据。
 * 回调的 updateType 为 0 时主界面才提示；这里没有要提示的更新，按请求类型回调。
 */
public class DataManager {

	public static void request(Context context, int type, DataCallback callback) {
		if (callback != null) {
			// Because updateType is the request type, the main screen prompts only when type is 0;
			// isSuccess is 1 and errorInfo is null.
			callback.onResult(type, 1, null);
		}
	}
}
