/*
 * Declares an empty class in the net package with no members.
 */
package com.cn21.android.news.net;

public class JSONParser {
}
