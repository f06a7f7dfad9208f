/*
 * One entry of a reading history. Entries flagged isNewDay get view type 22 and all others get 23.
 */
package com.cn21.android.news.model;

public class ReadTrackEntity extends BaseItemEntity {

    public int id;
    public long createTime;
    public String articleId;
    public String title;
    public int articleType;
    public boolean isNewDay;
    public String firstPicUrl;
    public String createDay;

    @Override
    public int getItemViewType() {
        if (isNewDay) {
            return 22;
        }
        return 23;
    }
}
