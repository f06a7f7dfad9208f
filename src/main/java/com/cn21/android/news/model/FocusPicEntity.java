/*
 * Focus picture entry for an article, with author, link, label, group and weight, plus a parser
 * that builds a list of entries from a JSON array string.
 */
package com.cn21.android.news.model;

import com.cn21.android.news.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusPicEntity implements Serializable {

    /**
     * 文章id  linkUrl分享后的文章
     */
    public String id;
    public String title;
    public ArticleUserEntity user;
    public String publishTime;
    public String originalUrl;
    public String thumbPicUrl;
    public String linkUrl;
    public int isOriginal;
    public String sourceName;
    public int contentId;
    public String label;
    public int articleStyle;//文章类型
    public int groupId;
    public String groupName;
    public int weight;     //文章的权重

    //Json转解析
    public static List<FocusPicEntity> parseJason(String response) {
        // Stays null if the JSONArray constructor throws, so a response that is not an array
        // yields null, while [] yields an empty list.
        List<FocusPicEntity> mList = null;
        try {
            JSONArray mJsonArray = new JSONArray(response);
            mList = new ArrayList<>();

            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject mJsonObject = mJsonArray.optJSONObject(i);
                // Each element is turned back into text and mapped onto a FocusPicEntity by
                // JsonUtils, keeping the array's order.
                FocusPicEntity mFocusPicItem = JsonUtils.fromJson(mJsonObject.toString(), FocusPicEntity.class);
                mList.add(mFocusPicItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mList;
    }
}
