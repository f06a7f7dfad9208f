/*
 * Shows the about page. onCreate sets the header title, builds a version line from
 * AppApplication.getAppVersionName and the corp_name_label string, and wires the footer back
 * button. onResume re-reads the night-mode preference each time the page returns, so the colours
 * follow a change made elsewhere. The footer button, the back key and a rightward swipe reported
 * by BaseActivity all end in finishPage, which closes with a slide-out-right transition.
 */
package com.cn21.android.news.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.utils.Preferences;

/**
 * 主要功能:关于我们  
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
	private TextView versionLabel;
	private RelativeLayout headerLayout;
	private RelativeLayout aboutUsLayout;
	private ImageView backBtn;
	private TextView about_us_name; 
	private TextView headerTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.about_us);
		
		backBtn =  (ImageView) findViewById(R.id.setting_footer_back);
		headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText("关于我们");
		backBtn.setOnClickListener(this);
		headerLayout = (RelativeLayout) findViewById(R.id.article_header);
		aboutUsLayout =(RelativeLayout) findViewById(R.id.about_us_layout);
		versionLabel = (TextView) findViewById(R.id.VersionLabel);
		String corpName = getApplicationContext().getString(R.string.corp_name_label);
		// The text is "V", then the version name, then a space, then the corp name.
		versionLabel.setText("V"+AppApplication.getAppVersionName()+" "+corpName);
		about_us_name=(TextView) findViewById(R.id.about_us_name);
		setSlidingListener(new OnSlidingListener() { 
			@Override
			public void slidingRight() { 
				
			}

			// BaseActivity calls slidingLeft when the finger moves right by more than 150 px, so a
			// rightward swipe closes this page.
			@Override
			public void slidingLeft() {   
				finishPage();
			}
		});
		 
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		Preferences pref = new Preferences(AppApplication.getAppContext());
		if(pref.getBoolean(R.string.pref_key_nightMode,false)) {
			// 夜间模式
			nightMode();
		}else{ 
			// 日间模式
			dayTimeMode();
		}
	}	
	@Override
	public void onPause() {
		super.onPause();
		 
	}
	private void dayTimeMode() {
		//do nothing
	}  
	/**
	 * This only switches to night resources. dayTimeMode restores nothing, so the day look depends
	 * on the defaults from setContentView in onCreate.
	 */
	private void nightMode() {
		//夜间模式
		headerLayout.setBackgroundResource(R.drawable.top_nav_night);
		aboutUsLayout.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		about_us_name.setTextColor(getResources().getColor(R.color.night_news_list_title));
		headerTitle.setTextColor(Color.parseColor("#616871"));
		findViewById(R.id.about_us_footer_layout).setBackgroundResource(R.drawable.bottle_foot_nav_night);
		findViewById(R.id.setting_footer_back).setBackgroundResource(R.drawable.back_button_night_selector);
		
	}
	/**
	 * The back key goes through finishPage so that the slide-out animation plays instead of the
	 * default exit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishPage();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}	
	}		
	@Override
	protected void finishPage() {
		finish();
		overridePendingTransition(R.anim.activity_notmove, R.anim.slide_out_right);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_footer_back:
			finishPage();
			break;

		default:
			break;
		}
	}




}
