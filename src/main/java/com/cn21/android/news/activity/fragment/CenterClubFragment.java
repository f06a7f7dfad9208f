/*
 * Shows the club page inside the sliding-menu layout. Its header toggles the left menu or asks the
 * host to open the right fragment, and three entries start the feedback screen, the thanks screen
 * or a join-group flow. Joining fetches the group list through Volley behind a spinner dialog,
 * reads its default key and asks the Tencent SDK to join that group. If that fails, it opens
 * JoinQunQQActivity with the raw JSON. A broadcast receiver, registered in onCreateView and
 * unregistered in onDestroyView, recolors the views for day or night mode.
 */
package com.cn21.android.news.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.activity.FeedbackActivity;
import com.cn21.android.news.activity.JoinQunQQActivity;
import com.cn21.android.news.activity.ThanksActivity;
import com.cn21.android.news.activity.inter.OnLeftMenuClick;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.entity.QunItemEntity;
import com.cn21.android.news.entity.QunList;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.JsonMapperUtils;
import com.cn21.android.news.utils.Log;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tencent.tauth.Tencent;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CenterClubFragment extends DrawerChildViewFragment {
	private static final String TAG = CenterClubFragment.class.getSimpleName();
	/**
	 * Host activity, set in onCreateView. It serves as the context for intents, the spinner
	 * dialog, receiver registration and the Tencent SDK.
	 */
	private BaseActivity mContext;
	/**
	 * Host activity as cast in onAttach. The header's right button calls into it.
	 */
	private OnLeftMenuClick clickCallback;
	private RelativeLayout mClubRly;
	private ImageView clubLogoImg;
	private ImageView clubArrowImg;
	private TextView clubMsg1;
	private TextView clubMsg2;
	private TextView userFeedBackTxt;
	private TextView thanksTxt;
	private SlidingMenu mSlidingMenu;
	private Button joinClubBtn;

	private ProgressDialog progress;
	/**
	 * Only the latest group-list request is kept, so it can be cancelled by a new tap or when the
	 * view is destroyed.
	 */
	private JsonObjectRequest jsonObjectRequest;
	
	private RelativeLayout headerLeft = null;
	private RelativeLayout headerRight = null;
	private TextView headerTitle = null;
	
	List<QunItemEntity> datas = new ArrayList<QunItemEntity>();
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement OnLeftMenuClick. Otherwise attaching fails with a
			// ClassCastException that names the activity.
			clickCallback = (OnLeftMenuClick)activity;
		}
		catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnLeftMenuClick");
		}
	}

	@Override
	protected ViewGroup createContainerView(LayoutInflater inflater) {
		ViewGroup mContainer=(ViewGroup)inflater.inflate(R.layout.main_layout_center_club, null);

		return mContainer;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "onCreate;俱乐部");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be both a SlidingFragmentActivity and a BaseActivity, or these casts
		// throw.
		mSlidingMenu = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();
		mContext = (BaseActivity) getActivity();
		View containerView = inflater.inflate(R.layout.main_layout_center_club, null);
		// Registration here is paired with unregistration in onDestroyView. The receiver touches
		// views that initView assigns just below.
		mContext.registerReceiver(modeReceiver, new IntentFilter("DAY_NIGHT_MODE_CHANGE"));
		
		initView(containerView,inflater);
		
		return containerView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the current day/night mode on each resume, alongside the broadcast path.
		changeColor(UIModeManager.getCurrtMode());
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A cancelled Volley request does not deliver its callbacks, so no late response can start
		// an activity after the view is gone.
		mContext.unregisterReceiver(modeReceiver);
		if (jsonObjectRequest != null) {
			jsonObjectRequest.cancel();
		}
		hideProgress();
		datas = null;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView(View containerView,LayoutInflater inflater)
	{
		mClubRly = (RelativeLayout) containerView.findViewById(R.id.club_layout);
		ViewGroup headerContainer = (ViewGroup) containerView.findViewById(R.id.headerLayout);
		headerLeft = (RelativeLayout) headerContainer.findViewById(R.id.header_left);
		headerRight = (RelativeLayout) headerContainer.findViewById(R.id.header_right);
		headerTitle = (TextView) headerContainer.findViewById(R.id.header_title);
		headerTitle.setText("俱乐部");
		
		headerLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Closes the menu if it is showing and opens it otherwise, then logs a LeftDrawer
				// event.
				if (mSlidingMenu.isMenuShowing()) {
					mSlidingMenu.showContent();
				} else {
					mSlidingMenu.showMenu();
				}
				UmsAgent.onEvent(mContext, "LeftDrawer");
			}
		});
		
		headerRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCallback.onOpenRightFragment();
			}
		});
		
		joinClubBtn = (Button) containerView.findViewById(R.id.join_club_btn);
		joinClubBtn.setOnClickListener(mClickListener);
		
		userFeedBackTxt = (TextView)containerView.findViewById(R.id.user_feedback_txt);
		userFeedBackTxt.setOnClickListener(mClickListener);
		
		thanksTxt = (TextView) containerView.findViewById(R.id.thanks_txt);
		thanksTxt.setOnClickListener(mClickListener);
		
		clubLogoImg = (ImageView) containerView.findViewById(R.id.club_logo_img);
		clubArrowImg = (ImageView) containerView.findViewById(R.id.club_arrow_img);
		clubMsg1 = (TextView) containerView.findViewById(R.id.club_msg1);
		clubMsg2 = (TextView) containerView.findViewById(R.id.club_msg2);
	
		initSlidingMenuMode();
	}
	
	@Override
	public void initSlidingMenuMode() {
		Log.d("initSlidingMenuMode",
				"CenterClubFragment > initSlidingMenuMode() ");
		// Enables swiping from both sides and accepts the gesture anywhere on the content.
		mSlidingMenu.setSlidingLeftEnabled(true);
		mSlidingMenu.setSlidingRightEnabled(true);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Dispatches by view id; any other id is ignored.
			switch (v.getId()) {

			case R.id.join_club_btn:
				GotoQunQQActivity();
				break;
			case R.id.user_feedback_txt:
				GotoFeedBackActivity();break;
				
			case R.id.thanks_txt:
				GotoThanksActivity();break;
			}
		}
	};
	
	/**
	 * Opens nothing directly: it shows the spinner and fetches the group list, and the response
	 * decides which screen appears.
	 */
	protected void GotoQunQQActivity() {
		showProgress();
		requestData();
	}
	
	protected void GotoThanksActivity() {
		Intent i = new Intent(mContext, ThanksActivity.class);
		mContext.startActivity(i);
	}
	
	protected void GotoFeedBackActivity() {
		Intent i = new Intent(mContext, FeedbackActivity.class);
		mContext.startActivity(i);
	}
	
	private void requestData() {
		String url = NetAccessor.getQunListUrl();
		Log.d(TAG, "requestUrl --> " + url);
		// A repeated tap cancels the earlier request, so only one response gets handled.
		if (jsonObjectRequest != null) {
			jsonObjectRequest.cancel();
		}
		// Sends a GET with no body. Both callbacks hide the spinner, but only the success path
		// goes on to joining.
		jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObj) {
						Log.d(TAG, "response jsonObj : " + jsonObj.toString());
						hideProgress();
						handleResponeResult(jsonObj);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "onErrorResponse > " + error.getMessage());
						hideProgress();
					}
				});
		
		// Queued under TAG as its tag.
		VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}

	private void handleResponeResult(JSONObject jsonObj) {
		// Maps the whole response to QunList and keeps only defaultKey. The untouched JSON is
		// passed along for the fallback screen.
		QunList qunList = JsonMapperUtils.toObject(jsonObj.toString(), QunList.class);
		String defaultKey = qunList.defaultKey;
		
		joinQunQQ(defaultKey,jsonObj);
	}

	private void joinQunQQ(String defaultKey,JSONObject jsonObj) {
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		// When joinQQGroup returns false, JoinQunQQActivity receives the raw response as the
		// qun_info extra.
		boolean joinSuccess = mTencent.joinQQGroup(mContext, defaultKey);
		Log.d(TAG, "joinSuccess : " + joinSuccess);
		if (!joinSuccess) {
			Intent intent = new Intent(mContext, JoinQunQQActivity.class);
			intent.putExtra("qun_info", jsonObj.toString());
			mContext.startActivity(intent);
		}
	}
	
	private void showProgress() {
		// Each call dismisses any earlier dialog before creating a new one and storing it in the
		// field.
		hideProgress();
		progress = new ProgressDialog(mContext);
		// 设置进度条风格，风格为圆形，旋转的
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 提示信息
		progress.setMessage("请稍候...");
		// 设置ProgressDialog 是否可以按退回按键取消
		progress.setCancelable(true);
		// 设置ProgressDialog 的进度条是否不明确
		progress.setIndeterminate(true);
		progress.show();
	}

	private void hideProgress() {
		// Does nothing when no dialog has been created or the dialog is already hidden.
		if (progress != null && progress.isShowing()) {
			progress.dismiss(); // 关闭ProgressDialog
		}
	}

	
	 private BroadcastReceiver modeReceiver = new BroadcastReceiver() {
		   @Override
	       public void onReceive(Context context, Intent intent) {
		    	// Ignores the intent's contents and rereads the mode from UIModeManager.
		    	changeColor(UIModeManager.getCurrtMode());
		   }
	};
	
	@Override
	public void changeColor(int mode) {
    	// Mode 2 selects the night colors and images. Any other value, such as 0 or 1, falls to
    	// the day set.
    	if(2 == mode){//夜间模式
    		mClubRly.setBackgroundColor(getResources().getColor(R.color.club_bg_night));
    		clubLogoImg.setImageResource(R.drawable.club_logo_night);
    		clubArrowImg.setImageResource(R.drawable.club_arrow_night);
    		clubMsg1.setTextColor(getResources().getColor(R.color.club_txt_night));
    		clubMsg2.setTextColor(getResources().getColor(R.color.club_txt_night));
    		userFeedBackTxt.setTextColor(getResources().getColor(R.color.club_txt_night));
    		thanksTxt.setTextColor(getResources().getColor(R.color.club_txt_night));
    	}else {
    		mClubRly.setBackgroundColor(getResources().getColor(R.color.club_bg));
    		clubLogoImg.setImageResource(R.drawable.club_logo);
    		clubArrowImg.setImageResource(R.drawable.club_arrow);
    		clubMsg1.setTextColor(getResources().getColor(R.color.club_txt));
    		clubMsg2.setTextColor(getResources().getColor(R.color.club_txt));
    		userFeedBackTxt.setTextColor(getResources().getColor(R.color.club_txt));
    		thanksTxt.setTextColor(getResources().getColor(R.color.club_txt));
    	}
	}

}
