/*
 * Collects a complaint (title, target, content and demand text, one of nine categories, an
 * optional photo and a set of share targets) and passes it all in a Bundle to CompContactActivity.
 * A photo arrives as a file path in a broadcast. The receiver stores the photo's rotation in
 * degree and starts two AsyncTasks on it: one decodes a small preview into mBitmap, the other
 * uploads a larger decode and stores the returned path in picUrl. Share checkboxes follow tokens
 * saved in Preferences, and an unbound account is bound through UserPassUtils, whose result comes
 * back through mHandler to changeInfo. The chosen category lives in catId, which the marker
 * drawing, the category label and the submit step all read, and onDestroy undoes what onCreate and
 * the broadcast set up.
 */
package com.cn21.android.news.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.business.UploadPicToTS;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.utils.ImgUtils;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ScaleImageProcessor;
import com.cn21.android.news.utils.ToastUtil;

import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;

import userpass.sdk.util.UP_ThirdAccountBindHelper;

public class ComplanintActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ComplanintActivity";
	private RelativeLayout headerLayout,compClassify,send_comp_layout,footerLayout,
							classify_up;
	private ImageView backImg, classify_seled_img, share_qzone, share_sina, share_tqq,
							classify_arrow, selePhotoImg, delImg,compImg,
							classify_1_img,classify_2_img,classify_3_img,classify_4_img,
							classify_5_img,classify_6_img,classify_7_img,classify_8_img,
							classify_9_img;
	private FrameLayout comp_img_layout;
	private TextView classify_seled_txt, classify_selectd_txt, header_title, classify_1_txt,
							classify_2_txt,classify_3_txt,classify_4_txt,classify_5_txt,
							classify_6_txt,classify_7_txt,classify_8_txt,classify_9_txt;
	private EditText compTitle,compContent,compTarget,compRequire;
	private Button sendComp;
	private LinearLayout compClassifySel, shareLayout, share_sina_layout,share_qzone_layout,
				share_tqq_layout;
	private Preferences pref;
	private Bitmap mBitmap = null;
	private CheckBox sina_check, qqweibo_check, qzone_check;
	/**
	 * Form values are copied from the EditTexts by sendComplanints just before next() puts them in
	 * the Bundle. picUrl is written instead by UploadPicTask on its worker thread and stays null
	 * until an upload reply carries code 1.
	 */
	private String picUrl = null,title = null,target = null,content = null,require = null;
	/**
	 * Category id sent to the next screen, kept in 2..10 by onClick. Row classify_N sets it to
	 * N+1, so the default 2 matches classify_1. hideClassifyLayout subtracts 2 to get an array
	 * index, and nightMode and classifySelected pick the highlighted marker from it.
	 */
	private int catId = 2;
	/**
	 * These hold the latest tasks started by the broadcast receiver, so that onDestroy can cancel
	 * them and sendComplanints can check whether an upload is still running. Each new photo
	 * broadcast replaces both references.
	 */
	private UploadPicTask picTask = null;
	private MyTask task = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews, since every findViewById there looks up this
        // layout.
        setContentView(R.layout.send_complanist_layout);
        pref = new Preferences(getApplicationContext());
        initViews();
        // The receiver is registered here and unregistered in onDestroy, so photo broadcasts are
        // handled for the whole life of the activity, including while another activity is in
        // front.
        registerReceiver(receiver, new IntentFilter("com.cn21.news.getPhotoFileName"));
        
    }
	
    /**
     * Binds every view the screen uses and routes all clicks to onClick in this class. The photo
     * frame and the chosen-category row start hidden. The frame becomes visible only when MyTask
     * succeeds, and the row only after hideClassifyLayout runs.
     */
    private void initViews() {
    	headerLayout = (RelativeLayout) findViewById(R.id.complaint_send_rly);
    	header_title = (TextView) findViewById(R.id.header_title);
    	footerLayout = (RelativeLayout) findViewById(R.id.article_footer);
    	send_comp_layout =(RelativeLayout) findViewById(R.id.comp_contact_footer_lly);
    	backImg = (ImageView) findViewById(R.id.sub_back_btn);
    	
    	selePhotoImg = (ImageView) findViewById(R.id.sel_comp_img);
    	
    	comp_img_layout = (FrameLayout) findViewById(R.id.comp_img_layout);
    	comp_img_layout.setVisibility(View.GONE);
    	compImg = (ImageView) findViewById(R.id.comp_img);
    	
    	delImg = (ImageView) findViewById(R.id.comp_img_del);
    	
    	sendComp = (Button) findViewById(R.id.sub_ok_btn);
    	compTitle = (EditText) findViewById(R.id.complanint_title);
    	compContent = (EditText) findViewById(R.id.complanint_content);
    	compTarget = (EditText) findViewById(R.id.complanint_target);
    	compRequire = (EditText) findViewById(R.id.complanint_require);
    	
    	// All four text fields share one focus listener, which only looks at the view when focus
    	// is gained.
    	compTitle.setOnFocusChangeListener(focusListener);
    	compContent.setOnFocusChangeListener(focusListener);
    	compTarget.setOnFocusChangeListener(focusListener);
    	compRequire.setOnFocusChangeListener(focusListener);
    	
    	classify_selectd_txt = (TextView) findViewById(R.id.classify_selectd_txt);
    	
    	compClassify = (RelativeLayout) findViewById(R.id.sel_comp_classify);
    	compClassify.setVisibility(View.GONE);
    	
    	classify_up = (RelativeLayout) findViewById(R.id.classify_up);
    	compClassifySel = (LinearLayout) findViewById(R.id.comp_clsfy_sel_layout);
    	
    	classify_seled_txt = (TextView) findViewById(R.id.classify_seled_txt);
    	classify_arrow = (ImageView) findViewById(R.id.classify_arrow);
    	classify_1_img = (ImageView) findViewById(R.id.classify_1_img);
    	classify_2_img = (ImageView) findViewById(R.id.classify_2_img);
    	classify_3_img = (ImageView) findViewById(R.id.classify_3_img);
    	classify_4_img = (ImageView) findViewById(R.id.classify_4_img);
    	classify_5_img = (ImageView) findViewById(R.id.classify_5_img);
    	classify_6_img = (ImageView) findViewById(R.id.classify_6_img);
    	classify_7_img = (ImageView) findViewById(R.id.classify_7_img);
    	classify_8_img = (ImageView) findViewById(R.id.classify_8_img);
    	classify_9_img = (ImageView) findViewById(R.id.classify_9_img);
    	
    	classify_1_txt = (TextView) findViewById(R.id.classify_1_txt);
    	classify_2_txt = (TextView) findViewById(R.id.classify_2_txt);
    	classify_3_txt = (TextView) findViewById(R.id.classify_3_txt);
    	classify_4_txt = (TextView) findViewById(R.id.classify_4_txt);
    	classify_5_txt = (TextView) findViewById(R.id.classify_5_txt);
    	classify_6_txt = (TextView) findViewById(R.id.classify_6_txt);
    	classify_7_txt = (TextView) findViewById(R.id.classify_7_txt);
    	classify_8_txt = (TextView) findViewById(R.id.classify_8_txt);
    	classify_9_txt = (TextView) findViewById(R.id.classify_9_txt);
    	
    	classify_seled_img = (ImageView) findViewById(R.id.classify_seled_img);
    	share_sina = (ImageView) findViewById(R.id.share_sina);
    	share_qzone = (ImageView) findViewById(R.id.share_qzone);
    	share_tqq = (ImageView) findViewById(R.id.share_tqq);
    	share_sina_layout = (LinearLayout) findViewById(R.id.share_sina_layout);
    	share_qzone_layout = (LinearLayout) findViewById(R.id.share_qzone_layout);
    	share_tqq_layout = (LinearLayout) findViewById(R.id.share_tqq_layout);
    	// The share rows, not the checkboxes, are wired to onClick, which maps each row to an
    	// account type string for selectOrBindUP.
    	share_sina_layout.setOnClickListener(this);
    	share_qzone_layout.setOnClickListener(this);
    	share_tqq_layout.setOnClickListener(this);
    	
    	sina_check = (CheckBox) findViewById(R.id.select_site_sina);
    	qqweibo_check = (CheckBox) findViewById(R.id.select_site_tqq);
    	qzone_check = (CheckBox) findViewById(R.id.select_site_qzone);
    	
    	backImg.setOnClickListener(this);
    	selePhotoImg.setOnClickListener(this);
    	delImg.setOnClickListener(this);
    	sendComp.setOnClickListener(this);
    	compClassify.setOnClickListener(this);
    	classify_up.setOnClickListener(this);
    	
    	// All nine category rows go to onClick, which turns row N into catId N+1.
    	findViewById(R.id.classify_1).setOnClickListener(this);
    	findViewById(R.id.classify_2).setOnClickListener(this);
    	findViewById(R.id.classify_3).setOnClickListener(this);
    	findViewById(R.id.classify_4).setOnClickListener(this);
    	findViewById(R.id.classify_5).setOnClickListener(this);
    	findViewById(R.id.classify_6).setOnClickListener(this);
    	findViewById(R.id.classify_7).setOnClickListener(this);
    	findViewById(R.id.classify_8).setOnClickListener(this);
    	findViewById(R.id.classify_9).setOnClickListener(this);
    	
    	footerLayout.setVisibility(View.GONE);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		Preferences pref = new Preferences(this);
		String sinaToken = pref.getString("SINA_TOKEN", "");
		String qqToken = pref.getString("QQ_TOKEN", "");
		String qzoneToken = pref.getString("QZONE_TOKEN", "");
		if((qqToken != null) && (qqToken.length() > 0) ){
			share_tqq.setImageResource(R.drawable.qq_02);
			qqweibo_check.setVisibility(View.VISIBLE);
			qqweibo_check.setChecked(true);
		}
		if((sinaToken != null) && (sinaToken.length() > 0) ){
			share_sina.setImageResource(R.drawable.sina_02);
			sina_check.setVisibility(View.VISIBLE);
			sina_check.setChecked(true);
		}
		if((qzoneToken != null) && (qzoneToken.length() > 0) ){
			share_qzone.setImageResource(R.drawable.qzone_02);
			qzone_check.setVisibility(View.VISIBLE);
			qzone_check.setChecked(true);
		}
		
		// Night styling is applied only when the preference is set. No branch here restores day
		// styling, so the day look comes from the layout as inflated.
		if(pref.getBoolean(R.string.pref_key_nightMode, false)) {
			nightMode();
		} 
	}
    /**
     * Restyles the screen for night mode, including the nine category markers. The marker whose
     * position matches catId (classify_N for catId N+1) gets the selected night drawable, and the
     * rest get the plain one; for example, catId 4 highlights classify_3_img. This method is
     * chosen by the preference, while classifySelected asks UIModeManager for mode 2.
     */
    private void nightMode() {
		headerLayout.setBackgroundResource(R.drawable.top_nav_night);
		send_comp_layout.setBackgroundResource(R.drawable.bottle_foot_nav_night);
		compClassifySel.setBackgroundColor(getResources().getColor(R.color.comp_main_night_bg));
		footerLayout.setBackgroundColor(getResources()
				.getColor(R.color.night_header_bg));
		
		findViewById(R.id.divider).setBackgroundColor(getResources().getColor(R.color.nav_divider));
    	findViewById(R.id.send_comp_layout).setBackgroundColor(Color.parseColor("#091520"));
		header_title.setTextColor(Color.parseColor("#616871"));
		compTitle.setBackgroundColor(getResources().getColor(R.color.comp_main_night_bg));
		compContent.setBackgroundColor(getResources().getColor(R.color.comp_main_night_bg));
		compRequire.setBackgroundColor(getResources().getColor(R.color.comp_main_night_bg));
		compTarget.setBackgroundColor(getResources().getColor(R.color.comp_main_night_bg));
		backImg.setImageResource(R.drawable.back_button_night_selector);
		compTitle.setHintTextColor(getResources().getColor(R.color.comp_main_night_txt_bg));
		compContent.setHintTextColor(getResources().getColor(R.color.comp_main_night_txt_bg));
		compRequire.setHintTextColor(getResources().getColor(R.color.comp_main_night_txt_bg));
		compTarget.setHintTextColor(getResources().getColor(R.color.comp_main_night_txt_bg));
		sendComp.setBackgroundResource(R.drawable.bottle_get_button_night_selector);
		classify_seled_txt.setTextColor(getResources().getColor(R.color.comp_main_night_txt_bg));
		classify_selectd_txt.setTextColor(getResources().getColor(R.color.comp_main_night_txt_bg));
		
		classify_1_txt.setTextColor(getResources().getColor(R.color.comp_main_night_txt_bg));
		classify_2_txt.setTextColor(getResources().getColor(R.color.comp_main_night_txt_bg));
		classify_3_txt.setTextColor(getResources().getColor(R.color.comp_main_night_txt_bg));
		classify_4_txt.setTextColor(getResources().getColor(R.color.comp_main_night_txt_bg));
		classify_5_txt.setTextColor(getResources().getColor(R.color.comp_main_night_txt_bg));
		classify_6_txt.setTextColor(getResources().getColor(R.color.comp_main_night_txt_bg));
		classify_7_txt.setTextColor(getResources().getColor(R.color.comp_main_night_txt_bg));
		classify_8_txt.setTextColor(getResources().getColor(R.color.comp_main_night_txt_bg));
		classify_9_txt.setTextColor(getResources().getColor(R.color.comp_main_night_txt_bg));
		
		classify_arrow.setImageResource(R.drawable.arrowsss_up_night);
		classify_seled_img.setImageResource(R.drawable.classify_seled_night);
		classify_1_img.setImageResource(catId == 2 ? R.drawable.classify_seled_night : R.drawable.classify_sel_night);
		classify_2_img.setImageResource(catId == 3 ? R.drawable.classify_seled_night : R.drawable.classify_sel_night);
		classify_3_img.setImageResource(catId == 4 ? R.drawable.classify_seled_night : R.drawable.classify_sel_night);
		classify_4_img.setImageResource(catId == 5 ? R.drawable.classify_seled_night : R.drawable.classify_sel_night);
		classify_5_img.setImageResource(catId == 6 ? R.drawable.classify_seled_night : R.drawable.classify_sel_night);
		classify_6_img.setImageResource(catId == 7 ? R.drawable.classify_seled_night : R.drawable.classify_sel_night);
		classify_7_img.setImageResource(catId == 8 ? R.drawable.classify_seled_night : R.drawable.classify_sel_night);
		classify_8_img.setImageResource(catId == 9 ? R.drawable.classify_seled_night : R.drawable.classify_sel_night);
		classify_9_img.setImageResource(catId == 10 ? R.drawable.classify_seled_night : R.drawable.classify_sel_night);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Tear-down mirrors setup. The receiver from onCreate is unregistered, the preview bitmap is
	 * recycled, and pending mHandler messages are dropped so a late bind result cannot reach
	 * changeInfo once the screen is gone.
	 */
	@Override
    protected void onDestroy(){
    	super.onDestroy();
		unregisterReceiver(receiver);
		releaseBitmap();
		mHandler.removeCallbacksAndMessages(null);
		if(task != null){
			// With cancel, onCancelled runs instead of onPostExecute, so a cancelled task does not
			// update the views afterwards.
			task.cancel(true);
			task = null;
		}
		if(picTask != null){
			// The upload dialog is dismissed here because the cancelled task's onPostExecute,
			// which normally dismisses it, will not run.
			if(picTask.progress != null){
				picTask.progress.dismiss();
			}
			picTask.cancel(true);
			picTask = null;
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UP_ThirdAccountBindHelper.getInstance(this).initQQOnActivityResult(requestCode, resultCode, data);
	    Log.i(TAG, "onActivityResult(), resultCode:"+resultCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sub_back_btn:
			finishPage();
			break;
		case R.id.sub_ok_btn:
			sendComplanints();
			break;
		case R.id.share_qzone_layout:
			// The zone row uses the account type "qq" and the other QQ row uses "qqWeibo".
			// changeInfo and next() compare against the same strings, so they must stay in step.
			selectOrBindUP("qq");
			break;
		case R.id.share_tqq_layout:
			selectOrBindUP("qqWeibo");
			break;
		case R.id.share_sina_layout:
			selectOrBindUP("sina");
			break;
		case R.id.classify_up:
			hideClassifyLayout();
			break;
		case R.id.classify_1:
			catId = 2;
			classifySelected();
			break;
		case R.id.classify_2:
			catId = 3;
			classifySelected();
			break;
		case R.id.classify_3:
			catId = 4;
			classifySelected();
			break;
		case R.id.classify_4:
			catId = 5;
			classifySelected();
			break;
		case R.id.classify_5:
			catId = 6;
			classifySelected();
			break;
		case R.id.classify_6:
			catId = 7;
			classifySelected();
			break;
		case R.id.classify_7:
			catId = 8;
			classifySelected();
			break;
		case R.id.classify_8:
			catId = 9;
			classifySelected();
			break;
		case R.id.classify_9:
			catId = 10;
			classifySelected();
			break;
		case R.id.sel_comp_classify:
			showSelClassifyLayout();
			break;
		case R.id.comp_img_del:
			delCompImg();
			break;
		case R.id.sel_comp_img:
			selCompImg();
			break;
		default:
			
			break;
		}
	}
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				switch (v.getId()) {
				default:
					break;
				}
			}
			
		}
	};
	/**
	 * When the account's token is already saved, a tap only flips its checkbox. Otherwise it
	 * starts a bind through UserPassUtils and hands over mHandler for the result. A fresh
	 * Preferences is read on each tap, so a token saved since onResume counts, and an unknown
	 * account type does nothing.
	 */
	private void selectOrBindUP(final String accountType){
		Preferences pref = new Preferences(getApplicationContext());
		if("qqWeibo".equals( accountType )){// 腾讯微博
			if(pref.getString("QQ_TOKEN", "").length()>0){
				 if(qqweibo_check.isChecked()){
					 qqweibo_check.setChecked(false);
				 }else{
					 qqweibo_check.setChecked(true);
				 }
			} else {
				UserPassUtils.getInstance().bindByAccountType(this, accountType, mHandler);
			}
		} else if("qq".equals( accountType )){// QQ空间
			if(pref.getString("QZONE_TOKEN", "").length()>0){
				 if(qzone_check.isChecked()){
					 qzone_check.setChecked(false);
				 }else{
					 qzone_check.setChecked(true);
				 }
			} else {
				UserPassUtils.getInstance().bindByAccountType(this, accountType, mHandler);
			}
		} else if("sina".equals( accountType ) ){		//新浪
			if(pref.getString("SINA_TOKEN", "").length()>0){
				 if(sina_check.isChecked()){
					 sina_check.setChecked(false);
				 }else{
					 sina_check.setChecked(true);
				 }
			} else {
				UserPassUtils.getInstance().bindByAccountType(this, accountType, mHandler);
			}
		}
	}
	/**
	 * Built as a field, so it is tied to the thread that constructs the activity, the main thread,
	 * and handleMessage may touch views. Both bind message kinds go to changeInfo, and every other
	 * what value is ignored.
	 */
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch(msg.what) {
                case UserPassUtils.MSG_BIND_LOGIN:
                case UserPassUtils.MSG_BIND:
                    changeInfo(msg);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Treats arg1 of 0 or -42 as a usable bind. For the account type string in msg.obj, it shows
     * the bound icon and a checked box, the same three steps onResume takes for a saved token.
     * Other arg1 values or account types change nothing, and no token is written here.
     */
    private void changeInfo(Message msg) {
    	if( msg.arg1 == 0 || msg.arg1 == -42 ){
			if("qqWeibo".equals((String) msg.obj)){
				share_tqq.setImageResource(R.drawable.qq_02);
				qqweibo_check.setVisibility(View.VISIBLE);
				qqweibo_check.setChecked(true);
			}else if("qq".equals((String) msg.obj)){
				share_qzone.setImageResource(R.drawable.qzone_02);
				qzone_check.setVisibility(View.VISIBLE);
				qzone_check.setChecked(true);
			}else if("sina".equals((String) msg.obj)){
				share_sina.setImageResource(R.drawable.sina_02);
				sina_check.setVisibility(View.VISIBLE);
				sina_check.setChecked(true);
			}
		}
	}
    /**
     * Closes the picker and shows the chosen-category row, labelled from R.array.ts_getcats at
     * index catId-2; with catId 7 (row classify_6) that is index 5. The array order must match the
     * row order. Tapping the up area with no new choice also lands here and labels the current
     * catId, 2 by default.
     */
    private void hideClassifyLayout() {
    	compClassifySel.setVisibility(View.GONE);
    	compClassify.setVisibility(View.VISIBLE);
    	String[] ts_getcats = getResources().getStringArray(R.array.ts_getcats);
    	classify_seled_txt.setText(ts_getcats[catId-2]);
    }

	/**
	 * Only the picker is shown. The chosen-category row keeps its visibility until
	 * hideClassifyLayout runs.
	 */
	private void showSelClassifyLayout() {
		compClassifySel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reacts only to the photo action it was registered for, reading the file path from the
	 * photoFileName extra.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.cn21.news.getPhotoFileName".equals(intent.getAction())){
				String photoFileName = intent.getStringExtra("photoFileName");
				// degree must be set before either task starts, because both read it in
				// uriToBitmap to rotate their decoded bitmap.
				degree = ImgUtils.readPictureDegree(photoFileName);
				Log.d(TAG, photoFileName + " ; degree:"+degree);
				// Two independent tasks run on the same file. MyTask builds the on-screen preview
				// and UploadPicTask sends a larger decode to the server, and neither waits for the
				// other.
				task = new MyTask();
				task.execute(Uri.fromFile(new File(photoFileName)));
				picTask = new UploadPicTask();
				picTask.execute(Uri.fromFile(new File(photoFileName)));
			}
		}
		
	};
	
	/**
	 * Hides the soft keyboard before opening SelectPicPopupWindow, so it does not sit over the
	 * popup. The window token comes from getCurrentFocus(), so this relies on some view holding
	 * focus when the photo button is tapped.
	 */
	private void selCompImg() {
		Log.d(TAG, "selCompImg");
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(ComplanintActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		
		Intent intent = new Intent(this, SelectPicPopupWindow.class);
		startActivity(intent);
	}
	private void delCompImg() {
		Log.d(TAG, "delCompImg");
		// The ImageView lets go of the bitmap before releaseBitmap recycles it, because drawing a
		// recycled bitmap throws.
		compImg.setImageBitmap(null);
		releaseBitmap();
		comp_img_layout.setVisibility(View.GONE);
	}
	
	/**
	 * Builds the preview off the main thread. resizeImage reports every failure as a
	 * RuntimeException, which turns into a false result, and then the photo frame stays as it was.
	 * On success, onPostExecute shows the frame and the new mBitmap on the main thread.
	 */
	private class MyTask extends AsyncTask<Uri, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Uri... params) {
			boolean ret = true;
			try {
				resizeImage(params[0]);
			} catch (RuntimeException e) {
				ret = false;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				comp_img_layout.setVisibility(View.VISIBLE);
				compImg.setImageBitmap(mBitmap);
			}
		}
	}
	/**
	 * Recycles mBitmap at most once; a bitmap that is already recycled is only dropped. On every
	 * path the field ends null, so a second call, as from delCompImg followed by onDestroy, does
	 * nothing further.
	 */
	private void releaseBitmap() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		} else {
			mBitmap = null;
		}
	}
	
	/**
	 * Validates in a fixed order (title, target, content, require) and stops at the first empty
	 * field with that field's own toast, so the user gets one message per tap. Only after all four
	 * pass does it look at the upload.
	 */
	private void sendComplanints() {
		Log.d(TAG, "SendComplanints");
		title = compTitle.getText().toString();
    	target = compTarget.getText().toString();
    	content =  compContent.getText().toString();
    	require = compRequire.getText().toString();
		
		if(title == null || title.length() < 1) {
			ToastUtil.showShortToast(this, "投诉标题不能为空");
			return;
		}
		if(target == null || target.length() < 1) {
			ToastUtil.showShortToast(this, "投诉对象不能为空");
			return;
		}
		if(content == null || content.length() < 1) {
			ToastUtil.showShortToast(this, "投诉内容不能为空");
			return;
		}
		if(require == null || require.length() < 1) {
			ToastUtil.showShortToast(this, "投诉要求不能为空");
			return;
		}
		// getStatus stays RUNNING until onPostExecute has run, and picUrl is set near the end of
		// doInBackground. The form is therefore held back until the upload settles, and a failed
		// upload does not block it.
		if(picTask != null && picTask.getStatus() ==  AsyncTask.Status.RUNNING) {
			ToastUtil.showShortToast(this, "正在上传图片请稍候...");
			return;
		}
		next();
		
	}
	
	/**
	 * Joins the checked share targets in the fixed order sina, qqWeibo, qq, with a comma after the
	 * first two only. All three give "sina,qqWeibo,qq", sina alone gives "sina,", and none gives
	 * an empty string. Everything travels as one Bundle under the extra compBundle, with source
	 * always 5 here.
	 */
	private void next() {
		StringBuilder share = new StringBuilder();
		if(sina_check.isChecked()) {
			share.append("sina").append(",");
		}
		if(qqweibo_check.isChecked()) {
			share.append("qqWeibo").append(",");
		}
		if(qzone_check.isChecked()) {
			share.append("qq");
		}
		
		Intent intent = new Intent(this, CompContactActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("target", target);
		bundle.putString("content", content);
		bundle.putString("require", require);
		bundle.putInt("catId", catId);
		bundle.putString("picUrl", picUrl);
		bundle.putString("shareSite", share.toString());
		bundle.putInt("source", 5);
		intent.putExtra("compBundle", bundle);
		startActivity(intent);
		// overridePendingTransition has to follow startActivity to apply to this transition.
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.activity_notmove);
		
	}
	
	/**
	 * Rotation read from the photo file by ImgUtils.readPictureDegree in the receiver and applied
	 * in uriToBitmap. Both tasks share it, so it always holds the value for the latest photo.
	 */
	private int degree = 0;
	/**
	 * Decodes at inSampleSize 4 and passes the rotated result to ScaleImageProcessor with a 100 by
	 * 100 size and CENTER_INSIDE, storing the output in mBitmap for MyTask to show. A 4000x3000
	 * photo is decoded at 1000x750, or 750x1000 after a 90-degree rotation, before scaling. Any
	 * exception is rethrown as a RuntimeException so MyTask's catch sees it.
	 */
	private void resizeImage(Uri uri) {
		 int width = 100;
	     int height = 100;
		Log.d(TAG, "width:"+width + ",height:"+height);
		try {
			Bitmap bitmap = uriToBitmap(uri, 4);
			ScaleImageProcessor scaleImageProcessor = new ScaleImageProcessor(
					width, height, ImageView.ScaleType.CENTER_INSIDE);
			mBitmap = scaleImageProcessor.processImage(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
	}
	/**
	 * Opens the URI through the ContentResolver and decodes it with the given sample size. The
	 * stream is closed in finally even if decoding throws, and the bitmap is returned rotated by
	 * the degree field. The sample size divides each side, so 2 gives half width and height, a
	 * quarter of the pixels.
	 */
	public Bitmap uriToBitmap(Uri uri, int size) throws Exception{
		InputStream is = null;
		is = getContentResolver().openInputStream(uri);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A 16 KB scratch buffer for the decoder. RGB_565 below stores two bytes per pixel with no
		// alpha, half the memory of ARGB_8888.
		options.inTempStorage = new byte[16 * 1024];
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// On older platforms these flags let the system purge the pixel data under memory pressure
		// and decode it again from the shared input; newer platforms ignore them.
		options.inPurgeable = true;
		options.inInputShareable = true;

		options.inSampleSize = size; // 采样缩放比例
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} finally {
			if (is != null) {
				is.close();
			}
		}
		// degree is read here rather than passed in, so the caller must set it before a task
		// reaches this line.
		return ImgUtils.rotaingImageView(degree, bitmap);
	}
	
	/**
	 * Shows an indeterminate spinner on the main thread, then in the background decodes at half
	 * size, converts to bytes, uploads through UploadPicToTS and parses the reply as JSON. A reply
	 * with code 1 stores its path in picUrl. Any other code, or any exception, including a reply
	 * that is not JSON, gives false and a failure toast in onPostExecute.
	 */
	private class UploadPicTask  extends AsyncTask<Uri, Void, Boolean> {
		/**
		 * Kept as a field so onDestroy can dismiss it when it cancels the task.
		 */
		ProgressDialog progress;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(ComplanintActivity.this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("正在上传图片请稍候...");
			// Back can close the dialog, but no cancel listener is set, so the task keeps running
			// and sendComplanints stays blocked until it ends.
			progress.setCancelable(true);
			progress.setIndeterminate(true);
			progress.show();
		}

		@Override
		protected Boolean doInBackground(Uri... params) {
			boolean ret = true;
			try {
				// Half-size decode for the upload, larger than the quarter-size preview. A
				// 4000x3000 photo is decoded at 2000x1500 before rotation.
				Bitmap bitmap = uriToBitmap(params[0], 2);
				byte[] mBytes = ImgUtils.bmpToByteArray(bitmap, true);
				
				String rel = UploadPicToTS.getInstence().doUploadPic(mBytes);
				JSONObject json = new JSONObject(rel);
				if(json.getInt("code") == 1) {
					picUrl = json.getString("path");
				} else {
					ret = false;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progress.dismiss();
			if (!result) {
				ToastUtil.showShortToast(ComplanintActivity.this, "图片上传失败");
			}
		}
		
		
	}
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
	
	/**
	 * Redraws all nine markers so that only the one for catId shows as selected (classify_N for
	 * catId N+1), using night drawables when UIModeManager reports mode 2. It then closes the
	 * picker through hideClassifyLayout. Each case sets all nine images, so the order inside a
	 * case does not matter; catId 10, for example, selects classify_9_img.
	 */
	private void classifySelected() {
		switch(catId){
		case 2:
			if(UIModeManager.getCurrtMode() == 2) {
				classify_1_img.setImageResource(R.drawable.classify_seled_night);
				classify_2_img.setImageResource(R.drawable.classify_sel_night);
				classify_3_img.setImageResource(R.drawable.classify_sel_night);
				classify_4_img.setImageResource(R.drawable.classify_sel_night);
				classify_5_img.setImageResource(R.drawable.classify_sel_night);
				classify_6_img.setImageResource(R.drawable.classify_sel_night);
				classify_7_img.setImageResource(R.drawable.classify_sel_night);
				classify_8_img.setImageResource(R.drawable.classify_sel_night);
				classify_9_img.setImageResource(R.drawable.classify_sel_night);
			} else {
				classify_1_img.setImageResource(R.drawable.classify_seled);
				classify_2_img.setImageResource(R.drawable.classify_sel);
				classify_3_img.setImageResource(R.drawable.classify_sel);
				classify_4_img.setImageResource(R.drawable.classify_sel);
				classify_5_img.setImageResource(R.drawable.classify_sel);
				classify_6_img.setImageResource(R.drawable.classify_sel);
				classify_7_img.setImageResource(R.drawable.classify_sel);
				classify_8_img.setImageResource(R.drawable.classify_sel);
				classify_9_img.setImageResource(R.drawable.classify_sel);
			}
			break;
		case 3:
			if(UIModeManager.getCurrtMode() == 2) {
				classify_2_img.setImageResource(R.drawable.classify_seled_night);
				classify_1_img.setImageResource(R.drawable.classify_sel_night);
				classify_3_img.setImageResource(R.drawable.classify_sel_night);
				classify_4_img.setImageResource(R.drawable.classify_sel_night);
				classify_5_img.setImageResource(R.drawable.classify_sel_night);
				classify_6_img.setImageResource(R.drawable.classify_sel_night);
				classify_7_img.setImageResource(R.drawable.classify_sel_night);
				classify_8_img.setImageResource(R.drawable.classify_sel_night);
				classify_9_img.setImageResource(R.drawable.classify_sel_night);
			} else {
				classify_2_img.setImageResource(R.drawable.classify_seled);
				classify_1_img.setImageResource(R.drawable.classify_sel);
				classify_3_img.setImageResource(R.drawable.classify_sel);
				classify_4_img.setImageResource(R.drawable.classify_sel);
				classify_5_img.setImageResource(R.drawable.classify_sel);
				classify_6_img.setImageResource(R.drawable.classify_sel);
				classify_7_img.setImageResource(R.drawable.classify_sel);
				classify_8_img.setImageResource(R.drawable.classify_sel);
				classify_9_img.setImageResource(R.drawable.classify_sel);
			}
			break;
		case 4:
			if(UIModeManager.getCurrtMode() == 2) {
				classify_3_img.setImageResource(R.drawable.classify_seled_night);
				classify_2_img.setImageResource(R.drawable.classify_sel_night);
				classify_1_img.setImageResource(R.drawable.classify_sel_night);
				classify_4_img.setImageResource(R.drawable.classify_sel_night);
				classify_5_img.setImageResource(R.drawable.classify_sel_night);
				classify_6_img.setImageResource(R.drawable.classify_sel_night);
				classify_7_img.setImageResource(R.drawable.classify_sel_night);
				classify_8_img.setImageResource(R.drawable.classify_sel_night);
				classify_9_img.setImageResource(R.drawable.classify_sel_night);
			} else {
				classify_3_img.setImageResource(R.drawable.classify_seled);
				classify_2_img.setImageResource(R.drawable.classify_sel);
				classify_1_img.setImageResource(R.drawable.classify_sel);
				classify_4_img.setImageResource(R.drawable.classify_sel);
				classify_5_img.setImageResource(R.drawable.classify_sel);
				classify_6_img.setImageResource(R.drawable.classify_sel);
				classify_7_img.setImageResource(R.drawable.classify_sel);
				classify_8_img.setImageResource(R.drawable.classify_sel);
				classify_9_img.setImageResource(R.drawable.classify_sel);
			}
			break;
		case 5:
			if(UIModeManager.getCurrtMode() == 2) {
				classify_4_img.setImageResource(R.drawable.classify_seled_night);
				classify_2_img.setImageResource(R.drawable.classify_sel_night);
				classify_3_img.setImageResource(R.drawable.classify_sel_night);
				classify_1_img.setImageResource(R.drawable.classify_sel_night);
				classify_5_img.setImageResource(R.drawable.classify_sel_night);
				classify_6_img.setImageResource(R.drawable.classify_sel_night);
				classify_7_img.setImageResource(R.drawable.classify_sel_night);
				classify_8_img.setImageResource(R.drawable.classify_sel_night);
				classify_9_img.setImageResource(R.drawable.classify_sel_night);
			} else {
				classify_4_img.setImageResource(R.drawable.classify_seled);
				classify_2_img.setImageResource(R.drawable.classify_sel);
				classify_3_img.setImageResource(R.drawable.classify_sel);
				classify_1_img.setImageResource(R.drawable.classify_sel);
				classify_5_img.setImageResource(R.drawable.classify_sel);
				classify_6_img.setImageResource(R.drawable.classify_sel);
				classify_7_img.setImageResource(R.drawable.classify_sel);
				classify_8_img.setImageResource(R.drawable.classify_sel);
				classify_9_img.setImageResource(R.drawable.classify_sel);
			}
			break;
		case 6:
			if(UIModeManager.getCurrtMode() == 2) {
				classify_5_img.setImageResource(R.drawable.classify_seled_night);
				classify_2_img.setImageResource(R.drawable.classify_sel_night);
				classify_3_img.setImageResource(R.drawable.classify_sel_night);
				classify_4_img.setImageResource(R.drawable.classify_sel_night);
				classify_1_img.setImageResource(R.drawable.classify_sel_night);
				classify_6_img.setImageResource(R.drawable.classify_sel_night);
				classify_7_img.setImageResource(R.drawable.classify_sel_night);
				classify_8_img.setImageResource(R.drawable.classify_sel_night);
				classify_9_img.setImageResource(R.drawable.classify_sel_night);
			} else {
				classify_5_img.setImageResource(R.drawable.classify_seled);
				classify_2_img.setImageResource(R.drawable.classify_sel);
				classify_3_img.setImageResource(R.drawable.classify_sel);
				classify_4_img.setImageResource(R.drawable.classify_sel);
				classify_1_img.setImageResource(R.drawable.classify_sel);
				classify_6_img.setImageResource(R.drawable.classify_sel);
				classify_7_img.setImageResource(R.drawable.classify_sel);
				classify_8_img.setImageResource(R.drawable.classify_sel);
				classify_9_img.setImageResource(R.drawable.classify_sel);
			}
			break;
		case 7:
			if(UIModeManager.getCurrtMode() == 2) {
				classify_6_img.setImageResource(R.drawable.classify_seled_night);
				classify_2_img.setImageResource(R.drawable.classify_sel_night);
				classify_3_img.setImageResource(R.drawable.classify_sel_night);
				classify_4_img.setImageResource(R.drawable.classify_sel_night);
				classify_5_img.setImageResource(R.drawable.classify_sel_night);
				classify_1_img.setImageResource(R.drawable.classify_sel_night);
				classify_7_img.setImageResource(R.drawable.classify_sel_night);
				classify_8_img.setImageResource(R.drawable.classify_sel_night);
				classify_9_img.setImageResource(R.drawable.classify_sel_night);
			} else {
				classify_6_img.setImageResource(R.drawable.classify_seled);
				classify_2_img.setImageResource(R.drawable.classify_sel);
				classify_3_img.setImageResource(R.drawable.classify_sel);
				classify_4_img.setImageResource(R.drawable.classify_sel);
				classify_5_img.setImageResource(R.drawable.classify_sel);
				classify_1_img.setImageResource(R.drawable.classify_sel);
				classify_7_img.setImageResource(R.drawable.classify_sel);
				classify_8_img.setImageResource(R.drawable.classify_sel);
				classify_9_img.setImageResource(R.drawable.classify_sel);
			}
			break;
		case 8:
			if(UIModeManager.getCurrtMode() == 2) {
				classify_7_img.setImageResource(R.drawable.classify_seled_night);
				classify_2_img.setImageResource(R.drawable.classify_sel_night);
				classify_3_img.setImageResource(R.drawable.classify_sel_night);
				classify_4_img.setImageResource(R.drawable.classify_sel_night);
				classify_5_img.setImageResource(R.drawable.classify_sel_night);
				classify_6_img.setImageResource(R.drawable.classify_sel_night);
				classify_1_img.setImageResource(R.drawable.classify_sel_night);
				classify_8_img.setImageResource(R.drawable.classify_sel_night);
				classify_9_img.setImageResource(R.drawable.classify_sel_night);
			} else {
				classify_7_img.setImageResource(R.drawable.classify_seled);
				classify_2_img.setImageResource(R.drawable.classify_sel);
				classify_3_img.setImageResource(R.drawable.classify_sel);
				classify_4_img.setImageResource(R.drawable.classify_sel);
				classify_5_img.setImageResource(R.drawable.classify_sel);
				classify_6_img.setImageResource(R.drawable.classify_sel);
				classify_1_img.setImageResource(R.drawable.classify_sel);
				classify_8_img.setImageResource(R.drawable.classify_sel);
				classify_9_img.setImageResource(R.drawable.classify_sel);
			}
			break;
		case 9:
			if(UIModeManager.getCurrtMode() == 2) {
				classify_8_img.setImageResource(R.drawable.classify_seled_night);
				classify_2_img.setImageResource(R.drawable.classify_sel_night);
				classify_3_img.setImageResource(R.drawable.classify_sel_night);
				classify_4_img.setImageResource(R.drawable.classify_sel_night);
				classify_5_img.setImageResource(R.drawable.classify_sel_night);
				classify_6_img.setImageResource(R.drawable.classify_sel_night);
				classify_7_img.setImageResource(R.drawable.classify_sel_night);
				classify_1_img.setImageResource(R.drawable.classify_sel_night);
				classify_9_img.setImageResource(R.drawable.classify_sel_night);
			} else {
				classify_8_img.setImageResource(R.drawable.classify_seled);
				classify_2_img.setImageResource(R.drawable.classify_sel);
				classify_3_img.setImageResource(R.drawable.classify_sel);
				classify_4_img.setImageResource(R.drawable.classify_sel);
				classify_5_img.setImageResource(R.drawable.classify_sel);
				classify_6_img.setImageResource(R.drawable.classify_sel);
				classify_7_img.setImageResource(R.drawable.classify_sel);
				classify_1_img.setImageResource(R.drawable.classify_sel);
				classify_9_img.setImageResource(R.drawable.classify_sel);
			}
			break;
		case 10:
			if(UIModeManager.getCurrtMode() == 2) {
				classify_1_img.setImageResource(R.drawable.classify_sel_night);
				classify_2_img.setImageResource(R.drawable.classify_sel_night);
				classify_3_img.setImageResource(R.drawable.classify_sel_night);
				classify_4_img.setImageResource(R.drawable.classify_sel_night);
				classify_5_img.setImageResource(R.drawable.classify_sel_night);
				classify_6_img.setImageResource(R.drawable.classify_sel_night);
				classify_7_img.setImageResource(R.drawable.classify_sel_night);
				classify_8_img.setImageResource(R.drawable.classify_sel_night);
				classify_9_img.setImageResource(R.drawable.classify_seled_night);
			} else {
				classify_1_img.setImageResource(R.drawable.classify_sel);
				classify_2_img.setImageResource(R.drawable.classify_sel);
				classify_3_img.setImageResource(R.drawable.classify_sel);
				classify_4_img.setImageResource(R.drawable.classify_sel);
				classify_5_img.setImageResource(R.drawable.classify_sel);
				classify_6_img.setImageResource(R.drawable.classify_sel);
				classify_7_img.setImageResource(R.drawable.classify_sel);
				classify_8_img.setImageResource(R.drawable.classify_sel);
				classify_9_img.setImageResource(R.drawable.classify_seled);
			}
			break;
		}
		hideClassifyLayout();
	}
	
}
