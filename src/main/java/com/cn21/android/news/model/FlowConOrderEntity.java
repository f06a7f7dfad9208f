/*
 * Order query response: a message, a result code and a list of detail items that each carry a
 * phone id.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;

public class FlowConOrderEntity extends BaseEntity {
    public String resMsg;
    public int resCode;
    public ArrayList<DetailItem> detail;

    @Override
    public boolean succeed() {
        // Overrides the inherited check, so success depends on resCode alone: 10000 succeeds, any
        // other code fails.
        return resCode == 10000;
    }

    public static class DetailItem {
        public String phoneId;
    }
}
