/*
 * Runs a coin recharge through the script-hosted coins page, with the seeded server started once
 * for the class. The bridge module opens the recharge sheet, and the test picks an amount and the
 * payment method. The payment task's static test answer decides the outcome, so it is set to paid
 * just before paying and restored after each test. A paid recharge must add the chosen coins to
 * the locally saved balance and reset the pending amount.
 */
package com.cn21.android.news.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.reactnative.CommonModule;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RNMyKCoinActivityTest {

    @BeforeClass
    public static void startServer() {
        // The page's requests need the seeded server running before the first test of the class.
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * Runs after every test, pass or fail, so the paid answer set below does not reach later tests
     * that read the same static field.
     */
    @After
    public void unpaidAgain() {
        PayTask.answerForTests = "6001";
    }

    /**
     * Reads the text of a view inside the dialog; the cast fails if the id is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aPaidAlipayRechargeAddsTheChosenCoins() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000961"));
        UserInfoUtil.saveKcoin(5);
        RNMyKCoinActivity page = Robolectric.buildActivity(RNMyKCoinActivity.class).setup().get();
        // The page hosts the script's view; its recharge button asks the bridge for the sheet.
        assertTrue(((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0) instanceof ReactRootView);
        new CommonModule(new ReactApplicationContext(page)).showPayKcoinBottomDialog();
        // Idles the main looper so anything the call posted, including showing the sheet, runs
        // before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog sheet = ShadowDialog.getLatestDialog();
        final GridView amounts = (GridView) sheet.findViewById(R.id.gridview);
        ServerSeed.waitUntil("the amounts", () -> amounts.getAdapter() != null && amounts.getAdapter().getCount() == 3);

        // The user opens Alipay with the first amount by mistake, goes back and picks 980 coins.
        sheet.findViewById(R.id.zfb_layout).performClick();
        assertEquals("¥1.0", text(sheet, R.id.payMoneyTv));
        sheet.findViewById(R.id.left_iv).performClick();
        assertEquals(View.GONE, sheet.findViewById(R.id.payDetailLayout).getVisibility());
        assertTrue(sheet.isShowing());
        // Position 2 is the last of the three amounts; a row view is built from the adapter
        // because performItemClick needs one.
        amounts.performItemClick(amounts.getAdapter().getView(2, null, amounts), 2, 3);
        sheet.findViewById(R.id.zfb_layout).performClick();
        assertEquals("¥16.33", text(sheet, R.id.payMoneyTv));
        assertEquals("支付宝支付", text(sheet, R.id.payMethodTv));

        // Only this test makes the Alipay stand-in answer paid.
        PayTask.answerForTests = "9000";
        sheet.findViewById(R.id.btn_pay).performClick();
        ServerSeed.waitUntil("the payment answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The 5 coins saved before plus the 980 bought give 985.
        assertEquals(985, UserInfoUtil.getKcoin());
        // The pending recharge amount must be back to 0 once the payment is done.
        assertEquals(0, PayBaseActivity.kCoinAmount);

        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
