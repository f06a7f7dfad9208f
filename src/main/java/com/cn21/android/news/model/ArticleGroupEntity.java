/*
 * Serializable article group record with an id, name, code, alias and two logo URLs; as a list
 * item it reports view type 0.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

public class ArticleGroupEntity extends BaseItemEntity implements Serializable {

    public int groupId;
    public String groupName;
    public String groupCode;
    public String groupAlias;
    public String logoUrl;
    public String smallLogoUrl;

    @Override
    public int getItemViewType() {
        return 0;
    }
}
