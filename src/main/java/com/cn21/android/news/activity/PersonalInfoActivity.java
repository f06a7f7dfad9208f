/*
 * Shows the signed-in user's profile fields, read from AccountUtils, and lets most rows be tapped
 * for editing. Every row tap goes to one PersonalInfoClickListener, which opens another screen or
 * calls back into initPicker (portrait) or, through the gender dialog, updateInfo. Network replies
 * arrive in PersonalInfoPortraitCallback and PersonalInfoUpdateCallback, which store the new value
 * in AccountUtils and update the views. Values edited on other screens come back through
 * onActivityResult (by request code) or are re-read in onResume. onCreate must run initViews
 * before any callback touches the views, and onDestroy cancels both pending calls.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.image.ImagePicker;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ApiFactory;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.ImageLoader2;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.view.ToolBarView;

import java.util.HashMap;
import java.util.Map;

public class PersonalInfoActivity extends BaseActivity {

    private ToolBarView toolBar;

    private TextView nickNameText;

    private TextView locationText;

    private TextView hobbyText;

    private TextView jobText;

    private TextView authStatusText;

    private RelativeLayout authLayout;

    private ImageView level;

    private TextView phoneText;

    /**
     * Created only when the portrait row is tapped, so it stays null until then; onActivityResult
     * checks for that, and the portrait callback relies on initPicker having run first.
     */
    ImagePicker imagePicker;

    /**
     * Carried across recreation through onSaveInstanceState and onRestoreInstanceState under the
     * key portraitPath.
     */
    private String portraitPath;

    private ImageView authArrow;

    /**
     * Package-private so the portrait callback can redraw it after a successful upload.
     */
    ImageView avatar;

    /**
     * Package-private so PersonalInfoUpdateCallback can set the new gender label.
     */
    TextView genderText;

    private TextView birthdayText;

    /**
     * The "from" intent extra; when it equals fromTask, leaving the screen sets result code 400.
     */
    private String fromSource;

    private TextView introText;

    /**
     * Set to this activity in onCreate and read by the helper listeners and callbacks for toasts
     * and navigation, so it is null before onCreate.
     */
    Context context;

    /**
     * Kept so onDestroy can cancel the portrait upload if it is still pending.
     */
    private retrofit2.Call<BaseEntity> uploadCall;

    /**
     * Kept so onDestroy can cancel a pending field update.
     */
    private retrofit2.Call<BaseEntity> updateCall;

    private ImageView levelIcon;

    /**
     * One instance serves every editable row and dispatches on the clicked view id.
     */
    View.OnClickListener clickListener = new PersonalInfoClickListener(this);

    /**
     * Starts this screen for a result with request code 305; the cast means the caller must pass
     * an Activity, otherwise a ClassCastException is thrown.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context,PersonalInfoActivity.class);
        ActivityUtils.startActivityForResult((Activity) context,intent,305);
    }

    /**
     * Finds the views, wires the row clicks, then fills each field from AccountUtils. A field
     * whose stored value is empty keeps the layout's text, except intro, which falls back to a
     * prompt.
     */
    private void initViews() {
        initToolBar();

        authArrow = (ImageView) findViewById(R.id.auth_level_arrow);

        avatar = (ImageView) findViewById(R.id.portrait);

        nickNameText = (TextView) findViewById(R.id.nick_name_text);

        genderText = (TextView) findViewById(R.id.gender_text);

        birthdayText = (TextView) findViewById(R.id.user_age_text);

        locationText = (TextView) findViewById(R.id.area_text);

        hobbyText = (TextView) findViewById(R.id.user_interest_text);

        jobText = (TextView) findViewById(R.id.user_job_text);

        authStatusText = (TextView) findViewById(R.id.auth_status_text);


        levelIcon = (ImageView) findViewById(R.id.level_icon);

        phoneText = (TextView) findViewById(R.id.mobile_number_text);

        introText = (TextView) findViewById(R.id.user_intro);

        findViewById(R.id.portrait_container).setOnClickListener(clickListener);
        findViewById(R.id.nick_name_container).setOnClickListener(clickListener);
        findViewById(R.id.gender_container).setOnClickListener(clickListener);
        findViewById(R.id.intro_container).setOnClickListener(clickListener);
        findViewById(R.id.area_container).setOnClickListener(clickListener);
        findViewById(R.id.user_job_container).setOnClickListener(clickListener);
        findViewById(R.id.user_code_container).setOnClickListener(clickListener);
        findViewById(R.id.user_level_container).setOnClickListener(clickListener);
        authLayout = (RelativeLayout) findViewById(R.id.auth_status_container);
        authLayout.setOnClickListener(clickListener);
        findViewById(R.id.user_age_container).setOnClickListener(clickListener);
        findViewById(R.id.user_interest_container).setOnClickListener(clickListener);
        findViewById(R.id.mobile_number_container).setOnClickListener(clickListener);

        ImageLoader2.display(context, AccountUtils.getPortrait(),avatar);
        nickNameText.setText(AccountUtils.getNickName());

        // Gender is stored as a code: "1" shows male, "2" female, and any other non-empty value
        // secret; an empty value leaves the label untouched.
        String gender = AccountUtils.getGender();
        if(!TextUtils.isEmpty(gender)) {
            if("1".equals(gender)){
                genderText.setText(R.string.male);
            } else if("2".equals(gender)) {
                genderText.setText(R.string.female);
            } else {
                genderText.setText(R.string.secret);
            }
        }
        String birthday = AccountUtils.getBirthday();
        if(!TextUtils.isEmpty(birthday)) {
            birthdayText.setText(birthday);
        }

        String location = AccountUtils.getLocation();
        if(!TextUtils.isEmpty(location)){
            locationText.setText(location);
        }
        String hobby = AccountUtils.getHobby();
        if(!TextUtils.isEmpty(hobby)) {
            hobbyText.setText(hobby);
        }

        String job = AccountUtils.getJob();
        if(!TextUtils.isEmpty(job)) {
            jobText.setText(job);
        }

        showPhone(AccountUtils.getPhone());
        levelIcon.setImageResource(AccountUtils.getLevelIcon(AccountUtils.getLevel()));

        showAuthStatus(AccountUtils.getAuthStatus());

        String intro = AccountUtils.getIntro();

        if(!TextUtils.isEmpty(intro)) {
            introText.setText(intro);
        } else {
            introText.setText("介绍自己，展示个性");
        }
    }

    /**
     * Maps the auth status code to label, colour and whether the row can be tapped. The defaults
     * (clickable, arrow visible) are reset first so a later call can re-enable the row. Codes 1
     * and 2 grey the text, hide the arrow and disable the row; 0 and 3 show red text and keep the
     * row tappable; any other value only resets the defaults and keeps the previous text.
     */
    private void showAuthStatus(int status) {

        authLayout.setClickable(true);
        authArrow.setVisibility(View.VISIBLE);

        if(status==0) {
            authStatusText.setText("未认证");
            authStatusText.setTextColor(Color.RED);
        }
        else if(status==1) {
            authStatusText.setText("已认证");
            authArrow.setVisibility(View.GONE);
            authLayout.setClickable(false);
            authStatusText.setTextColor(Color.parseColor("#999999"));
        } else if(status==2) {
            authStatusText.setText("审核中");
            authArrow.setVisibility(View.GONE);
            authLayout.setClickable(false);
            authStatusText.setTextColor(Color.parseColor("#999999"));
        } else if(status==3) {
            authStatusText.setText("未通过");
            authStatusText.setTextColor(Color.RED);
        }
    }

    /**
     * The whole phone row is hidden when no phone is stored; onResume calls this again to show
     * later changes.
     */
    private void showPhone(String phone) {
        if(!TextUtils.isEmpty(phone)) {
            findViewById(R.id.mobile_number_container).setVisibility(View.VISIBLE);
            phoneText.setText(phone);
        } else {
            findViewById(R.id.mobile_number_container).setVisibility(View.GONE);
        }
    }

    private void initToolBar() {
        toolBar = (ToolBarView)findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.personal_info));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new PersonalInfoToolBarListener(this));
    }

    /**
     * Shared by the back key and the toolbar's left button, so the fromTask result is set on both
     * paths before finishing.
     */
    final void onBackAction() {
        if(fromSource!=null && fromSource.equals("fromTask")) {
            setResult(400);
        }
        finishWithTransition();
    }

    /**
     * Builds a new ImagePicker on each portrait tap and replaces any earlier one; the picker
     * reports through PersonalInfoImagePickerListener, which leads to uploadPortrait.
     */
    final void initPicker() {
        imagePicker = new ImagePicker(this, 0, 450, new PersonalInfoImagePickerListener(this));
    }

    /**
     * Sends the picked image path as iconUrl for the current openid, and sends nothing when no
     * openid is stored. The callback keeps the path so it is saved only after the server accepts
     * it.
     */
    final void uploadPortrait(String portrait) {
        String openId = AccountUtils.getOpenId();
        if(!TextUtils.isEmpty(openId)) {
            Map<String,String> infoMap = new HashMap<>();
            infoMap.put("openid",openId);
            infoMap.put("iconUrl",portrait);
            this.uploadCall = ApiFactory.create(ApiService.class).updateUser(RequestParamUtils.buildParams(context,infoMap));
            this.uploadCall.enqueue(new PersonalInfoPortraitCallback(this,portrait));
        }
    }

    /**
     * Posts one profile field as infoType and infoValue; without a network it only shows the
     * no-network message. The loading indicator shown here is hidden by
     * PersonalInfoUpdateCallback, which stores the value as gender whatever infoType is, so the
     * method fits the sex field sent by the gender dialog.
     */
    public void updateInfo(final String infoType, final String infoValue) {
        if(!NetworkUtils.isNetworkAvailable(context)) {
            showNoNetwork();
        } else {
            showLoading();
            Map<String,String> infoMap = new HashMap<>();
            infoMap.put("openid",AccountUtils.getOpenId());
            infoMap.put("infoType",infoType);
            infoMap.put("infoValue",infoValue);
            this.updateCall = apiService.updateUser(RequestParamUtils.buildParams(context,infoMap));
            this.updateCall.enqueue(new PersonalInfoUpdateCallback(this,infoValue));
        }
    }

    /**
     * A result code of 12353 makes the matching label re-read from AccountUtils: 12324 birthday,
     * 12325 location, 12326 hobby, 12327 job, the same codes the click listener launches with. Any
     * other result is passed to the image picker if one exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode== 12353){
            if(requestCode==12325) {
                locationText.setText(AccountUtils.getLocation());
            } else if (requestCode==12326) {
                hobbyText.setText(AccountUtils.getHobby());
            } else if(requestCode==12324) {
                birthdayText.setText(AccountUtils.getBirthday());
            } else if(requestCode==12327) {
                jobText.setText(AccountUtils.getJob());
            }
        } else {
            if(imagePicker!=null) {
                imagePicker.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        this.context =PersonalInfoActivity.this;
        // Read before initViews; only onBackAction uses it.
        fromSource = getIntent().getStringExtra("from");
        initViews();
    }

    @Override
    protected void onDestroy() {
        if(uploadCall!=null) {
            uploadCall.cancel();
        }
        if(updateCall!=null) {
            updateCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        portraitPath = savedInstanceState.getString("portraitPath");
    }

    /**
     * Nickname, intro and phone are re-read each time the screen returns, because their editors
     * are started without a result; the other fields refresh through onActivityResult.
     */
    @Override
    protected void onResume() {
        super.onResume();

        nickNameText.setText(AccountUtils.getNickName());

        if(!TextUtils.isEmpty(AccountUtils.getIntro())) {
            introText.setText(AccountUtils.getIntro());
        } else {
            introText.setText("介绍自己，展示个性");
        }

        showPhone(AccountUtils.getPhone());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("portraitPath",portraitPath);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
