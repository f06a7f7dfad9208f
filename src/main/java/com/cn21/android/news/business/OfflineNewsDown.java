/*
 * Runs one offline-cache pass on a background thread, driven as a chain of callbacks rather than a
 * loop. m_DownTask collects column ids. Each column's news list is fetched, and its rows are saved
 * to the database and queued as article URLs. Each uncached article's HTML is written to a cache
 * file, and the images it references are downloaded before the next article starts. The images,
 * articals, m_Index and progress fields carry the state between callbacks, so only one request is
 * in flight at a time. finishDownload ends every run, including cancelled runs and runs with no
 * network, by resetting state, notifying the listener and sending the completion broadcast.
 */
package com.cn21.android.news.business;

import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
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
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.utils.SingletonBase;
import com.cn21.android.news.utils.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 应用离线缓存
 * 
 */
public class OfflineNewsDown extends SingletonBase {

	/**
	 * Action of the broadcast that finishDownload sends at the end of every run.
	 */
	public static String OFFLINENEWS_DOWNLOAD_COMPLETE_INTENT = "com.cn21.android.news.business.OfflineNews.DownloadComplete";

	/**
	 * Used for cache directories, resources and the completion broadcast; setContext must be
	 * called before doDownload, because finishDownload dereferences it even on the no-network
	 * path.
	 */
	private Context m_Context = null;
	/**
	 * Set under the lock in doDownload so that only one run starts at a time; finishDownload
	 * clears it.
	 */
	private boolean m_isDownloading = false;
	/**
	 * Checked between steps of the chain, so a cancel takes effect only after the current request
	 * calls back; finishDownload resets it for the next run.
	 */
	private boolean m_isCancelled = false;
	/**
	 * The three listeners are built by init and nulled by finishDownload, so each later run
	 * rebuilds them through doDownload.
	 */
	private ClientGetChannelListListener m_Listener = null;
	private ClientDownloadImageListener n_Listener = null;
	private ClientGetNewsArticalContentListener c_Listener = null;
	/**
	 * Number of columns selected by m_DownTask; it is the denominator for all progress arithmetic.
	 */
	private int channelNum = 0;

	/**
	 * Index into columnIds of the column being fetched; it starts at -1 because
	 * doDownloadChannelList increments it before use.
	 */
	private int m_Index = -1;

	private List<String> columnIds = new ArrayList<String>();

	private String currentArticleType = "";
	/**
	 * Compared with "本地" when rows are saved; nothing in this class changes it.
	 */
	private String CURRENT_COLUMN_NAME = "新闻";

	/**
	 * Holder idiom: the instance is created when getInstance first touches this class, and class
	 * initialisation makes that thread-safe.
	 */
	private static class SingletonHolder {
		private static OfflineNewsDown instance = new OfflineNewsDown();
	}

	private OfflineNewsDown() {
		super(true);
		init();
	}

	private String doDown = null;

	public static final OfflineNewsDown getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Returns false when there is no network (after finishing and broadcasting) or when a run is
	 * already active; otherwise it starts the worker thread and returns true while the work
	 * continues asynchronously.
	 */
	public boolean doDownload() {
		Log.d("OfflineNewsDown", "doDownload!");
		if (!NetworkUtil.isConnectedOrConnecting(AppApplication.getAppContext())) {
			finishDownload();
			return false;
		}

		// The listeners are null after a previous run, so init rebuilds them, which also resets
		// m_Index to -1.
		if (m_Listener == null) {
			init();
		}

		// The check and the set happen together under the lock, so two concurrent callers cannot
		// both start a thread.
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
		m_Index = -1;

		// After an article response it saves the HTML, then downloads that article's images, or
		// moves to the next article if there are none.
		c_Listener = new ClientGetNewsArticalContentListener() {

			@Override
			public void onGetNewsArticalContentResponse(String articleHtmlStr, NewsAppClient.Client_Error client_error) {
				Log.d("OfflineNewsDown", "on Get News Artical Content Response!client_error:" + client_error);
				if (client_error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS) {
					if (articleHtmlStr.length() > 1) {
						// Only pages carrying both placeholder markers are rewritten and cached;
						// other pages are skipped, but the chain still continues below.
						if (articleHtmlStr.contains("<!--client.cssUrl-->") && articleHtmlStr.contains("<!--client.jsUrl-->")) {
							// This replaces the image queue with this article's image URLs.
							images = new ArrayList<String>();

							String newhtmlStr = StringUtil.replaceCssJspath(articleHtmlStr);
							images.addAll(StringUtil.getImgUrls(newhtmlStr));
							// 写入离线缓存文件夹
							try {
								// The file is named by the md5 of the URL in articleUrl, the same
								// name doDownloadArtical tests to skip articles already cached.
								String filePath = ClientUtil.getArticleFileCacheDir(m_Context) + File.separator
										+ SecurityUtil.md5(OfflineNewsDown.this.articleUrl);
								File file = new File(filePath);
								// An existing cache file is never overwritten.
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
				}
				if (!m_isCancelled) {
					if (images != null && images.size() > 0) {
						doDownloadImage();
					} else {
						doDownloadArtical();
					}
				} else {
					finishDownload();
				}

			}
		};

		// 下载图片
		n_Listener = new ClientDownloadImageListener() {

			@Override
			public void onProgressChange(NewsAppClient.Params param, int progress) {
			}

			@Override
			public void onDownloadFinish(NewsAppClient.Params param, boolean status) {
				Log.d("OfflineNewsDown", "image download onDownloadFinish!");
				Log.d("OfflineNewsDown", "param:" + (param == null ? "null" : param.toString()));
				if (param != null) {
					Object obj = param.get("downloadObject");
					if (obj != null && obj instanceof DownloadFiles.DownloadObject) {
						DownloadFiles.DownloadObject Dobj = (DownloadFiles.DownloadObject) obj;
						String fileName = Dobj.savePath;

						if (status) {
						} else {
							String fileDir = ClientUtil.getHTML5CacheImageDir(AppApplication.getAppContext()).getAbsolutePath();
							if (FileSystemUtil.fileIsExist(fileDir, fileName)) {
								Log.d("DownLoadImageAgent", "cache file  is Exist!now delete the file because the download is fail!=>fileName:" + fileName);
								FileSystemUtil.delFile(fileDir + "/" + fileName);
							}
						}
					}
				}

				if (images != null && images.size() > 0 && !m_isCancelled) {
					doDownloadImage();
				} else {
					images = null;
					if (!m_isCancelled) {
						doDownloadArtical();
					} else {
						finishDownload();
					}
				}
			}

		};

		// For each row of a column's list it saves an entity and queues its article URL; in
		// DO_OFFLINE_DOWN mode it also starts a thumbnail download.
		m_Listener = new ClientGetChannelListListener() {

			@Override
			public void onGetNewsListResponse(JsonObject jsonObj, NewsAppClient.Client_Error errCode) {
				Log.d("OfflineNewsDown", "onGetNewsListResponse!");
				if (errCode == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS && jsonObj != null) {
					// Fresh queues for each column, so leftovers from the previous column are
					// dropped.
					articals = new ArrayList<String>();
					images = new ArrayList<String>();
					JsonArray rows = null;
					if (jsonObj.has("Rows")) {
						rows = jsonObj.get("Rows").getAsJsonArray();
					}
					
					if (rows != null && rows.size() > 0) {
						for (int i = 0; i < rows.size(); ++i) {
							// Gson returns null for a missing member, so a row lacking any field
							// throws inside this try, and only that row is skipped.
							try {
								JsonObject row = rows.get(i).getAsJsonObject();
								ChannelListNewsEntity entity = new ChannelListNewsEntity();
								entity.articleId = row.get("articleId").getAsString();
								entity.articleUrl = row.get("articleUrl").getAsString();
								entity.isHot = row.get("isHot").getAsString();
								entity.isRecommend = row.get("isRecommend").getAsString();
								entity.isSpecial = row.get("isSpecial").getAsString();
								entity.publishTime = row.get("publishTime").getAsString();
								entity.regionId = row.get("regionId").getAsString();
								entity.columnId = row.get("columnId").getAsString();
								entity.reviewNum = row.get("reviewNum").getAsString();
								entity.sourceId = row.get("sourceId").getAsString();
								entity.summary = row.get("summary").getAsString();
								entity.thumbImgUrl = row.get("thumbImgUrl").getAsString();
								entity.title = row.get("title").getAsString();
								entity.topTime = row.get("topTime").getAsString();
								entity.sourceName = row.get("sourceName").getAsString();
								entity.showBigPic = row.get("showBigPic").getAsString();
								entity.articleType = row.get("articleType").getAsString();
								entity.weight = row.get("weight").getAsString();
								// 保存到本地
								if (CURRENT_COLUMN_NAME.equals("本地")) {
									entity.columnName = "本地";
								}
								ChannelListNewsDAO.getInstance().InsertNewsListEntity(entity);

								if (entity.articleUrl != null) {
									Log.d("OfflineNewsDown", "artical is NOT exist in local database,will cache it ! articalIndex:" + entity.articleUrl);
									articals.add(entity.articleUrl);
								}

								if ("DO_OFFLINE_DOWN".equals(doDown)) {
									if (entity.thumbImgUrl != null) {
										if (entity.thumbImgUrl.length() > 2) {
											doDownloadChannelImgs(changeUrl(entity.thumbImgUrl));
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					// This runs even when there are no rows; doDownloadArtical then moves on to
					// the next column.
					doDownloadArtical();
				} else {
					// A failed or empty list response ends the whole run, not just this column.
					finishDownload();
				}
			}
		};
	}

	/**
	 * The thumbnail download is fire-and-forget with no listener; it is not part of the callback
	 * chain and does not affect progress.
	 */
	private void doDownloadChannelImgs(String imgUrl) {
		Log.d("OfflinNewsDown", "offline download channel imgs--" + imgUrl);
		DownloadFiles.DownloadObject downloadObj = new DownloadFiles.DownloadObject();
		downloadObj.fileDownUrl = imgUrl;
		downloadObj.fileName = imgUrl;
		downloadObj.key = imgUrl;
		DownLoadImageAgent.getInstance().doDownload(downloadObj, null);
	}

	/**
	 * Replaces every "/o/" segment with the size string that getPicSize derives from the scale
	 * resource; for a size S, ".../o/a.jpg" becomes ".../S/a.jpg".
	 */
	private String changeUrl(String imgUrl) {
		String size = ClientUtil.getPicSize(m_Context, Double.parseDouble(m_Context.getString(R.string.list_PicSize_Scale)));
		imgUrl = imgUrl.replaceAll("/o/", "/" + size + "/");

		return imgUrl;
	}

	/**
	 * Advances to the next column and requests page 1 of its list, or finishes when cancelled or
	 * when no columns remain.
	 */
	private void doDownloadChannelList() {
		Log.d("OfflineNewsDown", "down load channel list now start!");
		if (m_isCancelled) {
			Log.d("OfflineNewsDown", "offline cache download finish!");
			finishDownload();
		} else {
			m_Index++;
			if (m_Index < channelNum) {
				// With 4 columns and m_Index 1 the column fraction is 25; max stops the bar moving
				// backwards after article increments pushed it higher, and a value above 100 is
				// reset to the fraction.
				if (progress <= 100) {
					progress = Math.max(progress, (int) ((m_Index * 1.0 / channelNum) * 100));
				}else{
					progress = (int) ((m_Index * 1.0 / channelNum) * 100);
				}
				setLoadingProgress(progress);
				GetChannelNewsList.getInstence().doGet(m_Listener, columnIds.get(m_Index), 1, currentArticleType, null, null);

			} else {
				Log.d("OfflineNewsDown", "offline cache download finish!");
				finishDownload();
			}
		}
	}

	/**
	 * Pops the first queued image URL; an emptied queue is set to null so that the callbacks see
	 * no remaining work.
	 */
	private void doDownloadImage() {
		Log.d("OfflineNewsDown", "doDownloadImage!");
		if (m_isCancelled) {
			Log.d("OfflineNewsDown", "offline cache download finish!");
			finishDownload();
		} else {
			String url = images.remove(0);
			if (images != null && images.size() == 0) {
				images = null;
			}
			if (url != null) {
				// For ".../p/a.b.jpg" this gives fileName "a.b" and fileType ".jpg"; when there is
				// no dot after the last slash, as in ".../img", fileType is "" and fileName is
				// "img".
				int dot = url.lastIndexOf(".");
				if (dot <= url.lastIndexOf("/")) {
					dot = url.length();
				}
				String fileType = url.substring(dot);
				String fileName = url.substring(url.lastIndexOf("/") + 1, dot);
				DownloadFiles.DownloadObject object = new DownloadFiles.DownloadObject();
				object.fileDownUrl = url;
				object.bAbsolute = false;
				object.savePath = fileName;
				object.type = fileType;

				NewsAppClient.Params params = new NewsAppClient.Params();
				params.put("downloadObject", object);

				// An already-cached image calls the listener directly with success, so the chain
				// recurses without starting a task.
				if (FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(m_Context).getAbsolutePath(), fileName)) {
					Log.d("DownLoadImageAgent", "File is cache!=>url:" + url);
					n_Listener.onDownloadFinish(params, true);
				} else {
					ClientTaskBase m_ImageTask = ClientTaskFactory.getClientTask(ClientTaskBase.ClientTaskId.NEWS_CLIENT_TASK_DOWNLOAD_IMAGE, params, n_Listener);
					ClientTaskManager.getInstance().execute(m_ImageTask);
				}

			} else {
				n_Listener.onDownloadFinish(null, true);
			}
		}

	}

	/**
	 * Shared queues walked by the callback chain; null means the queue has no work.
	 */
	private List<String> images = null;
	private List<String> articals = null;

	/**
	 * Takes the next article of the current column, skipping cached ones; once the column's
	 * articles are exhausted it drains the images and then moves to the next column or finishes.
	 */
	private void doDownloadArtical() {
		if (m_isCancelled) {
			Log.d("OfflineNewsDown", "offline cache download finish!");
			finishDownload();
		} else {

			if (articals != null && articals.size() > 0) {
				Log.d("OfflineNewsDown", "doDownloadArtical!");
				// The per-article step is computed once per column, as 100/channelNum/articleCount
				// capped at 1.0; for example, 5 columns and 40 articles give 20/40 = 0.5.
				if(startDown){
					startDown = false;
					 eachArticleProgress = (float) Math.min(1.0, (100.0/channelNum)/articals.size());
				}

				// Progress rises before the fetch, so cached articles count too.
				progress+= eachArticleProgress;
				setLoadingProgress(progress);
				articleUrl = articals.remove(0);
				Log.i("offlineNewsDown-->", articleUrl);
				
				// An article whose md5-named file already exists is skipped by recursing straight
				// to the next one.
				if (FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(m_Context).getParentFile()
						.getAbsolutePath(), SecurityUtil.md5(articleUrl))) {
					if (!m_isCancelled) {
						doDownloadArtical();
					} else {
						finishDownload();
					}
				} else {
					GetNewsArticalContent.getInstence().doGet(c_Listener, articleUrl);
				}
				
				
			} else {
				// Column done: startDown is reset so that the next column computes its own step.
				articals = null;
				eachArticleProgress = 0;
				startDown = true;
				if (images != null && images.size() > 0) {
					doDownloadImage();
				} else {
					images = null;
					if (!m_isCancelled) {
						// When m_Index is on the last column, the run finishes here instead of
						// calling doDownloadChannelList.
						if(m_Index < channelNum - 1)
						doDownloadChannelList();
						else {
							finishDownload();
						}
					} else {
						finishDownload();
					}
				}
			}
		}
	}

	/**
	 * URL of the article being fetched; c_Listener reads it to name the cache file, which relies
	 * on only one article request being outstanding.
	 */
	private String articleUrl = "";

	private boolean startDown = true;
	private float eachArticleProgress = 0;
	
	/**
	 * Builds columnIds from navigation column entities, excluding two titles and article types
	 * "12" and "13", then starts the chain on this worker thread.
	 */
	Runnable m_DownTask = new Runnable() {
		@Override
		public void run() {

			Log.d("OfflineNewsDown", "download task run!");

			m_isDownloading = true;

			columnIds.clear();
			List<NavColumnEntity> navColumns = NavColumnEntityDAO.getInstance().getNavColumnEntitiesById(1505);
			int i = 0;
			if (navColumns != null && navColumns.size() > 0) {
				for (NavColumnEntity navColumnEntity : navColumns) {
					if (!"美女".equals(navColumnEntity.title) && !"读图".equals(navColumnEntity.title) && !"12".equals(navColumnEntity.articleType) && !"13".equals(navColumnEntity.articleType)) {
						// 非离线下载模式时只取前5个栏目
						if (!"DO_OFFLINE_DOWN".equals(doDown)) {
							// Without the DO_OFFLINE_DOWN flag, only the first five eligible
							// columns are kept.
							if (i < 5) {
								i++;
								columnIds.add(navColumnEntity.columnId);
							}
						} else {
							columnIds.add(navColumnEntity.columnId);
						}
					}
				}

			}
			// With no eligible columns, doDownloadChannelList finishes the run immediately.
			channelNum = columnIds.size();
			doDownloadChannelList();
	
		}

	};

	public void setContext(Context context) {
		this.m_Context = context;
	}

	/**
	 * "DO_OFFLINE_DOWN" selects all columns and enables thumbnail downloads; finishDownload clears
	 * it, so it must be set again before each run.
	 */
	public void setDoDownloadFlag(String doDown) {
		this.doDown = doDown;
	}

	/**
	 * Only sets the flag; the chain stops at its next check, which then calls finishDownload.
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
	 * Resets the run state so that the next doDownload starts fresh; the listener sees 99
	 * (setLoadingProgress caps 100), then loadingFinished.
	 */
	private void finishDownload() {
		Log.d("OfflineNewsDown", "finishDownload!");
		m_Listener = null;
		n_Listener = null;
		c_Listener = null;
		m_isDownloading = false;
		doDown = null;
		m_isCancelled = false;
		setLoadingProgress(100);
		setLoadingFinished();
		progress = 0;
		Intent boardcastIntent = new Intent(OFFLINENEWS_DOWNLOAD_COMPLETE_INTENT);
		m_Context.sendBroadcast(boardcastIntent);
	}
	
	/**
	 * Accumulated percentage for the current run, raised by column fractions and per-article
	 * steps.
	 */
	private float progress = 0;

	public interface OfflineloadingListener {
		public void setLoadingProgress(float progress);
		public void loadingFinished();
	}
	private OfflineloadingListener offlineloadingListener;
	
	public void setOfflineLoadingListener(OfflineloadingListener offlineloadingListener){
		this.offlineloadingListener = offlineloadingListener;
	}
	
	private void setLoadingFinished(){
		if (offlineloadingListener != null) {
			offlineloadingListener.loadingFinished();
		}
	}
	
	/**
	 * The listener never sees 100 here: values of 100 or more become 99, and the result is rounded
	 * half-up to one decimal, so 37.25 becomes 37.3; the parameter shadows the field, so the field
	 * is unchanged.
	 */
	private void setLoadingProgress(float progress){
		Log.d("offlinenews", progress + "");
		if (progress >= 100) {
			progress = 99;
		}
		progress = new BigDecimal(progress).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
		if (offlineloadingListener != null) {
			offlineloadingListener.setLoadingProgress(progress);
		}
	}
}
