/*
 * A Serializable list of thank-you entries, each holding only a name.
 */
package com.cn21.android.news.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ThanksList implements Serializable {

	private static final long serialVersionUID = 5249534841928251328L;

	/**
	 * Starts as an empty list, so entries can be added without a null check.
	 */
	public List<ThanksEnity> list = new ArrayList<ThanksList.ThanksEnity>();

	/**
	 * Stays Serializable because serializing ThanksList also serializes every element of its list.
	 */
	public static class ThanksEnity implements Serializable {

		private static final long serialVersionUID = 1L;

		public String name;

	}
}
