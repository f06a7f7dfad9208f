/*
 * Holds a page of related users with their total count, and converts it to and from JSON through
 * JsonUtil. The two static methods are inverses over the public fields.
 */
package com.cn21.android.news.model;

import com.cn21.android.news.utils.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 相关用户列表
 */

public class OtherUsersEntity {

    public List<UserEntity> list;
    public int total;

    /**
     * 将用户json转换为用户列表对象
     */
    public static OtherUsersEntity jsonToOtherUser(String json) {

        // The anonymous TypeToken subclass carries the full generic type to the JSON parser.
        OtherUsersEntity other = JsonUtil.fromJson(json, new TypeToken<OtherUsersEntity>() {});

        return other;
    }

    /**
     * 将用户列表对象转换为json
     */
    public static String otherUserToJson(OtherUsersEntity other) {
        return JsonUtil.toJson(other);
    }
}
