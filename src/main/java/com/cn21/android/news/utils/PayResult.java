/*
 * Holds the three parts of a payment result map and prints them for logging.
 */
package com.cn21.android.news.utils;

import java.util.Map;

/**
 * 支付宝支付结果：由支付接口返回的 resultStatus、result、memo 三项组成，resultStatus 为 "9000" 表示成功。
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		// A null map leaves all three fields null.
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		// Prints every field, so null fields appear as "null" inside the braces.
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
