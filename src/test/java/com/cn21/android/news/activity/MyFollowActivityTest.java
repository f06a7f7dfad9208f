/*
 * Checks the list of followed users in MyFollowActivity opened with list_type 3. Four users are
 * created and two of them are followed by the signed-in user; the list must show exactly those
 * two, and the title must count them. The first row's follow button is then clicked twice. With an
 * empty openid, the click starts another activity and the follow count stays at 2. With the openid
 * restored, the click unfollows, which drops the server count to 1 and returns the button text to
 * 关注. user logs in with a unique deviceId and returns the openid, follows reads the server total,
 * and row finds a child by its name text.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 我关注的人 (list_type 3): 列出关注的人, 标题 "关注" 带人数; 没有账号时点按钮先去登录; 有账号时点 "已关注" 取消关注。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class MyFollowActivityTest {

    @Test
    public void listsMyFollowsAndUnfollowsOne() {
        final String me = user("13900002301", "关注列表的我");
        String first = user("13900002302", "关注的甲");
        String second = user("13900002303", "关注的乙");
        user("13900002304", "没关注的丙");
        ServerSeed.follow(me, first);
        ServerSeed.follow(me, second);
        UserInfoUtil.saveOpenId(me);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFollowActivity.class);
        intent.putExtra("list_type", 3);
        MyFollowActivity activity = Robolectric.buildActivity(MyFollowActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.followRecyclerView);
        ServerSeed.waitUntil("follows", () -> row(list, "关注的甲") != null && row(list, "关注的乙") != null);
        assertEquals(null, row(list, "没关注的丙"));
        // The title must match exactly, including the spaces around the count, so any change in
        // that formatting fails this check.
        assertEquals("关注 ( 2 ) ", ((TextView) activity.findViewById(R.id.center_title)).getText().toString());

        // The button is taken before the openid is cleared, so both clicks below act on the same
        // row's view.
        TextView button = (TextView) row(list, "关注的甲").findViewById(R.id.user_item_follow);
        UserInfoUtil.saveOpenId("");
        button.performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, follows(me));

        UserInfoUtil.saveOpenId(me);
        button.performClick();
        ServerSeed.waitUntil("unfollowed", () -> follows(me) == 1);
        ServerSeed.waitUntil("button shows follow", () -> "关注".contentEquals(
                ((TextView) row(list, "关注的甲").findViewById(R.id.user_item_follow)).getText()));
    }

    private static int follows(String openid) {
        return ServerSeed.call("api/userCenter/getUserList.do", "openid", openid, "listType", "3").get("total").getAsInt();
    }

    private static String user(String phone, String name) {
        // Adding nanoTime to the deviceId gives every login a new device, so a phone number used
        // in an earlier run does not bring back an old device.
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "mine" + phone + System.nanoTime(),
                "phone", phone, "nickName", name).getAsJsonObject("user").get("openid").getAsString();
    }

    private static View row(RecyclerView list, String name) {
        // A 6000-pixel tall layout leaves room for every row to be bound, so a followed user is
        // not missed for lying below a shorter screen; null means no row carries that name.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(R.id.user_item_name);
            if (view != null && name.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
