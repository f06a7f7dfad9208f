/*
 * Decides whether to show the red dot on the profile entry from two saved flags.
 */
package com.cn21.android.news.manage;

import com.cn21.android.news.utils.PrefsUtils;

/**
 * "我的"红点：有新收益或新任务时显示
 */
public class ProfitRedPointManager {

    private static ProfitRedPointManager instance;

    private ProfitRedPointManager() {
    }

    public static synchronized ProfitRedPointManager getInstance() {
        if (instance == null) {
            instance = new ProfitRedPointManager();
        }
        return instance;
    }

    public boolean hasRedPoint() {
        // True when either the profit flag or the task flag is set; both default to false, so
        // flags that were never saved show no dot.
        return PrefsUtils.getBoolean("key_is_show_profit_red_point", false)
                || PrefsUtils.getBoolean("key_is_show_task_red_point", false);
    }
}
