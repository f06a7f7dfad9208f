/*
 * Downloads news for offline reading, one navigation channel at a time, on a background thread
 * started by doDownload. For each channel it fetches page 1 of the news list and stores each row
 * through ChannelListNewsDAO. It then fetches and saves each article's HTML and downloads the
 * thumbnail and article images. It moves to the next channel only after the last image reports
 * back. These stages chain through asynchronous callbacks that share the m_Index, articleIndex and
 * imgCount counters and the images list, so doDownload allows only one run at a time. Every place
 * where a run stops calls finishDownload, which resets state, notifies the optional
 * OfflineloadingListener and sends a broadcast.
 */
package com.cn21.android.news.business;

import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.AutoCancelController;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.base.task.ClientTaskFactory;
import com.cn21.android.news.base.task.ClientTaskManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientDownloadImageListener;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.client.listener.ClientGetNewsArticalContentListener;
import com.cn21.android.news.dao.ChannelListNewsDAO;
import com.cn21.android.news.dao.NavColumnEntityDAO;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.dao.entity.NavColumnEntity;
import com.cn21.android.news.entity.NewsListEntity;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.utils.SingletonBase;
import com.cn21.android.news.utils.StringUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DoOfflineNewsDown extends SingletonBase {


	/**
	 * Action of the broadcast that finishDownload sends, whether the run completed, failed or was
	 * cancelled.
	 */
	public static String OFFLINENEWS_DOWNLOAD_COMPLETE_INTENT = "com.cn21.android.news.business.DoOfflineNewsDown.DownloadComplete";


	private Context mContext = null;

	/**
	 * Set under this object's lock in doDownload before the worker thread starts, so a second
	 * doDownload call returns false while a run is active.
	 */
	private boolean m_isDownloading = false;
	/**
	 * Set by cancelDownload and read only between stages, so requests already issued still run
	 * their callbacks.
	 */
	private boolean m_isCancelled = false;

	private List<NavColumnEntity> navColumns = new ArrayList<NavColumnEntity>();
	/**
	 * Collects each issued network task so finishDownload can clean them all up together.
	 */
	private AutoCancelController mAutoCancelController = new AutoCancelController();

	/**
	 * articleNum and articleIndex count article completions and imgCount counts image completions
	 * for the current channel; each stage moves on only when its counter reaches the total.
	 */
	private int articleNum = 0, articleIndex = 0, imgCount = 0;
	private int progress = 0;
	/**
	 * Starts at -1 because doDownloadChannelList increments it before use, so the first channel
	 * fetched is index 0.
	 */
	private int m_Index = -1;
	private int channelNum = 0;
	private ClientGetChannelListListener m_Listener = null;
	/**
	 * Rebuilt for each channel in the list callback: thumbnails are added first, then image URLs
	 * found in the article HTML.
	 */
	private List<String> images;
	private List<ChannelListNewsEntity> entities;

	private String column;
	private OfflineloadingListener offlineloadingListener;

	private static class SingletonHolder {
		private static DoOfflineNewsDown instance = new DoOfflineNewsDown();
	}

	public static final DoOfflineNewsDown getInstance() {
		return SingletonHolder.instance;
	}

	private DoOfflineNewsDown() {
		super(true);
		mContext = AppApplication.getAppContext();
		init();
	}

	/**
	 * Runs on the worker thread: it loads the navigation columns for id 1505 and starts the first
	 * channel, or ends the run at once if there are none.
	 */
	Runnable m_DownTask = new Runnable() {

		@Override
		public void run() {
			Log.d("OfflineNewsDown", "download task run!");
			navColumns = NavColumnEntityDAO.getInstance().getNavColumnEntitiesById(1505);
			if (navColumns == null || navColumns.size() < 1) {
				finishDownload();
				return;
			}
			m_isDownloading = true;
			channelNum = navColumns.size();
			doDownloadChannelList();
		}
	};

	public boolean doDownload() {
		Log.d("OfflineNewsDown", "doDownload!");
		// Without a network connection the run ends immediately, which still sends the completion
		// broadcast and calls the listener.
		if (!NetworkUtil.isConnectedOrConnecting(AppApplication
				.getAppContext())) {
			finishDownload();
			return false;
		}

		// finishDownload sets m_Listener to null, so every run after the first needs init to
		// rebuild it.
		if (m_Listener == null) {
			init();
		}

		// The check and the set happen under one lock, so two concurrent callers cannot both start
		// a thread; the second one gets false.
		synchronized (this) {
			if (m_isDownloading) {
				return false;
			}
			m_isDownloading = true;
		}
		Thread thr = new Thread(null, m_DownTask, "Download_OfflineNews");
		thr.start();
		return true;
	}

	private void init() {

		m_Listener = new ClientGetChannelListListener() {

			@Override
			public void onGetNewsListResponse(JsonObject jsonObj,
					NewsAppClient.Client_Error client_error) {
				Log.d("OfflineNewsDown", "onGetNewsListResponse!");
				// A failed request or a null body ends the whole run, while an empty list only
				// moves on to the next channel below.
				if (client_error != NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS
						|| jsonObj == null) {
					finishDownload();
					return;
				}
				images = new ArrayList<String>();
				NewsListEntity listEntity = JsonUtil.fromJsonString(jsonObj.toString(), NewsListEntity.class);
				if (listEntity != null && listEntity.Rows.size() > 0) {
					for (int i = 0; i < listEntity.Rows.size(); i++) {
						// Each row has its own try, so one bad row does not drop the rest; the row
						// is stored before changeUrl runs, so a row whose thumbnail URL makes
						// changeUrl throw is still saved but adds no image.
						try {
							ChannelListNewsEntity entity = listEntity.Rows.get(i);
							ChannelListNewsDAO.getInstance().InsertNewsListEntity(entity);
							images.add(changeUrl(entity.thumbImgUrl));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					doDownloadChannelList();
					return;
				}

				entities = listEntity.Rows;
				startOfflineChannelArticles();
			}
		};
	}

	/**
	 * Resets the article counter and issues one fetch for each entity; completion is detected in
	 * doDownLoadArticle, not here.
	 */
	private void startOfflineChannelArticles() {
		if (isCancelled()) {
			finishDownload();
			return;
		}
		articleNum = entities.size();
		articleIndex = 0;
		for (ChannelListNewsEntity entity : entities) {
			doDownLoadArticle(entity.articleUrl);
		}
	}

	private void doDownLoadArticle(final String articleUrl) {
			Log.i("offline doDownLoadArticle-->", articleUrl);

			// An article whose md5-named file already exists in the parent of the HTML5 image
			// cache directory counts as done without a request.
			if (!FileSystemUtil.fileIsExist(
					ClientUtil.getHTML5CacheImageDir(mContext)
							.getParentFile().getAbsolutePath(), SecurityUtil.md5(articleUrl))) {
				ClientTaskBase taskBase = GetNewsArticalContent.getInstence()
						.doGet(new ClientGetNewsArticalContentListener() {

							@Override
							public void onGetNewsArticalContentResponse(
									String articleHtmlStr,
									NewsAppClient.Client_Error client_error) {
								Log.d("doDownLoadArticle","on Get News Artical Content Response!client_error:" + client_error);
								// A failed fetch, or a body of at most one character, is not saved
								// but is still counted, so one bad article cannot stall the
								// channel.
								if (client_error != NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS
										|| articleHtmlStr.length() <= 1) {
								} else {
									handleArticleStr(articleHtmlStr, articleUrl);
								}

								articleIndex++;

								// The callback that brings articleIndex up to articleNum starts
								// the image stage; with 3 articles, the third completion starts
								// it, in whatever order they arrive.
								if (articleIndex == articleNum) {
									doDownLoadImages();
									return;
								}
							}
						}, articleUrl);
				mAutoCancelController.add(taskBase);

			} else {

				// Cached articles are counted synchronously, so if every article is cached the
				// image stage starts from inside the loop in startOfflineChannelArticles.
				articleIndex++;
				if (articleIndex == articleNum) {
					doDownLoadImages();
					return;
				}
			}
	}

	private void handleArticleStr(String articleHtmlStr, String articleUrl) {
		//只处理带有客户端css/js占位符的文章
		if (articleHtmlStr.contains("<!--client.cssUrl-->") &&
			articleHtmlStr.contains("<!--client.jsUrl-->")) {
			String newhtmlStr = StringUtil.replaceCssJspath(articleHtmlStr);
			// Image URLs are taken from the rewritten HTML and appended to the list that already
			// holds the thumbnails.
			images.addAll(StringUtil.getImgUrls(newhtmlStr));
			try {
				// The file is named by the md5 of the article URL, and a file that already exists
				// is left untouched.
				String filePath = ClientUtil.getArticleFileCacheDir(mContext) + File.separator + SecurityUtil.md5(articleUrl);
				File file = new File(filePath);

				if (!file.exists()) {
					file.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					StringUtil.WriteToOutputStream(newhtmlStr, fos);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private void doDownLoadImages() {
		Log.i("offline", "doDownLoadImages");
		if (isCancelled()) {
			finishDownload();
			return;
		}
		// If there are no images to fetch, the next channel starts directly.
		if (images == null || images.size() < 1) {
			doDownloadChannelList();
			return;
		}
		imgCount = 0;
		for (String url : images) {
			Log.i("offline doDownLoadImages-->", url);
			ClientDownloadImageListenerImpl n_Listener = new ClientDownloadImageListenerImpl();
			// Null or one-character URLs are counted at once, so imgCount can still reach
			// images.size().
			if (url == null || url.length() <= 1) {
				n_Listener.onDownloadFinish(null, true);
			} else {
				int dotIndex = url.lastIndexOf(".");
				int nameStart = url.lastIndexOf("/") + 1;
				if (dotIndex < nameStart) {
					dotIndex = url.length();
				}
				String fileType = url.substring(dotIndex);
				String fileName = url.substring(nameStart, dotIndex);
				DownloadFiles.DownloadObject object = new DownloadFiles.DownloadObject();
				object.fileDownUrl = url;
				object.bAbsolute = false;
				object.savePath = fileName;
				object.type = fileType;

				NewsAppClient.Params params = new NewsAppClient.Params();
				params.put("downloadObject", object);

				// An image already in the HTML5 image cache under that name is counted as finished
				// without a download.
				if (FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(mContext).getAbsolutePath(), fileName)) {
					Log.d("DownLoadImageAgent", "File is cached!=>url:" + url);
					n_Listener.onDownloadFinish(params, true);
					continue;
				}

				ClientTaskBase task = ClientTaskFactory.getClientTask(ClientTaskBase.ClientTaskId.NEWS_CLIENT_TASK_DOWNLOAD_IMAGE, params, n_Listener);
				ClientTaskManager.getInstance().execute(task);
				mAutoCancelController.add(task);
			}
		}
	}

	/**
	 * Counts image completions whatever their status, so a failed download advances the run just
	 * as a successful one does; with 5 images, the fifth call starts the next channel.
	 */
	private class ClientDownloadImageListenerImpl implements ClientDownloadImageListener {

		@Override
		public void onProgressChange(NewsAppClient.Params param, int progress) {
		}

		@Override
		public void onDownloadFinish(NewsAppClient.Params param, boolean status) {

			imgCount++;
			if (imgCount < images.size())
				return;

			doDownloadChannelList();
		}

	}

	/**
	 * Replaces every /o/ path segment with the picture size that ClientUtil.getPicSize computes
	 * from the list_PicSize_Scale resource; replaceAll treats the pattern as a regex, and this
	 * pattern has no special characters.
	 */
	private String changeUrl(String imgUrl) {
		String picSize = ClientUtil.getPicSize(mContext,
				Double.parseDouble(mContext
						.getString(R.string.list_PicSize_Scale)));

		return imgUrl.replaceAll("/o/", "/" + picSize + "/");
	}

	private void doDownloadChannelList() {
		Log.d("OfflineNewsDown", "down load channel list now start!");
		if (isCancelled()) {
			finishDownload();
			return;
		}

		m_Index++;

		if (m_Index >= navColumns.size()) {
			Log.d("OfflineNewsDown", "offline cache download finish!");
			finishDownload();
			return;
		}

		// Progress is the share of channels already done: with 4 channels and m_Index 1 it is 25,
		// and the max keeps the reported value from going down.
		if(progress < 100){
			progress = Math.max(progress,(int) (m_Index * 1.0 / channelNum * 100));
		} else {
			progress = (int) (m_Index * 1.0 / channelNum * 100);
		}
		setLoadingProgress(progress);

		// Only page 1 of each channel's list is fetched, and m_Listener receives the response.
		ClientTaskBase taskBase = GetChannelNewsList.getInstence().doGet(
				m_Listener, navColumns.get(m_Index).columnId, 1, null, null,
				null);
		mAutoCancelController.add(taskBase);
	}

	/**
	 * Only sets the flag; the run stops at the next check in doDownloadChannelList,
	 * startOfflineChannelArticles or doDownLoadImages.
	 */
	public synchronized void cancelDownload() {
		m_isCancelled = true;
	}

	public boolean isCancelled() {
		synchronized (this) {
			return m_isCancelled;
		}
	}

	public boolean isDownloading() {
		synchronized (this) {
			return m_isDownloading;
		}
	}

	/**
	 * Setting m_Listener to null makes the next doDownload call init again; resetting m_Index to
	 * -1 and progress to 0 lets a new run start from the first channel.
	 */
	public void finishDownload() {
		Log.d("OfflineNewsDown", "finishDownload!");
		m_Listener = null;
		m_isDownloading = false;
		m_isCancelled = false;

		setLoadingProgress(100);//显示为100
		setLoadingFinished();
		progress = 0;
		m_Index = -1;

		Intent boardcastIntent = new Intent(OFFLINENEWS_DOWNLOAD_COMPLETE_INTENT);
		mContext.sendBroadcast(boardcastIntent);

		mAutoCancelController.clean();
	}

	public void setOfflineLoadingListener(OfflineloadingListener offlineloadingListener) {
		this.offlineloadingListener = offlineloadingListener;
	}

	private void setLoadingFinished() {

		if (offlineloadingListener != null) {
			offlineloadingListener.loadingFinished();
		}
	}

	/**
	 * Exactly 100, the value finishDownload sends, passes through unchanged; nothing is reported
	 * when no listener is set.
	 */
	private void setLoadingProgress(int progress) {
		if (progress > 100) {//超过100时显示99
			progress = 99;
		}
		if (offlineloadingListener != null) {
			offlineloadingListener.setLoadingProgress(progress);
		}
	}

	/**
	 * Optional callback set through setOfflineLoadingListener; it receives progress values and a
	 * loadingFinished call from finishDownload.
	 */
	public interface OfflineloadingListener {
		void loadingFinished();

		void setLoadingProgress(int progress);
	}
}
