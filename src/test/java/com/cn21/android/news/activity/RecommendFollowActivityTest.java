/*
 * Tests the recommend-follow screen against the local server. user() logs a named user in through
 * the API and returns the openid; follows() asks the server for that user's follow list (listType
 * 3). One test picks an author and switches the login type between -1 and 1 so that the same
 * confirm button takes first the login path and then the follow path. The other test picks a group
 * by a real touch.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.utils.UserInfoUtil;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 推荐关注: 展示还没关注的作者; 选中一人后按钮变为 "关注", 确认只关注选中的人; 未登录时先去登录, 不发关注。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class RecommendFollowActivityTest {

    @Test
    public void followsOnlyThePickedAuthorAfterLogin() {
        // Three users: the viewer and two authors who each publish an article before the screen
        // opens.
        String me = user("13900001801", "推荐的我");
        String first = user("13900001802", "推荐作者甲");
        String second = user("13900001803", "推荐作者乙");
        ServerSeed.publish(first, "甲的文章");
        ServerSeed.publish(second, "乙的文章");
        UserInfoUtil.saveOpenId(me);

        final RecommendFollowActivity activity = Robolectric.buildActivity(RecommendFollowActivity.class).setup().get();
        final View person = activity.findViewById(R.id.personView1);
        // Both person slots must be visible before picking, so the recommendation request has
        // finished.
        ServerSeed.waitUntil("recommended authors", () -> person.getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.personView2).getVisibility() == View.VISIBLE);
        // The name is read from the slot because the test does not fix which author lands in
        // personView1.
        String picked = ((TextView) person.findViewById(R.id.fflvp_person_name)).getText().toString();

        // Picking a person turns the confirm button's text to "关注" and shows that person's tick.
        person.findViewById(R.id.fflvp_person_layout).performClick();
        Button confirm = (Button) activity.findViewById(R.id.confirm_btn);
        assertEquals("关注", confirm.getText().toString());
        assertEquals(View.VISIBLE, person.findViewById(R.id.fflvp_person_check).getVisibility());

        // 未登录: 去登录并提示, 不发关注
        UserInfoUtil.saveUserLoginedType(-1);
        confirm.performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        assertEquals(0, follows(me).size());

        UserInfoUtil.saveUserLoginedType(1);
        confirm.performClick();
        // The follow request is asynchronous; the success toast marks its completion.
        ServerSeed.waitUntil("follow sent", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray follows = follows(me);
        // Exactly one follow, of the picked author, shows that the unpicked author was not
        // followed too. The screen then sets result code 502.
        assertEquals(1, follows.size());
        assertEquals(picked, follows.get(0).getAsJsonObject().get("nickName").getAsString());
        assertEquals(502, shadowOf(activity).getResultCode());
    }

    @Test
    public void aTouchOnAGroupRowPicksTheGroup() {
        UserInfoUtil.saveOpenId(user("13900001804", "选分组的我"));
        final RecommendFollowActivity activity = Robolectric.buildActivity(RecommendFollowActivity.class).setup().get();
        final View group = activity.findViewById(R.id.groupView2);
        ServerSeed.waitUntil("recommended groups", () -> group.getVisibility() == View.VISIBLE);

        // Touch.tapCentre sends real touch events to the row's centre, so the row's touch handling
        // is tested rather than performClick.
        Touch.tapCentre(group.findViewById(R.id.fflvg_group_layout));
        assertEquals(View.VISIBLE, group.findViewById(R.id.fflvg_group_check).getVisibility());
        assertEquals("关注", ((Button) activity.findViewById(R.id.confirm_btn)).getText().toString());
    }

    private static JsonArray follows(String openid) {
        return ServerSeed.call("api/userCenter/getUserList.do", "openid", openid, "listType", "3")
                .getAsJsonArray("users");
    }

    private static String user(String phone, String name) {
        // The device id includes nanoTime, so each call registers a fresh device while the phone
        // number and nickname stay fixed.
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "rec" + phone + System.nanoTime(),
                "phone", phone, "nickName", name).getAsJsonObject("user").get("openid").getAsString();
    }
}
