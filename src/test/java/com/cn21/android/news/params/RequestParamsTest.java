/*
 * Checks the request-parameter maps used for paging. On the first feed page (isLoadMore "1" with
 * an empty boundId) no boundId key is sent. Later pages carry the last card's id. The card list
 * uses the same parameters plus type "1", with a null openid sent as "". The follow list adds
 * lastId only when it is nonzero.
 */
package com.cn21.android.news.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 信息流与关注列表的分页参数：首页不带游标，翻页带上一页最后一条。
 */
@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

    @Test
    public void feedFirstPageSendsNoBoundIdAndNextPageSendsTheLastCard() {
        Map<String, String> first = RequestParams.buildCardTypeParams("me", 1, "");
        assertEquals("1", first.get("isLoadMore"));
        assertFalse(first.containsKey("boundId"));
        // isLoadMore 0 together with a card id returns both as strings, alongside the openid.
        Map<String, String> next = RequestParams.buildCardTypeParams("me", 0, "card-9");
        assertEquals("0", next.get("isLoadMore"));
        assertEquals("card-9", next.get("boundId"));
        assertEquals("me", next.get("openid"));
    }

    @Test
    public void sharingListIsTheFeedWithTypeOne() {
        // A null openid is not dropped but sent as an empty string, as asserted below.
        Map<String, String> params = RequestParams.buildCardListParams(null, 0, "card-9");
        assertEquals("1", params.get("type"));
        assertEquals("card-9", params.get("boundId"));
        assertEquals("", params.get("openid"));
    }

    @Test
    public void followListSendsLastIdOnlyAfterTheFirstPage() {
        // lastId 0 stands for the first page and adds no key; 42 is sent as "42".
        assertFalse(RequestParams.buildLastItemParams("me", 0).containsKey("lastId"));
        assertEquals("42", RequestParams.buildLastItemParams("me", 42).get("lastId"));
    }
}
