/*
 * Routes taps on the profile rows of PersonalInfoActivity by view id. Most rows open another
 * screen. Birthday, area and interest share UpdatePersonalInfoActivity with request codes that the
 * activity's onActivityResult matches, and job uses UpdateJobActivity with 12327. Portrait and
 * gender stay on this screen: one creates the image picker, the other opens a two-item dialog
 * handled by PersonalInfoGenderListener.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.UrlConstants;
import com.cn21.ui.library.dialog.CN21AlertDialog;

import java.util.HashMap;
import java.util.Map;

class PersonalInfoClickListener implements View.OnClickListener {

    /**
     * Package-visible so the gender dialog listener can reach the activity.
     */
    final PersonalInfoActivity activity;

    PersonalInfoClickListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.portrait_container:{
                activity.initPicker();
                break;
            }
            case R.id.user_code_container:{
                MyQRCodeActivity.start((Activity)activity.context,0);
                break;
            }
            // Builds the level page address: the openid and the current time in milliseconds are
            // encrypted together by RequestParamUtils and appended as the encryptParams query
            // value, so each tap gives a new URL.
            case R.id.user_level_container:{
                String openId  = AccountUtils.getOpenId();
                Map<String,String> paramsMap = new HashMap<>();
                paramsMap.put("openid",openId);
                paramsMap.put("timestamp",""+System.currentTimeMillis());
                String encryptParams = RequestParamUtils.encrypt(paramsMap);
                String url = UrlConstants.levelUrl + "?encryptParams="+encryptParams;
                LogUtils.debug(activity.tag,"LEVEL_URL ："+url);
                ActivityBrowserActivity.start(activity.context,"等级",url);
                break;
            }
            case R.id.intro_container:{
                // Started without a result; the activity picks up the new intro in onResume.
                com.cn21.android.news.utils.ActivityUtils.startActivity(activity,SignChangeActivity.class);
                break;
            }
            case R.id.nick_name_container:{
                com.cn21.android.news.utils.ActivityUtils.startActivity(activity,ChangeNickActivity.class);
                break;
            }
            case R.id.gender_container:{
                LogUtils.debug(activity.tag,"--性别处理:");
                // The item order matters, because PersonalInfoGenderListener turns index 0 and
                // index 1 into gender codes.
                new CN21AlertDialog.Builder(activity,R.style.MyAlertDialog)
                        .setItems(new String[]{"男","女"},new PersonalInfoGenderListener(this))
                        .show();
                break;
            }
            case R.id.user_age_container:{
                UpdatePersonalInfoActivity.start(activity.context,12324);
                break;
            }
            case R.id.area_container:{
                UpdatePersonalInfoActivity.start(activity.context,12325);
                break;
            }
            case R.id.user_interest_container:{
                UpdatePersonalInfoActivity.start(activity.context,12326);
                break;
            }
            case R.id.user_job_container:{
                com.cn21.android.news.utils.ActivityUtils.startActivityForResult(activity, UpdateJobActivity.class, 12327);
                break;
            }
            case R.id.auth_status_container:{
                // 认证
                AuthEntranceActivity.start(activity.context, 4);
                break;
            }
        }
    }

}
