/*
 * Response wrapping a list of IncomeDetailEntity rows.
 */
package com.cn21.android.news.model;

import java.util.List;

public class IncomeDetailEntityRes extends BaseEntity {
    public List<IncomeDetailEntity> list;
}
