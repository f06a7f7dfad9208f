/*
 * Checks FirstFollowPersonView by binding users to one view again and again, so each step shows
 * what a later setPersonView call must undo. Every test builds its view on a freshly set-up plain
 * Activity under the app's own Application class. Users come from one helper that leaves isChoose
 * false unless a test sets it.
 */
package com.cn21.android.news.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.model.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 推荐关注页的一个人: 选中状态随 isChoose, 角色决定徽章, 点击交给最后设置的监听 (没有监听时忽略)。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class FirstFollowPersonViewTest {

    @Test
    public void chosenPersonShowsCheckAndOverlay() {
        FirstFollowPersonView view = new FirstFollowPersonView(activity());
        UserEntity user = user("已选的人", null);
        user.isChoose = true;
        view.setPersonView(user);
        assertEquals("已选的人", ((TextView) view.findViewById(R.id.fflvp_person_name)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.fflvp_person_check).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.fflvp_person_overlay).getVisibility());

        // Rebinding the same view with an unchosen user must hide both the check mark and the
        // overlay, so setPersonView has to reset them and not only turn them on.
        view.setPersonView(user("没选的人", null));
        assertEquals(View.GONE, view.findViewById(R.id.fflvp_person_check).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.fflvp_person_overlay).getVisibility());
    }

    @Test
    public void roleDecidesTheBadge() {
        FirstFollowPersonView view = new FirstFollowPersonView(activity());
        // The two-role string shows the badge, and "reader" alone hides it again on the same view,
        // so the badge is set on every bind.
        view.setPersonView(user("作者", "reader,editor"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.fflvp_person_role).getVisibility());
        view.setPersonView(user("读者", "reader"));
        assertEquals(View.GONE, view.findViewById(R.id.fflvp_person_role).getVisibility());
    }

    @Test
    public void tapGoesToTheListenerAndIsIgnoredWithoutOne() {
        FirstFollowPersonView view = new FirstFollowPersonView(activity());
        view.setPersonView(user("某人", null));
        // A tap before any listener is set must not throw. It cannot be counted later either,
        // since taps is created after it.
        view.findViewById(R.id.fflvp_person_layout).performClick();

        // A one-element array lets the anonymous listener raise a count from inside, because
        // captured locals must be effectively final.
        final int[] taps = {0};
        view.setOnItemClickListener(new PersonItemClickListener() {
            @Override
            public void onItemClick() {
                taps[0]++;
            }
        });
        view.findViewById(R.id.fflvp_person_layout).performClick();
        view.findViewById(R.id.fflvp_person_layout).performClick();
        // Two taps after the listener is set give exactly 2, so the earlier tap was not queued up
        // and delivered later.
        assertEquals(2, taps[0]);
    }

    private static Activity activity() {
        // setup() takes the activity through create, start and resume, so views built on it get a
        // live context.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static UserEntity user(String name, String roles) {
        UserEntity user = new UserEntity();
        // Prefixing the name gives each test user a distinct openid. roles may be null, as the
        // first test passes.
        user.openid = "o-" + name;
        user.nickName = name;
        user.roles = roles;
        return user;
    }
}
