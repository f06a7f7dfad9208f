/*
 * Drives PublishActivity, which takes a link from its "url" extra, looks it up, shows the
 * article's title and publishes a comment on that article. Each test signs in a fresh user through
 * signIn, which first waits for the app's first-start handling, so the saved login is not cleared
 * afterwards. RapidClickChecker keeps a static last-click time, and it is reset to 0 before any
 * click that must count. The share-area test opens the page the way the message list does and
 * expects a tap to start RNShareToActivity.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.RapidClickChecker;
import com.cn21.android.news.utils.UserInfoUtil;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * 发布链接: 发布页带来的网址先取文章信息显示标题, 写上点评后发出, 服务端这篇文章下多了这条点评; 无效的链接只提示, 不能发。
 */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

    @Test
    public void aLinkWithACommentIsPublishedOnItsArticle() {
        // The nanosecond remainder is below 100000000, and it makes the url, the title and the
        // phone numbers differ on every run, so articles left on the server by earlier runs cannot
        // match.
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        String url = "http://news.example.com/spring/" + stamp;
        String author = ServerSeed.newUser("122" + stamp);
        // The article is published with originalUrl set to this link so the page can find it by
        // link. Its id is kept to list its marks afterwards.
        String articleId = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "春日游记" + stamp,
                "content", "<p>花开了</p>", "originalUrl", url).get("id").getAsString();
        signIn("121" + stamp);

        PublishActivity activity = open(url);
        TextView title = (TextView) activity.findViewById(R.id.title);
        // contentEquals is used because getText returns a CharSequence, not necessarily a String.
        ServerSeed.waitUntil("link info", () -> ("春日游记" + stamp).contentEquals(title.getText()));
        ((EditText) activity.findViewById(R.id.comment_et)).setText("值得一读");
        TextView publish = (TextView) activity.findViewById(R.id.right_tv);
        // For a valid link the publish button is clickable; anInvalidLinkIsOnlyReported checks the
        // opposite.
        assertTrue(publish.isClickable());
        // a click within 500 ms of the last one (RapidClickChecker's static time, on Robolectric's clock) is ignored
        ReflectionHelpers.setStaticField(RapidClickChecker.class, "lastClickTime", 0L);
        publish.performClick();
        // The page finishes only after publishing, so the wait ends once the request is done.
        ServerSeed.waitUntil("published", activity::isFinishing);

        // Marks are listed by article id. Exactly one, carrying this text, means the comment was
        // stored once on the right article.
        JsonArray marks = ServerSeed.call("api/v5/mark/list.do", "articleId", articleId).getAsJsonArray("list");
        assertEquals(1, marks.size());
        assertEquals("值得一读", marks.get(0).getAsJsonObject().get("comment").getAsString());
    }

    @Test
    public void anInvalidLinkIsOnlyReported() {
        signIn("120" + (System.nanoTime() % 100000000));
        PublishActivity activity = open("ftp://files.example.com/a");
        ServerSeed.waitUntil("toast", () -> "链接无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.findViewById(R.id.right_tv).isClickable());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theShareAreaShowsItsWordAndATouchOpensThePicker() {
        // as a user has it: storage granted (PermissionActivity asks on resume), no click in the last 500 ms
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReflectionHelpers.setStaticField(RapidClickChecker.class, "lastClickTime", 0L);
        // as the message list opens it: PublishActivity.launch(context, 1, "", "", "")
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class)
                .putExtra("from", 1).putExtra("listId", "").putExtra("listName", "").putExtra("listType", "");
        PublishActivity activity = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
        assertEquals("分享到", ((TextView) activity.findViewById(R.id.share_to_tv)).getText().toString());

        Touch.tapCentre(activity.findViewById(R.id.shareLayout));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RNShareToActivity.class.getName(), picker.getComponent().getClassName());
        // The picker gets listType as the int 0; the default of -1 would show the extra was
        // missing.
        assertEquals(0, picker.getIntExtra("listType", -1));
    }

    /**
     * Waits until "is_first_use" reads false before saving the login, so the first-start handling
     * cannot run after it.
     */
    private static void signIn(String phone) {
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        UserInfoUtil.saveOpenId(ServerSeed.newUser(phone));
        UserInfoUtil.saveUserLoginedType(1);
    }

    /**
     * The link goes in as the "url" extra, and setup() returns the resumed activity.
     */
    private static PublishActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class);
        intent.putExtra("url", url);
        return Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
    }
}
