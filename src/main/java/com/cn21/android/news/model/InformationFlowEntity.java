/*
 * Home feed response: cards, total and unfollowed counts, and any pending drafts.
 */
package com.cn21.android.news.model;

import java.util.List;

public class InformationFlowEntity extends BaseEntity {
    public int totalCount;
    public int notFollowCount;
    public List<Card> list;
    public Draft drafts;
}
