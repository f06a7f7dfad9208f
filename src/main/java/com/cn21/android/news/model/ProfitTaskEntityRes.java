package com.cn21.android.news.model;

import java.util.List;

/**
 * Response wrapping the task list; taskList stays null unless set.
 */
public class ProfitTaskEntityRes extends BaseEntity {
    public List<ProfitTaskEntityRes$ProfitTaskEntity> taskList;

}
