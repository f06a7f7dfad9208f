/*
 * List entry with the fixed view type 34 and a flag, read through hasData(), that tells whether it
 * has data.
 */
package com.cn21.android.news.model;

public class MainHotArticleItemEntity extends BaseItemEntity {
    public boolean hasData;

    @Override
    public int getItemViewType() {
        return 34;
    }

    public boolean hasData() {
        return hasData;
    }

}
