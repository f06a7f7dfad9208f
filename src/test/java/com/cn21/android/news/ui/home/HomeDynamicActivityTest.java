package com.cn21.android.news.ui.home;

import android.content.Intent;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * 更新信息流 (type 0) 与好友分享列表 (type 1): 只列出我关注的人发布的文章。
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDynamicActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppApplication.class, "context", RuntimeEnvironment.application);
    }

    private HomeDynamicActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.application, HomeDynamicActivity.class);
        intent.putExtra("type", type);
        return Robolectric.buildActivity(HomeDynamicActivity.class, intent).setup().get();
    }

    private void seed(String phoneBase) {
        String me = ServerSeed.newUser(phoneBase + "1");
        String followed = ServerSeed.newUser(phoneBase + "2");
        String stranger = ServerSeed.newUser(phoneBase + "3");
        ServerSeed.publish(followed, "关注的人的第一篇");
        ServerSeed.publish(followed, "关注的人的第二篇");
        // not followed: must not show up
        ServerSeed.publish(stranger, "陌生人的文章");
        ServerSeed.follow(me, followed);
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);
    }

    @Test
    public void updateFeedListsTheArticlesOfFollowedUsers() {
        seed("1390000041");
        HomeDynamicActivity activity = open("0");
        final BaseCardAdapter adapter = ReflectionHelpers.getField(activity, "listAdapter");
        ServerSeed.waitUntil("the feed", () -> adapter.getCardCount() == 2);
    }

    @Test
    public void friendsSharingListAsksTheServerToo() {
        seed("1390000042");
        HomeDynamicActivity activity = open("1");
        final BaseCardAdapter adapter = ReflectionHelpers.getField(activity, "listAdapter");
        ServerSeed.waitUntil("the sharing list", () -> adapter.getCardCount() == 2);
    }
}
