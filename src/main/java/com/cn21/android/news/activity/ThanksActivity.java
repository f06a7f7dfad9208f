/*
 * Shows a list of thanked names fetched from the server. It picks the night layout when UI mode 2
 * is active, then requests the list with a Volley GET while a loading mask is visible. A
 * successful response is mapped to ThanksList, and each name is joined into one text view that
 * then plays an animation. A network error, a missing network or an empty list shows the failure
 * panel, and tapping that panel runs the load again.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.entity.ThanksList;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.JsonMapperUtils;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ToastUtil;

import org.json.JSONObject;

public class ThanksActivity extends BaseActivity {
	private String TAG = ThanksActivity.class.getSimpleName();
	private ImageView backBtn;
	private Animation mAnimation;
	private TextView thanksNameTxt;
	private Context mContext;
	String name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UIModeManager.getCurrtMode() == 2) {
			setContentView(R.layout.thanks_night);
		}else{
			setContentView(R.layout.thanks);
		}
		mContext = this;
		initViews();
		initData();
	}

	private void initData() {
		loadingData();
	}
	
	private void initViews(){
		backBtn = (ImageView) findViewById(R.id.setting_footer_back);
		backBtn.setClickable(true);
		backBtn.setOnClickListener(mClickListener);
		
		thanksNameTxt = (TextView) findViewById(R.id.thanks_user_name_txt);
		
		LoadingMask = (RelativeLayout) findViewById(R.id.LoadingMask);
		LoadingMask.setVisibility(View.VISIBLE);
		loadingFail = (RelativeLayout) findViewById(R.id.loadingFail);
		loadingFail.setOnClickListener(mClickListener);
		
		// With fill-before on and fill-after off, the name text starts from the animation's first
		// frame and returns to its normal state when the animation ends.
		mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.thanks_name_anim);
		mAnimation.setFillAfter(false);
		mAnimation.setFillBefore(true);
	}
	
	private void loadingData(){
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			LoadingMask.setVisibility(View.VISIBLE);
			loadingFail.setVisibility(View.GONE);
			requestData();
		}else{
			ToastUtil.showShortToast(mContext, "网络不可用");
			loadingFail.setVisibility(View.VISIBLE);
			LoadingMask.setVisibility(View.GONE);
		}
	}
	/**
	 * The request has no body. The mask is hidden before the response is parsed, so a parse
	 * failure leaves only the failure panel visible.
	 */
	private void requestData(){
		//构建请求的url
		String url = NetAccessor.getThanksListUrl();
		Log.d(TAG, "requestUrl --> "+url);
		JsonObjectRequest objRequest = new JsonObjectRequest(
				Request.Method.GET, 
				url, 
				(JSONObject) null,
				new Response.Listener<JSONObject>() 
				{
					@Override
					public void onResponse(JSONObject jsonObj) {
						Log.d(TAG, "response jsonObj : " + jsonObj.toString());
						LoadingMask.setVisibility(View.GONE);
						handleResponeResult(jsonObj);
					}
				},
				new Response.ErrorListener() 
				{
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "onErrorResponse > " + error.getMessage());
						loadingFail.setVisibility(View.VISIBLE);
						LoadingMask.setVisibility(View.GONE);
					}
				});
		// Tagging the request with TAG lets it be found in the shared queue by this activity's
		// name.
		VolleyTool.getInstance().addToRequestQueue(objRequest, TAG);
	
	}
	/**
	 * Each name gets a trailing newline appended to the name field, so entries "A" and "B" give
	 * "A\nB\n". A null result, a null list or an empty list shows the failure panel instead.
	 */
	private void handleResponeResult(JSONObject resutlObj){
		ThanksList mThanksResult = JsonMapperUtils.toObject(resutlObj.toString(), ThanksList.class);
		if(mThanksResult != null && mThanksResult.list != null && mThanksResult.list.size() > 0){
			for (ThanksList.ThanksEnity enity : mThanksResult.list) {
				name = name+ enity.name+ "\n";
			}
			Log.d(TAG, "name : " + name);
			thanksNameTxt.setText(name);
			thanksNameTxt.startAnimation(mAnimation);
		}else{
			loadingFail.setVisibility(View.VISIBLE);
		}
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.setting_footer_back:
				finish();		
				break;
			case R.id.loadingFail:
				loadingData();
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the name animation when the activity is destroyed.
		if (mAnimation != null) {
			mAnimation.cancel();
		}
	}
}
