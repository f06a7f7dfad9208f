/*
 * Declares an empty public class with no fields or methods.
 */
package com.cn21.android.news.manage.read.model;

public class ReadRecordStub {
}
