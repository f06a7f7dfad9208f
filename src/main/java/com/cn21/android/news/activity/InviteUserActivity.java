/*
 * Offers friend invitations through WeChat, Yixin and Sina Weibo, and reports successful invites
 * to the server for credits. Tapping WeChat or Yixin first queues a request through invite() and
 * then hands off to UserPassUtils. Tapping Sina opens SinaFriendActivity straight away when a
 * token is stored; otherwise it binds the account first and waits for mHandler to receive the
 * result. A receiver registered on the application context in onCreate listens for three
 * invite-success actions and calls doAfterInvite, which queues a request and shows a credits
 * toast. onDestroy unregisters that receiver and cancels requests under both tags used here.
 */
package com.cn21.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ShowMsg;

import org.json.JSONObject;

import userpass.sdk.util.UP_ThirdAccountBindHelper;

/**
* <p>邀请类的文件</p>
*/
public class InviteUserActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Tags the doAfterInvite requests, while invite() uses TAG + "10086", so onDestroy cancels
	 * both tags separately.
	 */
	private final static String TAG = "InviteUserActivity";
    private ImageView backBtn;
    private ImageView okBtn;
    private TextView headerTitle;

    private TextView inviteWX;
    private TextView inviteYX;
    private TextView invitesina;
    
    private RelativeLayout inviteLayout;
    private RelativeLayout headerLayout;
 
    // 微信邀请
    private RelativeLayout weixinInvite;
    // 易信邀请
    private RelativeLayout yixinInvite;
    // 新浪邀请
    private RelativeLayout sinaInvite;
    private ImageView invite_back_btn;
    private ListView mFriendList=null;
    
    /**
     * The receiver is registered and unregistered on this same context, so both calls must keep
     * using it.
     */
    private Context mContext;

    private ImageView divider1;
    private ImageView divider2;
    private ImageView divider3;
    private ImageView headerdivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_user);
        mContext = AppApplication.getAppContext();
        IntentFilter filter = new IntentFilter("com.cn21.android.news.invite.weixin.success.broadcast");
        filter.addAction("com.cn21.android.news.invite.site.success.broadcast");
        filter.addAction("com.cn21.android.news.invite.yixin.success.broadcast");
        // From API 33 on, a runtime registration must state whether the receiver is exported;
        // NOT_EXPORTED limits it to broadcasts sent from this app or the system.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
        initViews();

        // Swiping left closes the page, and swiping right does nothing.
        setSlidingListener(new OnSlidingListener() {
			
			@Override
			public void slidingRight() {
				
			}
			
			@Override
			public void slidingLeft() {
				finishPage();
			}
		});
    }
    
    /**
     * <p>初始化界面</p>
     */
	private void initViews(){
    	weixinInvite = (RelativeLayout) findViewById(R.id.invite_weixin);
        yixinInvite = (RelativeLayout) findViewById(R.id.invite_yixin);
        sinaInvite = (RelativeLayout) findViewById(R.id.invite_sina);
        backBtn = (ImageView) findViewById(R.id.sub_back_btn);
        okBtn = (ImageView) findViewById(R.id.sub_ok_btn);
        // Both shared header buttons are hidden, and invite_back_btn handles going back instead.
        okBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);
        
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("邀请好友");
        
        headerLayout = (RelativeLayout) findViewById(R.id.subscribe_header);
        inviteLayout = (RelativeLayout) findViewById(R.id.invite_layout);
        headerdivider = (ImageView) findViewById(R.id.divider);
        divider1 = (ImageView) findViewById(R.id.divider1);
        divider2 = (ImageView) findViewById(R.id.divider2);
        divider3 = (ImageView) findViewById(R.id.divider3);
        invitesina = (TextView) findViewById(R.id.invite_sina_txt);
        inviteWX = (TextView) findViewById(R.id.invite_weixin_txt);
        inviteYX = (TextView) findViewById(R.id.invite_yixin_txt);
        
        invite_back_btn = (ImageView) findViewById(R.id.invite_back_btn);
        invite_back_btn.setOnClickListener(this);
        weixinInvite.setOnClickListener(this);
        sinaInvite.setOnClickListener(this);
        yixinInvite.setOnClickListener(this);
    }
	
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "inviteUserActivity receiver action:" + intent.getAction());
			// Defaults to -1 when the extra is missing, and is passed unchanged to getInviteUrl.
			int inviteType = intent.getIntExtra("invite_type", -1);
			// A WeChat success is always reported, while site and Yixin successes are reported
			// only when the stored UP_ACCOUNT_TPYE equals 189.
			if ("com.cn21.android.news.invite.weixin.success.broadcast".equals(intent.getAction())) {
				doAfterInvite(inviteType);
			} else if ("com.cn21.android.news.invite.site.success.broadcast".equals(intent.getAction())) {
				if (DefaultShared.getInt("UP_ACCOUNT_TPYE", -1) == 189) {
					doAfterInvite(inviteType);
				}
            } else if ("com.cn21.android.news.invite.yixin.success.broadcast".equals(intent.getAction())) {
            	if (DefaultShared.getInt("UP_ACCOUNT_TPYE", -1) == 189) {
					doAfterInvite(inviteType);
				}
            }
		}
	};
	
	
	/**
	 * Builds the URL from inviteType and queues a GET under TAG. On success, the response is
	 * parsed by CreditsManager; errors are ignored.
	 */
	private void doAfterInvite(int inviteType) {
		Log.d(TAG, "doAfterInvite");
		String url = NetAccessor.getInviteUrl(mContext, inviteType);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				Log.d(TAG, jsonObject.toString());

				int[] addNum = CreditsManager.handleScoreRespone(jsonObject.toString());
				
				// A toast appears only if points were added; for example, [0, 0] shows nothing and
				// [5, 0] shows a toast.
				if (addNum[0] > 0 || addNum[1] > 0) {
					ShowMsg.showTaskToast(InviteUserActivity.this, addNum[0], addNum[1]);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}
	

	@Override
	public void onClick(View v) {
		// For WeChat and Yixin, the request from invite(1) or invite(2) is queued before the share
		// is started; Sina sends no such request.
		switch (v.getId()) {
		case R.id.invite_back_btn:
			finishPage();
			break;
		
		case R.id.invite_weixin:
			invite(1);
			UserPassUtils.getInstance().inviteByWeiXin(this);
			break;

		case R.id.invite_yixin:
			invite(2);
			UserPassUtils.getInstance().inviteByYiXin(this);
			break;

		case R.id.invite_sina:
			inviteBySina(this);
			break;
		}
	}

    /**
     * <p>提交邀请请求</p>
     * @param inviteType
     */
	private void invite(int inviteType) {
		// Both callbacks are empty, so the response and any error are discarded.
		Log.d(TAG, "inviteType: " + inviteType);
		String url = NetAccessor.getInviteUrlChild(mContext, inviteType);
		Log.d(TAG, "url: " + url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		// The separate tag keeps these requests apart from the doAfterInvite ones, and onDestroy
		// cancels them by it.
		VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG + "10086");
	}
	
	/**
	 * The handler is created with this activity on the main thread and is handed to
	 * bindByAccountType in inviteBySina. MSG_BIND_LOGIN and MSG_BIND are treated alike, with the
	 * result code in arg1.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
	        	case UserPassUtils.MSG_BIND_LOGIN:
	        	case UserPassUtils.MSG_BIND:
	        		
	        		// Message kinds other than the two bind messages fall through the switch and
	        		// are ignored.
	        		int actionCode = msg.arg1;
	        		changeInfoShareArticle(actionCode, InviteUserActivity.this);
	        		break;
        	}
        }
    };
    
	
    

    /**
     * <p>根据返回码打开邀请页面</p>
     * @param code
     * @param context
     */
    private void changeInfoShareArticle(int code, Context context) {
    	// Only result codes 0 and -42 open the friend list; every other code leaves the page as it
    	// is.
    	if (code == 0 || code == -42) {
        	openToInvite(context);
    	}
    }
    
    /**
     * <p>通过新浪邀请好友</p>
     * @param context
     */
    public void inviteBySina(Context context) {
    	// An empty stored token leads to binding first. mHandler is passed in so that a
    	// MSG_BIND_LOGIN or MSG_BIND reply can open the list.
    	if (DefaultShared.getString("SINA_TOKEN", "").length() > 0) {
        	openToInvite(context);
        } else {
        	// Posting the bind defers it to a later pass of the main loop, after the click handler
        	// has returned.
        	mHandler.post(new Runnable() {
				
				@Override
				public void run() {
		        	UserPassUtils.getInstance().bindByAccountType(InviteUserActivity.this, "sina", InviteUserActivity.this.mHandler);
				}
			});
        }
    }
    
    /**
     * Every caller passes this activity as context; the extra "invite_accumulate" is handed to
     * SinaFriendActivity under "actionCode".
     */
    private void openToInvite(Context context) {
    	Intent intent = new Intent();
        intent.setClass(context, SinaFriendActivity.class);
        intent.putExtra("actionCode", "invite_accumulate");
        context.startActivity(intent);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is forwarded to the bind helper before the base class sees it.
		UP_ThirdAccountBindHelper.getInstance(this).initQQOnActivityResult(requestCode, resultCode, data); //腾讯回调需加上
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key closes the page and is consumed; every other key is left to the base class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishPage();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver was registered on the application context, which outlives this activity, so
		// it is unregistered here explicitly.
		mContext.unregisterReceiver(receiver);
		mFriendList=null;
		VolleyTool.getInstance().cancelPendingRequests(TAG);
		VolleyTool.getInstance().cancelPendingRequests(TAG + "10086");
	}
   
	
	@Override
    protected void onResume() {
      super.onResume();
		Preferences pref = new Preferences(AppApplication.getAppContext());
		// Night styling here follows the stored pref_key_nightMode preference, which defaults to
		// false.
		if(pref.getBoolean(R.string.pref_key_nightMode, false)){
		  	nightMode();
        }
    }

  @Override
  public void onPause() {
      super.onPause();
  }
 
	/** 配置夜间模式*/
    private void nightMode() {
        // Only night resources are set here, and no day resources are restored when this
        // preference is off.
        headerLayout.setBackgroundResource(R.drawable.top_nav_night);
        inviteLayout.setBackgroundColor(this.getResources()
                .getColor(R.color.night_bottle_list_bg));

        headerTitle.setTextColor(Color.parseColor("#616871"));

        divider1.setBackgroundColor(this.getResources().getColor(R.color.night_news_divider));
        divider2.setBackgroundColor(this.getResources().getColor(R.color.night_news_divider));
        divider3.setBackgroundColor(this.getResources().getColor(R.color.night_news_divider));
        headerdivider.setBackgroundColor(this.getResources().getColor(R.color.night_news_divider));

        invitesina.setTextColor(this.getResources().getColor(R.color.night_news_list_title));
        inviteYX.setTextColor(this.getResources().getColor(R.color.night_news_list_title));
        inviteWX.setTextColor(this.getResources().getColor(R.color.night_news_list_title));
        
        findViewById(R.id.invite_user_footer).setBackgroundResource(R.drawable.bottle_foot_nav_night);
        backBtn.setImageResource(R.drawable.back_button_night_selector);
    }
}
