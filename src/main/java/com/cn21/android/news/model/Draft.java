/*
 * Data holder for a draft card: its id, style, title and type, the DraftItem entries it contains,
 * a remain count and a timestamp. toString prints every field in one line, and the list is
 * rendered through each DraftItem's own toString.
 */
package com.cn21.android.news.model;

import java.util.List;

public class Draft {
    public String cardId;
    public String cardStyle;
    public String cardTitle;
    public String cardType;
    public List<DraftItem> list;
    public int remain;
    public long timestamp;

    @Override
    public String toString() {
        return "Draft{" +
                "cardId='" + cardId + '\'' +
                ", cardStyle='" + cardStyle + '\'' +
                ", cardTitle='" + cardTitle + '\'' +
                ", cardType='" + cardType + '\'' +
                ", list=" + list +
                ", remain=" + remain +
                ", timestamp=" + timestamp +
                '}';
    }
}
