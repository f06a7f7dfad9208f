/*
 * Runs SiteDao against the test application's database. Before the test's own writes, it holds
 * four sites, sina and qq among them: the added site gets id 5 and the list then has five rows.
 * The test binds two sites in turn, removes one and then resets all, checking the default and bind
 * flags after each step.
 */
package com.cn21.android.news.weibohui.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cn21.android.news.weibohui.model.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SiteDaoTest {

    /**
     * Marks a site bound and default, with an account and a user id derived from that account.
     */
    private static Site bind(Site site, String account) {
        site.setAccount(account);
        site.setUserId(account + "-id");
        site.setBind(1);
        site.setDefault(1);
        return site;
    }

    @Test
    public void bindingMovesTheDefaultAndRemovingBlanksTheAccountButKeepsTheRow() {
        SiteDao dao = new SiteDao(RuntimeEnvironment.getApplication());
        // On a fresh database no site is bound yet.
        assertFalse(dao.bindAccount());

        Site added = new Site();
        added.setName("weixin");
        added.setScreenName("微信");
        added.setAccount("");
        added.setUserId("");
        added.setSinceId("");
        added.setMaxId("");
        // create returns the new row's id. Every string field is set to empty rather than left
        // null.
        assertEquals(5L, dao.create(added));
        assertEquals("微信", dao.getByName("weixin").getScreenName());

        assertTrue(dao.modify(bind(dao.getByName("sina"), "a@example.com")));
        assertTrue(dao.modify(bind(dao.getByName("qq"), "b@example.com")));
        // only the last site saved as default stays default
        assertEquals(0, dao.getByName("sina").isDefault());
        // getByDefault returns the one site still flagged as default.
        assertEquals("qq", dao.getByDefault().getName());
        Site qq = dao.getByName("qq");
        assertEquals(1, qq.isDefault());
        assertEquals("b@example.com", qq.getAccount());
        assertTrue(dao.bindAccount());

        // remove blanks the account and clears the bind flag, but the row stays available and in
        // the list, which still has five entries.
        dao.remove(qq);
        Site removed = dao.getByName("qq");
        assertEquals("", removed.getAccount());
        assertEquals(0, removed.isBind());
        assertEquals(1, removed.isAvailable());
        assertEquals(5, dao.getList().size());
        // resetting unbinds every site, also the ones read before
        assertTrue(dao.resetAllSites());
        // After the reset, getByBind finds no site and returns null.
        assertEquals(null, dao.getByBind());
    }
}
