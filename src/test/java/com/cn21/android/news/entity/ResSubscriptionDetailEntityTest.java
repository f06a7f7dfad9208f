package com.cn21.android.news.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's subscription list as the sync reads it: "id" is the subscription's own id, the press is "pressId";
 * nothing to read gives null, an empty page no rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ResSubscriptionDetailEntityTest {

    @Test
    public void idIsTheSubscriptionAndPressIdThePress() {
        ResSubscriptionDetailEntity page = ResSubscriptionDetailEntity.parseSubscribeListJson(
                "{\"Total\":2,\"currentPage\":1,\"Rows\":[{\"id\":9001,\"pressId\":311,\"listIds\":\"131\","
                        + "\"title\":\"城市晨报\",\"userId\":1002},{\"id\":9002,\"pressId\":321,\"title\":\"科技周刊\"}]}");
        assertEquals(2, page.Total);
        SubscriptionDetailEntity first = page.Rows.get(0);
        assertEquals(9001, first.subscribeId);
        assertEquals(311, first.pressId);
        assertEquals("131", first.listIds);
        assertEquals(1002L, first.userId);
        assertEquals(0, page.Rows.get(1).userId);
        assertEquals("", page.Rows.get(1).listIds);
    }

    @Test
    public void nothingToReadOrAnEmptyPage() {
        assertNull(ResSubscriptionDetailEntity.parseSubscribeListJson(""));
        assertNull(ResSubscriptionDetailEntity.parseSubscribeListJson(null));
        assertNull(ResSubscriptionDetailEntity.parseSubscribeListJson("{\"Total\":0,\"Rows\":[]}").Rows);
        // Not JSON: an empty answer, not a failure.
        assertEquals(0, ResSubscriptionDetailEntity.parseSubscribeListJson("<html>").Total);
    }
}
