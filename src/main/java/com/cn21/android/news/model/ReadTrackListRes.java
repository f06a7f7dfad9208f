/*
 * Response with reading totals, a memo and the list of read-history entries.
 */
package com.cn21.android.news.model;

import java.util.List;

public class ReadTrackListRes extends BaseEntity {

    public int readCount;
    public int readTime;
    public String memo;
    public List<ReadTrackEntity> list;
}
