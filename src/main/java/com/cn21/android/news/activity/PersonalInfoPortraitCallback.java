/*
 * Handles the reply to a portrait upload, and does nothing once the activity is finishing. Both
 * outcomes first hide the picker's loading state. Only a reply whose succeed() is true stores the
 * path in AccountUtils and redraws the avatar; a null body, a failed reply or an error goes to the
 * picker's showError, with the server message when there is one.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ImageLoader2;
import com.cn21.android.news.utils.ToastUtils;

class PersonalInfoPortraitCallback  extends ApiCallback<BaseEntity> {

    final PersonalInfoActivity activity;

    /**
     * The uploaded path, held so it is saved only after the server accepts it.
     */
    final String portrait;

    PersonalInfoPortraitCallback(PersonalInfoActivity activity, String portrait) {
        this.activity = activity;
        this.portrait = portrait;
    }

    @Override
    public void onError() {
        if(!activity.isFinishing()){
            activity.imagePicker.hideLoading();
            activity.imagePicker.showError(null);
        }
    }

    @Override
    public void onSuccess(BaseEntity res) {
        if(!activity.isFinishing()){
            activity.imagePicker.hideLoading();
            if(res!=null) {
                if(res.succeed()) {
                    ToastUtils.showToast(activity.context, "头像更换成功");
                    AccountUtils.setPortrait(portrait);
                    ImageLoader2.display(activity.context,portrait,activity.avatar);
                } else {
                    activity.imagePicker.showError(res.msg);
                }
            }  else {
                activity.imagePicker.showError(null);
            }
        }
    }

}
