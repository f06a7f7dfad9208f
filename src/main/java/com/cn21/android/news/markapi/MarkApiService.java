/*
 * Implements the empty MarkApiMarker and adds no fields or methods.
 */
package com.cn21.android.news.markapi;

public class MarkApiService implements MarkApiMarker {
}
