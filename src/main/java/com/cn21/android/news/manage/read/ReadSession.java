package com.cn21.android.news.manage.read;

/**
 * Contract for a reading session that is begun, ended and asked for its reading progress as an
 * int.
 */
public interface ReadSession {

    void begin();

    void end();

    /**
     * @return 阅读进度
     */
    int getProgress();
}
