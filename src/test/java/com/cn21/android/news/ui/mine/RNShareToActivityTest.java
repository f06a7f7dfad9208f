/*
 * Opens the share script screen with a circle's list id, type and mark id, then drives its
 * ShareModule as the page's script would. A Weibo share must start the Weibo share activity with
 * the given fields. On a device without WeChat, the mini-program share must only show a toast. The
 * invite share must open the share dialog. The module comes from the package's modules built on
 * the screen, so it acts on that activity.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.model.WeiBoShareEntity;
import com.cn21.android.news.reactnative.CCCRNPackage;
import com.cn21.android.news.reactnative.ShareModule;
import com.cn21.android.news.ui.main.SinaWeiBoShareActivity;
import com.cn21.android.news.view.ShareDialog;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * React Native 分享页: 打开时带上圈子的 listId/listType/markId; 页面的 JS 调 ShareModule 分享到微博（打开微博分享页）
 * 或弹出邀请入圈的分享面板; 没装微信时小程序分享只提示。
 */
@RunWith(RobolectricTestRunner.class)
public class RNShareToActivityTest {

    @Test
    public void opensWithTheCircleAndItsShareModuleSharesIt() {
        // A plain host activity lets launch() start the screen and record the intent on the host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RNShareToActivity.launch(host, "L77", 2, "M9");
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals("L77", open.getStringExtra("listId"));
        // The read defaults to 0, so getting 2 shows that the type really travelled in the intent.
        assertEquals(2, open.getIntExtra("listType", 0));
        assertEquals("M9", open.getStringExtra("markId"));
        RNShareToActivity screen = Robolectric.buildActivity(RNShareToActivity.class, open).setup().get();
        assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0) instanceof ReactRootView);
        assertEquals("ShareToApp", screen.getMainComponentName());

        // Stays null if no module has this name, and the first call below then throws.
        ShareModule share = null;
        for (NativeModule m : new CCCRNPackage().createNativeModules(new ReactApplicationContext(screen))) {
            if (ShareModule.MODULE_NAME.equals(m.getName())) {
                share = (ShareModule) m;
            }
        }

        JavaOnlyMap weibo = new JavaOnlyMap();
        weibo.putString("articleId", "");
        weibo.putString("shareTitle", "读书圈");
        weibo.putString("shareContent", "一起读书");
        weibo.putString("sharePicUrl", "");
        weibo.putString("shareUrl", "http://app.example/circle/L77");
        // The title is sent bare and must come back in the entity with the app's suffix appended,
        // while the URL passes through unchanged.
        share.shareToWeiBo(weibo);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SinaWeiBoShareActivity.class.getName(), next.getComponent().getClassName());
        WeiBoShareEntity entity = (WeiBoShareEntity) next.getSerializableExtra("wei_bo_share_entity");
        assertEquals("读书圈（来自看荐）", entity.shareTitle);
        assertEquals("http://app.example/circle/L77", entity.shareUrl);

        // No WeChat on this device: the mini-program share only says so.
        share.shareToWeiXinMini();
        // Robolectric reports no WeChat installed, so the module answers with the not-installed
        // string.
        assertEquals(screen.getString(R.string.weixin_not_install), ShadowToast.getTextOfLatestToast());

        JavaOnlyMap invite = new JavaOnlyMap();
        invite.putString("listId", "L77");
        invite.putString("nickName", "老周");
        invite.putString("listName", "读书圈");
        invite.putString("imgUrl", "");
        // The invite carries list id, inviter nickname, list name and an empty image URL, and the
        // dialog must still open and show.
        share.showShareDialog(invite);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
