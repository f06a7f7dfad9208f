/*
 * Drives the Alipay cash-out page end to end under Robolectric against the local news server. The
 * first test lets the profit page fetch the account from the server and checks that an amount
 * under the minimum only raises an alert. It then sends a valid amount through the confirm dialog
 * and result page, and reads the request back from the cash records tab. The second test checks
 * that an amount with fen is sent and deducted exactly. Row texts are read by forcing a layout of
 * the record list and walking its view tree.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.RecordActivity;
import com.cn21.android.news.ui.mine.profit.CashRecordFragment;
import com.cn21.android.news.manage.AlipayAuthManager;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.ToCashItemView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToCashByZFBActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /** Texts of the rows the list shows. */
    private static List<String> rowTexts(RecyclerView list) {
        // Exact measure and layout at 1080 by 4000 pixels make the RecyclerView bind rows without
        // a window; only rows that fit in those 4000 pixels become children and are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    /**
     * Depth-first walk that adds the text of every TextView, including subclasses such as buttons
     * and edit fields, and descends into every ViewGroup; other views add nothing.
     */
    private static void collect(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), into);
            }
        }
    }

    @Test
    public void belowMinimumIsRefusedAndAValidRequestShowsInTheCashRecords() {
        // A user who earned 1.50 yuan on the server: an article (1.00) and a follow (0.50).
        String me = ServerSeed.newUser("13900000101");
        String other = ServerSeed.newUser("13900000102");
        ServerSeed.publish(me, "第一篇文章");
        ServerSeed.follow(me, other);
        UserInfoUtil.saveOpenId(me);
        // What a granted Alipay sign-in leaves behind (the sign-in stand-in itself always refuses).
        AlipayAuthManager.saveZhifubaoName("小明");
        AlipayAuthManager.saveZhifubaoId("2088000000000001");
        // expires_in is an absolute time in milliseconds, set here to one hour from now so the
        // stored Alipay authorization counts as unexpired.
        PrefsHelper.putLong2("expires_in", System.currentTimeMillis() + 3600 * 1000L);

        // The profit page reads the account: limits and the amount that can be taken out.
        Robolectric.buildActivity(MyProfitActivity.class).setup();
        ServerSeed.waitUntil("the profit account", () -> UserInfoUtil.getAvailableRevenue() == 150);
        assertEquals(100, UserInfoUtil.getMinimunAmount());

        ActivityController<ToCashByZFBActivity> page = Robolectric.buildActivity(ToCashByZFBActivity.class).setup();
        ToCashByZFBActivity activity = page.get();
        // Drops what the page opened on its own (the permission request).
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        ToCashItemView amount = (ToCashItemView) activity.findViewById(R.id.amount_item);
        View submit = activity.findViewById(R.id.submit);

        // 0.50 yuan is under the 1 yuan minimum: an alert tells so and nothing is sent.
        amount.setText("0.5");
        // Submit is clickable with an authorized account, so the refusal below comes from the
        // amount check alone.
        assertTrue(submit.isClickable());
        submit.performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("单次提现金额不可低于1元，请重新输入金额",
                ((TextView) alert.findViewById(R.id.expiration_textView_unsubscribe)).getText().toString());
        // Null shows that the refused amount started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        alert.dismiss();

        // 1.20 yuan: the confirm dialog, then the request, then the result page.
        amount.setText("1.2");
        submit.performClick();
        // The confirm dialog is an AlertDialog whose custom views are reached through its window;
        // it shows the amount as typed, ¥1.2, not padded to two decimals.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¥1.2", ((TextView) confirm.getWindow().findViewById(R.id.amount_tv)).getText().toString());
        confirm.getWindow().findViewById(R.id.submit_btn).performClick();
        final ToCashByZFBActivity a = activity;
        ServerSeed.waitUntil("the result page", () -> a.isFinishing());
        Intent result = shadowOf(activity).getNextStartedActivity();
        // Intents without a component are skipped until the explicit one for the result page comes
        // up.
        while (result != null && result.getComponent() == null) {
            result = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(result);
        assertEquals(ToCashResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("isSuccess", false));
        // 150 fen minus the 120 fen sent leaves 30.
        assertEquals(30, UserInfoUtil.getAvailableRevenue());

        // The cash records tab lists the request as the server keeps it.
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // This tab brings up CashRecordFragment, whose rows load from the server, so the wait
        // polls until a ¥1.20 row has been laid out.
        records.findViewById(R.id.record_deleted_tab).performClick();
        ServerSeed.waitUntil("the cash records", () -> cashRows(records).contains("¥1.20"));
        List<String> rows = cashRows(records);
        // Passing rows.toString() as the message shows every collected text if the check fails.
        assertTrue(rows.toString(), rows.contains("提现到支付宝 小明"));
        assertTrue(rows.toString(), rows.contains("审核中"));
        // The absence of a ¥0.50 row shows that the refused amount never reached the server.
        assertFalse(rows.toString(), rows.contains("¥0.50"));
    }

    @Test
    public void anAmountWithFenIsSentAndTakenInFull() {
        String me = ServerSeed.newUser("13900000103");
        ServerSeed.publish(me, "又一篇文章");
        ServerSeed.follow(me, ServerSeed.newUser("13900000104"));
        UserInfoUtil.saveOpenId(me);
        AlipayAuthManager.saveZhifubaoName("小红");
        AlipayAuthManager.saveZhifubaoId("2088000000000002");
        PrefsHelper.putLong2("expires_in", System.currentTimeMillis() + 3600 * 1000L);
        UserInfoUtil.saveAvailableRevenue(150);
        UserInfoUtil.saveMinimunAmount(100);
        UserInfoUtil.saveMaximunAmount(150);

        ToCashByZFBActivity activity = Robolectric.buildActivity(ToCashByZFBActivity.class).setup().get();
        ((ToCashItemView) activity.findViewById(R.id.amount_item)).setText("1.05");
        activity.findViewById(R.id.submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.submit_btn).performClick();
        ServerSeed.waitUntil("the result page", activity::isFinishing);

        // 150 minus 105 leaves 45, and the server keeps 105 fen, so the fen digit is neither
        // dropped nor rounded.
        assertEquals(45, UserInfoUtil.getAvailableRevenue());
        assertEquals(105, ServerSeed.call("api/payment/listwdorderV1.do", "openid", me).getAsJsonArray("items")
                .get(0).getAsJsonObject().get("wdAmount").getAsInt());
    }

    /**
     * Returns the texts of the first CashRecordFragment whose view exists, or an empty list while
     * none does, so waitUntil can keep polling.
     */
    private static List<String> cashRows(RecordActivity records) {
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            if (f instanceof CashRecordFragment && f.getView() != null) {
                return rowTexts((RecyclerView) f.getView().findViewById(R.id.recyclerView));
            }
        }
        return new ArrayList<>();
    }
}
