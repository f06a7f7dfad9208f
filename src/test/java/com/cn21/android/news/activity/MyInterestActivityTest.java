/*
 * Checks that MyInterestActivity preselects the groups a device already subscribes to and that the
 * finish button sends the whole selection to the server. Each test sets ANDROID_ID so that
 * DisplayUtils derives a known device id, and subscribes that device to one group through the API.
 * It then opens the screen, finishes it, and reads the device's groups back from checkStatus.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.utils.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 我的兴趣：已订阅的分组预先选中，点选切换，“完成”把整组选择发给服务端，随后关闭页面。
 */
@RunWith(RobolectricTestRunner.class)
public class MyInterestActivityTest {

    @Test
    public void selectionReplacesMyGroupsOnTheServer() {
        newsserver.NewsServer.ensureStarted();
        // Each test uses its own ANDROID_ID, and so its own device id, so the subscription made in
        // one test does not appear in the other.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "my-interest-device-1");
        String device = DisplayUtils.getDeviceId(RuntimeEnvironment.getApplication());
        ServerSeed.call("api/v5/group/subscribe.do", "deviceId", device, "groupId", "2", "type", "1");

        MyInterestActivity activity = Robolectric.buildActivity(MyInterestActivity.class).setup().get();
        // groupListView and selectedGroupIds are read directly off the activity, so those fields
        // must stay reachable from this test's package.
        ServerSeed.waitUntil("the group list", () -> activity.groupListView != null);
        ViewGroup groups = activity.groupListView;
        View finish = activity.findViewById(R.id.right_tv);
        assertTrue(groups.getChildCount() > 3);
        assertEquals("[2]", activity.selectedGroupIds.toString());

        groups.getChildAt(1).performClick(); // 取消已订阅的分组：什么都没选，“完成”不可点
        assertFalse(finish.isClickable());
        // Tracing the taps: child 1 clears the preselected group, child 0 and child 2 add theirs,
        // child 1 adds it back, and child 2 removes its group again, leaving children 0 and 1
        // selected, which the server reports as [1,2].
        groups.getChildAt(0).performClick();
        groups.getChildAt(2).performClick();
        groups.getChildAt(1).performClick();
        groups.getChildAt(2).performClick(); // 再点一次取消
        assertTrue(finish.isClickable());
        finish.performClick();
        ServerSeed.waitUntil("the page closes", activity::isFinishing);

        assertEquals("[1,2]", ServerSeed.call("api/userCenter/checkStatus.do", "deviceId", device).get("groups").toString());
    }

    @Test
    public void myGroupsPreselectedAreSentByFinishWithoutATap() {
        newsserver.NewsServer.ensureStarted();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "my-interest-device-2");
        String device = DisplayUtils.getDeviceId(RuntimeEnvironment.getApplication());
        ServerSeed.call("api/v5/group/subscribe.do", "deviceId", device, "groupId", "3", "type", "1");

        MyInterestActivity activity = Robolectric.buildActivity(MyInterestActivity.class).setup().get();
        ServerSeed.waitUntil("the group list", () -> activity.groupListView != null);
        // Touch.tapCentre taps the centre of the button instead of calling performClick, and no
        // group is touched first, so only the preselected group 3 is sent.
        Touch.tapCentre(activity.findViewById(R.id.right_tv));
        ServerSeed.waitUntil("the page closes", activity::isFinishing);
        assertEquals("[3]", ServerSeed.call("api/userCenter/checkStatus.do", "deviceId", device).get("groups").toString());
    }
}
