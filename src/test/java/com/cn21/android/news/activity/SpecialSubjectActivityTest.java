/*
 * Opens SpecialSubjectActivity for a subject id, with is_past_subject false, against a news server
 * started once for the class. Each test first stores a fresh user's openid through UserInfoUtil.
 * Loading is asynchronous, so the tests wait on the activity's own articles and loading fields
 * before checking the list, the page state and the next started activity.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class SpecialSubjectActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    private static SpecialSubjectActivity open(int specialId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialSubjectActivity.class);
        intent.putExtra("specialId", specialId);
        intent.putExtra("is_past_subject", false);
        return Robolectric.buildActivity(SpecialSubjectActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheSubjectsArticlesAndLeadsToThePastSubjects() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000761"));
        final SpecialSubjectActivity activity = open(201);
        // Waits until exactly four articles have been loaded for subject 201.
        ServerSeed.waitUntil("the subject's articles", () -> activity.articles.size() == 4);
        assertEquals("头条新闻 1", activity.articles.get(0).title);
        assertEquals("财经新闻 1", activity.articles.get(3).title);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.subject_article_list);
        // Four articles and the row that leads to the past subjects.
        assertEquals(5, list.getAdapter().getItemCount());
        // Page state 0 is expected once the articles are shown.
        assertEquals(0, ((CommonStateView) activity.findViewById(R.id.state_view)).getPageState());

        // The RecyclerView creates no rows until it is measured and laid out; a 1080 by 1920 pass
        // makes the holder at position 4 exist so it can be clicked.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        // getNextStartedActivity reports the activity the click started, which must be
        // PastSpecialActivity.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PastSpecialActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSubjectTheServerDoesNotHaveShowsTheEmptyPage() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000762"));
        final SpecialSubjectActivity activity = open(999);
        final CommonStateView state = (CommonStateView) activity.findViewById(R.id.state_view);
        // loading going false marks the server's answer; for an unknown id, state 3 and an empty
        // list are expected.
        ServerSeed.waitUntil("the refusal", () -> !activity.loading);
        assertEquals(3, state.getPageState());
        assertEquals(0, activity.articles.size());
    }
}
