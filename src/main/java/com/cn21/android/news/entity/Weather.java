/*
 * Holds one weather report: city and province, date, conditions, temperature range, wind and
 * picture.
 */
package com.cn21.android.news.entity;

public class Weather {
	public String cityName;
	public String cityId;
	public String date;
	public String wea;
	public String tMax;
	public String tMin;
	public String wind;
	public String weaPic;
    public String provinceName;
}
