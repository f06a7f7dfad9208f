/*
 * Opens WXPayEntryActivity under Robolectric, hands it WeChat PayResp answers through onResp, and
 * checks the toast, that the page finishes, and how the stored kcoin balance and the static
 * PayBaseActivity.kCoinAmount change. Each test sets both values first because a paid answer reads
 * them.
 */
package com.cn21.android.news.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /** WeChat answers the pay request with this code, as its SDK hands it to the page. */
    private static WXPayEntryActivity answer(int errCode) {
        // setup() runs create, start and resume, so onResp reaches a fully started page.
        WXPayEntryActivity page = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        page.onResp(resp);
        // Every answer, paid or not, must close the page, so the helper checks this for all
        // callers.
        assertTrue(page.isFinishing());
        return page;
    }

    @Test
    public void cancelledAndFailedPaymentsLeaveTheCoinsAlone() {
        UserInfoUtil.saveKcoin(5);
        PayBaseActivity.kCoinAmount = 300;
        answer(-2);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        answer(-1);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Neither the cancel (-2) nor the failure (-1) touches the balance of 5 or the pending
        // 300.
        assertEquals(5, UserInfoUtil.getKcoin());
        assertEquals(300, PayBaseActivity.kCoinAmount);
    }

    @Test
    public void onlyAPaidAnswerAddsTheOrderedCoinsOnce() {
        UserInfoUtil.saveKcoin(5);
        PayBaseActivity.kCoinAmount = 300;
        // Only test code answers paid: the billing stand-ins never do.
        answer(0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // 5 + 300 = 305: the pending amount is added to the stored balance.
        assertEquals(305, UserInfoUtil.getKcoin());
        // The pending amount is cleared to 0 after use, so the repeated paid answer below adds 0
        // and the balance stays 305.
        assertEquals(0, PayBaseActivity.kCoinAmount);
        answer(0);
        assertEquals(305, UserInfoUtil.getKcoin());
    }
}
