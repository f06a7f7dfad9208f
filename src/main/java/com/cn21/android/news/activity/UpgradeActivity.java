/*
 * Shows an upgrade prompt as a dialog over this activity, built from the version name and
 * description in the launching intent. The OK and cancel buttons pass the choice to the AppUpgrade
 * singleton, record it in preferences, cancel the upgrade notification and finish. The checkbox
 * stores the inverse of its state as the allow-check-upgrade preference.
 */
package com.cn21.android.news.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cn21.android.cloundappFramework.business.AppUpgrade;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.StringUtil;
import com.cn21.android.news.view.NewsAppBaseDialog;

public class UpgradeActivity extends BaseActivity {
	Preferences pref;
	private NotificationManager manager;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Preferences pref = new Preferences(getApplicationContext());
			if (v.getId() == okBtn.getId()) {
				AppUpgrade.getInstance().continueUpgrade();
				// Accepting stores "0" under the has-new-versions key, and cancelling stores "1".
				pref.putString(R.string.pref_key_has_new_Versions, "0");
			} else if (v.getId() == cancleBtn.getId()) {
				AppUpgrade.getInstance().forceCancel();
				pref.putString(R.string.pref_key_has_new_Versions, "1");
			}

			// Runs after either button, so the notification is cleared and the activity closed
			// whichever choice is made.
			manager.cancel(getResources().getInteger(R.integer.notifyAppUpgradeIndex));
			finish();
		}
	};
	private TextView cancleBtn;
	private TextView okBtn;
	private TextView upgradeDesTv;
	private CheckBox allowUpgradBox;
	private NewsAppBaseDialog	changeNickDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		pref = new Preferences(getApplicationContext());
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		super.onCreate(savedInstanceState);
		// String.valueOf turns a missing extra into the text "null", so an absent extra shows as
		// that word instead of failing.
		String mUpgradeVersionName = new StringBuilder(String.valueOf(getIntent().getStringExtra("mUpgradeVersionName"))).toString();
		String mUpgradeDec = new StringBuilder(String.valueOf(getIntent().getStringExtra("mUpgradeDec"))).toString();
		
		// The description is decoded from ISO-8859-1 to UTF-8, then joined after the prompt text
		// and version name, with each part followed by a space.
		String message = String.format("%s %s %s ", 
				getApplicationContext().getString(
								R.string.alert_text_confirm_app_update_1),
								                            mUpgradeVersionName,
								                     					StringUtil.charsetConvert(mUpgradeDec,"ISO-8859-1", "UTF-8"));
		Log.d("UpgradeActivity","message:"+message);
		changeNickDialog = new NewsAppBaseDialog(this, R.style.myDialog);
		View myView = View.inflate(this, R.layout.upgrade_dialog_layout, null);
		cancleBtn = (TextView)myView.findViewById(R.id.upgrade_cancle);
		okBtn = (TextView)myView.findViewById(R.id.upgrade_ok);
		upgradeDesTv = (TextView)myView.findViewById(R.id.upgrade_des);
		allowUpgradBox = (CheckBox)myView.findViewById(R.id.upgrade_cb);
		upgradeDesTv.setText(message);
		
		cancleBtn.setOnClickListener(onClickListener);
		okBtn.setOnClickListener(onClickListener);
		allowUpgradBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d("UpgradeActivity", "isChecked--"+isChecked);
				// Stored inverted: ticking the box saves false, and unticking it saves true.
				pref.putBoolean(AppApplication.getAppContext().getString(R.string.pref_allow_check_upgrade), !isChecked);
			}
		});
		
		changeNickDialog.setContentView(myView, 0.925, 0, 0);
		changeNickDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Relies on onCreate having built the dialog. A button click's finish() leads here, so the
		// notification cancel runs a second time.
		changeNickDialog.dismiss();
		// Clears only the upgrade notification.
		manager.cancel(getResources().getInteger(R.integer.notifyAppUpgradeIndex));
		manager = null;
	}

	
}
