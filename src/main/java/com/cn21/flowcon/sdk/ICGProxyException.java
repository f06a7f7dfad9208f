/*
 * Checked exception carrying a string error code, which only a constructor sets. Optional order
 * figures and proxy endpoint details are attached afterwards through setters.
 */
package com.cn21.flowcon.sdk;

public class ICGProxyException extends Exception {
	private String exceptionCode;
	private String orderId;
	/**
	 * Stays -1 unless setOrderStatus is called, unlike the other numeric fields, which default to
	 * 0.
	 */
	private int orderStatus = -1;
	private long orderBalance;
	private long orderDayUsed;
	private long companyBalance;

	private String domain;
	/**
	 * Port is kept as text, matching the port field of ProxyOrderCache.OrderInfo.
	 */
	private String port;
	private String key;

	/**
	 * Leaves message and cause unset; the other two constructors each add one of them.
	 */
	public ICGProxyException(String exCode) {
		this.exceptionCode = exCode;
	}

	public ICGProxyException(String exCode, String msg) {
		super(msg);
		this.exceptionCode = exCode;
	}

	public ICGProxyException(String exCode, Throwable throwable) {
		super(throwable);
		this.exceptionCode = exCode;
	}

	public String getExceptionCode() {
		return exceptionCode;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public long getOrderBalance() {
		return orderBalance;
	}

	public void setOrderBalance(long orderBalance) {
		this.orderBalance = orderBalance;
	}

	public long getOrderDayUsed() {
		return orderDayUsed;
	}

	public void setOrderDayUsed(long orderDayUsed) {
		this.orderDayUsed = orderDayUsed;
	}

	public long getCompanyBalance() {
		return companyBalance;
	}

	public void setCompanyBalance(long companyBalance) {
		this.companyBalance = companyBalance;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
