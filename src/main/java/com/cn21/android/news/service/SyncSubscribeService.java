/*
 * Runs a three-stage subscription sync on the IntentService worker thread, then broadcasts
 * Action_Sync_Subscribe_Complete. It pulls the user's list from the server into SubscribeDAO,
 * sends the press ids SubscribeDAO reports for syncing and writes the returned subscribe ids back.
 * Then it sends the ids marked for deletion and clears them locally when the server answers status
 * 1. Each stage has its own try block, so a network or parse failure in one is printed and the
 * next stage still runs.
 */
package com.cn21.android.news.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cn21.android.news.dao.SubscribeDAO;
import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;
import com.cn21.android.news.entity.ResSubscriptionDetailEntity;
import com.cn21.android.news.entity.ResSyncSubscribeList;
import com.cn21.android.news.net.HttpUtils;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.utils.JsonMapperUtils;

import org.json.JSONObject;

/**
 * 一个启动服务
 * 主要的功能有5条 
 * 1,获取服务器的最新数据,存储本地；
 * 2,把本地无云id的数据提交到服务器
 * 3,把服务器返回的对应的外云id更改到本地
 * 4,把本地的删除列表提交到服务器 
 * 5,返回成功后,把数据删除。
 * */
public class SyncSubscribeService extends IntentService {
	private static final String TAG = SyncSubscribeService.class.getSimpleName();
	
	/**
	 * Android creates services through a public no-argument constructor; this one supplies the
	 * worker thread's name.
	 */
	public SyncSubscribeService() {
		this("SyncSubscribeService");
	}

	public SyncSubscribeService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		//----------------------获取服务器的最新数据,存储本地;----------------------------
		try {
			String url = NetAccessor.getUserPressListUrl(this,1,100);
			Log.d(TAG, "reques UserPressList >  url : " + url);
			String jsonStr = HttpUtils.doGet(this, url, null);
			Log.d(TAG, "respone UserPressList > jsonStr : " + jsonStr);
			ResSubscriptionDetailEntity responeEntity = ResSubscriptionDetailEntity.parseSubscribeListJson(jsonStr);
			
			// A null or empty Rows list skips the loop; entities are written one at a time, so an
			// exception partway leaves the earlier ones stored.
			if(responeEntity != null && responeEntity.Rows != null && responeEntity.Rows.size() > 0){
				Log.d(TAG, "respone  InsertSubscriptionDetailEntity > size : " + responeEntity.Rows.size());
				for (SubscriptionDetailEntity entity : responeEntity.Rows) {
					SubscribeDAO.getInstance().InsertSubscriptionDetailEntity(entity, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//-------------------------------------------------------------------------------

		
		//---------------------把本地无云id的数据提交到服务器------------------------
		try {
			String pressIds = SubscribeDAO.getInstance().getSyncPressIds();
			// An empty id string means nothing waits to sync, so no request is sent and the id
			// update below is skipped.
			if(!TextUtils.isEmpty(pressIds)){
				String url = NetAccessor.getSyncSubscribeUrl(pressIds);
				Log.d(TAG, "reques SyncSubscribe >  url : " + url);
				String syncJsonStr = HttpUtils.doGet(this, url, null);
				Log.d(TAG, "respone SyncSubscribe > syncJsonStr : " + syncJsonStr);
				ResSyncSubscribeList syncRespone = JsonMapperUtils.toObject(syncJsonStr, ResSyncSubscribeList.class);
				
				//------------------把服务器返回的对应的外云id更改到本地------------------------
				if(syncRespone != null && syncRespone.rows != null && syncRespone.rows.size() > 0){
					Log.d(TAG, "respone  updateSubscriptionId > size : " + syncRespone.rows.size());
					for (ResSyncSubscribeList.SyncSubscribe entity : syncRespone.rows) {
						// Each returned row pairs a local pressId with the server's subscribeId,
						// which is written onto the matching local record.
						SubscribeDAO.getInstance().updateSubscriptionId(entity.pressId, entity.subscribeId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//-------------------------------------------------------------------------------

		
		//---------------------把本地的删除列表提交到服务器---------------------------
		//----------------------返回成功后,把删除数据列表删除。-----------------------------
		try {
			String subscribeIds = SubscribeDAO.getInstance().getDeleleSubScribeIds();
			// An empty id string skips both the request and the local deletion.
			if(!TextUtils.isEmpty(subscribeIds)){
				String url = NetAccessor.getDeleteSubsListUrl(subscribeIds);
				Log.d(TAG, "reques DeleteSubsList >  url : " + url);
				String delJsonStr = HttpUtils.doGet(this, url, null);
				Log.d(TAG, "respone DeleteSubsList > delJsonStr : " + delJsonStr);
				
				// A null or non-JSON body makes the constructor throw, which is caught below;
				// optInt yields 0 when status is absent, so in either case the pending deletions
				// stay for the next run.
				JSONObject jsonObject = new JSONObject(delJsonStr);
				int status = jsonObject.optInt("status");
				if(status == 1) {
					//服务器删除成功后,清除本地待删除的订阅
					boolean isSuccess = SubscribeDAO.getInstance().deleteSubscriptionEntity();
					Log.d(TAG, "respone  deleteSubscriptionEntity > isSuccess : " + isSuccess);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//-------------------------------------------------------------------------------
		
		
		
		Intent boardcastIntent = new Intent("Action_Sync_Subscribe_Complete");
		// Sent after all three stages even if some failed, so receivers learn only that the pass
		// finished, not that it succeeded.
		sendBroadcast(boardcastIntent);
		
		this.stopSelf();
	}
}
