/*
 * Related-article list that converts itself to and from JSON through JsonUtils.
 */
package com.cn21.android.news.model;

import com.cn21.android.news.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class RelatedArticlesEntity {
    public int type;
    public ArrayList<ArticleItem> list;
    public String listType;
    public int total;

    public static String relatedArticlesToJson(RelatedArticlesEntity relatedArticlesEntity) {
        return JsonUtils.toJson(relatedArticlesEntity);
    }

    public static RelatedArticlesEntity jsonToRelatedArticles(String json) {
        // The anonymous TypeToken subclass keeps the full target type, so the parser knows to
        // build a RelatedArticlesEntity.
        return JsonUtils.fromJson(json, new TypeToken<RelatedArticlesEntity>() {
        });
    }
}
