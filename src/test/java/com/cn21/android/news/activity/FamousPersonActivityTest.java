/*
 * Opens a famous person's page for users made on the test server. The header must show the person
 * and the list his published articles. Following depends on the stored login type. With -1, the
 * follow button starts another activity and the server records no follow. With 1, the same button
 * reaches the server. The helpers create users through the login API and lay the list out tall
 * enough to bind every row.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 名人页: 头部是这个人, 列表是他发的文章; 未登录点关注先去登录; 登录后点关注就关注了他。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class FamousPersonActivityTest {

    @Test
    public void showsThePersonAndHisArticlesAndFollowsHim() {
        final String me = user("13900002201", "看名人的我");
        final String famous = user("13900002202", "名人甲");
        ServerSeed.publish(famous, "名人的第一篇");
        ServerSeed.publish(famous, "名人的第二篇");
        UserInfoUtil.saveOpenId(me);
        // Login type -1 sends the follow button to another screen even though an openid is stored.
        UserInfoUtil.saveUserLoginedType(-1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamousPersonActivity.class);
        intent.putExtra("openid", famous);
        intent.putExtra("name", "名人甲");
        final FamousPersonActivity activity = Robolectric.buildActivity(FamousPersonActivity.class, intent)
                .setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_list);
        // Waits for the second article. The first must then already be among the bound rows.
        ServerSeed.waitUntil("articles", () -> titles(list).contains("名人的第二篇"));
        assertTrue(titles(list).contains("名人的第一篇"));
        // The header views live inside the RecyclerView, so they are looked up through the list.
        assertEquals("名人甲", ((TextView) list.findViewById(R.id.name_view)).getText().toString());
        assertEquals("名人甲推荐的文章", ((TextView) list.findViewById(R.id.textView_title)).getText().toString());

        View follow = list.findViewById(R.id.follow);
        follow.performClick();
        // An activity is started, and the server's follow count staying 0 shows that no follow
        // request was sent.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, follows(me));

        UserInfoUtil.saveUserLoginedType(1);
        follow.performClick();
        // With type 1, the same button sends the follow, and the server's count for me grows to
        // one.
        ServerSeed.waitUntil("followed", () -> follows(me) == 1);
    }

    private static int follows(String openid) {
        // Asks the server for the list of type 3 for this openid and returns its total. The check
        // above expects it to go from 0 to 1 after the follow.
        return ServerSeed.call("api/userCenter/getUserList.do", "openid", openid, "listType", "3").get("total").getAsInt();
    }

    private static String user(String phone, String name) {
        // The device id combines the phone with nanoTime, so each call is unique. The returned
        // openid identifies the user.
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "famous" + phone + System.nanoTime(),
                "phone", phone, "nickName", name).getAsJsonObject("user").get("openid").getAsString();
    }

    private static List<String> titles(RecyclerView list) {
        // 6000 px of height, so the header and both article rows are laid out in one pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(R.id.article_item_title);
            if (view != null) {
                found.add(view.getText().toString());
            }
        }
        return found;
    }
}
