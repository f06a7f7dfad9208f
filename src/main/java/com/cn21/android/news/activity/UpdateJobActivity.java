/*
 * Prefills the field with the job from AccountUtils. On save it sends the value through
 * apiService.updateUser, but only after the empty check and the connectivity check pass. The
 * progress indicator shown before the request is hidden on every callback path.
 */
package com.cn21.android.news.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cn21.android.news.R;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑职业：把填写的职业以 infoType "job" 提交，成功后存到本地并以结果码 12353 返回资料页。
 */
public class UpdateJobActivity extends BaseActivity {

	private EditText jobEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_job);
		jobEdit = (EditText) findViewById(R.id.update_job_edit);
		jobEdit.setText(AccountUtils.getJob());
		findViewById(R.id.update_job_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first means a field holding only spaces counts as empty.
				save(jobEdit.getText().toString().trim());
			}
		});
	}

	void save(final String job) {
		if (TextUtils.isEmpty(job)) {
			ToastUtils.show(this, getString(R.string.update_job_empty));
			return;
		}
		if (!NetworkUtils.isConnected(this)) {
			showNoNetwork();
			return;
		}
		showProgress();
		// openid, infoType "job" and infoValue are passed through RequestParamUtils.buildParams
		// before sending.
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", AccountUtils.getOpenId());
		params.put("infoType", "job");
		params.put("infoValue", job);
		apiService.updateUser(RequestParamUtils.buildParams(this, params)).enqueue(new ApiCallback<BaseEntity>() {
			@Override
			public void onSuccess(BaseEntity result) {
				hideProgress();
				// The local copy is written only after the server confirms, so a failed update
				// leaves the stored job unchanged. Result code 12353 and the original intent go
				// back to the caller.
				if (result != null && result.succeed()) {
					UserInfoUtil.saveUserJob(job);
					setResult(12353, getIntent());
					goBack();
				} else {
					// A reply that is not a success shows the server's msg, or a fixed text when
					// the reply is null.
					ToastUtils.show(UpdateJobActivity.this, result == null ? "修改失败" : result.msg);
				}
			}

			@Override
			public void onFailure() {
				hideProgress();
				ToastUtils.show(UpdateJobActivity.this, "修改失败");
			}
		});
	}
}
