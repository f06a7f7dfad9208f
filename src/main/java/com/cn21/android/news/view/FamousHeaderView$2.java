package com.cn21.android.news.view;

import android.content.Context;

import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.utils.ToastUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class FamousHeaderView$2 implements Callback {
    final FamousHeaderView owner;
    final Context context;

    FamousHeaderView$2(FamousHeaderView owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    public void handleEntity(BaseEntity baseEntity, Response response) {
        this.owner.requesting = false;
        if (baseEntity != null) {
            if (baseEntity.succeed()) {
                this.owner.setFollowIconView(0);
            } else {
                ToastUtils.show(this.context, baseEntity.msg);
                this.owner.setFollowIconView(1);
            }
        } else {
            ToastUtils.show(this.context, this.context.getResources().getString(2131099837));
            this.owner.setFollowIconView(1);
        }

    }

    @Override
    public void failure(RetrofitError retrofitError) {
        this.owner.requesting = false;
        ToastUtils.show(this.context, this.context.getResources().getString(2131099837));
    }

    @Override
    public void success(Object o, Response response) {
        handleEntity((BaseEntity) o, response);
    }
}
