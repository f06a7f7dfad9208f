/*
 * Fetches the init parameters synchronously and starts a callback-less task-list refresh when the
 * server's taskTime is newer than the stored fetch time. It then stores weixinApk. Exceptions are
 * printed and swallowed.
 */
package com.cn21.android.news.task;

import android.content.Context;
import android.text.TextUtils;

import com.cn21.android.news.entity.InitParams;
import com.cn21.android.news.net.HttpUtils;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.JsonMapperUtils;

public class InitParamsTask implements Runnable {

	private Context context;
	
	public InitParamsTask(Context context){
		this.context = context;
	}

	@Override
	public void run() {		
		String jsonStr = null;
		InitParams entity = null;
		
		try{
			jsonStr = HttpUtils.doGet(context,NetAccessor.getInitParamsUrl(), null);
			
			if(!TextUtils.isEmpty(jsonStr)){
				entity = JsonMapperUtils.toObject(jsonStr, InitParams.class);
				
				if(entity != null && !TextUtils.isEmpty(entity.taskTime)){
										
					// Defaults to 0 when nothing is stored, so any positive server taskTime
					// triggers a first fetch.
					long lastTaskTime = DefaultShared.getLong("key_last_tasklist_time", 0);
					
					// A non-numeric taskTime throws here, which also skips storing weixinAPK.
					long currtTaskTime = Long.parseLong(entity.taskTime);
					
					// 请求拉取任务列表
					if(lastTaskTime < currtTaskTime){
						GetTaskListTask.requestData(false,null);
					}
					
					String weixinAPK =entity.weixinApk;
					DefaultShared.putString("weixinAPK", weixinAPK);
				}
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
