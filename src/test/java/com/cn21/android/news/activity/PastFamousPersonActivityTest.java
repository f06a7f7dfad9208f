/*
 * Tests the past famous persons screen against the local news server. A reader and two authors are
 * created, the authors publish, and the reader's openid is stored before the screen is built. The
 * test waits for both authors' rows, checks that the reader who never published is absent, and
 * clicks a row to check the FamousPersonActivity intent extras. It then passes a view tagged 2 to
 * tagClickListener to check that the end-of-list footer does nothing. row() lays out the list and
 * returns the row whose name text matches.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 往期名人: 列出发过文章的人 (searchType 11), 没发过的不在其中; 点一行打开这个人的名人页; 到底的底栏点了什么也不做。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class PastFamousPersonActivityTest {

    @Test
    public void listsAuthorsAndOpensTheTappedOne() {
        String me = user("13900001601", "名人读者");
        String first = user("13900001602", "往期名人甲");
        String second = user("13900001603", "往期名人乙");
        ServerSeed.publish(first, "甲的文章");
        ServerSeed.publish(second, "乙的文章一");
        ServerSeed.publish(second, "乙的文章二");
        UserInfoUtil.saveOpenId(me);

        PastFamousPersonActivity activity = Robolectric.buildActivity(PastFamousPersonActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_famous_recycler_view);
        // Rows load asynchronously, so the test waits until both authors are present.
        ServerSeed.waitUntil("past famous rows", () -> row(list, "往期名人甲") != null && row(list, "往期名人乙") != null);
        assertNull(row(list, "名人读者"));

        // The row view's own click must start FamousPersonActivity with that author's openid and
        // nickname.
        row(list, "往期名人乙").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FamousPersonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second, next.getStringExtra("openid"));
        assertEquals("往期名人乙", next.getStringExtra("name"));

        // 不满 10 人: 底栏是 "到底了" (2), 点它不请求也不提示
        ShadowToast.reset();
        // A bare view tagged 2 is passed as the footer, and position 3 follows the two author
        // rows.
        View footer = new View(activity);
        footer.setTag(2);
        activity.tagClickListener.onItemClick(footer, 3);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The list still holds at least the two author rows after the footer click.
        assertTrue(list.getAdapter().getItemCount() >= 2);
    }

    private static String user(String phone, String name) {
        // nanoTime makes every deviceId unique, so each call is a new device login for the given
        // phone and nickname.
        return ServerSeed.call("api/v5/user/login.do", "deviceId", "past" + phone + System.nanoTime(),
                "phone", phone, "nickName", name).getAsJsonObject("user").get("openid").getAsString();
    }

    private static View row(RecyclerView list, String name) {
        // RecyclerView only creates row views during layout, so a fixed 1080 by 6000 frame is laid
        // out before its children are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(R.id.user_item_name);
            // contentEquals compares the CharSequence text directly, and rows without a
            // user_item_name view are skipped.
            if (view != null && name.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
