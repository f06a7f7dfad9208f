/*
 * Plain record pairing a phrase with an image URL and a loaded Drawable.
 */
package com.cn21.android.news.entity;

import android.graphics.drawable.Drawable;

public class Emotion {
	public String phrase;
	public String url;
	public Drawable drawable;
}
