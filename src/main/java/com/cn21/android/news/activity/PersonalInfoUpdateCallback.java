/*
 * Handles the reply to updateInfo. Unless the activity is finishing, it hides the loading
 * indicator, then on success stores the value in AccountUtils as the gender and sets the male or
 * female label for codes 1 and 2. A failed reply shows the server message; a null body or
 * onFailure shows a fixed failure toast.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.R;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ToastUtils;

class PersonalInfoUpdateCallback extends ApiCallback<BaseEntity> {

    final PersonalInfoActivity activity;

    final String value;

    PersonalInfoUpdateCallback(PersonalInfoActivity activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onFailure() {
        if(!activity.isFinishing()) {
            activity.hideLoading();
            ToastUtils.showToast(activity.context,"修改失败");
        }
    }

    @Override
    public void onSuccess(BaseEntity res) {
        if(!activity.isFinishing()) {
            activity.hideLoading();
            if(res!=null) {
                if(res.succeed()) {
                    ToastUtils.showToast(activity.context,"修改成功");
                    // Stores the value as gender whatever field was sent; a value other than "1"
                    // or "2" is saved but leaves the label unchanged.
                    AccountUtils.setGender(value);
                    if("1".equals(value)) {
                        activity.genderText.setText(R.string.male);
                    } else if("2".equals(value)) {
                        activity.genderText.setText(R.string.female);
                    }
                } else {
                    ToastUtils.showToast(activity.context,res.msg);
                }
            } else {
                ToastUtils.showToast(activity.context,"修改失败");
            }
        }
    }

}
