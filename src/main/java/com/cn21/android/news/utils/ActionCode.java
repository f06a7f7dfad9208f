/*
 * Static data only: one constant list of action-code strings, with no behavior of its own.
 */
package com.cn21.android.news.utils;

import java.util.Arrays;
import java.util.List;

/**
 * 客户端会完成、会上报的积分任务动作码；任务列表只保留这些任务，外加三个活跃度阶段任务。
 */
public class ActionCode {

	/**
	 * Arrays.asList gives a fixed-size list, so add or remove throws
	 * UnsupportedOperationException; the set changes only by editing this literal.
	 */
	public static final List<String> list = Arrays.asList(
			"active_accumulate_1",
			"active_accumulate_2",
			"active_accumulate_3",
			"sign_accumulate",
			"share_common",
			"share_weixin",
			"review_common",
			"bottle_common",
			"read_orginal",
			"read_local",
			"read_subscribe",
			"read_push",
			"ad_common",
			"invite_accumulate",
			"invite_feedback_recommended");
}
