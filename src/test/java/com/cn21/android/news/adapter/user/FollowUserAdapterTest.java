/*
 * Lays FollowUserAdapter out in a RecyclerView and checks three things. A user with a non-empty
 * group title gets a row type that shows the title, and a remark name replaces the nickname.
 * Tapping a row passes the listener the row view, tagged with that user, and its position. The
 * footer counts as an item only once made visible, and its state is written as the footer's tag
 * and shown through the progress bar.
 */
package com.cn21.android.news.adapter.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.model.MyFollowListRes;
import com.cn21.android.news.view.adapter.OnItemClickListener2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 特别关注列表的行: 带分组标题的人先显示标题; 有备注名显示备注名; 点一行把这个人交给监听; 底栏的 tag 是状态。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class FollowUserAdapterTest {

    @Test
    public void groupTitleRowsShowTheirTitleAndRemarkNamesWin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FollowUserAdapter adapter = new FollowUserAdapter(activity);
        // The first user has a non-empty group title and the second an empty one, and the empty
        // string is treated as no title.
        adapter.setData(users(user("甲", "老甲", "特别关注"), user("乙", null, "")));
        RecyclerView list = layout(activity, adapter);

        // The row types as the adapter reports them: 23 for the row that carries a group title, 22
        // for a plain row.
        assertEquals(23, adapter.getItemViewType(0));
        assertEquals(22, adapter.getItemViewType(1));
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.follow_user_group_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("特别关注", title.getText().toString());
        // The remark 老甲 is shown instead of the nickname 甲. The second user's remark is null, so 乙
        // is shown.
        assertEquals("老甲", name(list, 0));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.follow_user_group_title).getVisibility());
        assertEquals("乙", name(list, 1));
    }

    @Test
    public void tappingARowHandsOnThatUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FollowUserAdapter adapter = new FollowUserAdapter(activity);
        final MyFollowListRes.SpecFollowUserEntity second = user("乙", null, "");
        adapter.setData(users(user("甲", null, ""), second));
        // Slot 0 receives the clicked view's tag and slot 1 the position.
        final Object[] handed = new Object[2];
        adapter.setOnItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                handed[0] = view.getTag();
                handed[1] = position;
            }
        });
        RecyclerView list = layout(activity, adapter);
        // Clicks the second laid-out row, which is position 1. assertSame checks that the tag is
        // that same entity object.
        list.getChildAt(1).performClick();
        assertSame(second, handed[0]);
        assertEquals(1, handed[1]);
    }

    @Test
    public void footerTagAndHintFollowTheState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FollowUserAdapter adapter = new FollowUserAdapter(activity);
        View footer = LayoutInflater.from(activity).inflate(R.layout.article_detail_multi_recommend_list_footer_view,
                null, false);
        adapter.setFooterView(footer);
        adapter.setData(users(user("甲", null, "")));
        // The footer view is set, but the count stays at the data size until
        // setFooterVisible(true) adds it: 1 user plus the footer gives 2.
        assertEquals(1, adapter.getItemCount());
        adapter.setFooterVisible(true);
        assertEquals(2, adapter.getItemCount());

        // The state number is stored as the footer's tag, so the tag reflects the latest call.
        adapter.setFooterState(2);
        assertEquals(2, footer.getTag());
        adapter.setFooterState(0);
        assertEquals(0, footer.getTag());
        // State 0 shows the progress bar and state 1 hides it; state 2 is checked only through the
        // tag.
        View progress = footer.findViewById(R.id.footer_progressbar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        adapter.setFooterState(1);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(1, footer.getTag());
    }

    private static MyFollowListRes.SpecFollowUserEntity user(String nick, String remark, String groupTitle) {
        MyFollowListRes.SpecFollowUserEntity u = new MyFollowListRes.SpecFollowUserEntity();
        // The openid is built from the nickname, so test users with different nicknames never
        // share an openid.
        u.openid = "o-" + nick;
        u.nickName = nick;
        u.remarkName = remark;
        u.groupTitle = groupTitle;
        return u;
    }

    private static List<MyFollowListRes.SpecFollowUserEntity> users(MyFollowListRes.SpecFollowUserEntity... users) {
        List<MyFollowListRes.SpecFollowUserEntity> list = new ArrayList<MyFollowListRes.SpecFollowUserEntity>();
        for (MyFollowListRes.SpecFollowUserEntity u : users) {
            list.add(u);
        }
        return list;
    }

    private static RecyclerView layout(Activity activity, FollowUserAdapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Measuring and laying out at exactly 1080 by 4000 creates the row children, so getChildAt
        // matches adapter position while every row fits.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.follow_user_name)).getText().toString();
    }
}
