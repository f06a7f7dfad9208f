/*
 * Response carrying a list of credit tasks. Each task may nest child tasks of the same type and
 * can also serve as a tips row.
 */
package com.cn21.android.news.model;

import java.util.List;

public class ProfitTaskEntityRes extends BaseEntity {
    public List<ProfitTaskEntity> taskList;

    public static class ProfitTaskEntity extends BaseItemEntity {
        public String bgColor;
        public String tip1;
        public String tip2;
        public int credit;
        public String code;
        public String subTitle;
        public int taskPrice;
        public int finishNum;
        public int objectNum;
        public int displayType;
        public int isReceived;
        public int finishStatus;
        public String taskName;
        public String memo;
        /**
         * Children use the same class, so tasks can nest to any depth.
         */
        public List<ProfitTaskEntity> children;

        public String tips;
        public boolean isTipsType = false;

        /**
         * Only rows flagged isTipsType use view type 22; every other task reports 0.
         */
        @Override
        public int getItemViewType() {
            return isTipsType ? 22 : 0;
        }
    }
}
