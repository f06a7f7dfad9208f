/*
 * Pairs a response status value with the Weather it carries.
 */
package com.cn21.android.news.entity;

public class WeatherStatus {
	public int status;
	public Weather weather;
}
