/*
 * Binds one AddFollowUserView again and again with an AddFollowEntity group and a UserEntity, then
 * reads back the info line, nickname, role icon and follow button. Reusing one view checks that
 * each bind overwrites what the last one set. Groups come from a helper that uses one string for
 * both itemId and itemName. The two WEEKLY_RANKING ids used here take the signature path, and
 * "authors" takes the property path.
 */
package com.cn21.android.news.view.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.model.AddFollowEntity;
import com.cn21.android.news.model.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 添加关注页的用户行: 周排行分组显示签名 (没有则备注, 都没有则留空位), 其他分组显示属性名和值; 角色决定认证图标; 关注按钮随关注状态。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class AddFollowUserViewTest {

    @Test
    public void weeklyRankingRowsShowSignatureThenMemoThenNothing() {
        AddFollowUserView view = new AddFollowUserView(activity());
        UserEntity user = user("签名", "备注", null);
        // With both a signature and a memo, the signature is shown.
        view.bind(group("WEEKLY_RANKING_GOLD_PUSHER"), user);
        assertEquals("签名", info(view).getText().toString());

        // A null signature falls back to the memo, and the line is visible again after the earlier
        // bind.
        view.bind(group("WEEKLY_RANKING_COOPERATE"), user(null, "备注", null));
        assertEquals("备注", info(view).getText().toString());
        assertEquals(View.VISIBLE, info(view).getVisibility());

        // With neither a signature nor a memo, the line becomes INVISIBLE and keeps its place
        // instead of collapsing.
        view.bind(group("WEEKLY_RANKING_GOLD_PUSHER"), user(null, null, null));
        assertEquals(View.INVISIBLE, info(view).getVisibility());
    }

    @Test
    public void otherGroupsShowPropertyNameAndValue() {
        AddFollowUserView view = new AddFollowUserView(activity());
        UserEntity user = user("签名", "备注", null);
        user.propertyName = "发文";
        user.propertyValue = "12篇";
        view.bind(group("authors"), user);
        // Property name and value are joined by one space, and the signature and memo are ignored
        // outside the ranking groups.
        assertEquals("发文 12篇", info(view).getText().toString());
        assertEquals("昵称", ((TextView) view.findViewById(R.id.text_user_add_follow_nick_name)).getText().toString());
    }

    @Test
    public void roleBadgeAndFollowButtonFollowTheUser() {
        AddFollowUserView view = new AddFollowUserView(activity());
        // The role gold_pusher shows the role icon, and isConcern 1 labels the button as already
        // followed.
        UserEntity famous = user(null, null, "gold_pusher");
        famous.isConcern = 1;
        view.bind(group("authors"), famous);
        assertEquals(View.VISIBLE, view.findViewById(R.id.img_user_add_follow_role_icon).getVisibility());
        assertEquals("已关注", ((TextView) view.findViewById(R.id.img_user_add_follow_btn)).getText().toString());

        // The role reader hides the icon with GONE, and isConcern left at its default gives the
        // plain follow label.
        view.bind(group("authors"), user(null, null, "reader"));
        assertEquals(View.GONE, view.findViewById(R.id.img_user_add_follow_role_icon).getVisibility());
        assertEquals("关注", ((TextView) view.findViewById(R.id.img_user_add_follow_btn)).getText().toString());
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static AddFollowEntity group(String itemId) {
        AddFollowEntity entity = new AddFollowEntity();
        entity.itemId = itemId;
        entity.itemName = itemId;
        return entity;
    }

    private static UserEntity user(String signature, String memo, String roles) {
        UserEntity user = new UserEntity();
        // nanoTime gives every user built here a distinct openid.
        user.openid = "o-" + System.nanoTime();
        user.nickName = "昵称";
        user.signature = signature;
        user.memo = memo;
        user.roles = roles;
        return user;
    }

    private static TextView info(AddFollowUserView view) {
        return (TextView) view.findViewById(R.id.text_user_add_follow_info);
    }

    @Test
    public void aRowReusedFromAnEmptyRankingShowsTheProperty() {
        AddFollowUserView view = new AddFollowUserView(activity());
        // This bind leaves the info line INVISIBLE, and the next bind must make it VISIBLE again,
        // or a reused row would keep the line hidden.
        view.bind(group("WEEKLY_RANKING_GOLD_PUSHER"), user(null, null, null));
        UserEntity user = user(null, null, null);
        user.propertyName = "粉丝";
        user.propertyValue = "30";
        view.bind(group("authors"), user);
        assertEquals(View.VISIBLE, info(view).getVisibility());
    }
}
