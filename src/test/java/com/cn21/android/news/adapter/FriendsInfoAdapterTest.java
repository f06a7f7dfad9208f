/*
 * Binds FriendsInfoAdapter to a laid-out RecyclerView for three list types and reads each row's
 * text back. List type 5 shows the remark name ahead of the nickname, and the signature or a
 * placeholder when the signature is null. Type 3 shows the nickname and a fans count. Type 13
 * hides the follow button on the row whose openid matches the saved one and labels followed rows
 * 已关注.
 */
package com.cn21.android.news.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.model.FriendsInfoListEntity;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * 关注/粉丝列表的行: 显示的名字与简介随列表类型而变; 自己那行没有关注按钮, 已关注的显示 "已关注"。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class FriendsInfoAdapterTest {

    @Test
    public void fansListShowsRemarkNameAndSignatureOrPlaceholder() {
        // The second user has neither a remark nor a signature, so the row shows the nickname and
        // the 暂无介绍 placeholder.
        RecyclerView list = bind(5, user("o1", "昵称一", "备注一", "签名一", 0), user("o2", "昵称二", null, null, 0));
        assertEquals("备注一", text(list, 0, R.id.friends_info_name_tv));
        assertEquals("签名一", text(list, 0, R.id.friends_info_user_memo_tv));
        assertEquals("昵称二", text(list, 1, R.id.friends_info_name_tv));
        assertEquals("暂无介绍", text(list, 1, R.id.friends_info_user_memo_tv));
    }

    @Test
    public void followListShowsNicknameAndFansCount() {
        FriendsInfoListEntity.UserItem item = user("o1", "昵称一", "备注一", "签名一", 0);
        // A count of 12 is shown as "12 粉丝", with a space.
        item.fansCount = 12;
        RecyclerView list = bind(3, item);
        assertEquals("昵称一", text(list, 0, R.id.friends_info_name_tv));
        assertEquals("12 粉丝", text(list, 0, R.id.friends_info_user_memo_tv));
    }

    @Test
    public void ownRowHasNoFollowButtonAndFollowedRowsSayFollowed() {
        // Saves the openid that marks the user's own row, so the row with openid me loses its
        // follow button.
        UserInfoUtil.saveOpenId("me");
        // isConcern 1 marks the second user as followed; 0 leaves the third row's button reading
        // 关注 and visible.
        RecyclerView list = bind(13, user("me", "我", null, null, 0), user("o2", "别人", null, null, 1),
                user("o3", "路人", null, null, 0));
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.friends_info_follow_btn).getVisibility());
        assertEquals("已关注", text(list, 1, R.id.friends_info_follow_btn));
        assertEquals("关注", text(list, 2, R.id.friends_info_follow_btn));
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.friends_info_follow_btn).getVisibility());
    }

    private static FriendsInfoListEntity.UserItem user(String openid, String nick, String remark, String signature,
            int isConcern) {
        FriendsInfoListEntity.UserItem u = new FriendsInfoListEntity.UserItem();
        u.openid = openid;
        u.nickName = nick;
        u.remarkName = remark;
        u.signature = signature;
        u.isConcern = isConcern;
        return u;
    }

    /**
     * Measuring and laying out at exactly 1080 by 4000 creates a child view for each row.
     * getChildAt(row) then matches adapter position row, as long as all rows fit without
     * scrolling.
     */
    private static RecyclerView bind(int listType, FriendsInfoListEntity.UserItem... users) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FriendsInfoAdapter adapter = new FriendsInfoAdapter(activity, listType);
        ArrayList<FriendsInfoListEntity.UserItem> items = new ArrayList<FriendsInfoListEntity.UserItem>();
        for (FriendsInfoListEntity.UserItem u : users) {
            items.add(u);
        }
        adapter.setUsers(items);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Without measure and layout the RecyclerView has no children, and text would fail on a
        // null child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
