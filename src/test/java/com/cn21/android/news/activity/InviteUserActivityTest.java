package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.utils.DefaultShared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * 邀请好友: 新浪邀请没有令牌时先去绑定, 不打开好友列表; 有令牌时打开好友列表; 返回按钮关闭页面。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class InviteUserActivityTest {

    @Test
    public void sinaInviteOpensFriendListOnlyWithToken() {
        DefaultShared.putString("SINA_TOKEN", "");
        ActivityController<InviteUserActivity> controller =
                Robolectric.buildActivity(InviteUserActivity.class).setup();
        InviteUserActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);

        // 没有令牌: 去绑定, 不打开好友列表
        activity.findViewById(R.id.invite_sina).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadow.getNextStartedActivity();
        assertTrue(next == null || !SinaFriendActivity.class.getName().equals(
                next.getComponent() == null ? null : next.getComponent().getClassName()));

        DefaultShared.putString("SINA_TOKEN", "token-1");
        activity.findViewById(R.id.invite_sina).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadow.getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SinaFriendActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("invite_accumulate", opened.getStringExtra("actionCode"));

        activity.findViewById(R.id.invite_back_btn).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
