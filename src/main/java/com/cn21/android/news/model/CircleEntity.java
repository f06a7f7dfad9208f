/*
 * A row holding ArticleMarkComment entries; its view type is always 0, the TYPE_DEFAULT value.
 */
package com.cn21.android.news.model;

import java.io.Serializable;
import java.util.List;

public class CircleEntity extends BaseItemEntity implements Serializable{
    public List<ArticleMarkComment> comments;

    @Override
    public int getItemViewType() {
        return 0;
    }
}
