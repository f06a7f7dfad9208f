/*
 * Opens the main activity, switches to the discovery tab and checks the fragment's web page. The
 * loaded address must be the bundled template with the saved openid as userOpenid, and the
 * template must call jsInterface.setTitle. Calling that interface must change the title. A back
 * press with no history must restore the default title, hide the back icon and keep the bottom tab
 * bar visible.
 */
package com.cn21.android.news.ui.discovery.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.MainActivity;
import com.cn21.android.news.utils.FileCacheUtil;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * 发现页：网页模板带上用户的 openid 打开；网页通过 jsInterface 改标题；没有上一页时返回键不动，标题回到“发现”、底部选项卡显示。
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    @Test
    public void opensTheTemplateWithTheOpenidAndTakesTitlesFromThePage() {
        newsserver.NewsServer.ensureStarted();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoUtil.saveOpenId("o778899");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_bottom_discovery).performClick();
        // The tab switch posts its fragment work, so the looper is idled before the current
        // fragment is read.
        ShadowLooper.idleMainLooper();
        DiscoveryFragment fragment = (DiscoveryFragment) activity.rootView.getCurrtFragment();
        View page = fragment.getView();
        WebView web = (WebView) page.findViewById(R.id.browser_webview);
        TextView title = (TextView) page.findViewById(R.id.center_title);
        // The page loads asynchronously, so the last loaded URL is polled until it is set.
        ServerSeed.waitUntil("the discovery page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/HtmlTemplate/discovery/index.html?userOpenid=o778899",
                shadowOf(web).getLastLoadedUrl());
        // 这个网页在 APK 的 assets 里
        assertTrue(FileCacheUtil.readAssetText(activity, "HtmlTemplate/discovery/index.html").contains("jsInterface.setTitle"));

        // The object registered as jsInterface is taken from the shadow and cast to the fragment's
        // interface class, then called as the page would call it.
        Object js = shadowOf(web).getJavascriptInterface("jsInterface");
        assertNotNull(js);
        ((DiscoveryFragment.MyJsInterface) js).setTitle("热门话题");
        // The title change reaches the view through the main looper, hence the idle before it is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("热门话题", title.getText().toString());

        // 没有上一页：点返回只把标题放回“发现”，底部选项卡仍在
        page.findViewById(R.id.left_iv).performClick();
        assertEquals("发现", title.getText().toString());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.left_iv).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tab_bar).getVisibility());
        // The home channels load in the same main activity, and the test waits for them before
        // ending.
        ServerSeed.waitForHomeChannels(activity);
    }
}
