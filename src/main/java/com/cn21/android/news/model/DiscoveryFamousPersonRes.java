/*
 * Paged response pairing a user with a list of articles, each of which picks its row layout in
 * getItemViewType.
 */
package com.cn21.android.news.model;

import java.util.List;

public class DiscoveryFamousPersonRes extends BaseEntity {

    //分页结果
    public int total;
    public int pageCount;
    public int pageSize;
    public int pageNo;

    public UserEntity user;
    public List<FamousArticleEntity> list;

    public static class FamousArticleEntity extends HottestArticleEntity {
        //表示是是否来着agoFamous接口
        public int agoFamousItem = 0;

        @Override
        public int getItemViewType() {
            //来着agoFamous的内容为文字类型，不需要检测图片数量
            if (agoFamousItem == 1) return 24;
            // Three or more thumbnails give 23; a null list, or one with up to two thumbnails,
            // gives 22.
            return (thumbPicList != null && thumbPicList.size() >= 3) ? 23 : 22;
        }
    }

}
