package com.cn21.android.news.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the subscription sync rests on: a subscription the server knows (subscribeId above 0) is only marked
 * deleted until the server has dropped it, one it never knew goes at once; unsynced ones are listed for the
 * server; a marked one is not brought back by the server's list; logging out makes every one unsynced again.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeDAOTest {

    private static SubscriptionDetailEntity press(int pressId, int subscribeId, String title) {
        SubscriptionDetailEntity e = new SubscriptionDetailEntity();
        e.pressId = pressId;
        e.subscribeId = subscribeId;
        e.title = title;
        e.listIds = String.valueOf(pressId + 100);
        e.deviceId = "0";
        return e;
    }

    @Test
    public void knownSubscriptionsAreMarkedAndUnknownOnesGoAtOnce() {
        SubscribeDAO dao = SubscribeDAO.getInstance();
        dao.InsertSubscriptionDetailEntity(press(41, 7001, "已同步的"));
        dao.InsertSubscriptionDetailEntity(press(42, 0, "新订的甲"));
        dao.InsertSubscriptionDetailEntity(press(43, 0, "新订的乙"));
        assertEquals("42,43", dao.getSyncPressIds());
        assertNull(dao.getDeleleSubScribeIds());

        assertTrue(dao.deleteSubscriptionEntityById(41));
        assertTrue(dao.deleteSubscriptionEntityById(43));
        assertEquals(1, dao.GetSubscriptionDetailEntity(41).isDel);
        assertNull(dao.GetSubscriptionDetailEntity(43));
        assertEquals("7001", dao.getDeleleSubScribeIds());
        assertEquals(1, dao.getSubscriptionEntities().size());

        // The server still lists 41: a sync does not bring it back; subscribing again here does.
        assertFalse(dao.InsertSubscriptionDetailEntity(press(41, 7001, "已同步的"), true));
        assertEquals(1, dao.GetSubscriptionDetailEntity(41).isDel);
        assertTrue(dao.InsertSubscriptionDetailEntity(press(41, 7001, "已同步的")));
        assertEquals(0, dao.GetSubscriptionDetailEntity(41).isDel);

        assertTrue(dao.updateSubsTableForLogout());
        assertEquals("41,42", dao.getSyncPressIds());
    }
}
