/*
 * Checks IntentFromJsModule, hosted by a real RNDraftArticleActivity, which opens pages from
 * addresses for a result. A web address starts BrowserActivity with the address and a go-back
 * flag. A custom-scheme address opens nothing until the test registers an ACTION_VIEW filter for
 * that scheme on the page's own component; after that, a VIEW intent limited to the app's package
 * is started. All starts use request code 1, and an empty address starts nothing. The next()
 * helper reads started-for-result intents and skips permission requests.
 */
package com.cn21.android.news.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;

import com.cn21.android.news.ui.main.BrowserActivity;
import com.cn21.android.news.ui.mine.RNDraftArticleActivity;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * 脚本页面经 IntentFromJsModule 按地址开原生页面: 网页地址在内置浏览器里开, 其它地址交给本应用声明了它的页面,
 * 都以请求码 1 等结果; 空地址和没有页面声明的地址什么也不开。
 */
@RunWith(RobolectricTestRunner.class)
public class IntentFromJsModuleTest {

    @Test
    public void theScriptOpensPagesByAddressForAResult() {
        RNDraftArticleActivity page = Robolectric.buildActivity(RNDraftArticleActivity.class).setup().get();
        IntentFromJsModule intents = new IntentFromJsModule(new ReactApplicationContext(page));

        intents.openPageFromJS("https://help.example.com/draft");
        ShadowActivity.IntentForResult web = next(page);
        // Every page opened by the module waits for a result under request code 1.
        assertEquals(1, web.requestCode);
        assertEquals(BrowserActivity.class.getName(), web.intent.getComponent().getClassName());
        assertEquals("https://help.example.com/draft", web.intent.getStringExtra("key_browser_url"));
        // The browser is told to allow going back, through the extra read here with a default of
        // false.
        assertTrue(web.intent.getBooleanExtra("key_is_need_go_back", false));

        // 没有页面声明的地址什么也不开
        intents.openPageFromJS("news://article/detail?articleId=42");
        assertNull(next(page));

        IntentFilter news = new IntentFilter(Intent.ACTION_VIEW);
        news.addCategory(Intent.CATEGORY_DEFAULT);
        news.addDataScheme("news");
        // Declares the news scheme on the draft page's component in the shadow package manager, so
        // the same address now resolves to an activity in this app.
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(page.getComponentName(), news);
        intents.openPageFromJS("news://article/detail?articleId=42");
        ShadowActivity.IntentForResult inApp = next(page);
        assertEquals(1, inApp.requestCode);
        assertEquals(Intent.ACTION_VIEW, inApp.intent.getAction());
        // The address is passed through as the intent's data, so its query parameters reach the
        // page unchanged.
        assertEquals("42", inApp.intent.getData().getQueryParameter("articleId"));
        // The intent is limited to this app's package, so only the app's own pages can handle it.
        assertEquals(page.getPackageName(), inApp.intent.getPackage());

        intents.openPageFromJS("");
        assertNull(next(page));
    }

    /** 下一个等结果打开的页面（略过页面自己申请权限的那个） */
    private static ShadowActivity.IntentForResult next(RNDraftArticleActivity page) {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // Keeps taking entries while they are permission requests; a null result ends the loop
        // once the queue is empty.
        while (started != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction())) {
            started = shadowOf(page).getNextStartedActivityForResult();
        }
        return started;
    }
}
