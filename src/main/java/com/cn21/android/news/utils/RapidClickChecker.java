/*
 * Debounces clicks with one timestamp shared by both checks. An accepted call records the current
 * time and a rejected call does not, so rapid clicks are measured from the last accepted one.
 */
package com.cn21.android.news.utils;

/**
 * 快速点击检查器
 * 用于防止按钮被快速重复点击
 */
public class RapidClickChecker {

    /**
     * Because both methods share this field, an accepted isQuickClick also starts isRepeatClick's
     * 1000 ms window. A difference of zero or less counts as not rapid.
     */
    private static long lastClickTime = 0;
    
    /**
     * 检查是否为快速点击
     * @return true 如果是快速点击（500ms内），false 否则
     */
    public static boolean isQuickClick() {
        final long currentTime = System.currentTimeMillis();
        final long timeDiff = currentTime - lastClickTime;
        if (0 < timeDiff && timeDiff < 500) {
            // 快速点击，返回 true
            return true;
        }
        // 更新点击时间
        lastClickTime = currentTime;
        return false;
    }

    /**
     * 检查是否为重复点击
     * @return true 如果是重复点击（1000ms内），false 否则
     */
    public static boolean isRepeatClick() {
        final long currentTime = System.currentTimeMillis();
        final long timeDiff = currentTime - lastClickTime;
        if (0 < timeDiff && timeDiff < 1000) {
            // 重复点击，返回 true
            return true;
        }
        // 更新点击时间
        lastClickTime = currentTime;
        return false;
    }
}
