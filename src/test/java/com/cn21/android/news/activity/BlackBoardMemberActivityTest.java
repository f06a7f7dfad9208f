/*
 * Tests the board member list. seed() creates a creator and two members with stamped nicknames and
 * subscribes the members; open() signs in the given viewer and launches the screen with listType
 * 1. In the creator test, each member's button is tapped, and the test waits on the activity's
 * static busy flag after every tap. It then compares the server's permissions and the row order,
 * and leaves through the back icon to check the result. The member test signs in a fourth user and
 * expects no button on the member rows.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑板报成员: 创建者点成员的按钮设为/取消管理员, 服务端随之改, 行移到相应的一节; 离开时告诉调用方有改动; 别人看不到按钮。
 */
@RunWith(RobolectricTestRunner.class)
public class BlackBoardMemberActivityTest {
    /**
     * Numeric suffix shared by every phone and name that seed() creates.
     */
    private String stamp;
    /**
     * The creator's openid; serverPerms asks for the member list as this user.
     */
    private String owner;
    /**
     * The board created in seed(); both tests and every helper act on it.
     */
    private String tpid;

    @Test
    public void creatorPromotesAndDemotesMembers() {
        seed();
        BlackBoardMemberActivity activity = open(owner);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.black_board_recycler_view);
        // Three rows are expected: the creator and the two members.
        ServerSeed.waitUntil("members", () -> names(list).size() == 3);
        assertEquals("[板主" + stamp + ", 阿甲" + stamp + ", 阿乙" + stamp + "]", names(list).toString());
        // The creator's own row shows no button.
        assertEquals(View.GONE, button(list, "板主" + stamp).getVisibility());

        tap(list, "阿甲" + stamp);
        tap(list, "阿乙" + stamp);
        // A second tap on the same member reverses the first.
        tap(list, "阿乙" + stamp); // 设错了, 取消
        // After these taps, 阿甲 is expected at topicPerm 1 and 阿乙 at 2; serverPerms leaves out
        // users at 0, so the creator is expected to be absent.
        assertEquals("{阿甲" + stamp + "=1, 阿乙" + stamp + "=2}", serverPerms());
        // 按下后按钮换成"已关注"/"关注"的样式
        assertEquals("已关注", ((TextView) button(list, "阿甲" + stamp)).getText().toString());
        assertEquals("关注", ((TextView) button(list, "阿乙" + stamp)).getText().toString());
        // 管理员一节在成员之前: 阿乙又回到最后
        assertEquals(2, names(list).indexOf("阿乙" + stamp));

        activity.findViewById(R.id.left_iv).performClick();
        assertTrue(activity.isFinishing());
        // Leaving after changes must set result code 8209 with modify_result 1, telling the caller
        // to refresh.
        assertEquals(8209, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("modify_result", 0));
    }

    @Test
    public void membersSeeNoButtons() {
        seed();
        // A fourth user who only subscribes, so the list grows to four rows and this viewer is not
        // the creator.
        String member = ServerSeed.call("api/v5/user/login.do", "deviceId", "m" + stamp, "phone", "125" + stamp)
                .getAsJsonObject("user").get("openid").getAsString();
        ServerSeed.call("api/v5/topic/subscribe.do", "openid", member, "tpid", tpid, "action", "1");
        BlackBoardMemberActivity activity = open(member);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.black_board_recycler_view);
        ServerSeed.waitUntil("members", () -> names(list).size() == 4);
        assertEquals(View.GONE, button(list, "阿甲" + stamp).getVisibility());
    }

    private void seed() {
        // nanoTime modulo 100000000 gives up to eight digits, e.g. phone "126" + "12345678".
        stamp = String.valueOf(System.nanoTime() % 100000000);
        owner = user("126" + stamp, "板主" + stamp);
        tpid = ServerSeed.call("api/v5/topic/create.do", "openid", owner, "topicName", "书友" + stamp).get("tpid").getAsString();
        for (String name : new String[]{"阿甲", "阿乙"}) {
            // Distinct phone prefixes give the two members separate accounts.
            String openid = user((name.equals("阿甲") ? "124" : "123") + stamp, name + stamp);
            ServerSeed.call("api/v5/topic/subscribe.do", "openid", openid, "tpid", tpid, "action", "1");
        }
    }

    /**
     * Logs in through login.do with this phone and device id and returns the openid from the
     * answer; nickName is what the member rows show.
     */
    private static String user(String phone, String nickName) {
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "d" + phone, "phone", phone, "nickName", nickName)
                .getAsJsonObject("user").get("openid").getAsString();
    }

    private BlackBoardMemberActivity open(String viewer) {
        // The viewer is saved as signed in before launching, so the screen's own requests are made
        // as that user.
        UserInfoUtil.saveOpenId(viewer);
        UserInfoUtil.saveUserLoginedType(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlackBoardMemberActivity.class);
        intent.putExtra("tpid", tpid);
        intent.putExtra("BlackBoardTitle", "书友" + stamp);
        intent.putExtra("listType", 1);
        return Robolectric.buildActivity(BlackBoardMemberActivity.class, intent).setup().get();
    }

    /**
     * Builds "{name=perm, ...}" in the server's member order from users whose topicPerm is not 0;
     * a separator is added only once something follows the opening brace.
     */
    private String serverPerms() {
        JsonArray users = ServerSeed.call("api/v5/topic/members.do", "openid", owner, "tpid", tpid).getAsJsonArray("users");
        StringBuilder perms = new StringBuilder("{");
        for (int i = 0; i < users.size(); i++) {
            JsonObject u = users.get(i).getAsJsonObject();
            if (u.get("topicPerm").getAsInt() != 0) {
                perms.append(perms.length() > 1 ? ", " : "").append(u.get("nickName").getAsString()).append('=')
                        .append(u.get("topicPerm").getAsInt());
            }
        }
        return perms.append('}').toString();
    }

    /**
     * Waits for the static busy flag to clear, so the next tap or check sees the finished
     * permission change.
     */
    private static void tap(RecyclerView list, String name) {
        button(list, name).performClick();
        ServerSeed.waitUntil("permission change", () -> !BlackBoardMemberActivity.busy);
    }

    private static List<String> names(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.blackboard_member_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Returns the follow button of the row with exactly this name, or fails the test naming the
     * member.
     */
    private static View button(RecyclerView list, String name) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.blackboard_member_name);
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i).findViewById(R.id.blackboard_member_follow_btn);
            }
        }
        throw new AssertionError("no member " + name);
    }

    /**
     * An exact 1080x4000 layout binds enough rows for this small list before it is searched.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }
}
