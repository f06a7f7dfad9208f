/*
 * Response wrapping a list of daily income records.
 */
package com.cn21.android.news.model;

import java.util.List;

public class IncomeRecordEntityRes extends BaseEntity{
    public List<DayIncomeEntity> list;
}
