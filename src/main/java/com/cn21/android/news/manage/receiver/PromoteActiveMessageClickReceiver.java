package com.cn21.android.news.manage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.ActivityBrowserActivity;
import com.cn21.android.news.activity.AddFollowActivity;
import com.cn21.android.news.activity.ArticleDetailActivity;
import com.cn21.android.news.activity.BlackBoardActivity;
import com.cn21.android.news.activity.BlackBoardListActivity;
import com.cn21.android.news.activity.MainActivity;
import com.cn21.android.news.activity.MyProfitActivity;
import com.cn21.android.news.activity.ProfitTaskActivity;
import com.cn21.android.news.activity.UserInfoActivity;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.UrlConstants;
import com.cn21.ued.apm.util.UEDAgent;

public class PromoteActiveMessageClickReceiver extends BroadcastReceiver {

	private void redirectWithCode(Context context, int redirectCode) {
		LoginUtils.startLogin(context, redirectCode);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		UEDAgent.trackCustomKVEvent(context, "Notification_PromoteActive_Click", null);
        if("com.cn21.android.news.PROMOTE_ACTIVE_MSG_CLICK_ACTION".equals(action)) {
        	String title = intent.getStringExtra("title");
        	String summary = intent.getStringExtra("summary");
        	int jumpType = intent.getIntExtra("jumpType", 0);
        	String jumpContent = intent.getStringExtra("jumpContent");
        	Intent jumpIntent = null;
        	switch (jumpType) {
			case 0:
				break;
			case 1:	//文章详情
				jumpIntent = new Intent(context, ArticleDetailActivity.class);
				jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		jumpIntent.putExtra("articleId", jumpContent);
	    		jumpIntent.putExtra("fromView", -5233);
	    		context.startActivity(jumpIntent);
				break;
			case 2:	//活动
				// 跳转运营活动
	    		Intent intent2 = new Intent(context, ActivityBrowserActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.putExtra("key_browser_title", title);
				intent2.putExtra("key_browser_url", jumpContent);
				intent2.putExtra("from", 4);
				context.startActivity(intent2);
				break;
			case 3:	//首页
				jumpIntent = new Intent(context, MainActivity.class);
				jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		context.startActivity(jumpIntent);
				break;
			case 4:	//我的订阅
				jumpIntent = new Intent(context, AddFollowActivity.class);
				jumpIntent.putExtra("from", 1);
				jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(jumpIntent);
				break;
			case 5:	//行业热点
				jumpIntent = new Intent(context, BlackBoardActivity.class);
				jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				jumpIntent.putExtra("tpid", jumpContent);
				jumpIntent.putExtra("from", 1);
				context.startActivity(jumpIntent);
				break;
			case 6:	//区域热点
				try {
					jumpIntent = new Intent(context, BlackBoardListActivity.class);
					jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					jumpIntent.putExtra("regionId", Integer.parseInt(jumpContent));
					jumpIntent.putExtra("from_blackboardlistactivity", 1);
					context.startActivity(jumpIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 7:	//我的收益
				if(LoginUtils.isLoggedIn()) {
						jumpIntent = new Intent(context, MyProfitActivity.class);
						jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(jumpIntent);
				}else{
					redirectWithCode(context, 11);
				}
				break;
			case 8:	//收益任务
				jumpIntent = new Intent(context, ProfitTaskActivity.class);
				jumpIntent.putExtra("from", 1);
				jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(jumpIntent);
				break;
			case 9:	//每日一签
				if(LoginUtils.isLoggedIn()) {
						intent2 = new Intent(context, ActivityBrowserActivity.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent2.putExtra("key_browser_title", context.getResources().getString(R.string.daily_sign));
						intent2.putExtra("key_browser_url", UrlConstants.DAILY_SIGN_URL);
						context.startActivity(intent2);
				}else {
					redirectWithCode(context, 9);
				}
				break;
			case 10:	//用户中心
				jumpIntent = new Intent(context, UserInfoActivity.class);
				jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				jumpIntent.putExtra("from", 2);
				jumpIntent.putExtra("key_user_open_id", jumpContent);
				context.startActivity(jumpIntent);
				break;
			case 11:	//我的消息
				if (LoginUtils.isLoggedIn()) {
					jumpIntent = new Intent(context, MainActivity.class);
					jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					jumpIntent.setAction("ACTION_BROWSE_MESSAGE");
					jumpIntent.putExtra("KEY_MESSAGE_LIST_TYPE", 24);
					context.startActivity(jumpIntent);
				} else {
					redirectWithCode(context, 23);
				}
			default:
				break;
			}
        }
	}
}
