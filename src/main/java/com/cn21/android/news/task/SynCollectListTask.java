/*
 * Runs a two-phase favorites sync in the background for the user id passed as params[0]. First,
 * the server's favorites are downloaded, their URLs rewritten and each row inserted locally. Then
 * every local article id is sent to the sync endpoint, and each returned row's favId is written
 * back. The phases sit in separate try blocks, so a failed download still lets the upload run. The
 * returned row count reaches TaskCallBack in onPostExecute.
 */
package com.cn21.android.news.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cn21.PushServiceManager;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.dao.CollectArticleDAO;
import com.cn21.android.news.entity.CollectEntity;
import com.cn21.android.news.entity.ResCollectEntity;
import com.cn21.android.news.entity.ResSyncCollectList;
import com.cn21.android.news.net.HttpUtils;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.utils.JsonMapperUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SynCollectListTask extends AsyncTask<Object, Void, Object>{
	
	private static final String TAG = SynCollectListTask.class.getSimpleName();
	private Context context;
	public static final int TYPE_ADD = 1;
	public static final int TYPE_DEL = 2;
	
	public interface TaskCallBack{
		public void callBackResult(int syncCount);
	}
	
	private TaskCallBack taskCallBack;
	/**
	 * Stays 0 unless the sync response has rows.
	 */
	private int syncNum = 0;

	public SynCollectListTask(Context context,TaskCallBack taskCallBack){
		this.context = context;
		this.taskCallBack = taskCallBack;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		
		// 先获取收藏列表，然后上传本地列表
		String url = NetAccessor.getCollectListUrl();
		Map<String, String> paramsMap = new HashMap<String, String>();
		
		paramsMap.put("deviceId", PushServiceManager.getInstance().getDeviceId(AppApplication.getAppContext()));
		// Outside both try blocks, so an empty params array or a null params[0] throws out of
		// doInBackground.
		paramsMap.put("userId", params[0].toString());

		try{
			String jsonStr = HttpUtils.doGet(context, url, paramsMap);
			
			ResCollectEntity mResCollectEntity = JsonMapperUtils.toObject(jsonStr, ResCollectEntity.class);
			
			if(mResCollectEntity != null && mResCollectEntity.Rows != null && mResCollectEntity.Rows.size() > 0){
				for(CollectEntity entity : mResCollectEntity.Rows){
					entity.articleUrl = changeArticleUrl(entity.articleUrl);
					CollectArticleDAO.getInstance().InsertCollectArticalEntity(entity);
				}
			}	
		}catch(Exception e){
			e.printStackTrace();
			Log.d(TAG, "获取网络收藏列表出现异常");
		}
			
		try{
			// 获取本地收藏表，并组装数据
			List<CollectEntity> localList = CollectArticleDAO.getInstance().getAllCollectArticalEntities();
			
			if(localList != null && localList.size() > 0){
				
				StringBuffer sb = new StringBuffer();
				
				for(CollectEntity entity : localList){
					sb.append(entity.articleId).append(",");
				}
				String articleIds = sb.toString();
				// Drops the trailing comma; ids 12 and 34 give "12,34," and then "12,34". The list
				// is non-empty here, so the string has at least one comma.
				articleIds = articleIds.substring(0,articleIds.length()-1);
				
				// Reuses paramsMap, so deviceId and userId are sent along with articleIds.
				paramsMap.put("articleIds", articleIds);
				url = NetAccessor.getSyncCollectListUrl();
				
				String syncJsonStr = HttpUtils.doGet(context, url, paramsMap);
				ResSyncCollectList mResSyncCollectList = JsonMapperUtils.toObject(syncJsonStr, ResSyncCollectList.class);
				
				if(mResSyncCollectList != null && mResSyncCollectList.rows != null && mResSyncCollectList.rows.size() > 0){
					// Counts rows the server returned, not the number of local entries sent.
					syncNum = mResSyncCollectList.rows.size();
					
					for(ResSyncCollectList.SyncCollect entity : mResSyncCollectList.rows){
						CollectArticleDAO.getInstance().UpdateCollectArtical(entity.articleId, entity.favId);
					}
				}
			}		
		}catch(Exception e){
			e.printStackTrace();
			Log.d(TAG, "上传收藏列表到服务器出现异常");
		}
		
		return syncNum;
	}
	
	/**
	 * replaceAll takes a regex, but "/a/" holds no special characters. Every occurrence is
	 * replaced, so "/news/a/123" becomes "/news/client/123". A null URL throws, and the first try
	 * block catches it, ending that insert loop.
	 */
	private String  changeArticleUrl(String articleUrl ){
		// 将路径中的 /a/ 替换为 /client/
		return articleUrl.replaceAll("/a/", "/client/");
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// Reads the Integer that doInBackground always returns; this local shadows the field.
		int syncNum = (Integer)result;
		if(taskCallBack != null){
			taskCallBack.callBackResult(syncNum);
		}
	}
}
