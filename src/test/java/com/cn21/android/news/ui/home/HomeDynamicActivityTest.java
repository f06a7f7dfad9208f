/*
 * Tests seed users and articles on the in-process server with ServerSeed, log in the reader and
 * open the feed screen with a type extra. They read the adapter from the activity's private
 * listAdapter field and poll it until the expected cards arrive. Card taps go through
 * Touch.tapCentre, and the paging test counts insertions with an adapter data observer.
 */
package com.cn21.android.news.ui.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/**
 * 更新信息流 (type 0) 与好友分享列表 (type 1): 只列出我关注的人发布的文章。
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDynamicActivityTest {

    @BeforeClass
    public static void startServer() {
        // Starts the server once for the class, before any seeding.
        newsserver.NewsServer.ensureStarted();
    }

    @Before
    public void setUp() {
        // The class runs without naming AppApplication in @Config, so AppApplication's static
        // context field is filled by reflection before each test.
        ReflectionHelpers.setStaticField(AppApplication.class, "context", RuntimeEnvironment.application);
    }

    /**
     * type is passed as a String extra: "0" for the update feed and "1" for the sharing list.
     */
    private HomeDynamicActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.application, HomeDynamicActivity.class);
        intent.putExtra("type", type);
        return Robolectric.buildActivity(HomeDynamicActivity.class, intent).setup().get();
    }

    /**
     * Appending 1, 2 and 3 to phoneBase gives three distinct accounts, and each test passes its
     * own base. The followed user gets two articles and the stranger one, so a count of exactly 2
     * shows the stranger's article was left out.
     */
    private String seed(String phoneBase) {
        String me = ServerSeed.newUser(phoneBase + "1");
        String followed = ServerSeed.newUser(phoneBase + "2");
        String stranger = ServerSeed.newUser(phoneBase + "3");
        ServerSeed.publish(followed, "关注的人的第一篇");
        ServerSeed.publish(followed, "关注的人的第二篇");
        // not followed: must not show up
        ServerSeed.publish(stranger, "陌生人的文章");
        ServerSeed.follow(me, followed);
        // A first start wipes the stored account in the background: wait for it before storing one.
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);
        return me;
    }

    /**
     * Waits for both cards and for a laid-out title view, so the taps that follow land on views
     * that exist.
     */
    private HomeDynamicActivity openFeedWithCards(String phoneBase) {
        seed(phoneBase);
        HomeDynamicActivity activity = open("0");
        final BaseCardAdapter adapter = ReflectionHelpers.getField(activity, "listAdapter");
        ServerSeed.waitUntil("the cards", () -> adapter.getCardCount() == 2
                && activity.findViewById(R.id.article_title_textView_article) != null);
        return activity;
    }

    @Test
    public void aTouchOnACardsLikeIconLikesIt() {
        HomeDynamicActivity activity = openFeedWithCards("1390000043");
        String me = UserInfoUtil.getOpenId();
        Touch.tapCentre(activity.findViewById(R.id.likeNum_imageView_bottom));
        // the like is scored on the server (5 points) and the card counts it
        ServerSeed.waitUntil("the like on the server", () ->
                ServerSeed.call("api/score/creditInfo.do", "openid", me).get("totalCredit").getAsInt() == 5);
        assertEquals("1", ((TextView) activity.findViewById(R.id.likeNum_textView_bottom)).getText().toString());
    }

    @Test
    public void aTouchOnACardsTitleOpensTheArticlePage() {
        HomeDynamicActivity activity = openFeedWithCards("1390000044");
        Touch.tapCentre(activity.findViewById(R.id.article_title_textView_article));
        // The tap must start the article page, checked by the started intent's component class.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), started.getComponent().getClassName());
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
        // Same seeding with type 1: the sharing list must also show only the followed user's two
        // articles.
        seed("1390000042");
        HomeDynamicActivity activity = open("1");
        final BaseCardAdapter adapter = ReflectionHelpers.getField(activity, "listAdapter");
        ServerSeed.waitUntil("the sharing list", () -> adapter.getCardCount() == 2);
    }

    /** 关注的人的文章多于一页：滑到底取第二页，列表被告知新来的每一张卡片 */
    @Test
    public void scrollingToTheEndAddsEveryCardOfTheNextPage() {
        String me = ServerSeed.newUser("13900000451");
        String followed = ServerSeed.newUser("13900000452");
        // Publishes 23 articles; the first page shows 20, which leaves 3 for the next page.
        for (int i = 0; i < 23; i++) {
            ServerSeed.publish(followed, "一页之外" + i);
        }
        ServerSeed.follow(me, followed);
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);
        HomeDynamicActivity activity = open("0");
        final BaseCardAdapter adapter = ReflectionHelpers.getField(activity, "listAdapter");
        ServerSeed.waitUntil("the first page", () -> adapter.getCardCount() == 20);
        // A one-element array lets the anonymous observer add to a counter that the test can read.
        final int[] inserted = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        ((RecyclerView) activity.findViewById(R.id.recyclerView_home_dynamic)).scrollBy(0, 100000);
        ServerSeed.waitUntil("the second page", () -> adapter.getCardCount() > 20);
        // Every new card must be announced through onItemRangeInserted; for example, 23 cards
        // means 3 reported insertions.
        assertEquals(adapter.getCardCount() - 20, inserted[0]);
    }
}
