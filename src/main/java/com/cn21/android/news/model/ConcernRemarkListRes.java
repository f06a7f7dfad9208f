/*
 * A list of remark entries together with a checksum string.
 */
package com.cn21.android.news.model;

import java.util.List;

public class ConcernRemarkListRes extends BaseEntity{
    public String checksum;
    public List<ConcernRemarkEntity> list;
}
