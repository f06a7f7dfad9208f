/*
 * Lets the user edit their nickname. The field is prefilled from the stored "UP_DEFUALT_NICK"
 * preference, and saving sends the text to the server behind a spinner. When the server returns
 * result 0, the new nick is written back to that preference and CHANGE_NICK_SUCCESS is broadcast.
 * After any server response, success or failure, the screen closes; the back button and the back
 * key also go through finishPage.
 */
package com.cn21.android.news.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.business.CTUpgateUserInfo;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ToastUtil;
import com.google.gson.JsonObject;

public class ChangeNickActivity extends BaseActivity {

	/**
	 * Broadcast action sent after a successful save; it carries no extras, so receivers must read
	 * the nick from the preference.
	 */
	public static final String CHANGE_NICK_SUCCESS = "com.cn21.news.android.change.open189.nick";
	
	private static final String TAG = ChangeNickActivity.class.getSimpleName();	
	
	private RelativeLayout headerLayout;
	private ImageView backImg;
	private EditText changeNickET;
	private TextView saveNick;
	private Preferences pref;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.pref = new Preferences( getApplicationContext() );
		if(pref.getBoolean( R.string.pref_key_nightMode , false)){
			setContentView(R.layout.change_nick_night_layout);
		}else {
			setContentView(R.layout.change_nick_layout);
		}
        initViews();
	}
	
	private void initViews() {
		headerLayout = (RelativeLayout) findViewById(R.id.header);

		backImg = (ImageView) findViewById(R.id.sub_back_btn);
		saveNick = (TextView) findViewById(R.id.sub_ok_btn);
		changeNickET = (EditText) findViewById(R.id.contact_name);
		
		changeNickET.setText(pref.getString("UP_DEFUALT_NICK", ""));
		
		backImg.setOnClickListener( onClickListener );
		saveNick.setOnClickListener(onClickListener);
		
	}	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {  
		  
        @Override  
        public void onClick(View appView) {  
            switch (appView.getId()) {  
                case R.id.sub_back_btn: {  
                	finishPage();   
                    break;  
                }     
                case R.id.sub_ok_btn: {  
                	saveNick();
                    break;  
                }   
                    default:  
                        break;  
            }  
        }  
    }; 
    
    private ProgressDialog    progress;
    
    /**
     * When offline it only shows a toast and keeps the screen open; nothing is sent.
     */
    private void saveNick(){
    	if( !NetworkUtil.isNetworkAvailable(this) ){
    		ToastUtil.showShortToast(this, "网络不可用");
    		return ;
    	}
    	
    	progress = new ProgressDialog( this );    
    	progress.setProgressStyle(  ProgressDialog.STYLE_SPINNER  );  
		progress.setMessage("请稍候...");  
		// The spinner can be dismissed by the user, but the response is still handled and still
		// closes the screen.
		progress.setCancelable(  true  );
		progress.setIndeterminate( true ); 
		progress.show();  
		
		// The sent text is kept in a field so the listener stores exactly that value, whatever the
		// input holds later.
		nick = changeNickET.getText().toString();
		Log.d( TAG , "saveNick:" + nick );
    	CTUpgateUserInfo.getInstance().upgateUserNick( mListener , nick );
    }
    String nick = "";
    
    private ClientGetChannelListListener mListener = new ClientGetChannelListListener() {  
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error error) {
			
			// The spinner is dismissed first, whatever the outcome.
			if( progress != null && progress.isShowing() ){
				progress.dismiss();
			}
			
        	if( error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS && jsonObj != null ){
        		
        		int result = JsonUtil.parseJsonToInt( jsonObj , "result");
        		Log.d(TAG, "result:" + result);
        		
				// Only result 0 counts as success; any other value shows the failure toast.
				if( result == 0 ){
					showToast("修改成功");
					Preferences pref = new Preferences( getApplicationContext());
					pref.putString("UP_DEFUALT_NICK", nick);
					
					Intent intent = new Intent(CHANGE_NICK_SUCCESS);
					sendBroadcast(intent);
					
				}else {
					showToast("修改失败");
				}
			}
        	else {
        		showToast("修改失败");
        	}
        	// The screen closes in every case, including failure.
        	finishPage();
		}
	};
	
	/**
	 * Posted through runOnUiThread so it can be called from the request callback.
	 */
	public void showToast(final String msg){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showShortToast(ChangeNickActivity.this, msg);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		
			case KeyEvent.KEYCODE_BACK:
				finishPage();
				
				flag = true;
				break;
				
		}
		
		// The back key is consumed after finishPage so the default back handling does not run as
		// well; other keys go to the superclass.
		return flag ? true : super.onKeyDown(keyCode, event);
	}
}
