/*
 * Stores subscription lists through PressEntityDao on a Robolectric database: each add replaces
 * what was stored, a repeated id keeps one row, and an empty add returns false and leaves the
 * table empty.
 */
package com.cn21.android.news.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PressEntityDaoTest {

    /**
     * The summary is derived from the title, so the summary read back can be checked against the
     * title it came from.
     */
    private static SubscriptionDetailEntity entity(int id, String listIds, String title) {
        SubscriptionDetailEntity e = new SubscriptionDetailEntity();
        e.mID = id;
        e.listIds = listIds;
        e.title = title;
        e.summary = title + " summary";
        return e;
    }

    @Test
    public void subscriptionsReplaceTheStoredOnesAndCanBeCleared() {
        PressEntityDao dao = PressEntityDao.get(RuntimeEnvironment.getApplication());
        assertTrue(dao.addSubscriptionsToDb(Arrays.asList(entity(0, "1", "old"))));
        // the same _id twice: replace keeps one row; the earlier list is cleared first
        assertTrue(dao.addSubscriptionsToDb(Arrays.asList(
                entity(5, "2", "sport"), entity(6, "3", "tech"), entity(5, "2", "sport"))));

        List<SubscriptionDetailEntity> stored = dao.getSubscriptions();
        // Two rows come back for three inputs: the repeated id 5 collapses to one, and the first
        // call's row is gone.
        assertEquals(Arrays.asList(entity(0, "2", "sport"), entity(0, "3", "tech")), stored);
        assertEquals("tech summary", stored.get(1).summary);
        // The helper never sets isChecked, yet the stored row comes back checked.
        assertTrue(stored.get(0).isChecked);

        // An empty list reports false but still clears the table, as the next line shows.
        assertFalse(dao.addSubscriptionsToDb(new ArrayList<SubscriptionDetailEntity>()));
        assertTrue(dao.getSubscriptions().isEmpty());
    }
}
