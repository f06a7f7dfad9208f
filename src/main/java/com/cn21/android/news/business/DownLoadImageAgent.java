/*
 * Queues image downloads from a URL into a local image cache folder and runs them on a fixed pool
 * of reusable download tasks, with at most two running at once on a 2G connection. doDownload
 * names the cache file after the MD5 of the URL and answers at once if that file exists or the
 * network rules forbid downloading. Otherwise it adds the object to the shared images list and
 * calls runTask. runTask pairs one waiting object with a task taken by getIdleTask. Each finished
 * download calls back through m_listener, which reports to the caller, frees the task and calls
 * runTask again, so the queue drains one finish at a time. onCancel stops running tasks and can
 * fail and clear everything still queued.
 */
package com.cn21.android.news.business;

import android.content.Context;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.base.task.ClientTaskFactory;
import com.cn21.android.news.base.task.ClientTaskManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientDownloadImageFeedbackListener;
import com.cn21.android.news.client.listener.ClientDownloadImageListener;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

public class DownLoadImageAgent extends SingletonBase {
	/**
	 * The pool holds MAX_TASK_SIZE + 1 tasks (nine), because every loop over tasks runs i from 0
	 * to MAX_TASK_SIZE inclusive.
	 */
	private static int MAX_TASK_SIZE= 8; //最大image并行下载任务数目
	/**
	 * getIdleTask compares this with the count of running tasks, so a new task starts on 2G only
	 * while fewer than two run.
	 */
	private static int LOW_NETWORK_MAX_TASK_SIZE= 2; //在2g网络下负责下载的最大任务数目
	
	/**
	 * Objects waiting for or in the middle of a download; every read and write happens inside
	 * synchronized(images), since finish callbacks and new requests can touch it together.
	 */
	private List<DownloadFiles.DownloadObject> images = new ArrayList<DownloadFiles.DownloadObject>();
	private boolean isBusy = false;
	/**
	 * Set by onCancel and cleared by the next doDownload; while set, finished downloads neither
	 * call back, leave the list nor start the next task.
	 */
	private	boolean isCancle = false;
    /**
     * One listener shared by every pooled task; it finds its object through the "downloadObject"
     * key that runTask puts in the task's params.
     */
    public ClientDownloadImageListener m_listener;
	private List<ClientTaskBase> tasks = new ArrayList<ClientTaskBase>();
	
	
	//支持的图片格式
	public String[] suportFileTypes = {".jpg", ".jpeg", ".png", ".gif", ".bmp"};
	
	protected DownLoadImageAgent() {
		super(true);
		init();
	}
	
	public static final DownLoadImageAgent getInstance(){
		return SingletonHolder.instance;
	}
	
	private static class SingletonHolder {
		private static DownLoadImageAgent instance = new DownLoadImageAgent();
	}
    
	/**
	 * Must run before any download, since the pool and the shared listener are built here; the
	 * constructor calls it once.
	 */
	private void init(){
		m_listener = new ClientDownloadImageListener(){
            @Override
			public void onProgressChange(NewsAppClient.Params param,int progress) {
                // Params without a DownloadObject are ignored, so a task started without going
                // through runTask never reports progress.
                Object obj = param.get("downloadObject");
                if(obj == null || !(obj instanceof DownloadFiles.DownloadObject)){
                	return ;
                }
                DownloadFiles.DownloadObject Dobj = (DownloadFiles.DownloadObject)obj;
                Dobj.progress = progress;
                //回调到界面层
                if(null != Dobj.listener
                		&& Dobj.listener instanceof ClientDownloadImageFeedbackListener)
                {
                	Dobj.listener.onProgressChange(Dobj);
                }
			}

            @Override
			public void onDownloadFinish(NewsAppClient.Params param,boolean status) {
                Object obj = param.get("downloadObject");
                if(obj != null && obj instanceof DownloadFiles.DownloadObject){
                DownloadFiles.DownloadObject Dobj = (DownloadFiles.DownloadObject)obj;
                String key = Dobj.key;
            	String fileName = Dobj.savePath;
            	// Status reaches the caller as 1 for success and 0 for failure; 2 is used
            	// elsewhere for a download that was never made or was cancelled.
            	if(!isCancle){//取消下载的操作不用回调，同时不用remove掉；cancle方法会统一处理。
            		//回调到界面层
                	if(null != Dobj.listener
                    		&& Dobj.listener instanceof ClientDownloadImageFeedbackListener)
                    {
                		Dobj.status = status ? 1 : 0;
                    	Dobj.listener.onDownloadFinish(Dobj);
                    }
                	removeImageByKey(Dobj.key); //从当前列表中移除已经下载完成的对象
            	}
            	
            	Log.d("DownLoadImageAgent", "onDownloadFinish ***=>file name:" + fileName
            			+ "/status:" + status+ "/key:" + key);
            	// A failed download may leave a partial file; deleting it keeps the existence
            	// check in doDownload from treating it as a cached image next time.
            	if(!status){//下载失败
        			String fileDir = ClientUtil.getHTML5CacheImageDir(AppApplication.getAppContext()).getAbsolutePath();// 取图片缓存目录
            		// 检查文件是否已经存在
            		if (FileSystemUtil.fileIsExist(fileDir, fileName)) {
            			Log.d("DownLoadImageAgent", "down load image fail!!!cache file  is Exist!now delete the file!=>fileName:" + fileName);
            			FileSystemUtil.delFile(fileDir + "/" + fileName);
            		}
            	}
                //将当前任务标记为空闲
            	Dobj.task.isRunning = false;
                }
            	
            	//启动下一个任务
            	if(!isCancle){
            		runTask();
            	}
			}
		};
		
		//创建下载任务
		for(int i=0; i<= MAX_TASK_SIZE; i++){
			ClientTaskBase task_ = ClientTaskFactory.getClientTask(
					ClientTaskBase.ClientTaskId.NEWS_CLIENT_TASK_DOWNLOAD_IMAGE, null,m_listener);
			tasks.add(task_);
		}
	}
	//下载图片
	public void doDownload(final DownloadFiles.DownloadObject object,
			final ClientDownloadImageFeedbackListener listener) {

		String url = object.fileDownUrl;	
		isCancle = false;
		
		Context context = AppApplication.getAppContext();
		//文件名称
		String fileName = SecurityUtil.md5(url);
		object.savePath = fileName;
		// 取图片缓存目录
		String fileDir = ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath();
		// 检查文件是否已经存在
		if (!FileSystemUtil.fileIsExist(fileDir,fileName)){//文件不存在时才去下载。
			
			//图片聚焦用户点击手动触发，不过滤，2g网络下可直接下载
			if(!object.focusDownlaod && NetworkUtil.isConnect2G(context)){ 
				Preferences pref = new Preferences(context);
				String isAllowImageDownLoadOn2G = pref.getString(R.string.pref_key_allow2g_loadImage,
						context.getString(R.string.pref_defValue_allow2g_loadImage));
				if(isAllowImageDownLoadOn2G.equals("1")){
					if(null != listener
		            		&& listener instanceof ClientDownloadImageFeedbackListener)
		            {
		            		object.status = 2;
		                	listener.onDownloadFinish(object);
		            }
					return;
				}
			
			}
			
			//无网络时直接取消
			if(!NetworkUtil.isConnectedOrConnecting(context)){
				if(null != listener
	            		&& listener instanceof ClientDownloadImageFeedbackListener)
	            {
					object.status = 2;
	            	listener.onDownloadFinish(object);
	            }
				return ;
			}
			// The listener is stored only for queued objects, because the finish callback and
			// onCancel read it from the object.
			object.listener = listener;
			//加入下载对象列表中
			synchronized(images){
				images.add(object);
				Log.d("DownLoadImageAgent", "image list size:"+images.size());
			}
			// Starts this object only if a task is free; otherwise it waits in the list until a
			// finish calls runTask.
			runTask();
			
		}else{
			//文件已经存在，本地直接取
			if(null != listener
            		&& listener instanceof ClientDownloadImageFeedbackListener)
            {
            		object.status = 1;
                	listener.onDownloadFinish(object);
            }
		}
	}
	
	//运行等待中的任务
	public void runTask(){
		synchronized(images){
			// Stops at the first object that is not downloading, whether or not a task was free,
			// so one call starts at most one download. For a list of [downloading A, waiting B,
			// waiting C], only B is tried.
			for(int i=0; i< images.size(); i++){
				DownloadFiles.DownloadObject obj = images.get(i);
				if( obj.isDownloading) continue;//正在下载的跳过
				// The index is the object's position at the moment it starts; removals of earlier
				// entries later shift the list without updating it.
				obj.imageIndex = i;
			
				//取得空闲任务数量,无空闲任务时不处理
				NewsAppClient.Params params = new NewsAppClient.Params();
				params.put("downloadObject", obj);
				// getIdleTask already marks the returned task as running, so this caller owns it
				// until the finish callback frees it.
				ClientTaskBase _task = getIdleTask();//获取空闲的下载任务，空间不够时排队等待
				
				if(null != _task){
					_task.m_params = params;
					obj.task = _task;
					obj.isDownloading = true;
					Log.d("DownLoadImageAgent", "run download task now!!!");
					ClientTaskManager.getInstance().execute(_task);
				}			
				break;//然后暂时跳出
			}
		}
	}
	
	//获取空闲任务
	public ClientTaskBase getIdleTask(){
		ClientTaskBase task_ = null;
		// On 2G the method counts running tasks and remembers the first idle one. For example,
		// with tasks 0 and 3 running, the count is 2 and nothing is returned; with only task 3
		// running, task 0 is returned.
		if(NetworkUtil.isConnect2G(AppApplication.getAppContext())){
			Log.d("DownLoadImageAgent", "net work is 2G!");
			int taskNum = 0;//当前正在运行的任务数
			int idleTakIndex = -1 ;
			for(int i=0; i<= MAX_TASK_SIZE; i++){
				if(tasks.get(i).isRunning){
					taskNum++;
				}else if(idleTakIndex <0){
					idleTakIndex = i;
				}
			}
			
			//2g下运行同时最大下载2个任务
			if(taskNum < LOW_NETWORK_MAX_TASK_SIZE){
				Log.d("DownLoadImageAgent", "run task now !");
				// Reached only when fewer than two tasks run, so at least one of the nine is idle
				// and the index is never -1 here.
				task_ = tasks.get(idleTakIndex);
				task_.isRunning = true;
			}else{
				Log.d("DownLoadImageAgent", "task is meet the largher task num, wait it finish!");
			}
		}else{
			// Off 2G the first task that is not running is taken; null is returned when all nine
			// are busy.
			for(int i=0; i<= MAX_TASK_SIZE; i++){
				if(null != tasks.get(i) && !tasks.get(i).isRunning){
					task_ = tasks.get(i);
					task_.isRunning = true;
					break;
				}
			}
		}
		return task_;
		
	}
	/**
	 * 取消所有的下载任务
	 */
	private void cancelTasks(){
		// Only tasks flagged as running are handed to the task manager to finish; their objects
		// stay in the list.
		for(int i=0; i<= MAX_TASK_SIZE; i++){
			if(tasks.get(i).isRunning){
				ClientTaskBase task_ = tasks.get(i);
				ClientTaskManager.getInstance().finishRunningTask(task_);
			}
		}
		
	}
	
	/**
	 * 根据关键值移除某一个图片下载对象
	 * @param key
	 */
	private void removeImageByKey(final String key){
		synchronized(images){
			for(DownloadFiles.DownloadObject object: images){
				if(object.key.equals(key)){
					images.remove(object);
					// Returning right after the removal ends the loop before the iterator steps
					// over the changed list; only the first object with a matching key is removed.
					return;
				}
			}
		}
	
	}
	
	/**
	 * 取消下载操作
	 * @param fireResult: 是否通知各下载对象取消结果并清空列表
	 */
	public void onCancel(final boolean fireResult){	
		// Set before the tasks are stopped, so finish callbacks from the stopped tasks neither
		// report nor start new downloads.
		isCancle = true;
		cancelTasks();
					
		// With fireResult false, queued objects stay in the list with no callback and only the
		// running tasks stop.
		if(fireResult){
			//通知所有的任务下载取消
				synchronized(images){
					Log.d("DownLoadImageAgent", "onCancel! is busy:"+isBusy + "/image size:"+ images.size()+ "/fireResult："+fireResult);
					for(DownloadFiles.DownloadObject object: images){
						if(null != object.listener
			            		&& object.listener instanceof ClientDownloadImageFeedbackListener)
			            {
			            		// Each queued object is reported as status 2, and any cache file
			            		// it may have partly written is deleted.
			            		object.status = 2;
			                	object.listener.onDownloadFinish(object);
			            }
						
						//本地删除缓存图片
						// 取图片缓存目录
						String fileDir = ClientUtil.getHTML5CacheImageDir(AppApplication.getAppContext()).getAbsolutePath();
						// 检查文件是否已经存在
						if (FileSystemUtil.fileIsExist(fileDir,object.savePath)) {
							Log.d("DownLoadImageAgent", "down load image cancle!!!cache file  is Exist!now delete the file!=>fileName:" + object.savePath);
							FileSystemUtil.delFile(fileDir + "/" + object.savePath);
						}
					}

					images.clear();
					Log.d("DownLoadImageAgent", "onCancel! is busy:"+isBusy + "/image size:"+ images.size()+ "/fireResult："+fireResult);
				}
		}
		
	}
}
