/*
 * Maps a stats type to an event id: 1 gives article_read, and 3 gives read_3.
 */
package com.cn21.android.news.manage.stats;

/**
 * 按统计类型给出阅读统计记录器; 1 为文章阅读。
 */
public class ReadStatsFactory {

    public static ReadStatsRecorder create(int type) {
        return new ReadStatsRecorder(type == 1 ? "article_read" : "read_" + type);
    }
}
