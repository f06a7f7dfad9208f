/*
 * Plain record of a city name, its cityPY string and its province.
 */
package com.cn21.android.news.entity;

public class CityEntity {
	public String cityName;
	public String cityPY;
	public String province;
}
