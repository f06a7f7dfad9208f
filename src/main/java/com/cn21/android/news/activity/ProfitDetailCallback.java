/*
 * Turns the income-detail reply into a page state, and changes nothing once the activity is
 * finishing. A non-empty list fills the adapter with state 0. A successful reply with a null or
 * empty list gives state 2. A failed or null reply, or a request error, gives state 3.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.model.IncomeDetailEntityRes;
import com.cn21.android.news.net.api.ApiCallback;

class ProfitDetailCallback extends ApiCallback<IncomeDetailEntityRes> {

    final ProfitDetailActivity activity;

    ProfitDetailCallback(ProfitDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError() {
        if(!activity.isFinishing()){
            activity.stateView.setPageState(3);
        }
    }

    @Override
    public void onSuccess(IncomeDetailEntityRes res) {
        if(!activity.isFinishing()){
            if(res!=null&&res.succeed()) {
                if(res.list!=null&&res.list.size()>0) {
                    activity.stateView.setPageState(0);
                    activity.adapter.setData(res.list);
                } else {
                    activity.stateView.setPageState(2);
                }
            } else {
                activity.stateView.setPageState(3);
            }
        }
    }

}
