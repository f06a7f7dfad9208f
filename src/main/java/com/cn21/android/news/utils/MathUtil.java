/*
 * Subtracts doubles through BigDecimal so that decimal results come out exact.
 */
package com.cn21.android.news.utils;

import java.math.BigDecimal;

/**
 * 不带二进制误差的小数运算。
 */
public class MathUtil {

	/** a - b，按十进制计算 */
	public static double subtract(double a, double b) {
		// Double.toString gives the shortest decimal text, so 0.3 - 0.1 gives 0.2 here, not
		// 0.19999999999999998.
		return new BigDecimal(Double.toString(a)).subtract(new BigDecimal(Double.toString(b))).doubleValue();
	}
}
