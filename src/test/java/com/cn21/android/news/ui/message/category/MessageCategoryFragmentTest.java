/*
 * Shows the message fragment in a bare host activity and reads what it renders. Other accounts
 * send messages to a fresh signed-in account, and the test waits for their text and a relative
 * time. A failed identity audit, where a second account submits a number another account already
 * holds, must produce a message. Tapping that row starts the audit result page, which is then
 * built from the started intent and must show the same reason. With no one signed in, the list
 * must render no text.
 */
package com.cn21.android.news.ui.message.category;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.ui.mine.AuthIdentityResultActivity;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表: 登录后列出别人发给我的私信（时间如 "1分钟前"）; 没登录时不请求, 显示空状态。
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCategoryFragmentTest {

    @Test
    public void listsTheMessagesSentToMe() {
        // The clock suffix keeps all three accounts new on each run.
        long n = System.nanoTime() % 10000;
        String me = ServerSeed.newUser("1378000" + n);
        String first = ServerSeed.newUser("1379000" + n);
        String second = ServerSeed.newUser("1380000" + n);
        // Two different senders each send one message to the same receiver.
        ServerSeed.call("api/v5/user/message/send.do", "openid", first, "targetOpenid", me, "msgContent", "周末一起跑步吗");
        ServerSeed.call("api/v5/user/message/send.do", "openid", second, "targetOpenid", me, "msgContent", "文章写得真好");
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);

        Fragment fragment = show();
        ServerSeed.waitUntil("the messages", () -> texts(fragment.getView()).contains("文章写得真好"));
        // The collected texts are the failure message, so a failed assert shows what was on
        // screen.
        assertTrue(texts(fragment.getView()).toString(), texts(fragment.getView()).contains("周末一起跑步吗"));
        // The messages were just sent, so the fragment must render their time as "1分钟前" rather
        // than a clock time.
        assertTrue(texts(fragment.getView()).toString(), texts(fragment.getView()).contains("1分钟前"));
    }

    @Test
    public void aRejectedIdentityAuditOpensItsResultWithTheReason() {
        String other = ServerSeed.newUser("13783000001");
        String me = ServerSeed.newUser("13783000002");
        ServerSeed.call("api/userCenter/submitIdentityInfo.do", "openid", other, "realname", "郑十四", "identityNum", "35020319881111002X");
        // The second account submits the same number as the first, which makes the server fail its
        // audit with a reason.
        ServerSeed.call("api/userCenter/submitIdentityInfo.do", "openid", me, "realname", "郑十五", "identityNum", "35020319881111002X");
        UserInfoUtil.saveOpenId(me);
        UserInfoUtil.saveUserLoginedType(1);

        Fragment fragment = show();
        ServerSeed.waitUntil("the audit message", () -> texts(fragment.getView()).toString().contains("该身份证号已被其他帐号认证"));
        ((ViewGroup) fragment.getView().findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // The host activity records the start made from the fragment's click.
        Intent opened = shadowOf(fragment.getActivity()).getNextStartedActivity();
        AuthIdentityResultActivity result = Robolectric.buildActivity(AuthIdentityResultActivity.class, opened).setup().get();
        TextView reason = (TextView) result.findViewById(R.id.not_pass_reason_iv);
        // The reason loads after the page is built, so it is awaited rather than asserted at once.
        ServerSeed.waitUntil("the reason", () -> "该身份证号已被其他帐号认证".equals(reason.getText().toString()));
    }

    @Test
    public void signedOutShowsNoMessages() {
        Fragment fragment = show();
        // Nothing was saved as signed in, so after the looper idles the list must hold no visible
        // text.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(texts(fragment.getView().findViewById(R.id.recyclerView)).isEmpty());
    }

    /**
     * Adds the fragment with tabIndex 0 to the host's content view and runs the transaction at
     * once, so getView() is ready. It then marks the fragment visible to the user, as a pager does
     * for its shown page. Finally it idles the looper so posted work runs.
     */
    private static Fragment show() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("tabIndex", 0);
        Fragment fragment = Fragment.instantiate(host, MessageCategoryFragment.class.getName(), args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        fragment.setUserVisibleHint(true);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // An exact 1080x1920 layout pass gives the RecyclerView rows to walk.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Only visible, non-empty TextViews count. The check is on the view's own visibility, so a
        // visible TextView inside a hidden parent is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
