/*
 * Plain stand-in for the Alipay SDK (com.alipay.sdk), billing and sign-in that cannot be had:
 * every call answers that the user cancelled (resultStatus 6001), so nothing is paid or
 * authorised. Called members only. Only test code may change the answer (to see the paid
 * path); nothing in the program does.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The resultStatus every payment answers: 6001 (cancelled, unpaid) unless a test sets another. */
    public static String answerForTests = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", answerForTests);
        result.put("result", "");
        result.put("memo", "6001".equals(answerForTests) ? "用户中途取消" : "");
        return result;
    }
}
