/*
 * Opens the payment sheet for a circle priced 10 through the bridge on a React Native host page,
 * taps the sheet's coupon entry and checks the intent that tap starts. The intent must target the
 * discount activity with the circle's list id, listType 1 and from 0. Building that activity must
 * give a React root view running the DiscountApp component.
 */
package com.cn21.android.news.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.reactnative.CommonModule;
import com.cn21.android.news.ui.mine.RNMyKCoinActivity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * 优惠券页（脚本页面）: 付款单上点优惠券, 带着圈子号、类型和来源打开, 装上脚本的视图（选券后经桥改价见 KCoinPayDialogTest）。
 */
@RunWith(RobolectricTestRunner.class)
public class RNDiscountActivityTest {

    @Test
    public void theCouponLinkOpensTheDiscountPageForThatCircle() {
        String owner = ServerSeed.newUser("13900000971");
        String listId = ServerSeed.call("api/v5/marklist/update.do", "openid", owner, "listName", "券圈")
                .get("listId").getAsString();
        // The buyer is a second new user with 20 coins stored, separate from the circle's owner.
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000972"));
        UserInfoUtil.saveKcoin(20);
        // RNMyKCoinActivity is used only as the host for the bridge and the sheet, and the intents
        // the sheet starts are read from its shadow.
        RNMyKCoinActivity page = Robolectric.buildActivity(RNMyKCoinActivity.class).setup().get();
        CommonModule bridge = new CommonModule(new ReactApplicationContext(page));
        bridge.showPurchaseBottomDialog(listId, "1", "券圈", "", "10", "", "0", "1");
        // The sheet is shown through the main looper, so the looper is idled before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();

        sheet.findViewById(R.id.discount_tv).performClick();
        // The click only records the intent, so the discount page is built from it by hand further
        // down.
        Intent toCoupons = shadowOf(page).getNextStartedActivity();
        assertEquals(RNDiscountActivity.class.getName(), toCoupons.getComponent().getClassName());
        assertEquals(listId, toCoupons.getStringExtra("listId"));
        // Defaults of -1 make a missing extra fail rather than match 0 or 1.
        assertEquals(1, toCoupons.getIntExtra("listType", -1));
        assertEquals(0, toCoupons.getIntExtra("from", -1));
        RNDiscountActivity coupons = Robolectric.buildActivity(RNDiscountActivity.class, toCoupons).setup().get();
        assertTrue(((ViewGroup) coupons.findViewById(android.R.id.content)).getChildAt(0) instanceof ReactRootView);
        assertEquals("DiscountApp", coupons.getMainComponentName());
    }
}
