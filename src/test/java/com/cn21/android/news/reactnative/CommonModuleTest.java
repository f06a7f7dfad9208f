/*
 * Checks CommonModule, the bridge that script pages use, through a real RNCircleInfoActivity
 * wrapped in a ReactApplicationContext, so that dialogs have an activity to attach to. Every call
 * answers through a test Promise that appends resolved values to a list and turns a rejection into
 * a test failure. The first test saves typed cache values and reads them back, builds up the
 * profile over several calls, and picks a pay plan from a bottom sheet. The second test shows that
 * one dismiss closes every loading spinner that was shown.
 */
package com.cn21.android.news.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ui.circle.RNCircleInfoActivity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 脚本页面经 CommonModule 存取本机缓存与资料, 并让用户选付费方式: 存下的值按类型读回, 没存过的读出默认值;
 * 资料按字段存下再整份读回（性别不是数字时不存）; 选付费方式的底部框答回所点的一项。
 */
@RunWith(RobolectricTestRunner.class)
public class CommonModuleTest {

    @Test
    public void scriptPagesKeepValuesAndTheProfileNativelyAndPickAPayPlan() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RNCircleInfoActivity.class).putExtra("listId", "L9");
        // setup() takes the activity through create, start and resume, so it can host dialogs.
        RNCircleInfoActivity page = Robolectric.buildActivity(RNCircleInfoActivity.class, open).setup().get();
        CommonModule common = new CommonModule(new ReactApplicationContext(page));

        JavaOnlyMap ints = new JavaOnlyMap();
        // Integers arrive from the script as strings under the "int" type and come back as
        // numbers, 3 and 1.
        ints.putString("rn_font_level", "3");
        ints.putString("rn_last_tab", "1");
        common.saveDataToNativeCache(ints, "int");
        JavaOnlyMap flag = new JavaOnlyMap();
        flag.putBoolean("rn_guide_shown", true);
        common.saveDataToNativeCache(flag, "boolean");
        JavaOnlyMap text = new JavaOnlyMap();
        text.putString("rn_city", "广州");
        common.saveDataToNativeCache(text, "string");
        assertEquals(3, answer(p -> common.getDataFromNativeCache("rn_font_level", "int", p)));
        assertEquals(1, answer(p -> common.getDataFromNativeCache("rn_last_tab", "int", p)));
        assertEquals(true, answer(p -> common.getDataFromNativeCache("rn_guide_shown", "boolean", p)));
        assertEquals("广州", answer(p -> common.getDataFromNativeCache("rn_city", "string", p)));
        // A key that was never saved, read as "long", resolves to the double 0.0, not an integer
        // zero.
        assertEquals(0.0, answer(p -> common.getDataFromNativeCache("rn_never_saved", "long", p)));

        UserInfoUtil.saveUserPhoneNum("13900001234");
        // Sex is set natively beforehand, so the later non-numeric value from the script has
        // something to leave untouched.
        UserInfoUtil.saveUserSex(1);
        JavaOnlyMap profile = new JavaOnlyMap();
        profile.putString("openid", "o-rn");
        profile.putString("nickName", "小圈主");
        profile.putInt("kcoin", 12);
        // Each map field is stored separately; the later calls that send only sex or only
        // signature do not erase nickName or kcoin.
        common.saveUserInfoFromRN(profile);
        JavaOnlyMap badSex = new JavaOnlyMap();
        badSex.putString("sex", "男");
        // "男" is not a number, so it is not stored and sex stays 1.
        common.saveUserInfoFromRN(badSex);
        JavaOnlyMap sign = new JavaOnlyMap();
        sign.putString("signature", "每周读一本");
        common.saveUserInfoFromRN(sign);
        // The profile resolves as a JSON string, which is parsed here to check each field.
        JsonObject info = new JsonParser().parse((String) answer(common::getUserInfoFromCache)).getAsJsonObject();
        assertEquals("小圈主", info.get("nickName").getAsString());
        assertEquals(12, info.get("kcoin").getAsInt());
        assertEquals("每周读一本", info.get("signature").getAsString());
        assertEquals(1, info.get("sex").getAsInt());

        final List<Object> plan = new ArrayList<Object>();
        // The count "5" is placed into the tips text of the sheet.
        common.showChoosePayMethodDialog("5", promise(plan));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("圈内已有5位免费订阅用户，请选择他们未来付费设置",
                ((TextView) sheet.findViewById(R.id.tipsTv)).getText().toString());
        // The year button resolves 2.
        sheet.findViewById(R.id.btn_year).performClick();
        // Runs any work the click posted to the main looper before the checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, plan.get(0));
        assertFalse(sheet.isShowing());
        common.showChoosePayMethodDialog("5", promise(plan));
        // The fee button resolves 0 right away, with no looper idle needed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_fee).performClick();
        assertEquals(0, plan.get(1));
        // Two dialogs produced exactly two answers, so each sheet resolves once.
        assertTrue(plan.size() == 2);
    }

    @Test
    public void aSpinnerShownTwiceGoesAwayOnTheScriptsDismiss() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RNCircleInfoActivity.class).putExtra("listId", "L9");
        RNCircleInfoActivity page = Robolectric.buildActivity(RNCircleInfoActivity.class, open).setup().get();
        CommonModule common = new CommonModule(new ReactApplicationContext(page));

        common.showRNLoadingProgress("加载中");
        Dialog first = ShadowDialog.getLatestDialog();
        // A second show while the first spinner is still up creates a second dialog.
        common.showRNLoadingProgress("加载中");
        Dialog second = ShadowDialog.getLatestDialog();
        // One dismiss must close both dialogs, so the module must not lose track of the first when
        // it shows the second.
        common.dismissRNLoadingProgress();
        assertFalse(first.isShowing());
        assertFalse(second.isShowing());
    }

    /**
     * Lets a lambda or method reference that takes a Promise be passed to answer().
     */
    private interface Call {
        void with(Promise promise);
    }

    /**
     * Runs the call, requires exactly one resolved value, and returns it, so a missing answer or a
     * doubled answer fails the test.
     */
    private static Object answer(Call call) {
        List<Object> out = new ArrayList<Object>();
        call.with(promise(out));
        assertEquals(1, out.size());
        return out.get(0);
    }

    private static Promise promise(final List<Object> out) {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                out.add(value);
            }

            @Override
            public void reject(Throwable throwable) {
                // A rejection fails the test immediately, with the cause attached.
                throw new AssertionError(throwable);
            }
        };
    }
}
