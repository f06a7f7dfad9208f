/*
 * Response for a mark list page: an optional pinned mark, the marks themselves, members and menus
 * of the list, the list's own description in obj, and a server timestamp.
 */
package com.cn21.android.news.model;

import java.util.List;

public class ArticleMarkListEntity extends BaseEntity {

    public ArticleMarkList stickyMark;

    public List<ArticleMarkList> marks;

    public List<ArticleMarkListMember> members;

    public List<ArticleMarkListMenu> menus;

    public ArticleMarkList obj;


    /**
     * Server time as a string; per the note on ArticleMarkList.expireDate, subscription expiry is
     * compared against it.
     */
    public String timestamp;

    /**
     * stickyMark and menus are left out of this output.
     */
    @Override
    public String toString() {
        return "ArticleMarkListEntity{" +
                "marks=" + marks +
                ", members=" + members +
                ", obj=" + obj +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
