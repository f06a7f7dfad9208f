/*
 * Pairs one user with a list of articles; the list starts out empty rather than null.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;
import java.util.List;

public class FamousPersonEntity extends BaseEntity {

    //作者信息
    public UserEntity user;

    //文章信息
    public List<HottestArticleEntity> list = new ArrayList<>();

}
