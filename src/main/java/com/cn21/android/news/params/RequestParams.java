package com.cn21.android.news.params;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求参数：每个接口一组表单参数，调用方再签名后提交
 */
public class RequestParams {

    /**
     * Every builder starts here; a null openId is sent as an empty string rather than omitted.
     */
    private static Map<String, String> openIdParams(String openId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openId == null ? "" : openId);
        return params;
    }

    /**
     * Base for the folder-related builders; a null listId becomes an empty string.
     */
    private static Map<String, String> listParams(String openId, String listId) {
        Map<String, String> params = openIdParams(openId);
        params.put("listId", listId == null ? "" : listId);
        return params;
    }

    /** 校验看荐 token */
    public static Map<String, String> buildKjTokenParams(String openId, String kjToken) {
        Map<String, String> params = openIdParams(openId);
        params.put("kjToken", kjToken == null ? "" : kjToken);
        return params;
    }

    /** 文章详情（视频） */
    public static Map<String, String> buildArticleParams(String openId, String articleId) {
        Map<String, String> params = openIdParams(openId);
        // articleId is stored as passed, without the null-to-empty conversion used for openid.
        params.put("articleId", articleId);
        return params;
    }

    /** 更新信息流：首页 isLoadMore 为 1、boundId 为空；翻页 isLoadMore 为 0，从 boundId 之后的卡片继续加载 */
    public static Map<String, String> buildCardTypeParams(String openId, int isLoadMore, String boundId) {
        // For example, (o, 0, "c9") gives {openid: o, isLoadMore: "0", boundId: "c9"}; a null or
        // empty boundId leaves the key out.
        Map<String, String> params = openIdParams(openId);
        params.put("isLoadMore", String.valueOf(isLoadMore));
        if (!TextUtils.isEmpty(boundId)) {
            params.put("boundId", boundId);
        }
        return params;
    }

    /** 好友分享列表：参数同更新信息流，另加 type 1 */
    public static Map<String, String> buildCardListParams(String openId, int isLoadMore, String boundId) {
        // Builds on the feed parameters, so the paging rules are identical and only type is added.
        Map<String, String> params = buildCardTypeParams(openId, isLoadMore, boundId);
        params.put("type", "1");
        return params;
    }

    /** 关注列表，lastItemId 为上一页最后一条，0 为第一页 */
    public static Map<String, String> buildLastItemParams(String openId, long lastItemId) {
        Map<String, String> params = openIdParams(openId);
        // Zero or a negative id omits lastId entirely, which requests the first page.
        if (lastItemId > 0) {
            params.put("lastId", String.valueOf(lastItemId));
        }
        return params;
    }

    /** 收藏夹推送开关 */
    public static Map<String, String> buildListPushSwitchParams(String openId, String listId, int pushSwitch) {
        // pushSwitch is sent as its decimal string, for example 1 becomes "1".
        Map<String, String> params = listParams(openId, listId);
        params.put("pushSwitch", String.valueOf(pushSwitch));
        return params;
    }

    /** 关注的人推送开关 */
    public static Map<String, String> buildTargetPushSwitchParams(String openId, String targetOpenId, int pushSwitch) {
        // targetOpenId is stored as passed, with no null handling.
        Map<String, String> params = openIdParams(openId);
        params.put("targetOpenid", targetOpenId);
        params.put("pushSwitch", String.valueOf(pushSwitch));
        return params;
    }

    /** 取消订阅收藏夹 */
    public static Map<String, String> buildListParams(String openId, String listId) {
        // This method and the three that follow all return the same openid and listId map.
        return listParams(openId, listId);
    }

    public static Map<String, String> getUnsubscribeParams(String openId, String listId) {
        return listParams(openId, listId);
    }

    public static Map<String, String> buildListIdParams(String openId, String listId) {
        return listParams(openId, listId);
    }

    public static Map<String, String> buildListQueryParams(String openId, String listId) {
        return listParams(openId, listId);
    }

    /** 订阅收藏夹，cardId 为来源卡片 */
    public static Map<String, String> buildListCardParams(String openId, String listId, String cardId) {
        // cardId is added only when it is non-empty.
        Map<String, String> params = listParams(openId, listId);
        if (!TextUtils.isEmpty(cardId)) {
            params.put("cardId", cardId);
        }
        return params;
    }

    /** 收藏夹类型（公开/私密） */
    public static Map<String, String> buildListSwitchParams(String openId, String listId, int type) {
        // The int type is sent as text, for example 0 becomes "0".
        Map<String, String> params = listParams(openId, listId);
        params.put("type", String.valueOf(type));
        return params;
    }

    /** 创建或修改收藏夹，listId 为空时创建 */
    public static Map<String, String> buildListCreateParams(String openId, String listId, String listName, String listProfile,
                                                            String cover, int hasQR, int canBeEditor, int type, int pushSwitch) {
        // Omitting listId when it is empty is what makes this a create rather than an update.
        Map<String, String> params = openIdParams(openId);
        if (!TextUtils.isEmpty(listId)) {
            params.put("listId", listId);
        }
        // listName is stored as passed, while profile and cover turn null into an empty string.
        params.put("listName", listName);
        params.put("listProfile", listProfile == null ? "" : listProfile);
        params.put("cover", cover == null ? "" : cover);
        params.put("hasQR", String.valueOf(hasQR));
        params.put("canBeEditor", String.valueOf(canBeEditor));
        params.put("type", String.valueOf(type));
        params.put("pushSwitch", String.valueOf(pushSwitch));
        return params;
    }

    /** 收藏夹里的收藏列表 */
    public static Map<String, String> buildListDetailParams(String openId, String listId, int siteId, int createTime,
                                                            int cmd, int page, int pageSize) {
        // Every numeric filter is always sent, stringified; for example, page 2 with pageSize 20
        // gives "2" and "20".
        Map<String, String> params = listParams(openId, listId);
        params.put("siteId", String.valueOf(siteId));
        params.put("createTime", String.valueOf(createTime));
        params.put("cmd", String.valueOf(cmd));
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        return params;
    }

    /** 把收藏移到另一个收藏夹，isNeedDelMPTag 为 1 时去掉原标签 */
    public static Map<String, String> buildMarkTagParams(String openId, String listId, String markId, int isNeedDelMPTag) {
        // listId here names the target folder, and markId names the mark being moved.
        Map<String, String> params = listParams(openId, listId);
        params.put("markId", markId);
        params.put("isNeedDelMPTag", String.valueOf(isNeedDelMPTag));
        return params;
    }

    /** 删除收藏（可多个，逗号分隔） */
    public static Map<String, String> buildMarkIdsParams(String openId, String markIds) {
        // markIds is passed through as one string, so the caller joins the ids with commas.
        Map<String, String> params = openIdParams(openId);
        params.put("markIds", markIds);
        return params;
    }

    /**
     * Single-mark delete, which keeps markId as passed.
     */
    public static Map<String, String> buildDeleteMarkParams(String openId, String markId) {
        Map<String, String> params = openIdParams(openId);
        params.put("markId", markId);
        return params;
    }

    /** 置顶收藏，markId 为空时取消置顶 */
    public static Map<String, String> buildOptionalMarkParams(String openId, String listId, String markId) {
        // An empty markId leaves the key out, which the existing comment describes as cancelling
        // the top position.
        Map<String, String> params = listParams(openId, listId);
        if (!TextUtils.isEmpty(markId)) {
            params.put("markId", markId);
        }
        return params;
    }

    /**
     * Alias of buildOptionalMarkParams with the mark to pin.
     */
    public static Map<String, String> buildSetTopParams(String openId, String listId, String topMarkId) {
        return buildOptionalMarkParams(openId, listId, topMarkId);
    }
}
