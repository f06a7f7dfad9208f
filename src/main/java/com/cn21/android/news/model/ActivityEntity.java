/*
 * Holds one activity entry's title, summary, thumbnail, link and top time, and reports list view
 * type 22.
 */
package com.cn21.android.news.model;

public class ActivityEntity extends BaseItemEntity {

    public String title;
    public String summary;
    public String thumbPicUrl;
    public String linkUrl;
    public long topTime;

    @Override
    public int getItemViewType() {
        return 22;
    }
}
