/*
 * Payment result; payBack fills only isSuccess, while payBack2 posts all three fields.
 */
package com.cn21.android.news.material.events;

public class PayBackEvent {

	public boolean isSuccess;
	public String cardId;
	public int discount;
}
