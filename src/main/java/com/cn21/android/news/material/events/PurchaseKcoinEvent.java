/*
 * Purchase result and coin amount, built and posted by BusProvider.purchaseKcoin.
 */
package com.cn21.android.news.material.events;

public class PurchaseKcoinEvent {

	public boolean isSuccess;
	public int kcoinAmount;

}
