/*
 * Opens RNAddCircleActivity, a React Native screen, with a list type and checks what reaches the
 * script page: the root view, the component name, and the launch options read by reflection from
 * the delegate. It then takes CommonModule from CCCRNPackage to show and dismiss a progress
 * dialog. Next it drives PublishEditorActivity in circle-description mode through its jsInterface.
 * Last, CommonModule.goBack must finish the screen.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.reactnative.CCCRNPackage;
import com.cn21.android.news.reactnative.CommonModule;
import com.cn21.android.news.reactnative.MyReactActivity;
import com.cn21.android.news.reactnative.MyReactActivityDelegate;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 建圈子（脚本页面）: 带着 listType 打开, 页面拿到登录者和类型; 建的时候经 CommonModule 显示/收起等待框; 写圈子描述时
 * 打开描述编辑器, 编辑器把原描述交给页面, 保存后关掉; 最后经 CommonModule 返回。
 */
@RunWith(RobolectricTestRunner.class)
public class RNAddCircleActivityTest {

    @Test
    public void theCirclePageGetsItsOptionsShowsProgressEditsTheDescriptionAndGoesBack() throws Exception {
        // The remainder of nanoTime makes the phone number, and so the user, new on every run.
        String me = ServerSeed.newUser("133" + System.nanoTime() % 100000000);
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), RNAddCircleActivity.class)
                .putExtra(MyReactActivity.LIST_TYPE, 1);
        RNAddCircleActivity screen = Robolectric.buildActivity(RNAddCircleActivity.class, open).setup().get();
        // The content view's first child is the React root view that hosts the script page.
        assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0) instanceof ReactRootView);
        assertEquals("AddCircleApp", screen.getMainComponentName());
        Bundle options = launchOptions(screen);
        assertEquals(me, options.getString("openid"));
        assertTrue(options.getBoolean("isLogin"));
        assertEquals(1, options.getInt(MyReactActivity.LIST_TYPE));
        // Only LIST_TYPE was passed in the intent, so LIST_ID must be absent rather than
        // defaulted.
        assertFalse(options.containsKey(MyReactActivity.LIST_ID));

        CommonModule common = null;
        // Keeps the last CommonModule the package creates. If there is none, common stays null and
        // the next call throws.
        for (NativeModule m : new CCCRNPackage().createNativeModules(new ReactApplicationContext(screen))) {
            common = m instanceof CommonModule ? (CommonModule) m : common;
        }
        common.showRNLoadingProgress("正在创建圈子");
        // The progress dialog is taken as the latest dialog Robolectric saw shown.
        ProgressDialog progress = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("正在创建圈子", shadowOf(progress).getMessage().toString());
        common.dismissRNLoadingProgress();
        assertFalse(progress.isShowing());

        // 页面打开描述编辑器（描述模式, 圈子）
        Intent describe = new Intent(screen, PublishEditorActivity.class).putExtra("isEditArticle", "0")
                .putExtra("listType", "1").putExtra("content", "<p>爱读书的人</p>");
        // The extras are strings, the way the script page passes them: isEditArticle "0", listType
        // "1" and the current description.
        PublishEditorActivity editor = Robolectric.buildActivity(PublishEditorActivity.class, describe).setup().get();
        assertEquals("圈子描述", ((TextView) editor.findViewById(R.id.center_title)).getText().toString());
        final WebView page = (WebView) editor.findViewById(R.id.publish_editor_content_wv);
        ServerSeed.waitUntil("the editor template", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // Robolectric does not run the page, so onPageFinished is called by hand to make the
        // editor hand the description over.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        String init = shadowOf(page).getLastLoadedUrl();
        // The call that hands the page its content must carry the original description.
        assertTrue(init, init.contains("爱读书的人") && init.endsWith(",2,1)"));

        Thread.sleep(1100); // 别的测试刚点过: 一秒内的点击按重复点击丢掉
        editor.findViewById(R.id.right_tv).performClick();
        pageAnswers(page, "{\"title\":\"\",\"content\":\"\"}"); // 什么都没写: 提示, 不关
        assertEquals("文章标题和内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        Thread.sleep(1100); // 一秒内的第二次点击按重复点击丢掉
        editor.findViewById(R.id.right_tv).performClick();
        // Body alone is enough in description mode: an empty title no longer blocks closing,
        // unlike the article editor in PublishEditorActivityTest, which refuses it.
        pageAnswers(page, "{\"title\":\"\",\"content\":\"<p>每周读一本</p>\"}");
        // The editor closes at once, with no wait for a server answer.
        assertTrue(editor.isFinishing());

        common.goBack();
        assertTrue(screen.isFinishing());
    }

    /**
     * Reads the declared field mDelegate and calls the declared getLaunchOptions, both made
     * accessible, to get the Bundle the delegate builds for the script page.
     */
    static Bundle launchOptions(MyReactActivity screen) throws Exception {
        Field delegate = MyReactActivity.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        Method options = MyReactActivityDelegate.class.getDeclaredMethod("getLaunchOptions");
        options.setAccessible(true);
        return (Bundle) options.invoke(delegate.get(screen));
    }

    /** 编辑器页面通过 jsInterface 答回 bridge.getContent */
    private static void pageAnswers(WebView webView, String json) throws Exception {
        // Finds the object registered as "jsInterface" and calls its getContent by reflection, as
        // the page's bridge.getContent answer would. It then idles the main looper so posted work
        // runs first.
        Object jsInterface = shadowOf(webView).getJavascriptInterface("jsInterface");
        Method getContent = jsInterface.getClass().getMethod("getContent", String.class);
        getContent.setAccessible(true);
        getContent.invoke(jsInterface, json);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
