/*
 * Response holding withdrawal record items, starting as an empty list.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;
import java.util.List;

public class ToCashRecordEntity extends BaseEntity {

    public List<ToCashRecordItem> items = new ArrayList<>();
}
