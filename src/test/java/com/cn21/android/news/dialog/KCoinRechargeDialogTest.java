/*
 * Opens the coin recharge sheet through the React Native bridge, as the K-coin page's script
 * would, against a local news server. It waits for the server's three amounts, picks the second,
 * pays with Alipay and checks that the order stays unpaid: the payment reports failure, the chosen
 * amount is kept in PayBaseActivity, and neither the device nor the server balance changes.
 */
package com.cn21.android.news.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.reactnative.CommonModule;
import com.cn21.android.news.ui.mine.RNMyKCoinActivity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KCoinRechargeDialogTest {

    @BeforeClass
    public static void startServer() {
        // The sheet loads its amounts and creates its order over HTTP, so the server is started
        // before the test.
        newsserver.NewsServer.ensureStarted();
    }

    @Test
    public void aRechargeGoesToTheServerAndStaysUnpaid() {
        String me = ServerSeed.newUser("13900000931");
        UserInfoUtil.saveOpenId(me);
        // The device holds 5; the server's own balance for the new user is checked separately at
        // the end.
        UserInfoUtil.saveKcoin(5);

        // The K-coin page asks the bridge for the recharge sheet, as its script does.
        RNMyKCoinActivity page = Robolectric.buildActivity(RNMyKCoinActivity.class).setup().get();
        new CommonModule(new ReactApplicationContext(page)).showPayKcoinBottomDialog();
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog sheet = ShadowDialog.getLatestDialog();
        final GridView amounts = (GridView) sheet.findViewById(R.id.gridview);
        // The amounts arrive asynchronously; polling until the adapter holds exactly three avoids
        // reading an empty grid.
        ServerSeed.waitUntil("the amounts", () -> amounts.getAdapter() != null && amounts.getAdapter().getCount() == 3);
        assertEquals("充值阅读币", ((TextView) sheet.findViewById(R.id.center_title)).getText().toString());
        // getView builds the cell for index 1 so its label can be read; it is not the cell on
        // screen.
        TextView second = (TextView) amounts.getAdapter().getView(1, null, amounts).findViewById(R.id.name);
        assertEquals("300K币", second.getText().toString());
        // The server offers Alipay only: the balance row is hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.extra_layout).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.zfb_layout).getVisibility());

        // The user picks the second amount and pays by Alipay: the order is made, Alipay answers unpaid.
        amounts.performItemClick(amounts.getAdapter().getView(1, null, amounts), 1, 1);
        sheet.findViewById(R.id.zfb_layout).performClick();
        // Picking the 300-coin amount shows a price of 5.0.
        assertEquals("¥5.0", ((TextView) sheet.findViewById(R.id.payMoneyTv)).getText().toString());
        sheet.findViewById(R.id.btn_pay).performClick();
        // The wait ends at the first toast, which is the payment result.
        ServerSeed.waitUntil("the payment answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // kCoinAmount is static, so it still holds the chosen 300 after the attempt, while the
        // device balance stays 5 and the server's stays 0 because nothing was paid.
        assertEquals(300, PayBaseActivity.kCoinAmount);
        assertEquals(5, UserInfoUtil.getKcoin());
        assertEquals(0, ServerSeed.call("api/v5/user/login.do", "deviceId", "dev13900000931", "phone", "13900000931")
                .getAsJsonObject("user").get("kcoin").getAsInt());
    }
}
