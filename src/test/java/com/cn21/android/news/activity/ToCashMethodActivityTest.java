/*
 * Tests the withdrawal-method page, which loads saved accounts from the server. When both accounts
 * exist, tapping the Alipay check makes it the default and finishes with result code 302. When no
 * card exists, tapping the bank check opens the setting page for type "2", and the default stays
 * 1.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.manage.AccountStore;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToCashMethodActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    @Test
    public void theUserSwitchesTheDefaultToTheAlipayAccount() {
        String me = ServerSeed.newUser("13900000995");
        // The Alipay account is saved first so that the card saved next becomes the default.
        ServerSeed.call("api/payment/saveWdAccount.do", "openid", me, "wdAccountType", "1", "wdAccount", "bob@example.com");
        // Saved last, the card is the default.
        ServerSeed.call("api/payment/saveWdAccount.do", "openid", me, "wdAccountType", "2", "wdAccount", "6217001234560001",
                "bank", "中国建设银行");
        UserInfoUtil.saveOpenId(me);

        final ToCashMethodActivity page = Robolectric.buildActivity(ToCashMethodActivity.class).setup().get();
        final TextView bank = (TextView) page.findViewById(R.id.bank_name_text);
        // Accounts are filled in after an asynchronous load, so the test waits on the bank name
        // before its assertions.
        ServerSeed.waitUntil("the accounts", () -> "中国建设银行".equals(bank.getText().toString()));
        assertEquals("bob@example.com", ((TextView) page.findViewById(R.id.alipay_account_text)).getText().toString());
        assertEquals(2, AccountStore.getDefaultAccountType());

        // The switch is checked right after the click without a wait, so finishing, the result
        // code and the local default are all set during the click.
        page.findViewById(R.id.alipay_account_chk).performClick();
        assertTrue(page.isFinishing());
        assertEquals(302, shadowOf(page).getResultCode());
        assertEquals(1, AccountStore.getDefaultAccountType());
    }

    @Test
    public void withoutACardTheCheckLeadsToTheCardForm() {
        String me = ServerSeed.newUser("13900000996");
        ServerSeed.call("api/payment/saveWdAccount.do", "openid", me, "wdAccountType", "1", "wdAccount", "carol@example.com");
        UserInfoUtil.saveOpenId(me);

        final ToCashMethodActivity page = Robolectric.buildActivity(ToCashMethodActivity.class).setup().get();
        final TextView alipay = (TextView) page.findViewById(R.id.alipay_account_text);
        // With no card saved, the test waits on the Alipay text instead.
        ServerSeed.waitUntil("the accounts", () -> "carol@example.com".equals(alipay.getText().toString()));

        page.findViewById(R.id.bank_account_chk).performClick();
        // The bank check starts the card form without changing the default, which stays 1 from the
        // only saved account.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ToCashAccountSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("to_cash_type"));
        assertEquals(1, AccountStore.getDefaultAccountType());
    }
}
