/*
 * Each call builds a new tracker for type 1. Every other type yields null, which callers must
 * check for.
 */
package com.cn21.android.news.manage.read;

public class ReadTrackerFactory {

    /**
     * @return 类型为1时返回阅读时长统计，否则返回null
     */
    public static ReadTracker create(int trackerType) {
        ReadTracker readTracker = null;
        switch (trackerType) {
            case 1:
                readTracker = new ReadTimeTracker();
                break;
        }
        return readTracker;
    }
}
