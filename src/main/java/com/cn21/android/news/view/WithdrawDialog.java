/*
 * Converts the server's list of method names into a WithDrawSwitch before calling the
 * ToCashMethodDialog constructor.
 */
package com.cn21.android.news.view;

import android.app.Activity;

import com.cn21.android.news.model.PayMethodEntity;

import java.util.List;

/**
 * 选择提现方式的对话框，同 ToCashMethodDialog：服务器给出的支付方式列表中没有的方式不显示，
 * 列表为空时显示全部。方式名与 PayMethodEntity.WithDrawSwitch 的字段同名（ali、weiXin、bankCard）。
 */
public class WithdrawDialog extends ToCashMethodDialog {

    public WithdrawDialog(Activity activity, List<String> payMethods) {
        super(activity, toSwitch(payMethods));
    }

    /**
     * The method is static because it runs inside the super(...) argument, before the instance
     * exists. Null or empty input gives null. Otherwise each flag is an exact, case-sensitive
     * match, e.g. ["ali", "bankCard"] sets ali and bankCard true and weiXin false.
     */
    private static PayMethodEntity.WithDrawSwitch toSwitch(List<String> payMethods) {
        if (payMethods == null || payMethods.isEmpty()) {
            return null;
        }
        PayMethodEntity.WithDrawSwitch withDrawSwitch = new PayMethodEntity.WithDrawSwitch();
        withDrawSwitch.ali = payMethods.contains("ali");
        withDrawSwitch.weiXin = payMethods.contains("weiXin");
        withDrawSwitch.bankCard = payMethods.contains("bankCard");
        return withDrawSwitch;
    }
}
