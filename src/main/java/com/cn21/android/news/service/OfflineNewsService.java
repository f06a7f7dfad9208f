/*
 * Downloads a column's articles, and the images inside them, for offline reading. A start command
 * looks up the article list stored under the column name and registers a connection receiver. Once
 * the network and the offline-network preference allow it, each article is fetched, or skipped if
 * cached. After every article has answered, the images collected from the saved pages are
 * downloaded. articleIndex and imgCount count finished work against articleNum and images.size();
 * reaching the last item resets state and stops the service.
 */
package com.cn21.android.news.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.service.ConnectionChangeReceiver;
import com.cn21.android.news.base.AutoCancelController;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.base.task.ClientTaskFactory;
import com.cn21.android.news.base.task.ClientTaskManager;
import com.cn21.android.news.business.GetNewsArticalContent;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientDownloadImageListener;
import com.cn21.android.news.client.listener.ClientGetNewsArticalContentListener;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线缓存后台服务。
 */
public class OfflineNewsService extends NewsServiceBase {
	
	private static final String TAG = OfflineNewsService.class.getSimpleName();
	
	private Context context;//上下文
	private ConnectionChangeReceiver m_ConnectionChangeReceiver = null;
	private NewsReceiver m_OfflineNewsReceiver = null;
	private String column;//当前离线缓存栏目
	private List<ChannelListNewsEntity> entities;//当前需要离线缓存文章列表
	private List<String> images;//当前需要离线缓存图片列表
	/**
	 * 当前是否正在进行离线缓存
	 */
	private boolean isRunning = false;
	/**
	 * Compared only with "DO_OFFLINE_DOWN", to let a download start whatever the network setting.
	 * It is reset to null after each connection event and on destroy.
	 */
	private String doDown;//直接下载
	
	private AutoCancelController mAutoCancelController = new AutoCancelController();
	
	private int articleNum = 0;//文章数量
	private int articleIndex =0;//当前文章下载index
	private int imgCount=0;//当前下载图片个数
	
	@Override
	public void onCreate() {
		Log.d(TAG, "the service is create now!");
		context = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand Received start id " + startId + ": " + intent);
		
		// A new start command while a column is downloading aborts that run before the new column
		// replaces it.
		if(isRunning){
			Log.i(TAG, "before column is running stop down frist");
			//后台正在运行
			stopOfflineDownload();
		}
		
		// The intent is null when the system restarts the sticky service, and then nothing starts.
		if(intent!=null){
			column = intent.getStringExtra("columnName");
			// The list is passed through the application with the column name as key. An empty or
			// absent list leaves the service idle.
			entities = (List<ChannelListNewsEntity>) AppApplication.app.receiveInternalActivityParam(column);
			if(entities!=null&&entities.size()>0){
				Log.d(TAG, "offline download columnName:"+column);
				//开始离线下载
				doDownLoad();
			}
		}
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		if(null != m_ConnectionChangeReceiver){
			m_ConnectionChangeReceiver.unregisterReceiver();
			m_ConnectionChangeReceiver = null;
		}
		doDown = null;
		isRunning = false;
	}
	
	
	/**
	 * 用于设置网络状态变化监听
	 */
	private void doDownLoad() {
		images=new ArrayList<String>();
		if(null != m_ConnectionChangeReceiver){
			m_ConnectionChangeReceiver.unregisterReceiver();
			m_ConnectionChangeReceiver = null;
		}
		m_ConnectionChangeReceiver = new ConnectionChangeReceiver(this) {
			// Losing the network aborts the run and unregisters this receiver, so the download
			// stays stopped until another start command arrives.
			@Override
			protected void onNetDisconnected(NetworkInfo activeNetInfo) {
				//网络状态变化为未连接，停止文章下载
				stopOfflineDownload();
			}
			
			@Override
			protected void onNetConnected(NetworkInfo activeNetInfo) {
				boolean canDown= false;
				//获取网络设置
				Preferences pref = new Preferences(context);
				// The preference holds a number as text: 0 and 1 allow any network, 2 allows only
				// Wi-Fi, and any other value allows none. A non-numeric value makes
				// Integer.valueOf throw.
				int i = Integer.valueOf(pref.getString(R.string.pref_key_offlineCacheNetwork,
						context.getString(R.string.pref_defValue_offlineCacheNetwork)));

				switch (i) {
				case 0://不限网络
					canDown = true;
					break;
				case 1:
					canDown = true;
					break;
				case 2://仅WiFi
					if(ConnectivityManager.TYPE_WIFI == activeNetInfo.getType()){
						canDown = true;
					}
					break;
				}
				
				//当设置符合要求或者直接下载标志位设置为可下载，则离线缓存开始
				if(canDown || "DO_OFFLINE_DOWN".equals(doDown)){
					Log.d(TAG, "start offline download!");
					// Repeated connected events during a run do not start a second pass.
					if(!isRunning){
						isRunning = true;
						startOfflineDownload();
					}
				}else{
					Log.d(TAG, "network not agree with network setting!");
					stopSelf();
				}
				doDown = null;
				
			}
		};
		if(null != m_ConnectionChangeReceiver){
			m_ConnectionChangeReceiver.registerReceiver();
		}
	}
	
	/**
	 * 开始离线缓存文章以及图片
	 */
	private void startOfflineDownload() {
		// articleNum must be set before the loop, because a cached article completes synchronously
		// inside doDownLoadArticle and compares articleIndex against it.
		articleNum=entities.size();
		for(ChannelListNewsEntity entity:entities){
			doDownLoadArticle(entity.articleUrl);
		}
	}
	
	/**
	 * 离线缓存单篇文章
	 * @param articleUrl
	 */
	private void doDownLoadArticle(final String articleUrl) {
		Log.i(TAG, "offline DownLoad Article-->"+articleUrl);
		File folder=ClientUtil.getHTML5CacheImageDir(this).getParentFile();//article根目录
		// An article counts as cached when a file named by the MD5 of its URL exists in the parent
		// of the image cache directory; cached articles are not fetched again.
		boolean rootExist = FileSystemUtil.fileIsExist(folder.getAbsolutePath(), SecurityUtil.md5(articleUrl));
		if(!rootExist){
			ClientTaskBase task = GetNewsArticalContent.getInstence().doGet(new ClientGetNewsArticalContentListener() {
				
				@Override
				public void onGetNewsArticalContentResponse(String articleHtmlStr,
						NewsAppClient.Client_Error client_error) {
					Log.d(TAG, "on Get News Artical Content Response!client_error:"+client_error);
					// Only a successful response longer than one character is saved, but a failed
					// one is still counted below.
					if(client_error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS && articleHtmlStr.length()>1){
						handleArticleStr(articleHtmlStr,articleUrl);
					}
					
					// Each article is counted once, whether it succeeds, fails or is a cache hit.
					// With three articles, one of them cached, articleIndex goes 1, 2, 3, and the
					// third answer starts the image pass.
					articleIndex+=1;
					if(articleIndex==articleNum){
						//文章下载完成，开始下载文章中图片
						doDownLoadImages();
					}
				}
				
			}, articleUrl);
			
			mAutoCancelController.add(task);
		}else{
			articleIndex+=1;
			if(articleIndex==articleNum){
				//文章下载完成，开始下载文章中图片
				doDownLoadImages();
			}
		}
		
	}
	
	private void handleArticleStr(String articleHtmlStr,String articleUrl) {
		
		// Only pages that contain both the CSS and JS placeholder comments are rewritten, scanned
		// for image URLs and saved; other pages add no images. An existing file is left as it is.
		if(articleHtmlStr.contains("<!--client.cssUrl-->") && articleHtmlStr.contains("<!--client.jsUrl-->")){
			String newhtmlStr = StringUtil.replaceCssJspath(articleHtmlStr);
			images.addAll(StringUtil.getImgUrls(newhtmlStr));
			try {
				String filePath = ClientUtil.getArticleFileCacheDir(this)+File.separator+SecurityUtil.md5(articleUrl);
				File file =new File(filePath);
				if(!file.exists()){
					file.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					StringUtil.WriteToOutputStream(newhtmlStr, fos);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 开始文章中图片离线缓存
	 */
	private void doDownLoadImages() {
		Log.i(TAG, "Offline downLoad images");
		// With no images collected the run ends here, since no download callback would ever reach
		// the stop.
		if(images==null||images.size()<1){
			stopOfflineDownload();
			stopSelf();
			return;
		}
		// Iterates over a copy because a cached image finishes synchronously. The last one calls
		// completedOfflineDownload, which clears images while this loop is still running.
		for(String url:new ArrayList<String>(images)){
			Log.i(TAG, "offline doDownLoadImages-->"+url);
			ClientDownloadImageListenerImpl n_Listener = new ClientDownloadImageListenerImpl();
			if(url != null){
				int dot = url.lastIndexOf(".");
				if (dot <= url.lastIndexOf("/")) {
					dot = url.length();
				}
				String type = url.substring(dot);
				String name = url.substring(url.lastIndexOf("/")+1, dot);
				
				DownloadFiles.DownloadObject object = new DownloadFiles.DownloadObject();
				object.fileDownUrl = url;
				object.bAbsolute = false;
				object.savePath = name;
				object.type = type;
				
				// 准备参数
				NewsAppClient.Params params = new NewsAppClient.Params();
				params.put("downloadObject", object);
				File dir = ClientUtil.getHTML5CacheImageDir(context);
				// The cache check looks for the name without its extension in the image cache
				// directory. A hit is reported as finished so the count still advances.
				if(FileSystemUtil.fileIsExist(dir.getAbsolutePath(), name)){
					Log.d(TAG, "ImgFile is cached!=>url:"+url);
					n_Listener.onDownloadFinish(params, true);
				}else{
					ClientTaskBase task = ClientTaskFactory.getClientTask(ClientTaskBase.ClientTaskId.NEWS_CLIENT_TASK_DOWNLOAD_IMAGE,
							params, n_Listener);
					ClientTaskManager.getInstance().execute(task);
					mAutoCancelController.add(task);
				}
			}else{
				// A null URL still counts as one finished image, so imgCount can still reach
				// images.size().
				n_Listener.onDownloadFinish(null, true);
			}
		}

	}

	/**
	 * Resets the counters after a finished run and calls clear on the task controller. Unlike
	 * stopOfflineDownload, it keeps the images list object and leaves the connection receiver
	 * registered.
	 */
	private void completedOfflineDownload(){
		Log.d(TAG, "completedOfflineDownload");
		isRunning = false;
		
		articleNum = 0;
		articleIndex =0;
		imgCount = 0;
		mAutoCancelController.clear();
		
		if(images!=null)
			images.clear();
	}
	
	private void stopOfflineDownload(){
		Log.d(TAG, "stopOfflineDownload");
		isRunning = false;
		
		articleNum = 0;
		articleIndex =0;
		imgCount = 0;
		// With images set to null, any late image callback stops the service at once instead of
		// counting.
		images = null;
		//清除所有离线缓存任务
		mAutoCancelController.clean();
		
		if(null != m_ConnectionChangeReceiver){
			m_ConnectionChangeReceiver.unregisterReceiver();
			m_ConnectionChangeReceiver = null;
		}
	}
	
	/**
	 * 下载图片回调
	 *
	 */
	private class ClientDownloadImageListenerImpl implements ClientDownloadImageListener{

		@Override
		public void onProgressChange(NewsAppClient.Params param, int progress) {
			//do nothing
		}

		@Override
		public void onDownloadFinish(NewsAppClient.Params param, boolean status) {
			// With 4 images, the first three calls return here and the fourth completes the run.
			// If images is null the run has been stopped, and the service stops right away.
			if(images!=null){
				imgCount+=1;
				if(imgCount<images.size()){
					return;
				}
			}
			//当所有的图片下载完成是才能停止后台服务
			//离线缓存文章/图片完成
			completedOfflineDownload();
			stopSelf();
		}
		
	}

}
