/*
 * Stateless display helpers that turn a traffic amount into a labelled size string and mask the
 * middle digits of a phone number.
 */
package com.cn21.android.news.utils;

import java.math.BigDecimal;

/**
 * 流量计算工具类
 * 
 */
public class FlowUtil {

	private static String TAG = FlowUtil.class.getSimpleName();

	/**
	 * 流量单位转换
	 * 
	 * @param flow
	 *            --流量值
	 * @param header
	 *            --头部字符串，如“您订购产品的总流量为”来进行拼接
	 * @return 例如：你本月使用的流量为/您订购产品的总流量为10M/152KB
	 */
	public static String unitChange(double flow, String header) {
		// flow is taken as KB. From 1048576 up it is shown in GB and from 1024 up in MB, each with
		// two decimals rounded half up; below that it is whole KB. Example: 1536 gives header +
		// "1.50MB流量".
		String flowStr = "";
		if (flow >= (1024 * 1024)) {
			flowStr = header + new BigDecimal((flow / 1024 / 1024))
					.setScale(2, BigDecimal.ROUND_HALF_UP) + "GB流量";
		} else if (flow >= 1024 && flow < (1024 * 1024)) {
			flowStr = header
					+ new BigDecimal(flow / 1024).setScale(2,
							BigDecimal.ROUND_HALF_UP) + "MB流量";
		} else {
			flowStr = header + (Math.round(flow)) + "KB流量";
		}
		return flowStr;
	}

	/**
	 * 隐藏手机号
	 * 
	 * @param mobileName
	 * @return 例如：138****0000
	 */
	public static String hideFourNum(String mobileName) {
		// Keeps the first three characters and everything from index 7 on, putting four stars in
		// place of indexes 3 to 6. Example: "13800000000" becomes "138****0000". Null or empty
		// input gives "", and input needs at least seven characters.
		String showName = "";
		if (mobileName != null && mobileName.length() > 0) {
			String star = mobileName.substring(0, 3);
			String end = mobileName.substring(7, mobileName.length());
			showName = star + "****" + end;
		}
		return showName;
	}

}
