package com.cn21.android.news.weibohui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Random;

/**
 * 微博相关的小工具。
 */
public class WeiboHelper {

	/**
	 * 链接的文字：'&lt;a href="..."&gt;新浪微博&lt;/a&gt;' 得 "新浪微博"；不是链接时原样返回。
	 */
	public static String getHrefText(String html) {
		if (html == null) {
			return null;
		}
		int start = html.indexOf('>');
		int end = html.lastIndexOf("</a>");
		if (start < 0 || end <= start) {
			return html;
		}
		return html.substring(start + 1, end);
	}

	/**
	 * 按文件名取应用 drawable 资源中的图片（去掉扩展名），没有时为 null。
	 */
	public static Drawable getImageFromResourceFile(Context context, String fileName) {
		int dot = fileName.lastIndexOf('.');
		String name = dot > 0 ? fileName.substring(0, dot) : fileName;
		int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return resId == 0 ? null : context.getResources().getDrawable(resId);
	}

	/**
	 * 15 位随机数字，首位不为 0，末 10 位不会全为 0。
	 */
	public static String getRandomCode() {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		sb.append(1 + random.nextInt(9));
		for (int i = 0; i < 13; i++) {
			sb.append(random.nextInt(10));
		}
		sb.append(1 + random.nextInt(9));
		return sb.toString();
	}
}
