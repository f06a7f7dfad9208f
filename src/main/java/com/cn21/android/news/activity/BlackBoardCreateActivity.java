/*
 * Lets a user create a blackboard, or edit one passed in by startForEdit, and sends it to the
 * server. onCreate builds the toolbar and the form. loadEntity then fills the form from the
 * intent's entity and switches to edit mode when one is present. Tapping the logo runs an
 * ImagePicker whose result sets logoUrl, and the toolbar's right button calls submit, which
 * validates the fields and goes to submitCreate or submitUpdate. Each request ends in a result or
 * error handler that hides the loading view and shows a toast; on success it posts
 * BlackBoardChangedEvent and closes the page.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.image.ImagePicker;
import com.cn21.android.news.manage.image.ImagePickerListener;
import com.cn21.android.news.material.event.BlackBoardChangedEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.model.BlackBoardEntity;
import com.cn21.android.news.model.CreateBlackBoardRes;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.ImageLoader2;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.widget.materialSwitch.Switch;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * The form state lives in the views plus logoUrl. entity and editMode are set once by loadEntity
 * and decide which request submit sends.
 */
public class BlackBoardCreateActivity extends BaseActivity {
    private ToolBarView toolBar;

    ImageView logoView;
    /**
     * URL of the chosen logo: the entity's logo in edit mode, replaced by each picked image.
     * submit refuses to send while it is empty.
     */
    String logoUrl;
    private EditText topicNameEdit;
    private EditText introduceEdit;
    private EditText subscriberEdit;
    private Switch permissionSwitch;

    ImagePicker imagePicker;

    /**
     * Non-null in edit mode. Its tpid identifies the blackboard to update, and it is returned to
     * the caller with the new values.
     */
    public BlackBoardEntity entity = null;
    boolean editMode = false;

    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    private Call<CreateBlackBoardRes> createCall;
    private Call<CreateBlackBoardRes> updateCall;

    /**
     * context must be an Activity, since it is cast before starting.
     */
    public static void start(Context context) {
        ActivityUtils.startActivity((Activity) context, new Intent(context, BlackBoardCreateActivity.class));
    }

    /**
     * The entity travels under "KEY_RESULT_DATA", the key loadEntity reads. onUpdateResult writes
     * the edited copy back under the same key with result code 1, for the caller's request code
     * 11.
     */
    public static void startForEdit(Context context, BlackBoardEntity entity) {
        Intent intent = new Intent(context, BlackBoardCreateActivity.class);
        intent.putExtra("KEY_RESULT_DATA", entity);
        ActivityUtils.startActivityForResult((Activity) context, intent, 11);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blackboard_create);

        // initToolBar and initViews must run before loadEntity, which retitles the toolbar in edit
        // mode and fills the views.
        initToolBar();
        initViews();
        loadEntity();

    }

    @Override
    protected void onDestroy() {
        // Cancels any pending request; the result and error handlers also return early once the
        // activity is finishing.
        if (createCall != null) {
            createCall.cancel();
        }
        if (updateCall != null) {
            updateCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // imagePicker is null until the logo is first tapped. Once set, every result is passed on
        // to it.
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getString(R.string.create_black_board_title));
        toolBar.setRightTxt("确定");
        toolBar.setRightTxtColor(Color.parseColor("#FFFFFF"));
        toolBar.setRightTxtVisibility(View.VISIBLE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onBackClick() {
                finishPage();
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onRightClick() {
                submit();
            }
        });
    }

    private void initViews() {
        logoView = (ImageView) findViewById(R.id.logoImage);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });

        topicNameEdit = (EditText) findViewById(R.id.topic_name);
        introduceEdit = (EditText) findViewById(R.id.introduce);
        subscriberEdit = (EditText) findViewById(R.id.subscriber_name);

        permissionSwitch = (Switch) findViewById(R.id.submit_permission);
        // New blackboards start with the switch on, which the submit methods send as submitPerm
        // "0".
        permissionSwitch.setCheckedImmediately(true);

    }

    private void loadEntity() {
        // No extra means create mode: the form stays empty and editMode stays false.
        entity = (BlackBoardEntity) getIntent().getSerializableExtra("KEY_RESULT_DATA");
        if (entity != null) {
            editMode = true;

            logoUrl = entity.logoUrl;
            ImageLoader2.display(this, entity.logoUrl, logoView);

            topicNameEdit.setText(entity.topicName);
            introduceEdit.setText(entity.getIntroduce());
            // An empty or null subscriber name is shown as an empty field.
            if (TextUtils.isEmpty(entity.subscriberName)) {
                subscriberEdit.setText("");
            } else {
                subscriberEdit.setText(entity.subscriberName);
            }

            // submitPerm 0 maps to switch on and any other value to off, mirroring how the submit
            // methods map the switch back (on to 0, off to 1).
            if (entity.submitPerm == 0) {
                permissionSwitch.setCheckedImmediately(true);
            } else {
                permissionSwitch.setCheckedImmediately(false);
            }

            toolBar.setCenterTitleTxt(getString(R.string.edit_black_board_title));

            permissionSwitch.setCheckedImmediately(entity.submitPerm == 0 ? true : false);
        }
    }

    /**
     * Each tap builds a fresh picker and replaces the field, so onActivityResult and the dismiss
     * calls in the listener reach the latest one.
     */
    final void pickImage() {
        imagePicker = new ImagePicker(this, 2,
                -1, new ImagePickerListener() {
            @Override
            public void onNoPhotoSelected() {
                imagePicker.dismiss();
                ToastUtils.show(BlackBoardCreateActivity.this, "请选择相片");
            }

            @Override
            public void onImagePicked(String url) {

                // Only logoUrl and the preview change here; nothing is sent until submit.
                logoUrl = url;
                ImageLoader2.displayImage(BlackBoardCreateActivity.this, url, logoView);

                imagePicker.dismiss();
            }

            @Override
            public void onPickFailed(String message) {

                imagePicker.dismiss();
                // An empty failure message falls back to a generic upload-failed toast.
                if (TextUtils.isEmpty(message)) {
                    ToastUtils.show(BlackBoardCreateActivity.this, "上传图片失败");
                } else {
                    ToastUtils.show(BlackBoardCreateActivity.this, message);
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with one toast: logo, empty name, empty
     * introduction, then the lengths. Lengths count chars, so a 17-character name fails with the
     * 16-limit toast. Text is not trimmed, so a name of only spaces passes the empty check.
     */
    final void submit() {
        String topicName = topicNameEdit.getText().toString();
        String introduce = introduceEdit.getText().toString();

        if (TextUtils.isEmpty(logoUrl)) {
            showToast("请上传黑板报图片");
            return;
        }
        if (TextUtils.isEmpty(topicName)) {
            showToast("名称不能为空");
            return;
        }
        if (TextUtils.isEmpty(introduce)) {
            showToast("简介不能为空");
            return;
        }
        if (topicName.length() > 16) {
            showToast("名称不能超过16个字");
            return;
        }
        if (introduce.length() > 40) {
            showToast("简介不能超过40个字");
            return;
        }

        // In edit mode entity comes from loadEntity, and its tpid names the blackboard to update.
        if (editMode) {
            submitUpdate(entity.tpid, topicName, introduce);
        } else {
            submitCreate(topicName, introduce);
        }
    }

    private void submitCreate(String topicName, String introduce) {
        // Offline, only a toast is shown: no loading view and no request.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_not_available_please_check));
            return;
        }

        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("openid", AccountUtils.getOpenId());
        map.put("logoUrl", logoUrl);
        map.put("topicName", topicName);
        map.put("introduce", introduce);
        //可以为空
        map.put("subscriberName", subscriberEdit.getText().toString());
        // Switch on sends "0", off sends "1".
        map.put("submitPerm", permissionSwitch.isChecked() ? "0" : "1");

        // RequestParamUtils.buildParams turns the map into the request parameters. The call is
        // stored so onDestroy can cancel it.
        createCall = apiService.createBlackBoard(RequestParamUtils.buildParams(this, map));
        createCall.enqueue(new ApiCallback<CreateBlackBoardRes>() {
            @Override
            public void onFailure() {
                onCreateError();
            }

            @Override
            public void onSuccess(CreateBlackBoardRes res) {
                onCreateResult(res);
            }
        });
    }

    private void submitUpdate(String tpid, final String topicName, final String introduce) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_not_available_please_check));
            return;
        }

        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("openid", AccountUtils.getOpenId());
        map.put("tpid", tpid);
        map.put("logoUrl", logoUrl);
        map.put("topicName", topicName);
        map.put("introduce", introduce);
        //可以为空
        map.put("subscriberName", subscriberEdit.getText().toString());
        // Kept as a final int so the success handler stores in entity exactly the value that was
        // sent.
        final int submitPerm = permissionSwitch.isChecked() ? 0 : 1;
        map.put("submitPerm", "" + submitPerm);

        updateCall = apiService.updateBlackBoard(RequestParamUtils.buildParams(this, map));
        updateCall.enqueue(new ApiCallback<CreateBlackBoardRes>() {
            @Override
            public void onFailure() {
                onUpdateError();
            }

            @Override
            public void onSuccess(CreateBlackBoardRes res) {
                onUpdateResult(res, topicName, introduce, submitPerm);
            }
        });
    }

    /**
     * Ignored once the activity is finishing. On success it copies the sent name, introduction and
     * permission, the current logoUrl and the subscriber field into entity. It then returns the
     * entity with result code 1, posts the change event and closes. Otherwise it shows the
     * server's msg, or a generic failure toast when there is none.
     */
    public void onUpdateResult(CreateBlackBoardRes res, String topicName, String introduce, int submitPerm) {
        if (isFinishing()) {
            return;
        }
        hideLoading();
        if (res != null && res.succeed()) {
            // Builds an entity from the response's tpid when none was loaded, so the result intent
            // always carries one.
            if (entity == null) {
                entity = new BlackBoardEntity();
                entity.tpid = res.tpid;
            }
            entity.topicName = topicName;
            entity.logoUrl = logoUrl;
            entity.introduce = introduce;
            entity.subscriberName = subscriberEdit.getText().toString();
            entity.submitPerm = submitPerm;

            Intent intent = new Intent();
            intent.putExtra("KEY_RESULT_DATA", entity);

            setResult(1, intent);
            showToast("修改成功");

            EventBusHelper.post(new BlackBoardChangedEvent());

            finishPage();
        } else {
            if (res != null && !TextUtils.isEmpty(res.msg)) {
                showToast(res.msg);
            } else {
                showToast("修改失败");
            }
        }

    }

    public void onUpdateError() {
        if (isFinishing()) {
            return;
        }
        hideLoading();
        showToast("修改失败");
    }

    /**
     * Ignored once finishing. On success it opens the new blackboard by the tpid the server
     * returned, posts the change event and closes this page. A failed response shows the server's
     * msg when present.
     */
    public void onCreateResult(CreateBlackBoardRes res) {
        if (isFinishing()) {
            return;
        }

        hideLoading();

        if (res != null && res.succeed()) {
            showToast("创建成功");
            BlackBoardActivity.start(this, res.tpid);

            EventBusHelper.post(new BlackBoardChangedEvent());

            finishPage();
        } else {
            if (res != null && !TextUtils.isEmpty(res.msg)) {
                showToast(res.msg);
            } else {
                showToast("创建失败");
            }
        }
    }

    /**
     * Called from the request's onFailure callback. It only hides the loading view and shows a
     * toast, leaving the form filled so the user can submit again.
     */
    public void onCreateError() {
        if (isFinishing()) {
            return;
        }
        hideLoading();
        showToast("创建失败");
    }
}
