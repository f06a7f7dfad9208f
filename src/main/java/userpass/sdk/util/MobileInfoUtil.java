/*
 * Two static helpers over Android telephony: one maps the SIM operator code to a small carrier
 * number, the other sends a plain text SMS.
 */
package userpass.sdk.util;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

/**
 * SIM 卡运营商与短信发送。
 */
public class MobileInfoUtil {

	/**
	 * 按 SIM 卡运营商代码：1 中国移动，2 中国联通，3 中国电信，0 无卡或其它。
	 */
	public static int getMobileConnectType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated the same as having no SIM.
		String operator = tm == null ? null : tm.getSimOperator();
		if (operator == null) {
			return 0;
		}
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
			return 1;
		}
		if (operator.equals("46001") || operator.equals("46006")) {
			return 2;
		}
		if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return 3;
		}
		// Any other code, including an empty string, gives 0.
		return 0;
	}

	public static void sendSMS(Context context, String content, String number) {
		// The default SmsManager sends it with no sent or delivery intents, so the caller learns
		// nothing of the outcome.
		SmsManager.getDefault().sendTextMessage(number, null, content, null, null);
	}
}
