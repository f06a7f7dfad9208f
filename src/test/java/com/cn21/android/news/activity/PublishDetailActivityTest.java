/*
 * Tests PublishDetailActivity, which hosts a login placeholder in R.id.content when logged out, or
 * PublishFragment for a shared text when logged in. Intents are built either with a style bundle
 * through styleIntent or as a plain-text ACTION_SEND share. After setup, the main looper is idled
 * so the fragment is in place. content then looks it up, and find searches its view tree for the
 * edit box and button. Style 3 without an entity finishes the page during setup.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cn21.android.news.R;
import com.cn21.android.news.fragment.PlaceholderFragment;
import com.cn21.android.news.fragment.PublishFragment;
import com.cn21.android.news.ui.mine.PublishActivity;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 发布页: 未登录时是登录占位; 登录后分享进来的文字里取出第一个网址, 点发布交给 PublishActivity。
 * (UrlUtil.URL_PATTERN 只认 2-4 个字母的顶级域, 所以用 .com 的网址。)
 */
@RunWith(RobolectricTestRunner.class)
public class PublishDetailActivityTest {

    @Test
    public void loggedOutShowsTheLoginPlaceholder() {
        UserInfoUtil.saveUserLoginedType(-1);
        PublishDetailActivity activity = Robolectric.buildActivity(PublishDetailActivity.class, styleIntent(1)).setup().get();
        // Idling lets pending main-thread work, such as a fragment commit, run before content
        // looks the fragment up.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(content(activity) instanceof PlaceholderFragment);
    }

    @Test
    public void sharedTextGivesItsFirstUrlToThePublishScreen() {
        UserInfoUtil.saveOpenId("publish-detail-openid");
        UserInfoUtil.saveUserLoginedType(1);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // Only the first of the two URLs is used, both in the edit box and in the started intent.
        share.putExtra(Intent.EXTRA_TEXT, "看看这两篇 http://news.example.com/a/1 和 http://news.example.com/a/2");
        PublishDetailActivity activity = Robolectric.buildActivity(PublishDetailActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = content(activity);
        assertTrue(fragment instanceof PublishFragment);
        // find returns the first EditText in a depth-first walk, so this relies on the URL box
        // being the fragment's first one.
        EditText urlEdit = find(fragment.getView(), EditText.class);
        assertEquals("http://news.example.com/a/1", urlEdit.getText().toString());

        find(fragment.getView(), Button.class).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://news.example.com/a/1", next.getStringExtra("url"));
        // The detail page closes after handing the URL on.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void styleThreeWithoutAnEntityClosesThePage() {
        UserInfoUtil.saveOpenId("publish-detail-openid");
        UserInfoUtil.saveUserLoginedType(1);
        PublishDetailActivity activity = Robolectric.buildActivity(PublishDetailActivity.class, styleIntent(3)).setup().get();

        // This is checked straight after setup with no looper idle, so the page closes during
        // creation.
        assertTrue(activity.isFinishing());
    }

    /**
     * Names the component by package and class, and puts the style plus "key_publish_is_app_in" =
     * true into the extras.
     */
    private static Intent styleIntent(int style) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_publish_style", style);
        bundle.putBoolean("key_publish_is_app_in", true);
        Intent intent = new Intent();
        intent.setClassName("com.cn21.android.news", PublishDetailActivity.class.getName());
        intent.putExtras(bundle);
        return intent;
    }

    private static Fragment content(PublishDetailActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Preorder depth-first search: the view itself is tried before its children, children go in
     * index order, and null means no view of that type exists below.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
