/*
 * Builds network request tasks for the news client and submits them through one shared instance.
 * Most request methods fill a Params map with a server URL from ClientUtil under the URL-path key
 * and the caller's list under the channels key. They then ask ClientTaskFactory for a task by
 * ClientTaskId, passing the listener, and hand the task to ClientTaskManager through executeTask.
 * Results reach the caller only through the listener; the return value says only whether a task
 * was queued, either as a boolean or as the task itself or null. init must supply a Context before
 * any method that reads m_Context, because the map keys are resource strings.
 */
package com.cn21.android.news.client;

import android.content.Context;

import com.cn21.android.cloundappFramework.PostLogToServerListener;
import com.cn21.android.cloundappFramework.listener.GetWebappLastestVersionListener;
import com.cn21.android.cloundappFramework.listener.WebappUpdateListener;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.base.task.ClientTaskBase.ClientTaskId;
import com.cn21.android.news.base.task.ClientTaskFactory;
import com.cn21.android.news.base.task.ClientTaskManager;
import com.cn21.android.news.client.listener.ClientGetAlbumDetailListener;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.client.listener.ClientGetNewsArticalContentListener;
import com.cn21.android.news.client.listener.ClientGetPressListener;
import com.cn21.android.news.client.listener.ClientGetPromotionListener;
import com.cn21.android.news.client.listener.ClientGetSplashImageListener;
import com.cn21.android.news.client.listener.ClientGetWidgetNewsListListener;
import com.cn21.android.news.entity.WebappInfo;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.SingletonBase;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no request state except the Context, so one instance serves every screen; each call builds
 * a fresh Params map, and nothing from one request carries into the next.
 */
public class NewsAppClient extends SingletonBase {
	
	/**
	 * Parameter bag handed to ClientTaskFactory. Keys are Object, so the same type carries
	 * resource-string names, literal names and, in GetWebappLastestVersion, boxed resource IDs.
	 * Values range from strings and numbers to nested List<Params>, a JsonObject or a WebappInfo.
	 */
	public static class Params extends HashMap<Object, Object>{
		/**
		 * HashMap is Serializable, so a fixed ID keeps the serialized form stable across builds of
		 * this subclass.
		 */
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Shared by nearly every request method for getString and ClientUtil URL lookups. It stays
	 * null until init is called, and a request made before then throws NullPointerException at its
	 * first getString.
	 */
	private Context m_Context = null;
	
	/**
	 * Protected, so outside the package and subclasses the only instance comes from getInstance.
	 */
	protected NewsAppClient() {
		super(true);
	}
	
	/**
	 * The holder class is initialized by the JVM on first access, so the instance is created
	 * lazily and exactly once, without explicit locking.
	 */
	public final static NewsAppClient getInstance() {
		return SingletonHolder.instance;		
	}
	
	private static class SingletonHolder{
		/**
		 * Runs the protected constructor during class initialization of SingletonHolder, which
		 * happens on the first getInstance call.
		 */
		private static NewsAppClient instance = new NewsAppClient(); 
	}

	public Context getContext() {
		return m_Context;
	}

	/**
	 * Single choke point for submission. A null from ClientTaskFactory is not queued and is
	 * reported as false, which callers returning a task turn into a null result. A non-null task
	 * is passed to the shared ClientTaskManager and reported as true whether or not it later
	 * succeeds.
	 */
	private boolean executeTask(ClientTaskBase task){
		if(task != null){
			ClientTaskManager.getInstance().execute(task);
			return true;
		}
		return false;
	}
	
	/**
	 * Delegates to the shared ClientTaskManager, so it affects every task submitted through this
	 * client, not only this caller's.
	 */
	public void shutdownNow(){
		ClientTaskManager.getInstance().shutdownNow();
	}
	
	/**
	 * Only the first non-null Context is kept and later calls are ignored, so the Context passed
	 * first stays in use for the life of the process. A call with null leaves the field null, and
	 * a later call can still set it.
	 */
	public void init(Context ctx){
		if(m_Context == null){
			m_Context = ctx;
		}
	}

	/**
	 * 获取发布的推送消息列表
	 */
	public boolean getPushNews(List<Params> datas,final ClientGetChannelListListener m_listener) {		
		// The channels value is the caller's list object itself, not a copy, so changes the caller
		// makes to it before the task reads it reach the request. The boolean result gives the
		// caller no handle to the task.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getPublishListServerUrl(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_PUBLISHLIST_LIST,p,m_listener);	

		return executeTask(task);
	}
	
	/**
	 * 获取历史发布的推送
	 */
	public ClientTaskBase getHistoryPushNews(List<Params> datas, final ClientGetChannelListListener m_listener) {		
		// Same task id and listener type as getPushNews; only the URL differs. Returning the task
		// gives the caller a handle to the queued request.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getHistoryPublishListServerUrl(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_PUBLISHLIST_LIST,p,m_listener);	

		// A null return here means the factory produced no task, so callers test for null instead
		// of a boolean.
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
		
	/**
	 * 获取发布的编辑推送消息列表
	 */		
	public boolean getEditorPushNews(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Editor-published list: same task id as the other publish-list calls, with a boolean
		// result like getPushNews.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getEditorPublishArticleServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_PUBLISHLIST_LIST,p,m_listener);

		return executeTask(task);		
	}	

	/**
	 * 获取天气
	 */	
	public ClientTaskBase getWeather(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Weather is fetched through the publish-list task id and the channel-list listener. Only
		// the ClientUtil URL sets it apart from the push-news requests.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getWeatherServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_PUBLISHLIST_LIST,p,m_listener);	

		if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}	
	/**
	 * 获取关注列表
	 */
	public ClientTaskBase getFocusList(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Focus list, built the same way as getWeather with its own URL.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getFocusListServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_PUBLISHLIST_LIST,p,m_listener);	

		if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	/**
	 * 获取新闻内容
	 */
	public ClientTaskBase getNewsArticalContent2(List<Params> datas, ClientGetNewsArticalContentListener listener, String url) {
		// Unlike its siblings, the URL comes from the caller and is not checked. A null url is
		// stored as a null value under the URL-path key.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), url);
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.NEWS_CLIENT_TASK_GETNEWSARTICALCONTENT,p,listener);
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	
	/**
	 * 获取新闻内容
	 */
	public ClientTaskBase getNewsArticalContent(String articalIndex, ClientGetNewsArticalContentListener listener){
		// Has a different shape from the list-style calls: no URL-path key, just the article
		// index, a picture size and the comment flag. The picture size comes from
		// ClientUtil.getMPicSize, scaled by the artical_PicSize_Scale string resource.
		// Double.parseDouble throws NumberFormatException if that resource is not numeric, before
		// any task is built.
		Params params = new Params();
		params.put(m_Context.getString(R.string.json_name_articalIndex),articalIndex);

		//+大图大小
		params.put(m_Context.getString(R.string.url_param_name_picSize), 
				ClientUtil.getMPicSize(m_Context, Double.parseDouble(m_Context.getString(R.string.artical_PicSize_Scale))));
		// Stored as the Integer 1, while the other values in this map are strings or the computed
		// size.
		params.put(m_Context.getString(R.string.url_param_name_get_comment), 1);
		ClientTaskBase  task = ClientTaskFactory.getClientTask(
				ClientTaskId.NEWS_CLIENT_TASK_GETNEWSARTICALCONTENT,params,listener);
		
		if (!executeTask(task)) {
			task = null;
		}
				
		return task;
	}
	
	/**
	 * 发表评论
	 */
	public ClientTaskBase postComment(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Posting a comment uses the same task id and listener type as the publish-list fetches
		// above; only the URL sent with the task differs.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.postCommentServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_PUBLISHLIST_LIST,p,m_listener);

		if (!executeTask(task)) {
			task = null;
		}
		
		return task;		
	}
	
	/**
	 * 点赞/取消点赞
	 */
	public ClientTaskBase voteComment(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Vote and unvote share one URL, so whatever tells them apart must travel inside the datas
		// list.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.voteCommentServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_PUBLISHLIST_LIST,p,m_listener);
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;				
	}
	
	/**
	 * 回复评论
	 */
	public ClientTaskBase replyComment(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Reply: same construction as postComment, with the reply URL.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.replyCommentServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_PUBLISHLIST_LIST,p,m_listener);
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;				
	}
	
	
	/**
	 * 获取文章的评论信息列表
	 */
	public ClientTaskBase getArticleReviewList(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Review list for an article: the last of the comment calls that share the publish-list
		// task id.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.articleReviewListServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_PUBLISHLIST_LIST,p,m_listener);
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;		
	}
	
	public ClientTaskBase getChannelList(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Uses NEWS_CLIENT_TASK_GETCHANNELLIST, the task id also used by getChannelList_C,
		// getLocNewsList, getIndexList, getClientConfig and getShareContent.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getArticalListServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.NEWS_CLIENT_TASK_GETCHANNELLIST,p,m_listener);	

		if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	
	
	/**
	 * 我的投诉列表
	 */
	public ClientTaskBase getComplanints(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Complaint-related calls, this one and the five after it plus postU2U, all share
		// CLIENT_TASK_GET_Complanints and differ only in URL.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getComplanintsServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_Complanints,p,m_listener);	

		if (!executeTask(task)) {
			task = null;
		}
		
		return task;		
	}
	
	/**
	 * 用户赞或取消赞
	 */
	public ClientTaskBase ComplanintsDigg(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Like and unlike share one URL, so the datas entries must say which one is meant.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getComplanintsDiggServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_Complanints,p,m_listener);	

		if (!executeTask(task)) {
			task = null;
		}
		
		return task;		
	}
	
	/**
	 * 用户转发文章
	 */
	public ClientTaskBase ComplanintsRepost(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Repost request, with the same construction as the other complaint calls.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getComplanintsRepostServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_Complanints,p,m_listener);	

		if (!executeTask(task)) {
			task = null;
		}
		
		return task;		
	}
	
	/**
	 * 用户评论文章
	 */
	public ClientTaskBase getComplanintcomments(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Comments on a complaint item, built the same way with its own URL.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getComplanintcommentsServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_Complanints,p,m_listener);	

		if (!executeTask(task)) {
			task = null;
		}
		
		return task;		
	}
	
	/**
	 * 客户端反馈互动/舆情投诉
	 */
	public ClientTaskBase sendComplanintContent(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Submits feedback or complaint content; apart from the URL, the map is identical to the
		// read calls around it.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.sendComplanintcontentServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_Complanints,p,m_listener);	

		if (!executeTask(task)) {
			task = null;
		}
		
		return task;		
	}
	/**
	 * 获取投诉详细信息
	 */
	public ClientTaskBase getComplanintcontent(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Detail fetch for a single complaint; which complaint it is must be carried in datas.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getComplanintcontentServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_Complanints,p,m_listener);	

		if (!executeTask(task)) {
			task = null;
		}
		
		return task;		
	}
	
	public ClientTaskBase getChannelList_C(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Same task id as getChannelList, with the alternate article-list URL from
		// getArticalListServerUrl_C.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getArticalListServerUrl_C(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.NEWS_CLIENT_TASK_GETCHANNELLIST,p,m_listener);	

		if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	
	public ClientTaskBase getLocNewsList(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Local news list, built the same way as getChannelList with its own URL.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getLocNewsListServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.NEWS_CLIENT_TASK_GETCHANNELLIST,p,m_listener);	

		if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	
	public ClientTaskBase getIndexList(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// Index list, also on the channel-list task id.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getIndexListServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.NEWS_CLIENT_TASK_GETCHANNELLIST,p,m_listener);	

		if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	

	/*************************************************************************
	 * 获取最新版本的webapp的信息
	 * @param webAppId 应用ID
	 * @param webappVersionCode 版本号
	 * @param listener 接口回调时的回调接口
	 * @return 任务是否已提交执行
	 */

	public boolean GetWebappLastestVersion(String webAppId,Long webappVersionCode,GetWebappLastestVersionListener listener) {
	    // The keys are the R.string resource ID integers, autoboxed to Integer, not the strings
	    // they name, so the task reading this map has to look them up by those IDs. A null
	    // webappVersionCode is stored as a null value, which HashMap accepts. No Context is read,
	    // so this works before init.
	    Params params = new Params();
	    params.put(R.string.url_param_name_webappVersionCode, webappVersionCode);
	    params.put(R.string.url_param_name_eqWebappId, webAppId);

	    ClientTaskBase task = ClientTaskFactory.getClientTask(ClientTaskId.CLIENT_TASK_GET_LASTESTVERSION_WEBAPP, params,listener);
	    
	    return executeTask(task);
	}

	public boolean WebappUpdate(WebappInfo webappInfo, WebappUpdateListener webappUpdateListener) {
		// Uses a literal key rather than a resource string, and needs no Context.
		Params params = new Params();
	    params.put("webappInfo", webappInfo);

	    ClientTaskBase task = ClientTaskFactory.getClientTask(ClientTaskId.CLIENT_TASK_WEBAPP_UPDATE, params,webappUpdateListener);
	    
	    return executeTask(task);		
	}
	
	/*************************************************************************
	 * 添加webapp应用日志
	 * @return 已提交的任务，提交失败时为null
	 */
	public ClientTaskBase PostLogToServer(JsonObject jsonObject, PostLogToServerListener postLogToServerListener) {
		// The whole JsonObject travels under the literal key "logList"; no URL is set here, and no
		// Context is read.
		Params params = new Params();
	    params.put("logList", jsonObject);

	    ClientTaskBase task = ClientTaskFactory.getClientTask(
	    		ClientTaskId.CLIENT_TASK_POST_LOG_TO_SERVER, params,postLogToServerListener);
	    
	    if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	
	/*****************************************************
	 * 获取启动图片
	 */
	public ClientTaskBase GetSplashImgs(ClientGetSplashImageListener clientGetSplashImageListener) {
		// Sends an empty map rather than null, unlike getWidgetNews and getPromotion.
		Params params = new Params();

	    ClientTaskBase task = ClientTaskFactory.getClientTask(
	    		ClientTaskId.CLIENT_TASK_GET_SPLASH_IMAGE, params,clientGetSplashImageListener);
	    
	    if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	
	public boolean GetAlbumDetail( ClientGetAlbumDetailListener listener,Params params) {
		// The caller's Params is passed as-is, null included, and no URL key is added here. Only
		// the debug log runs before the task is built.
		Log.d("GetAlbumDetail", "GetAlbumDetail run now!!");
		ClientTaskBase task = ClientTaskFactory.getClientTask(ClientTaskId.CLIENT_TASK_GET_ALBUM_DETAIL, params,listener);
		    return executeTask(task);
	}
	/**
	 * 获取widget头条
	 */
	public boolean getWidgetNews(ClientGetWidgetNewsListListener w_listener )
	{
		// Passes null instead of a Params map, so the widget task has to run without any
		// parameters from this client.
		ClientTaskBase task = ClientTaskFactory.getClientTask(
	    		ClientTaskId.CLIENT_TASK_GET_WIDGET_NEWSLIST, null,w_listener);
		return executeTask(task);
	}
	/**
	 * 获取推广信息广告
	 */
	public boolean getPromotion(ClientGetPromotionListener p_listener )
	{
		// Also passes null params, and logs before building the task.
		Log.d("getPromotion", "promotion run now!");
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_PROMOTION, null,p_listener);
		return executeTask(task);
	}
	
	/**
	 * 默认颗道列表
	 */
	public ClientTaskBase getDefaultNav(ClientGetChannelListListener mListener){
		// Sends only the URL, with no channels key.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getDefualtNavServerUrl(m_Context));
	
		ClientTaskBase task = ClientTaskFactory.getClientTask(ClientTaskId.CLIENT_TASK_GET_DEFAULTNAV, p,mListener);
	    
	    if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	
	public ClientTaskBase getNav(ClientGetChannelListListener mListener,List<Params> datas){
		// Uses the same URL and task id as getDefaultNav but adds the caller's channel list. The
		// listener comes first in the argument order, unlike most methods here.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getDefualtNavServerUrl(m_Context));
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(ClientTaskId.CLIENT_TASK_GET_DEFAULTNAV, p,mListener);
	    
	    if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	/**
	 * 订阅颗道列表
	 */
	public ClientTaskBase getSubscribeNav(ClientGetChannelListListener mListener){
		// Shares CLIENT_TASK_GET_DEFAULTNAV with the two nav calls above and differs only by the
		// subscribe URL.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getSubscribeNavServerUrl(m_Context));
	
		ClientTaskBase task = ClientTaskFactory.getClientTask(ClientTaskId.CLIENT_TASK_GET_DEFAULTNAV, p,mListener);
	    
	    if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	
	public ClientTaskBase getHotRearchTagsList(ClientGetChannelListListener hListener) {
		// Has its own task id and sends only the URL.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getHotSearchTagServerUrl(m_Context));
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_HOTSEARCHTAGS_LIST, p,hListener);	

		if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	public ClientTaskBase getClientConfig(ClientGetChannelListListener m_listener){
		// Client configuration is fetched through the channel-list task id, with a URL and no
		// channels.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getClientConfigServerUrl(m_Context));
	
		ClientTaskBase task = ClientTaskFactory.getClientTask(ClientTaskId.NEWS_CLIENT_TASK_GETCHANNELLIST, p,m_listener);
	    
	    if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	
	public ClientTaskBase getUserCommentList(List<Params> datas, final ClientGetChannelListListener u_listener){
		// The user's comment list is fetched through the publish-list task id.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.gettUserCommentListServerUrl(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),datas);
		
		ClientTaskBase task = ClientTaskFactory.getClientTask(ClientTaskId.CLIENT_TASK_GET_PUBLISHLIST_LIST, p,u_listener);
	    
	    if (!executeTask(task)) {
			task = null;
		}
		
		return task;		
	}
	
	public ClientTaskBase getArticlePicList(List<Params> datas, final ClientGetChannelListListener u_listener){
		// Article picture list, also on the publish-list task id.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getArticlePicListServerUrl(m_Context));			
		p.put(m_Context.getString(R.string.url_param_name_channels),datas);
		
		ClientTaskBase task = ClientTaskFactory.getClientTask(ClientTaskId.CLIENT_TASK_GET_PUBLISHLIST_LIST, p,u_listener);
	    
	    if (!executeTask(task)) {
			task = null;
		}
		
		return task;		
	}
	
	/**
	 * 获取文章热度
	 */
	public ClientTaskBase getSummaryHotDegree(List<Params> datas, final ClientGetNewsArticalContentListener u_listener){
		// Uses the article-content task id and listener type, like getNewsArticalContent2, but
		// takes its URL from ClientUtil.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getSummaryHotDegreeServerUrl(m_Context));			
		p.put(m_Context.getString(R.string.url_param_name_channels),datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(ClientTaskId.NEWS_CLIENT_TASK_GETNEWSARTICALCONTENT, p,u_listener);
	    
	    if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	
	/**
	 * 获取分享内容
	 */
	public ClientTaskBase getShareContent(ClientGetChannelListListener s_listener,String articleId){
		 // Wraps a single articleId into the list-of-Params shape that the list-style calls pass
		 // in. For example, articleId "123" becomes channels → [{articleId: "123"}], next to the
		 // share URL. A null articleId is kept as a null value.
		 Params p = new Params(); 
		 p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getShareContentServerUrl(m_Context));
		 List<Params> params = new ArrayList<Params>();
		 Params param = new Params();
	     param.put(m_Context.getString(R.string.url_param_name_articleId), articleId);
	     params.add(param);
	     p.put(m_Context.getString(R.string.url_param_name_channels), params);
		
		 ClientTaskBase task = ClientTaskFactory.getClientTask(
					ClientTaskId.NEWS_CLIENT_TASK_GETCHANNELLIST,p,s_listener);
		 
		 if (!executeTask(task)) {
			 task = null;
		 }
		
		 return task;
	}
	
	
	
	public ClientTaskBase postU2U(List<Params> ps,final ClientGetChannelListListener m_listener){
		// Shares the complaint task id although its URL comes from getU2UServerUrl.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getU2UServerUrl(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),ps);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_Complanints,p,m_listener);		
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;	
	}
	/**************************************************************************
	 * 上传用户日志
	 */
	public ClientTaskBase reportUserActions(String stayTime, String msg,
			final ClientGetChannelListListener postLogToServerListener) {
		// Uses literal keys and no URL, and never reads the Context, so it does not depend on
		// init.
		Params params = new Params();
	    params.put("stayTime", stayTime);
	    params.put("userActionMsg", msg);
	    ClientTaskBase task = ClientTaskFactory.getClientTask(
	    		ClientTaskId.CLIENT_TASK_REPORT_USER_ACTION, params,postLogToServerListener);
	    
	    if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}

	public ClientTaskBase FreeNiub(List<Params> datas,final ClientGetChannelListListener m_listener){
		// This URL is also used by getUserCoin; the two requests differ only by task id.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.niuBServerUrl(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_NIUB,p,m_listener);		
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;	
	}

	public ClientTaskBase getUserCoin(List<Params> datas,final ClientGetChannelListListener m_listener){
		// Same URL as FreeNiub, with CLIENT_TASK_GET_GETUSERCOIN.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.niuBServerUrl(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels), datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_GETUSERCOIN,p,m_listener);	
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;		
	}
	
	/**
	 * 获取媒体列表
	 */
	public ClientTaskBase getPresses(final ClientGetPressListener.GetPressesListener listener) {		
		// The parentId is fixed at the Integer 0, and the key is a literal rather than a resource
		// string.
		Params p = new Params();
		p.put("parentId", 0);
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getPressListUrl(m_Context));				
		ClientTaskBase task = ClientTaskFactory.getClientTask(ClientTaskId.CLIENT_TASK_GET_PRESSES,p,listener);

		if (!executeTask(task)) {
			task = null;
		}
		return task;
	}
	
	/**
	 * 按调用方传入的参数获取媒体列表
	 */
	public ClientTaskBase getPressesSubcriptions(final ClientGetPressListener.GetPressDetailListListener listener, Params p) {		
		// A null map is replaced with a new one. A caller's map is changed in place: the URL-path
		// key is set or overwritten, so the caller's object holds that key after the call.
		if (p == null) {
			p = new Params();
		}
		// Written last, so any URL path the caller put in p is replaced by the press-list URL.
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getPressListUrl(m_Context));
		
		ClientTaskBase task = ClientTaskFactory.getClientTask(ClientTaskId.CLIENT_TASK_GET_PRESSES,p,listener);

		if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	
	/**
	 * 创建瓶子
	 */
	public ClientTaskBase createBottle(List<Params> datas, final ClientGetChannelListListener m_listener) {
		// The bottle calls each have their own task id, except the two reply calls, which share
		// CLIENT_TASK_REPLY_RELAY_BOTTLE.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.createBottleServerUrl(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_CREATE_BOTTLE,p,m_listener);		
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;			
	}
	/**
	 *自己销毁瓶子
	 */
	public ClientTaskBase destoryBottle(List<Params> datas, final ClientGetChannelListListener m_listener){
		// Destroy request, sent with the destroyRelayBottle URL and its own task id.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.destroyRelayBottle(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_DESTORY_RELAY_BOTTLE,p,m_listener);		
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;	
	}
	/**
	 * 扔出瓶子
	 */
	public ClientTaskBase dropRelayBottle(List<Params> datas, final ClientGetChannelListListener m_listener){
		// Drop request, built the same way with its own URL and task id.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.dropRelayBottle(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_DROP_RELAY_BOTTLE,p,m_listener);		
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;	
	}
	/**
	 * 打开瓶子,获取瓶子信息
	 */
	public ClientTaskBase getBottleInfo(List<Params> datas, final ClientGetChannelListListener m_listener){
		// Fetches a single bottle's information; the bottle to open must be identified inside
		// datas.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getBottleInfo(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_BOTTLE_INFO,p,m_listener);		
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;	
	}
	
	public ClientTaskBase getBottleReplyList(List<Params> datas, final ClientGetChannelListListener m_listener){
		// Reply list for a bottle, with its own task id.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getBottleRelayList(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GET_BOTTLE_REPLY_LIST,p,m_listener);		
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;	
	}
	
	public ClientTaskBase replyRelayBottle(List<Params> datas, final ClientGetChannelListListener m_listener){
		// Shares its task id with replyRelayPickedBottle; the URL tells the two apart.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.replyRelayBottle(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_REPLY_RELAY_BOTTLE,p,m_listener);		
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;	
	}
	
	public ClientTaskBase replyRelayPickedBottle(List<Params> datas, final ClientGetChannelListListener m_listener){
		// Same task id as replyRelayBottle, with the picked-bottle URL.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.replyRelayPickedBottle(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_REPLY_RELAY_BOTTLE,p,m_listener);		
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;	
	}
	/**
	 * 瓶子列表
	 */
	public ClientTaskBase myBottleList(List<Params> datas, final ClientGetChannelListListener m_listener){
		// Lists the user's own bottles, with its own task id.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.myBottleList(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_MY_BOTTLE_LIST,p,m_listener);		
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;	
	}
	
	public ClientTaskBase getSearchArticleList(List<Params> datas, final ClientGetChannelListListener m_listener,Context m_Context){
		// The m_Context parameter shadows the field, so this method uses the caller's Context
		// throughout and works even if init was never called.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getSearchArticleListServerUrl(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GETSEARCHARTICLELIST,p,m_listener);
		// Prints the whole map through HashMap.toString, including the nested datas entries.
		Log.d("NewsAppClient", "params"+p);
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	
	public ClientTaskBase getSubedKeywords(List<Params> datas, final ClientGetChannelListListener m_listener,Context m_Context){
		// Like getSearchArticleList, it reads the Context parameter rather than the field.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getSubedKeywordsServerUrl(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_GETSEARCHKEYWORDS,p,m_listener);		
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	
	
	
	public ClientTaskBase submitOnlineUser(List<Params> datas,ClientGetChannelListListener m_listener){
		// Online-user submission, with its own task id and the usual URL-plus-channels map.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getSubmitOnlineUserServerUrl(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_SUBMIT_ONLINE_USER,p,m_listener);		
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	/**
	 * 同步用户信息
	 */
	public ClientTaskBase syncUserInfo(List<Params> datas,ClientGetChannelListListener m_listener){
		// User-info sync, built the same way with its own task id.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getSyncUserInfoServerUrl(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),datas);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_SYNC_USER_INFO,p,m_listener);		
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;
	}
	
	/**
	 * CT更新用户信息
	 * **/
	public ClientTaskBase upgateCTUserNickName(List<Params> ps,final ClientGetChannelListListener m_listener){
		// Nickname update, with the same construction and its own task id.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getCTUpdateUserInfoServerUrl(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),ps);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_CT_UPGATE_USER_INFO,p,m_listener);
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;		
	}
	
	/***************************************************************
	 * 更新用户状态
	 */
	public ClientTaskBase clientUpateUserStatus(List<Params> ps,final ClientGetChannelListListener m_listener){
		// User-status update, the last of the URL-plus-channels requests.
		Params p = new Params();
		p.put(m_Context.getString(R.string.url_param_name_url_path), ClientUtil.getClientUpateUserStatusUrl(m_Context));				
		p.put(m_Context.getString(R.string.url_param_name_channels),ps);
		ClientTaskBase task = ClientTaskFactory.getClientTask(
				ClientTaskId.CLIENT_TASK_CLIENT_UPDATE_USER_STATUS,p,m_listener);		
		
		if (!executeTask(task)) {
			task = null;
		}
		
		return task;	
	}
	
	
	
	/**
     * 客户端错误码
     */
	public enum Client_Error{		
		/**
		 * The codes have gaps (0, 4000s, 5000, 9000, 10000s, 11000), so converting an int must go
		 * through valueOfCode, not ordinal() or values()[i].
		 */
		CLIENT_ERROR_SUCCESS(0),							//成功 
		CLIENT_ERROR_LACKOFPARAMS(4000),					//缺少消息体中若干必须字段参数项
		CLIENT_ERROR_INVALIDPARAMS(4001),					//传递不合法的参数
		CLIENT_ERROR_PARAMSENCODE_ERROR(4002),				//参数编码错误
		CLIENT_ERROR_DATAOPERATION(5000),					//数据操作错误
		CLIENT_ERROR_OTHERS(9000),							//其他错误		
		CLIENT_ERROR_NETWORK(10000),						//网络错误
		CLIENT_ERROR_FILEIO(10001),						//文件 IO
		CLIENT_ERROR_RESPONSEDATA(11000);					//解析返回数据失败
		
		/**
		 * Final, and set only by the constructor, so each constant's code never changes.
		 */
		private final int code;
		Client_Error(int value) {
	        this.code = value;
	    }
		public int code() { return code; }
		/**
		 * Scans values() in declaration order and returns the first constant whose code matches.
		 * The for statement's only body is the if, so the fallback return runs only after every
		 * constant has been tried.
		 */
		public static Client_Error valueOfCode(int code) {
			for (Client_Error err : values())
        	if (err.code() == code) {
            	return err;
            }
	
        	// Any code not listed falls back here. For example, 404 or -1 both become
        	// CLIENT_ERROR_OTHERS, so its code() is 9000, and callers cannot tell an unknown code
        	// from a real 9000.
        	return Client_Error.CLIENT_ERROR_OTHERS;
    	}
	}
}
