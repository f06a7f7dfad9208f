/*
 * Shows the user's daily task progress as a three-stage ring and lets them claim the gift for each
 * stage they reach. On start it checks the network and asks GetTaskListTask for the task list. On
 * success the callback stores the stage thresholds, per-stage claim flags, gift amounts and earned
 * credit, then fills the list adapter. setProgressFinish turns those shared fields into a ring
 * rate and labels, and showProgressOrExchange turns the ring into a claim button when a stage can
 * be claimed. A successful claim through CreditsManager marks that stage claimed and re-renders.
 * Both the load and the claim send the "action_refresh_task_info" broadcast.
 */
package com.cn21.android.news.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.dao.TaskListDAO;
import com.cn21.android.news.entity.ResParseTaskList;
import com.cn21.android.news.entity.ResTaskList;
import com.cn21.android.news.entity.TaskInfo;
import com.cn21.android.news.task.GetTaskListTask;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ShowMsg;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.TaskRoundImageView;
import com.cn21.android.news.view.adapter.TaskCenterAdapter;

import java.util.ArrayList;

public class TaskCenterActivity extends BaseActivity{
	private static final String TAG = TaskCenterActivity.class.getSimpleName();
	private TaskCenterAdapter adapter;
	private Context context = null;
	private ListView mTastListLv;
	private RelativeLayout loadingMask,loadingFail;
	private ArrayList<TaskInfo> mTaskList;
	private TaskRoundImageView mTaskProgress;
	private TextView mTaskPercent;
	private ImageView mBackImg;
	/**
	 * Credit earned so far, compared against the thresholds in taskStageScore to pick the progress
	 * stage.
	 */
	private float finishedTotalCredit = 0;
	private RelativeLayout mCenterTextLayout;
	private LinearLayout mExchangeLayout;
	private TextView mExchangeTip,mProgressNum;
	private TextView mGetLiubHint1,mGetLiubHint2; 
	/**
	 * Ascending credit thresholds of the three stages, replaced by the server's array after each
	 * successful load; code that reads it indexes 0 to 2 directly.
	 */
	private int [] taskStageScore = new int[3];
	/**
	 * Per-stage claim flags; once index 2 is true the ring never switches back into claim mode.
	 */
	private boolean [] isExchanged = new boolean[3];
	/**
	 * Gift amount for each stage, shown in the claim hint and the exchange tip.
	 */
	private int [] taskGiftNum = new int[3];
    private ResTaskList mResTaskList;
	public ProgressDialog progressDialog;
	/**
	 * Set while a claim request is in flight so repeated taps on the ring do not start a second
	 * claim.
	 */
	private boolean isScoreDoing;
	/**
	 * Action codes passed to CreditsManager.doScore, picked by the same index as the stage being
	 * claimed.
	 */
	private String [] actionCode = {"active_accumulate_1", "active_accumulate_2", "active_accumulate_3"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_task_center);

		// The application context is used only for the network check and toasts, not for dialogs
		// or starting activities.
		context = AppApplication.getAppContext();
		
		initViews();
		loadingData();
	}
	
	/**
	 * Shows the loading mask and requests data when the network is up; otherwise shows the failure
	 * panel, which retries this method when tapped.
	 */
	private void loadingData(){
		if (NetworkUtil.isNetworkAvailable(context)) {
			loadingMask.setVisibility(View.VISIBLE);
			loadingFail.setVisibility(View.GONE);
			requestData();
		}else{
			ToastUtil.showShortToast(context, "网络不可用");
			loadingFail.setVisibility(View.VISIBLE);
			loadingMask.setVisibility(View.GONE);
		}
	}
	
	private void initViews() {
		//get Item view
		mTaskProgress = (TaskRoundImageView) findViewById(R.id.tiv_taskProgress);
		mTastListLv = (ListView) findViewById(R.id.lv_taskList);
		adapter = new TaskCenterAdapter(this);
		mTastListLv.setAdapter(adapter);
		mTastListLv.setOnItemClickListener(mOnItemClickListener);
		
		mCenterTextLayout = (RelativeLayout) findViewById(R.id.rl_centerText);
		mExchangeLayout = (LinearLayout) findViewById(R.id.ll_exchangeText);
		mExchangeTip = (TextView) findViewById(R.id.tv_exchangeTip);
		mProgressNum = (TextView) findViewById(R.id.tv_progressNum);
		mTaskPercent = (TextView) findViewById(R.id.tv_taskPercent);
		
		mGetLiubHint1 = (TextView) findViewById(R.id.tv_getLiubHint1);
		mGetLiubHint2 = (TextView) findViewById(R.id.tv_getLiubHint2);
		
		mBackImg  = (ImageView)findViewById(R.id.iv_backBtn);
		mBackImg.setOnClickListener(mOnClickListener);
		loadingMask = (RelativeLayout) findViewById(R.id.LoadingMask);
		loadingMask.setVisibility(View.VISIBLE);
		loadingFail = (RelativeLayout) findViewById(R.id.loadingFail);
		loadingFail.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * 设置3段进度和显示内容
	 */
	private void setProgressFinish(){
        showProgressOrExchange(false);
		if (finishedTotalCredit < taskStageScore[0]) {		//进度第一段
			mGetLiubHint1.setText("领取"+taskGiftNum[0] +"流量币");
			mGetLiubHint1.setVisibility(View.VISIBLE);
			mGetLiubHint2.setVisibility(View.GONE);
			
			// Example: credit 10 with a first threshold of 20 gives 0.5 * 0.41666666 = 0.2083,
			// shown as "20".
			float progressRate = finishedTotalCredit / taskStageScore[0] * 0.41666666f;
			mTaskProgress.setAnimationProgressRate(progressRate);
			int progressRateInt = (int)(progressRate * 100);
			mProgressNum.setText(progressRateInt+"");
		} else if (finishedTotalCredit < taskStageScore[1]){
			if (!isExchanged[0]) {
				showProgressOrExchange(true);
			}
			mGetLiubHint1.setVisibility(View.GONE);
			mGetLiubHint2.setText("领取"+taskGiftNum[1] +"流量币");
			mGetLiubHint2.setVisibility(View.VISIBLE);
			
			int totalCredit = taskStageScore[1] - taskStageScore[0];
			float addOnDegrees = (finishedTotalCredit - taskStageScore[0]);
			float progressRate = (addOnDegrees/totalCredit)*0.29166666f + 0.41666666f;
			
			mTaskProgress.setAnimationProgressRate(progressRate);
			int progressRateInt = (int)(progressRate * 100);
			mProgressNum.setText(progressRateInt+"");
		} else if (finishedTotalCredit < taskStageScore[2]){
			if (!isExchanged[1]) {
				showProgressOrExchange(true);
			}
			mGetLiubHint1.setVisibility(View.GONE);
			mGetLiubHint2.setVisibility(View.GONE);
			
			int totalCredit = taskStageScore[2] - taskStageScore[1];
			float addOnDegrees = (finishedTotalCredit - taskStageScore[1]);
			float progressRate = (addOnDegrees/totalCredit) * 0.29166666f + 0.7083333f;
			
			mTaskProgress.setAnimationProgressRate(progressRate);
			int progressRateInt = (int)(progressRate * 100);
			mProgressNum.setText(progressRateInt+"");
		}  else if (finishedTotalCredit >= taskStageScore[2]&&finishedTotalCredit>0){
			if (!isExchanged[2]) {
				showProgressOrExchange(true);
			}
			mGetLiubHint1.setVisibility(View.GONE);
			mGetLiubHint2.setVisibility(View.GONE);
			
			mTaskProgress.setAnimationProgressRate(1);
			mProgressNum.setText("100");
		}
		else{
			mGetLiubHint1.setText("领取"+taskGiftNum[0] +"流量币");
			mGetLiubHint1.setVisibility(View.VISIBLE);
			mGetLiubHint2.setVisibility(View.GONE);
			
			mProgressNum.setText("0");
		}
	}
	/**
	 * 显示进度或者领取提示
	 */
	public void showProgressOrExchange(boolean isShowExchange){
		//判断是否有可兑换
		if (isShowExchange && !isExchanged[2]) {
			mCenterTextLayout.setVisibility(View.GONE);
			mExchangeLayout.setVisibility(View.VISIBLE);
			// getIndex chooses which stage's gift and action code are offered.
			mExchangeTip.setText(taskGiftNum[getIndex()]+ "流量币");
			mTaskProgress.setImageResource(R.drawable.task_circle_bg);
			mTaskProgress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!isScoreDoing) {
						isScoreDoing = true;
						progressDialog = ProgressDialog.show(TaskCenterActivity.this, null, "领取中...", true, true);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
						CreditsManager.doScore(TaskCenterActivity.this, actionCode[getIndex()], new CreditsManager.OnCallBack() {
							@Override
							public void callBackResult(int resultCode, int addCredit,int addCoin) {
								// Clears the in-flight flag before anything else so a later tap
								// can retry after either outcome.
								isScoreDoing = false;
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								// A claim counts only when the result is RESULT_SUCCESS and at least some
								// credit or coin was granted.
								if(resultCode == CreditsManager.RESULT_SUCCESS&&(addCredit>0||addCoin>0)){
									isExchanged[getIndex()] = true;
									setProgressFinish();
									ShowMsg.showTaskToast(TaskCenterActivity.this, addCredit,addCoin);
								} else if(!isExchanged[2]){
                                    ToastUtil.showShortToast(context, "领取失败，请稍后再试");
								}
								Intent boardcastIntent = new Intent("action_refresh_task_info");
								sendBroadcast(boardcastIntent);
							}
						});
					}
				}
			});
		} else {
			mCenterTextLayout.setVisibility(View.VISIBLE);
			mExchangeLayout.setVisibility(View.GONE);
			mExchangeTip.setText("");
			
			mTaskProgress.setImageResource(R.drawable.task_circle_trans_bg);
		}
	}
	/**
	 * Returns the first unclaimed stage whose threshold is reached, checking from 0 up. It falls
	 * back to 0 when none qualifies. Example: flags {true,false,false}, credit 60, thresholds 20,
	 * 50, 100 gives index 1.
	 */
	private int getIndex(){
		int index = 0;
		if (!isExchanged[0] && finishedTotalCredit >= taskStageScore[0]) {
			index = 0;
		} else if (!isExchanged[1] && finishedTotalCredit >= taskStageScore[1]) {
			index = 1;
		}else if (!isExchanged[2] && finishedTotalCredit >= taskStageScore[2]) {
			index = 2;
		}
		return index;
	}
	/**
	 * 得到当前的百分比
	 * @param finishedTotalCredit
	 * @param taskStageScore
	 * @return
	 */
	public static float getProgressRate(float finishedTotalCredit,int [] taskStageScore){
		float progressRate = 0.0f;
		if (taskStageScore.length < 3) {
			return progressRate=0.0f;
		}
		if (finishedTotalCredit < taskStageScore[0]) {			//进度第一段
			progressRate = finishedTotalCredit / taskStageScore[0] * 0.41666666f;
		} else if (finishedTotalCredit < taskStageScore[1]){
			int totalCredit = taskStageScore[1] - taskStageScore[0];
			float addOnDegrees = (finishedTotalCredit - taskStageScore[0]);
			progressRate = (addOnDegrees/totalCredit)*0.29166666f + 0.41666666f;
		} else if (finishedTotalCredit < taskStageScore[2]){
			int totalCredit = taskStageScore[2] - taskStageScore[1];
			float addOnDegrees = (finishedTotalCredit - taskStageScore[1]);
			progressRate = (addOnDegrees/totalCredit) * 0.29166666f + 0.7083333f;
		}  else if (finishedTotalCredit >= taskStageScore[2]&&finishedTotalCredit>0){
			progressRate = 1.0f;
		}
		return progressRate;
	}

	
	/**
	 * ListView的点击事件
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			try {

                Intent intent ;
                // The last row always opens MoreTaskActivity. The "invite_feedback_recommended"
                // task opens its own screen, and any other task opens WebActivity with its name
                // and aboutLink. Any exception while building or starting the intent is only
                // printed.
                if (position == adapter.getCount()-1) {
                    intent = new Intent(TaskCenterActivity.this,MoreTaskActivity.class);
                } else {
                    if(((TaskInfo)adapter.getItem(position)).actionCode.equals("invite_feedback_recommended")){
                        intent = new Intent(TaskCenterActivity.this,InviteFeedBackActivity.class);
                    }else {
                        intent = new Intent(TaskCenterActivity.this,WebActivity.class);
                        intent.putExtra("webTitle",((TaskInfo)adapter.getItem(position)).taskName);
                        intent.putExtra("outUrl", ((TaskInfo)adapter.getItem(position)).aboutLink);
                    }

                }
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
			} catch (Exception e) {
				e.printStackTrace();
			}


		}
	};

	/**
	 * 点击事件
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Closing uses the reverse slide animation of the one used when opening task pages.
			case R.id.iv_backBtn:
				finish();
				overridePendingTransition(R.anim.activity_notmove,R.anim.slide_out_right);
				break;
			case R.id.loadingFail:
				loadingData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads task list type 2 from TaskListDAO off the main thread. An empty result falls back to
	 * the network request.
	 */
	private class TaskListTask extends AsyncTask<String, Void, ArrayList<TaskInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected ArrayList<TaskInfo> doInBackground(String... params) {
			return TaskListDAO.getInstance().getTaskList(2);				
		}
		@Override
		protected void onPostExecute(ArrayList<TaskInfo> result) {
			super.onPostExecute(result);
			if (result.size()>0) {
				adapter.setData(result);
				adapter.notifyDataSetChanged();
			}else{
				requestData();
			}
		}
	}
	
	private void requestData(){
		GetTaskListTask.requestData(true,new GetTaskListTask.OnCallBack() {
			
			@Override
			public void callBackResult(int resultCode,
					ResParseTaskList mResParseTaskList) {
				// Skips all view updates if the activity is already finishing when the callback
				// arrives.
				if(!isFinishing()){
					if (resultCode == GetTaskListTask.RESULT_SUCCESS){
						loadingMask.setVisibility(View.GONE);
						// These arrays replace the fields as a whole, so they must be assigned
						// before setProgressFinish reads them.
						taskStageScore = mResParseTaskList.taskStageScore;
						isExchanged = mResParseTaskList.isExchanged;
						taskGiftNum = mResParseTaskList.taskGiftNum;
						finishedTotalCredit = mResParseTaskList.finishedTotalCredit;
						setProgressFinish();
						
						mTaskPercent.setText(mResParseTaskList.finishedTaskNum + "/" + mResParseTaskList.totalTaskNum + "任务");
						Log.d(TAG, "已经完成的总积分 : "+mResParseTaskList.finishedTotalCredit);
						Log.d(TAG, "日活跃积分的三个值 : "+taskStageScore[0] + " , "+taskStageScore[1] + " , "+taskStageScore[2]);
						
						adapter.setData(mResParseTaskList.mTaskList);
						adapter.notifyDataSetChanged();
						
						Intent boardcastIntent = new Intent("action_refresh_task_info");
						sendBroadcast(boardcastIntent);
					}else{
						loadingFail.setVisibility(View.VISIBLE);
						loadingMask.setVisibility(View.GONE);
					}
				}
			}
		});
	}
}
