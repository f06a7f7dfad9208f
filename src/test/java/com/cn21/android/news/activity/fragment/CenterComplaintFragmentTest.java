/*
 * Checks the complaint tab of the main page. Two complaints are posted to the local server first;
 * then the side menu switches to the complaint tab, and the navigation bar's complaint tab is
 * found by its text and tapped. The test waits until the child list fragment shows both rows. A
 * tap on the list header must start nothing, while a tap on the first data row starts the detail
 * page and marks that row as clicked. The tab manager and Volley singletons are reset before and
 * after the test.
 */
package com.cn21.android.news.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.activity.ShowComplaintActivity;
import com.cn21.android.news.activity.manage.UIFragmentManager;
import com.cn21.android.news.dao.entity.ComplanintsEntity;
import com.cn21.android.news.net.volley.VolleyTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * 主界面的投诉页: 左侧菜单点"投诉"换到曝光与投诉页, 点"投诉"页签列出投诉平台的投诉; 点表头不打开什么, 点一条打开它的详情。
 */
@RunWith(RobolectricTestRunner.class)
public class CenterComplaintFragmentTest {

    @Before
    @After
    public void freshTabs() {
        // 选项卡管理器与 Volley 队列是单例: 不留别的测试里主界面的页面和请求
        ReflectionHelpers.setStaticField(UIFragmentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VolleyTool.class, "mInstance", null);
    }

    @Test
    public void leftMenuOpensTheComplaintsAndARowOpensItsDetail() {
        // uid 0 and the contact fields fill the endpoint's parameters; the complaint sent second
        // is expected to head the list.
        ServerSeed.call("Api/sendComplanint", "uid", "0", "title", "停车乱收费", "topic", "收了两次", "require", "退钱",
                "contactperson", "甲", "contactway", "1");
        ServerSeed.call("Api/sendComplanint", "uid", "0", "title", "外卖超时", "topic", "晚到一小时", "require", "道歉",
                "contactperson", "乙", "contactway", "2");

        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        activity.findViewById(R.id.left_item_complaint).performClick();
        ShadowLooper.idleMainLooper();
        // The tab switch is posted to the looper, so it is idled before the current tab is read.
        assertEquals(UIFragmentManager.TAB_COMPLAINT, UIFragmentManager.getInstance().getCurrentTab());
        CenterComplaintFragment center = (CenterComplaintFragment) UIFragmentManager.getInstance().getCurrentFragment();
        // 第一页是曝光; 点导航条上的"投诉"换到投诉页签
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // The tab is found by the localized complaint string, so its position in the bar does not
        // matter.
        tab(center.getView(), center.getString(R.string.complaint)).performClick();

        // The adapter count includes header and footer views, so two rows means headers plus
        // footers plus two; list() is queried again each time because the child fragment's view
        // may not exist yet.
        ServerSeed.waitUntil("the complaint list", () -> list(center) != null && list(center).getAdapter().getCount()
                == list(center).getHeaderViewsCount() + list(center).getFooterViewsCount() + 2);
        ListView list = list(center);
        // Position 0 is a header view, so no activity may start.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The first data row sits right after the headers; the same number is passed as both
        // position and id.
        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, first);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowComplaintActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("外卖超时", ((ComplanintsEntity) list.getAdapter().getItem(first)).title);
        assertTrue(((ComplanintsEntity) list.getAdapter().getItem(first)).isClicked);
    }

    /**
     * Returns the list of the first child ComplaintListFragment that has a view, or null until one
     * exists.
     */
    private static ListView list(CenterComplaintFragment center) {
        for (Fragment f : center.getChildFragmentManager().getFragments()) {
            if (f instanceof ComplaintListFragment && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.mainListView);
            }
        }
        return null;
    }

    /**
     * Depth-first search for a nav bar text view whose text equals title; returns the first match
     * in child order, or null.
     */
    private static View tab(View view, String title) {
        if (view instanceof TextView && view.getId() == R.id.nav_bar_txt && title.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof check in the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tab(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
