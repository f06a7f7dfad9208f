/*
 * Checks the bank picker reached from the withdrawal-account page: the picked bank shows on the
 * page at once, the last pick wins, backing out keeps the shown bank, and saving sends that bank
 * to the test server. Each pick is a full round trip done by hand: the page starts the list for a
 * result, the test builds the list from that intent, clicks a row, and passes the list's result
 * code and intent back to the page with receiveResult.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BankListActivityTest {

    /**
     * The news server is started once for the class, before any test calls ServerSeed.
     */
    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    /** Opens the bank list from the account page, as the user does, and picks a bank by name. */
    private static String pick(ToCashAccountSettingActivity page, String bankName) {
        page.findViewById(R.id.select_bank_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(BankListActivity.class.getName(), started.intent.getComponent().getClassName());
        BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, started.intent).setup().get();
        ListView list = (ListView) banks.findViewById(R.id.listview_bank);
        // Rows are located by name in the string array the list shows, so the position comes from
        // the resource rather than a fixed index.
        List<String> names = Arrays.asList(banks.getResources().getStringArray(R.array.banks_list));
        int position = names.indexOf(bankName);
        // Position and id are both the row index; the view comes from the adapter for that same
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(banks.isFinishing());
        ShadowActivity shadow = shadowOf(banks);
        // The list has to have finished with its result set before the result is handed back,
        // which the finishing check above confirms.
        shadowOf(page).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        return ((TextView) page.findViewById(R.id.bank_name_text)).getText().toString();
    }

    @Test
    public void thePickedBankShowsAtOnceAndIsTheOneSaved() {
        String me = ServerSeed.newUser("13900000901");
        UserInfoUtil.saveOpenId(me);
        // A bank stored before the page opens is the one it shows first.
        AccountStore.setBankName("中国银行");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToCashAccountSettingActivity.class);
        intent.putExtra("to_cash_type", "2");
        final ToCashAccountSettingActivity page =
                Robolectric.buildActivity(ToCashAccountSettingActivity.class, intent).setup().get();
        assertEquals("中国银行", ((TextView) page.findViewById(R.id.bank_name_text)).getText().toString());

        // A first pick, then the user changes the mind: the page shows the last one.
        assertEquals("招商银行", pick(page, "招商银行"));
        assertEquals("中国建设银行", pick(page, "中国建设银行"));
        assertEquals("中国建设银行", AccountStore.getBankName());

        // Leaving the list with back keeps the bank shown.
        page.findViewById(R.id.select_bank_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, started.intent).setup().get();
        // Back leaves whatever result the list has by default, and the page has to keep its
        // current text for it.
        banks.onBackPressed();
        shadowOf(page).receiveResult(started.intent, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("中国建设银行", ((TextView) page.findViewById(R.id.bank_name_text)).getText().toString());

        // Saving the card sends the bank picked on this page.
        ((android.widget.EditText) page.findViewById(R.id.account_edit)).setText("6217001234567890");
        // The page finishes once the server has saved the account, which the test waits for.
        page.findViewById(R.id.submit_button).performClick();
        ServerSeed.waitUntil("the bank account saved", () -> page.isFinishing());
        // The server's account list shows the bank picked on the page, not the one stored at the
        // start.
        com.google.gson.JsonObject list = ServerSeed.call("api/payment/wdAccountList.do", "openid", me);
        assertEquals("中国建设银行", list.getAsJsonArray("items").get(0).getAsJsonObject().get("bank").getAsString());
    }
}
