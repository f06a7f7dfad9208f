/*
 * Tests saving withdrawal accounts on the setting page, opened with to_cash_type "1" for Alipay or
 * "2" for a bank card. Accounts that are too short are refused on the spot, while valid ones go to
 * the server and into AccountStore before the page finishes. The bank is picked on
 * BankListActivity first, and the setting page shows it. Finally, local copies are cleared so the
 * method page must read both accounts back from the server.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToCashAccountSettingActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /**
     * setup() runs the activity through create, start and resume with the type extra in its
     * intent.
     */
    private static ToCashAccountSettingActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToCashAccountSettingActivity.class);
        intent.putExtra("to_cash_type", type);
        return Robolectric.buildActivity(ToCashAccountSettingActivity.class, intent).setup().get();
    }

    /**
     * Fills the account field and presses submit; for a valid account the server answer arrives
     * later.
     */
    private static void submit(final ToCashAccountSettingActivity page, String account) {
        ((EditText) page.findViewById(R.id.account_edit)).setText(account);
        page.findViewById(R.id.submit_button).performClick();
    }

    @Test
    public void savesBothAccountsOnTheServerAndTheMethodPageListsThem() {
        String me = ServerSeed.newUser("13900000401");
        // The saved openid ties the following page requests to the new server user.
        UserInfoUtil.saveOpenId(me);

        // Alipay: too short an account is refused on the spot and the page stays.
        final ToCashAccountSettingActivity alipay = open("1");
        submit(alipay, "ab");
        // "ab" gets the generic error toast, the page stays open and AccountStore still holds the
        // empty string, so nothing was sent.
        assertEquals(alipay.getString(R.string.error_default_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(alipay.isFinishing());
        assertEquals("", AccountStore.getAlipayAccount());
        submit(alipay, "alice@example.com");
        // The page finishes only after the server accepts, so the stored account is checked after
        // the wait.
        ServerSeed.waitUntil("the alipay account saved", () -> alipay.isFinishing());
        assertEquals("alice@example.com", AccountStore.getAlipayAccount());
        assertFalse(AccountStore.getAlipayAccountId().isEmpty());

        // Bank card: the bank is picked from the list first.
        BankListActivity banks = Robolectric.buildActivity(BankListActivity.class).setup().get();
        ListView list = (ListView) banks.findViewById(R.id.listview_bank);
        // The bank's position is looked up in the resource array rather than hard-coded. A missing
        // name would give -1 and break the click.
        int position = java.util.Arrays.asList(banks.getResources().getStringArray(R.array.banks_list)).indexOf("招商银行");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Picking a row finishes the list, and the choice reaches the setting page opened next.
        assertTrue(banks.isFinishing());
        final ToCashAccountSettingActivity bank = open("2");
        assertEquals("招商银行", ((TextView) bank.findViewById(R.id.bank_name_text)).getText().toString());
        submit(bank, "6225880012345678");
        ServerSeed.waitUntil("the bank account saved", () -> bank.isFinishing());
        // After the card is saved, the default type is 2, the last account saved.
        assertEquals(2, AccountStore.getDefaultAccountType());

        // The method page reads the accounts back from the server.
        AccountStore.clearAccounts();
        AccountStore.setBankName("");
        final ToCashMethodActivity methods = Robolectric.buildActivity(ToCashMethodActivity.class).setup().get();
        final TextView bankName = (TextView) methods.findViewById(R.id.bank_name_text);
        ServerSeed.waitUntil("the account list", () -> "招商银行".equals(bankName.getText().toString()));
        TextView alipayText = (TextView) methods.findViewById(R.id.alipay_account_text);
        assertEquals(View.VISIBLE, alipayText.getVisibility());
        assertEquals("alice@example.com", alipayText.getText().toString());
        // Only the card's last four digits are shown, grouped behind masked blocks.
        assertEquals("**** **** **** 5678",
                ((TextView) methods.findViewById(R.id.bank_account_subtitle)).getText().toString());
        assertEquals(2, AccountStore.getDefaultAccountType());
    }
}
