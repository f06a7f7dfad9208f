/*
 * Renders the React Native component UserInfoDetailApp and handles avatar changes natively.
 * pickAvatar creates an AvatarPicker whose success callback uploads the chosen image url to the
 * user profile. onActivityResult forwards activity results to that picker, so a picker must exist
 * before its results can be handled. After a successful update the url is saved locally and sent
 * back to React Native in an event.
 */
package com.cn21.android.news.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.manage.AvatarPicker;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.reactnative.MyReactActivity;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

public class RNUserInfoDetailActivity extends MyReactActivity {

    /**
     * Kept in a field so that onActivityResult and the upload callbacks can reach the picker
     * created in pickAvatar.
     */
    private AvatarPicker picker;

    @Override
    public String getMainComponentName() {
        return "UserInfoDetailApp";
    }

    public void pickAvatar(Activity activity){
        int mOutputX = 450;
        // Each call replaces the previous picker. Success starts the upload, failure shows the
        // given message or a default one, and empty asks the user to choose a photo.
        picker = new AvatarPicker(activity, 0, mOutputX, new AvatarPicker.PhotoCallback() {
            @Override
            public void onSuccess(String url) {
                uploadAvatar(url, activity);
            }
            @Override
            public void onFail(String error) {
                if (TextUtils.isEmpty(error)) {
                    error = "头像更换失败";
                }
                ToastUtils.showShortToast(RNUserInfoDetailActivity.this, error);
            }

            @Override
            public void onEmpty() {
                ToastUtils.showShortToast(RNUserInfoDetailActivity.this, "请选择相片");
            }
        });
    }

    /**
     * 上传更换后的头像
     * @param url 头像地址
     * @param activity 发起更换的页面
     */
    private void uploadAvatar(String url, Activity activity){
        String openId = UserInfoUtil.getOpenId();
        // Without an open id no request is made, and the picker gets no further callback.
        if (!TextUtils.isEmpty(openId)){
            Map<String, String> map = new HashMap<>();
            map.put("openid", openId);
            map.put("infoType", "iconUrl");
            map.put("infoValue", url);
            // SignUtil2 signs these fields, including a millisecond timestamp, before the
            // updateUser call.
            map.put("timestamp", System.currentTimeMillis()+"");
            ApiClient.createService(ApiService.class).updateUser(SignUtil2.getSignedParams(this, map)).enqueue(new ResponseCallback<BaseEntity>() {
                @Override
                public void onResponse(BaseEntity entity) {
                    // Both callbacks skip all picker and UI work once the activity passed to
                    // pickAvatar is finishing.
                    if (!activity.isFinishing()) {
                        picker.hideProgress();
                        if (entity != null) {
                            if (entity.succeed()) {
                                ToastUtils.showShortToast(RNUserInfoDetailActivity.this, "头像更换成功");
                                UserInfoUtil.saveUserIconUrl(url);
                                WritableMap map = Arguments.createMap();
                                map.putString("picUrl", url);
                                ((AppApplication)activity.getApplication()).getReactEventSender().sendEvent("updateUserAvatar", map);
                            } else {
                                // A server rejection passes the server's message to the picker's
                                // failure handling; a null body passes null instead.
                                picker.notifyFail(entity.msg);
                            }
                        } else {
                            picker.notifyFail(null);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (!activity.isFinishing()) {
                        picker.hideProgress();
                        picker.notifyFail(null);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the picker; before pickAvatar has run, they are dropped.
        if (picker != null) {
            picker.onActivityResult(requestCode, resultCode, data);
        }
    }
}
