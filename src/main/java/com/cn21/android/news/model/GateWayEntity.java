/*
 * Carries a result code, a mobile number and a message as plain public fields.
 */
package com.cn21.android.news.model;

public class GateWayEntity {

    public int result;

    public String mobile;

    public String msg;
}
