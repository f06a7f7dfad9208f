/*
 * Fetches the task list with a Volley GET, but only when the stored account type is 189, and
 * reports through OnCallBack. On a worker thread, a non-empty response is filtered by
 * ActionCode.list and replaces the local task table. The worker then stores a fetch timestamp and
 * builds a ResParseTaskList summary. The result is posted to a Handler, so the callback runs on
 * the thread that received the response. Every failure path reports RESULT_FAIL with null data.
 */
package com.cn21.android.news.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cn21.android.news.dao.TaskListDAO;
import com.cn21.android.news.entity.ResParseTaskList;
import com.cn21.android.news.entity.ResTaskList;
import com.cn21.android.news.entity.TaskInfo;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.ActionCode;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.JsonMapperUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class GetTaskListTask {

	private static final String TAG = GetTaskListTask.class.getSimpleName(); ;
	private static Handler mHandler;
	
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAIL = 1;
	
	/**
	 * Receives RESULT_SUCCESS with a filled ResParseTaskList, or RESULT_FAIL with null.
	 */
	public interface OnCallBack{
		public  void callBackResult(int resultCode,ResParseTaskList resultData);
	}

	
	/**
	 * Only drops requests still queued under TAG; a response already being handled keeps its
	 * worker thread running.
	 */
	public static void cancelTask(){
		VolleyTool.getInstance().cancelPendingRequests(TAG);
	}
	
	/**
	 * 请求任务列表数据
	 */
	public static void requestData(final boolean isRetTaskList,final OnCallBack mCallBack){
		
		// A missing value reads as -1, so every account type other than 189 fails at once without
		// a network call.
		int accountType = DefaultShared.getInt("UP_ACCOUNT_TPYE", -1);
		if(accountType != 189){
			if(mCallBack != null){
				mCallBack.callBackResult(RESULT_FAIL, null);
			}
			return;
		}
		
		String url = NetAccessor.getTastListUrl();
		Log.d(TAG, "requestTaskListData > url : " + url);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,(JSONObject) null,
				new Response.Listener<JSONObject>() {
					
			@Override
			public void onResponse(JSONObject jo) {	
				Log.d(TAG, "requestTaskListData > onResponse : " + jo.toString());
				if (jo != null) {
					handleResponeResult(isRetTaskList,jo,mCallBack);
				}else{
					if(mCallBack != null){
						mCallBack.callBackResult(RESULT_FAIL, null);
					}
				}
			}
			
		}, new Response.ErrorListener() {
					
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if(mCallBack != null){
					mCallBack.callBackResult(RESULT_FAIL, null);
				}
			}
		});

		VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}
	
	/**
	 * 根据返回JsonObject对象，解析列表数据
	 * 
	 * @param jO
	 */
	private static void handleResponeResult(final boolean isRetTaskList,final JSONObject jO,final OnCallBack mCallBack) {

		final ResTaskList mResTaskList = JsonMapperUtils.toObject(jO.toString(), ResTaskList.class);
		
		// A null parse result or an empty list fails immediately and leaves the local task table
		// untouched.
		if(mResTaskList != null && mResTaskList.list != null && mResTaskList.list.size() > 0){
			
			// Binds to the looper of the thread running onResponse, so the callback runs there.
			// Messages are sent only when mCallBack is non-null, so the callback calls below never
			// see null.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what == RESULT_SUCCESS){
						mCallBack.callBackResult(RESULT_SUCCESS, (ResParseTaskList)msg.obj);
					}
					else if(msg.what == RESULT_FAIL){
						mCallBack.callBackResult(RESULT_FAIL, null);
					}
				}
			};
			mHandler = handler;
			
			// Parsing and database writes run off the thread delivering the response; results come
			// back through handler.
			new Thread(new Runnable() {		
				
				@Override
				public void run() {
					try {
						ArrayList<TaskInfo> filterTaskList = new ArrayList<TaskInfo>();
						// 过滤掉非声讯的ActionCode
						for(TaskInfo mTaskInfo : mResTaskList.list){
							if(ActionCode.list.contains(mTaskInfo.actionCode)){
								filterTaskList.add(mTaskInfo);
							}
						}
						
						// 先清除所有本地数据表中数据
						TaskListDAO.getInstance().cleanTaskList();
						TaskListDAO.getInstance().insertTaskList(filterTaskList);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						// Reads the yyyyMMddHHmmss string as a 14-digit long, so later times
						// compare as larger numbers; InitParamsTask compares it with the server's
						// taskTime. It is stored only after the insert succeeds.
						long currtTaskTime = Long.parseLong(sdf.format(new Date(System.currentTimeMillis())));
						DefaultShared.putLong("key_last_tasklist_time", currtTaskTime);
								
						// Without a callback the task only refreshes the table and the timestamp,
						// as InitParamsTask uses it.
						if(mCallBack == null){
							return;
						}
						
						ResParseTaskList mResParseTaskList = new ResParseTaskList();
						
						if(isRetTaskList){
							mResParseTaskList.mTaskList = new ArrayList<TaskInfo>();
						}
						
						for(TaskInfo mTaskInfo : filterTaskList){
							if("active_accumulate_1".equals(mTaskInfo.actionCode)){
								// The codes active_accumulate_1 to 3 fill array slots 0 to 2. A
								// taskMemo that is not an integer throws, and the whole result
								// becomes RESULT_FAIL. A stage counts as exchanged when its
								// userTask status is 2 or 3.
								mResParseTaskList.taskStageScore[0] = Integer.parseInt(mTaskInfo.taskMemo);
								mResParseTaskList.taskGiftNum[0] =  mTaskInfo.giftNum;
								if(mTaskInfo.userTask != null && (mTaskInfo.userTask.status == 2 ||
										mTaskInfo.userTask.status == 3)){
									mResParseTaskList.isExchanged[0] = true;
								}
							}else if("active_accumulate_2".equals(mTaskInfo.actionCode)){
								mResParseTaskList.taskStageScore[1] = Integer.parseInt(mTaskInfo.taskMemo);
								mResParseTaskList.taskGiftNum[1] =  mTaskInfo.giftNum;
								if(mTaskInfo.userTask != null && (mTaskInfo.userTask.status == 2 ||
										mTaskInfo.userTask.status == 3)){
									mResParseTaskList.isExchanged[1] = true;
								}
							}else if("active_accumulate_3".equals(mTaskInfo.actionCode)){
								mResParseTaskList.taskStageScore[2] = Integer.parseInt(mTaskInfo.taskMemo);
								mResParseTaskList.taskGiftNum[2] =  mTaskInfo.giftNum;
								if(mTaskInfo.userTask != null && (mTaskInfo.userTask.status == 2 ||
										mTaskInfo.userTask.status == 3)){
									mResParseTaskList.isExchanged[2] = true;
								}
							}
							
							// 统计闯关积分
							if(mTaskInfo.userTask != null){
								if(mTaskInfo.taskType == 2 ){
									mResParseTaskList.finishedTotalCredit += mTaskInfo.userTask.totalCredit;
								}
								
								// Example: a task with displayType 1 and status 2, one with
								// displayType 0 and status 3, and one with displayType 2 and no
								// userTask. They give totalTaskNum 2 and finishedTaskNum 1.
								if(mTaskInfo.displayType != 0 &&
										(mTaskInfo.userTask.status == 2 || 
										mTaskInfo.userTask.status == 3)){
									mResParseTaskList.finishedTaskNum++;
								}
								
							}
							
							if(mTaskInfo.displayType != 0){
								mResParseTaskList.totalTaskNum++;
							}
							
							if(isRetTaskList && mTaskInfo.displayType == 2){
								mResParseTaskList.mTaskList.add(mTaskInfo);
							}					
						}
						
						Message msg = new Message();
						msg.obj = mResParseTaskList;
						msg.what = RESULT_SUCCESS;
						handler.sendMessage(msg);
								
					} catch (Exception e) {
						// Any exception from parsing, the DAO calls or the counting reports
						// RESULT_FAIL through the handler.
						e.printStackTrace();
						if( mCallBack != null){
							handler.sendEmptyMessage(RESULT_FAIL);
						}
					}
				}
			}).start();
			
		}else{
			if(mCallBack != null){
				mCallBack.callBackResult(RESULT_FAIL, null);
			}
		}

	}
}
