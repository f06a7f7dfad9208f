package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.entity.WeiboFriend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SinaFriendActivityTest {

    private static WeiboFriend friend(String nick, String site) {
        WeiboFriend f = new WeiboFriend();
        f.nickName = nick;
        f.site = site;
        f.picUrl = "http://news-app.example/avatar/" + site + ".png";
        return f;
    }

    @Test
    public void arrivedFriendsAreListedAndEachIsInvitedOnce() {
        SinaFriendActivity screen = Robolectric.buildActivity(SinaFriendActivity.class).setup().get();
        assertEquals("微博好友", ((TextView) screen.findViewById(R.id.header_title)).getText().toString());
        List<WeiboFriend> friends = new ArrayList<>();
        friends.add(friend("小明", "sina"));
        friends.add(friend("小红", "qqWeibo"));
        screen.setFriends(friends);
        screen.getHandler().sendEmptyMessage(108);
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) screen.findViewById(R.id.user_list);
        assertEquals(View.GONE, screen.findViewById(R.id.LoadingMask).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertEquals(1, friends.get(0).invited);
        assertEquals(1, friends.get(1).invited);
        list.performItemClick(null, 0, 0);
        assertEquals(1, friends.get(0).invited);
    }

    @Test
    public void withoutNetworkTheRetryRowIsShown() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SinaFriendActivity screen = Robolectric.buildActivity(SinaFriendActivity.class).setup().get();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loadingFail).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.LoadingMask).getVisibility());
    }
}
