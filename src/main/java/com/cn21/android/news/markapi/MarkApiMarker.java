/*
 * Empty marker interface, implemented by MarkApiService; it declares no methods.
 */
package com.cn21.android.news.markapi;

public interface MarkApiMarker {
}
