/*
 * Static helpers for the news client, in five groups. It builds request URLs by joining a server
 * base, picked by whether the build is debuggable, with API paths held in string resources. It
 * turns parameter maps into query strings or NameValuePair lists. It reads device identity and
 * screen metrics, with a serial number that is generated once and kept in Preferences. It resolves
 * cache and data directories and clears old files and DAO rows by age. It starts or cancels the
 * app's background services through the context returned by AppApplication.getAppContext().
 */
package com.cn21.android.news.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.dao.ChannelListNewsDAO;
import com.cn21.android.news.dao.CollectArticleDAO;
import com.cn21.android.news.dao.HotWordEntityDAO;
import com.cn21.android.news.dao.MyBottleListDao;
import com.cn21.android.news.dao.PublishListEntityDAO;
import com.cn21.android.news.dao.UserCommentDAO;
import com.cn21.android.news.dao.WebappInfoDAO;
import com.cn21.android.news.entity.WebappInfo;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.service.DownloadSplashService;
import com.cn21.android.news.service.EditorPushNewsService;
import com.cn21.android.news.service.LogService;
import com.cn21.android.news.service.OfflineNewsService;
import com.cn21.android.news.service.OfflineNewsService_old;
import com.cn21.android.news.service.PushNewsService;
import com.cn21.android.news.service.ReportUserActionService;
import com.cn21.android.news.utils.AndroidEnv;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NewsClientPathManager;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Stateless holder of static methods, apart from quitApp, which is the one instance method. The
 * one field is the format string that getFixedUserSerialNumberParams fills with the encoded serial
 * number.
 */
public class ClientUtil {

	/** URL添加必须固定的参数(userSerialNumber)格式化字符串*/
	private final static String fixParamFmt = "userSerialNumber=%s";
	
	
	
	/**
	 * 从Preference里面取得序列号
	 * @param context
	 * @return
	 */
   public static String getSerialNumber(Context context){
		 // Reads the stored serial number but never creates one. When the preference is empty it
		 // returns "-1". It shares its key with getUserSerialNumber, so it returns a real value
		 // only after that method has run at least once.
		 Log.d("ClintUtil", ">>>>getSerialNumber");	
		 Preferences pref = new Preferences(context);
		 String serialNumber = pref.getString(R.string.pref_key_userserialnumber, "");
		 if (serialNumber.equals("")) {
			 serialNumber = "-1";	
		 }
		return serialNumber;
   }
	
   
   /**
    * 从Preference里面取得UP_ACCESSTOKEN
    * @param context
    * @return
    */
  public static String getUserAccessToken(Context context){
		 // The key is the literal "UP_ACCESSTOKEN", not a resource id. Callers get an empty
		 // string, not null, when no token has been stored.
		 Log.d("ClintUtil", ">>>>getUserAccessToken");
		 Preferences pref = new Preferences(context);
		 String AccessToken = pref.getString("UP_ACCESSTOKEN", "");
		 return AccessToken;
  }
   
  
  
  /**
   * 生成唯一标识UUID
   * @param context
   * @return
   */
   public static String genSerialNumber(Context context){  
        // Derives a device-bound identifier from the IMEI, the SIM serial and the ANDROID_ID. On
        // Android, the TelephonyManager calls need the phone-state permission and throw
        // SecurityException without it.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  	  
        // Prefixing with "" turns a null result into the text "null", so the hashCode calls below
        // never hit a null reference.
        String tmIMEI = "" + tm.getDeviceId();
        String tmICCID = "" + tm.getSimSerialNumber();
        String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID); 	
        // The most significant 64 bits come from the ANDROID_ID hash. The least significant bits
        // are the SIM-serial hash shifted into the upper half, ORed with the IMEI hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmICCID.hashCode() << 32) | tmIMEI.hashCode());
	    String serialNumber = deviceUuid.toString();
	  	// The UUID text is passed through SecurityUtil.md5. The same three inputs produce the same
	  	// serial number on every call.
	  	return SecurityUtil.md5(serialNumber);	     
  }

  /**
   * Lazily creates the serial number. The first call with an empty preference generates it and
   * stores it under the same key that getSerialNumber reads. Later calls return the stored value,
   * so the identifier stays fixed even if the hardware inputs change.
   */
  public static String getUserSerialNumber(Context context){  
		Log.d("ClintUtil", "get User SerialNumber!");
		Preferences pref = new Preferences(context);
		String userSerialNumber = pref.getString(R.string.pref_key_userserialnumber, "");
		if (userSerialNumber.equals("")) {
			userSerialNumber = genSerialNumber(context);
			// Persisting here is what makes the value stable. Without it, every call would
			// regenerate the hash, and a new SIM would change the ID.
			pref.putString(R.string.pref_key_userserialnumber, userSerialNumber);
		} 
		return userSerialNumber;
}
   

  
  /**
	 * 获取 状态栏高度
	 * 
	 * @return int
	 */
	public static int getStatusBarHeight(Context context) {
		// Reads the platform's internal status_bar_height dimension by reflection. It returns 0
		// when the class, field or resource cannot be read.
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			// The static field holds a resource id, read through a throwaway instance. That id is
			// then resolved to pixels for the current display.
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
	
  /**
   * Builds the device-report JSON, taking each property name from a string resource. As a side
   * effect, getUserSerialNumber here may generate and store the serial number.
   */
  public static JsonObject getDeviceParameters(Context context) {
	  JsonObject json = new JsonObject();
	  //是否首次打开
	  Preferences pref = new Preferences(context);
	  int openTimes = pref.getInt(R.string.pref_key_openTimes, 0);
	  // Only an open count of exactly 1 reports a first open. For example, 0 (never counted) gives
	  // 0, 1 gives 1, and 5 gives 0. The value depends on something else incrementing
	  // pref_key_openTimes before this runs.
	  int whetherFirstOpen = (openTimes == 1)?1:0;
	  json.addProperty(context.getString(R.string.json_name_whetherFirstOpen), whetherFirstOpen);
	  json.addProperty(context.getString(R.string.json_name_userSerialNumber), getUserSerialNumber(context));
	  json.addProperty(context.getString(R.string.json_name_systemVersion), AppApplication.getSystemVersion());
	  json.addProperty(context.getString(R.string.json_name_systemVersionCode), AppApplication.getSystemVersionCode());
	  json.addProperty(context.getString(R.string.json_name_appVersion), AppApplication.getAppVersion());
	  json.addProperty(context.getString(R.string.json_name_appVersionName), AppApplication.getAppVersionName());
	  json.addProperty(context.getString(R.string.json_name_clientWidth), getClientWidth(context));
	  json.addProperty(context.getString(R.string.json_name_clientHeight), getClientHeight(context));
	  json.addProperty(context.getString(R.string.json_name_density), getScreenDensity(context));
	  json.addProperty(context.getString(R.string.json_name_densityDpi), getScreenDpi(context));
	  return json;
  }
  
  
   
   
   /**
    * 得到服务器地址
    * @return
    */
   public static String getServerUrl(Context context){
	    String serverUrl;
	    // When AndroidEnv.isDebuggable is true, the api_server_url resource is used. Otherwise
	    // api_server_url_debug is used. Only getUpgradeUrl in this class builds on this base.
	    if(AndroidEnv.isDebuggable(context))
	    {
		 serverUrl = context.getString(R.string.api_server_url);
	    }
	    else
	    {
		 serverUrl = context.getString(R.string.api_server_url_debug);
	    }
	    Log.i(context.getString(R.string.log_tag),"serverUrl:" +serverUrl);
		return serverUrl;
   }
   
   
   
   public static String getNewServerUrl(Context context){
	    String serverUrl;
	    // Same selection rule as getServerUrl, applied to the "_new" pair of resources.
	    if(AndroidEnv.isDebuggable(context))
	    {
		 serverUrl = context.getString(R.string.api_server_url_new);
	    }
	    else
	    {
		 serverUrl = context.getString(R.string.api_server_url_debug_new);
	    }
	    Log.i(context.getString(R.string.log_tag),"serverUrl:" +serverUrl);
		return serverUrl;
   }
   
   
   public static String getV2ServerUrl(Context context){
	    String serverUrl;
	    // Same selection rule, applied to the v2 resources. This is the base that
	    // getRequestBaseUrl prepends to most API paths in this class.
	    if(AndroidEnv.isDebuggable(context))
	    {
		 serverUrl = context.getString(R.string.api_v2_server_url_new);
	    }
	    else
	    {
		 serverUrl = context.getString(R.string.api_v2_server_url_debug_new);
	    }
	    Log.i(context.getString(R.string.log_tag),"serverUrl:" +serverUrl);
		return serverUrl;
   }
   
   
   
   public static String getFixedUserSerialNumberParams(){
	    // Uses the one-argument URLEncoder.encode, which encodes with the platform default
	    // charset. It reads the serial number from AppApplication, not from Preferences.
	    String params = String.format(fixParamFmt, URLEncoder.encode(AppApplication.getUserSerialNum()));
		return params;
   }

	
	
	/**
	 * 根据Api接口得到完整的请求Url
	 * @param context 应用上下文
	 * @param apiPath api路径
	 * @return 返回完整url
	 */
	public static String getRequestBaseUrl(Context context,String apiPath)
	{
		// Plain concatenation with no separator inserted. The base or apiPath must supply the
		// slash between them: base "h/x/" plus path "a.do" gives "h/x/a.do".
		String Url=String.format("%s%s", getV2ServerUrl(context),apiPath);
		return Url;
	}
	
	
	/**
	 * 得到新闻详细内容的Url
	 * @param context
	 * @return
	 */
	public static String getArticalContentUrl(Context context)
	{
		// Like most getters below, this resolves a path resource against the v2 base. Changing the
		// v2 resources moves all of these endpoints together.
		return getRequestBaseUrl(context, context.getString(R.string.api_artical_getArtical));
				
	}
	
	
	/**
	 * 得到首页顶部新闻列表的Url
	 * @param context
	 * @return
	 */
	public static String getWidgetNewsListUrl(Context context)
	{
		return getRequestBaseUrl(context, context.getString(R.string.api_getWidget_news_list));
	}
	
	
	
	/**
	 * 得到推广文章的Url
	 * @param context
	 * @return
	 */
	public static String getPromotionUrl(Context context)
	{
		// Returned as-is from resources, with no server base. This resource must therefore hold a
		// complete URL.
		return  context.getString(R.string.api_promotion_url);
	}
	
	/**
	 * 得到专辑详细内容的Url
	 * @param context
	 * @return
	 */
	public  static String getAblumeDetailUrl(Context context)
	{
		return getRequestBaseUrl(context, context.getString(R.string.api_getAlbumDetail));
	}

	/**
	 * 获取文章列表API Url
	 * @param context
	 * @return
	 */
	public  static String getArticalListServerUrl(Context context)
	{	
		// A bare "%s" format returns its argument unchanged, so this equals getRequestBaseUrl on
		// the path.
		String Url=String.format("%s", getRequestBaseUrl(context,context.getString(R.string.api_artical_getArticalList)));
		return Url;	
	}
	
	
	public static String getComplanintsServerUrl(Context context)
	{
		// These complaint, digg, repost, u2u, report and upload getters return their resource
		// strings whole. Their values do not follow the debuggable switch.
		String Url=String.format("%s",context.getString(R.string.complanints_url));
		return Url;
	}
	
	public static String getComplanintsDiggServerUrl(Context context)
	{
		String Url=String.format("%s",context.getString(R.string.ts_digg_url));
		return Url;
	}

	public static String getComplanintsRepostServerUrl(Context context)
	{
		String Url=String.format("%s",context.getString(R.string.ts_repost_url));
		return Url;
	}

	
	
	public static String getU2UServerUrl(Context context)
	{
		String Url=String.format("%s",context.getString(R.string.u2u_url));
		return Url;
	}
	
	
	public static String getReportUserActionUrl(Context context)
	{
		String Url=String.format("%s",context.getString(R.string.report_user_action));
		return Url;
	}
	
	
	
	public static String getComplanintcommentsServerUrl(Context context)
	{
		String Url=String.format("%s",context.getString(R.string.complanintcomments_url));
		return Url;
	}
	
	public static String getComplanintcontentServerUrl(Context context)
	{
		String Url=String.format("%s",context.getString(R.string.complanintcontent_url));
		return Url;
	}
	
	public static String sendComplanintcontentServerUrl(Context context)
	{
		String Url=String.format("%s",context.getString(R.string.send_complanintcontent_url));
		return Url;
	}
	
	public static String getUploadPicServerUrl(Context context)
	{
		String Url=String.format("%s",context.getString(R.string.upload_pic_url));
		return Url;
	}
	
	
	
	
	
	
	
	/**
	 * 获取文章列表API Url
	 * @param context
	 * @return
	 */
	public  static String getArticalListServerUrl_C(Context context)
	{	
		String Url=String.format("%s", getRequestBaseUrl(context,context.getString(R.string.api_artical_getArticalList_C)));
		return Url;
	}
	
	
	public  static String getLocNewsListServerUrl(Context context)
	{	
		String Url=String.format("%s", getRequestBaseUrl(context,context.getString(R.string.api_get_locnews_ArticalList)));
		return Url;
	}
	
	
	/**
	 * 获取文客户端配置文件
	 * @param context
	 * @return
	 */
	public static String getClientConfigServerUrl(Context context)
	{
		String Url=String.format("%s", getRequestBaseUrl(context,context.getString(R.string.client_config_url)));
		return Url;
	}
	
	
	/**
	 * 获取默认导航
	 * @param context
	 * @return
	 */
	public static String getDefualtNavServerUrl(Context context)
	{
		String Url=String.format("%s", getRequestBaseUrl(context,context.getString(R.string.default_nav_url)));
		return Url;
	}
	
	/**
	 * 获取订阅导航
	 * @param context
	 * @return
	 */
	public static String getSubscribeNavServerUrl(Context context)
	{
		String Url=String.format("%s", getRequestBaseUrl(context,context.getString(R.string.subscribe_nav_url)));
		return Url;
	}
	
	/**
	 * 获取发表日志热词列表
	 * @param context
	 * @return
	 */
	public  static String getHotSearchTagServerUrl(Context context)
	{
		String Url=String.format("%s", getRequestBaseUrl(context,context.getString(R.string.hot_search_tags_list)));
		return Url;
	}
	
	/**
	 * 获取历史发表日志的URL
	 * @param context
	 * @return
	 */
	
	public  static String getHistoryPublishListServerUrl(Context context)
	{
		String Url=String.format("%s", getRequestBaseUrl(context,context.getString(R.string.history_publish_list)));
		return Url;
	}
	
	/**
	 * 获取发表编辑日志的URL
	 * @param context
	 * @return
	 */
	
	public  static String getPublishListServerUrl(Context context)
	{
		String Url=String.format("%s", getRequestBaseUrl(context,context.getString(R.string.publish_list)));
		return Url;
	}
	
	/**
	 * 编辑发表日志的Url
	 * @param context
	 * @return
	 */
	public static String getEditorPublishArticleServerUrl(Context context)
	{
		String Url=String.format("%s", getRequestBaseUrl(context,context.getString(R.string.editor_publish_article)));
		return Url;
		
	}
	
	
	public static String getWeatherServerUrl(Context context)
	{
		String Url=String.format("%s",context.getString(R.string.get_weather_url));
		return Url;
	}
  
	
	public static String getFocusListServerUrl(Context context)
	{
		String Url=String.format("%s", getRequestBaseUrl(context,context.getString(R.string.get_focus_list_url)));
		return Url;
	}
	
	public static String gettUserCommentListServerUrl(Context context)
	{
		String Url=String.format("%s", getRequestBaseUrl(context,context.getString(R.string.user_comment_url)));
		return Url;
	}
	 
	public static String getArticlePicListServerUrl(Context context){
		String Url = String.format("%s", getRequestBaseUrl(context, context.getString(R.string.article_pic_list_url)));
		return Url;
	}
	
	public static String postCommentServerUrl(Context context){
		// Delegates to NetAccessor, so the context parameter is unused here and in
		// replyCommentServerUrl.
		String Url = NetAccessor.getPostCommentUrl();
		return Url;
	}
	
	public static String replyCommentServerUrl(Context context){
		String Url = NetAccessor.getReplyCommentUrl();
		return Url;
	}
	
	
	public static String getSummaryHotDegreeServerUrl(Context context){
		String Url=String.format("%s", context.getString(R.string.get_SummaryHotDegree_url));
		return Url;
	}
	
	
	public static String voteCommentServerUrl(Context context){
		String Url=String.format("%s", context.getString(R.string.vote_comment_url));
		return Url;
	}
	
	
	/**
	 * Declared to return Object although the value is a String. Callers must cast, or call
	 * toString, to use it as text.
	 */
	public static Object articleReviewListServerUrl(Context context){
		String Url=String.format("%s", context.getString(R.string.article_review_list_url));
		return Url;
	}
	
	public static String getShareContentServerUrl(Context context)
	{
		String Url=String.format("%s", getRequestBaseUrl(context,context.getString(R.string.get_share_content_url)));
		return Url;
	}
	
	/**
	 * 获取首页导航APIUrl
	 * @param context
	 * @return
	 */
	public  static String getIndexListServerUrl(Context context)
	{
		String Url=String.format("%s", getRequestBaseUrl(context,context.getString(R.string.api_getIndex_list)));
		return Url;
	}
	
	
	
	/**
	 * 获取文章列表API Url
	 * @param context 应用上下文
	 * @param params Url参数
	 * @return
	 */
	public  static String getArticalServerUrl(Context context,NewsAppClient.Params params)
	{
		
		// Joins the v2 article-list URL and the query built by getParamsRequestString with an '&'.
		// That helper's output also begins with '&'.
		String Url=String.format("%s&%s", getRequestBaseUrl(context,context.getString(R.string.api_artical_getArticalList)),getParamsRequestString(context,params));
		return Url;
	}
	
	/**
	 * 将Params参数列表转换成Http字符串格式
	 * @param context
	 * @param params
	 * @return
	 */
	public static String getParamsRequestString(Context context, NewsAppClient.Params params)
	{
		// Prefixes every pair with '&', so {a=1} gives "&a=1" and {a=1, b=2} gives "&a=1&b=2", in
		// keySet order. An empty map returns null, not "".
		Set<Object> paramsNames=params.keySet();
		String paramString=null;
		for (Iterator iterator = paramsNames.iterator(); iterator.hasNext();) {
			Object key = iterator.next();
			if (paramString==null) {
				paramString="&";
			} else {
				paramString+="&";
			}
			// Values are looked up by the key's string form and appended without URL encoding. A
			// null value becomes the text "null".
			paramString+=key.toString()+"="+params.get(key.toString());
		}
		return  paramString;
	}
	
	
	public static String getChannelListParamsRequestString(Context context, List<NewsAppClient.Params>  params)
	{
		// Encodes a list of maps as "key:value" pairs joined by ',' within a map and ';' between
		// maps. For example, [{a=1, b=2}, {c=3}] gives "a:1,b:2;c:3". A null or empty list gives
		// "".
		String paramString="";
		int index = 0;
		if (params!=null&&params.size()>0) {
			for (NewsAppClient.Params p : params) {
				Set<Object> paramsNames=p.keySet();
				if (index!=0) paramString+=";";
				boolean addFlag = false;
				for (Iterator iterator = paramsNames.iterator(); iterator.hasNext();) {
					Object key = iterator.next();
					// addFlag places the comma only between pairs, never before the first one.
					// index does the same for the semicolon between maps.
					if(addFlag) paramString+=","; //注意分割符前后
					paramString+=key.toString()+":"+p.get(key.toString());
					addFlag = true;
				}
				index++;
			}
			return  paramString;
		} 
		return  paramString;
	}
	
	
	
	public static String getChannelListParamsRequestString2(Context context, List<NewsAppClient.Params>  params)
	{
		// Same walk as the previous method, but it emits query syntax. [{a=1, b=2}, {c=3}] gives
		// "a=1&b=2&c=3", with no leading '&' and no encoding. Null or empty input gives "".
		String paramString="";
		int index = 0;
		if (params!=null&&params.size()>0) {
			for (NewsAppClient.Params p : params) {
				Set<Object> paramsNames=p.keySet();
				if (index!=0) paramString+="&";
				boolean addFlag = false;
				for (Iterator iterator = paramsNames.iterator(); iterator.hasNext();) {
					Object key = iterator.next();
					if(addFlag) paramString+="&";  //注意分割符前后
					paramString+=key.toString()+"="+p.get(key.toString());
					addFlag = true;
				}
				index++;
			}
			return  paramString;
		} 
		return  paramString;
	}
	
	
	/**
	 * 将Params转换成NameValuePair list
	 * @param context
	 * @param params
	 * @return
	 */
	public static List<NameValuePair> getNameValuePairFromParams(Context context, NewsAppClient.Params params)
	{
		// Entries whose value is null are dropped instead of being sent as "null". Values become
		// text through toString.
		List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
		Set<Object> paramsNames=params.keySet();
		for (Iterator iterator = paramsNames.iterator(); iterator.hasNext();) {
			Object key = iterator.next();
			if (params.get(key.toString())!=null) {
				nameValuePairs.add(new BasicNameValuePair(key.toString(), params.get(key.toString()).toString()));
			}
		}
		return nameValuePairs;
	}
	
	/**
	 * 将Params列表转换成NameValuePair list
	 * @param context
	 * @param paramsList
	 * @return
	 */
	public static List<NameValuePair> getNameValuePairFromParams2(Context context, List<NewsAppClient.Params> paramsList)
	{
		// Flattens every map into one list. A key present in two maps yields two pairs, in list
		// order. Null values are skipped, and a null or empty list gives an empty list.
		List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
		if (paramsList!=null&&paramsList.size()>0) {
			for (NewsAppClient.Params params : paramsList) {
				Set<Object> paramsNames=params.keySet();
				for (Iterator iterator = paramsNames.iterator(); iterator.hasNext();) {
					Object key = iterator.next();
					if (params.get(key.toString())!=null) {
						nameValuePairs.add(new BasicNameValuePair(key.toString(), params.get(key.toString()).toString()));
					}
				}
			}
			return nameValuePairs;
		}
		return nameValuePairs;
	}
	
	
	
	
	
	/**
	 * 得到请求基本参数列表
	 * @param context
	 * @return
	 */
	public static List<NameValuePair> getHttpBaseNameValuePairs(Context context)
	{
		// Sends the serial number under the url_param_name_serialNumber name. The second variant
		// below uses url_param_name_userSerialNumber and adds the token.
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		//读取序列号
		params.add(new BasicNameValuePair(context.getString(R.string.url_param_name_serialNumber), AppApplication.getUserSerialNum()));
		return params;
	}
	
	public static List<NameValuePair> getHttpBaseNameValuePairs2(Context context)
	{
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		//读取序列号
		params.add(new BasicNameValuePair(context.getString(R.string.url_param_name_userSerialNumber), AppApplication.getUserSerialNum()));
		// The token comes from getUserAccessToken, so an unsigned-in user sends an empty
		// accessToken value, not no parameter.
		params.add(new BasicNameValuePair(context.getString(R.string.url_param_name_accessToken), getUserAccessToken(context)));
		return params;
	}
	
	
	
	
	
	
	/**
	 * 得到APP升级Url，默认Url添加以下参数：
	 * 客户端序列号(userSerialNumber)，AppId(appId),当前App版本号(appVersionCode)，渠道名(channelName)
	 * @param context 应用上下文
	 * @param params 参数列表
	 * @return 返回所拼成的url
	 */
	public static String getUpgradeUrl(Context context, NewsAppClient.Params params)
	{
		// Unlike getRequestBaseUrl, this inserts '/' between getServerUrl and the upgrade path,
		// then appends the fixed serial parameter, appId, version code and channel. The version
		// code is looked up by the resource id itself and must be an integral type, because %d
		// throws IllegalFormatConversionException for anything else.
		String url =String.format("%s/%s?%s&%s=%s&%s=%d&%s=%s", 
				getServerUrl(context),context.getString(R.string.api_app_upgrade),
				getFixedUserSerialNumberParams(),
				context.getString(R.string.url_param_name_appId),	 AppApplication.getAppId()+"",
				context.getString(R.string.url_param_name_appVersionCode),params.get(R.string.url_param_name_appVersionCode),
				context.getString(R.string.url_param_name_channelName), AppApplication.getChannelName()
				);
	 Log.d(context.getString(R.string.log_tag),"upgrade app URL:"+url);
	 return url;
	}

	public static File getCacheDir(Context context)
    {
            // True selects the context's cache directory. The private files directory is reached
            // through getFilesDir below.
            return getDir(context, true);
    }

	/**
	 * Single switch between the two context directories, so both public getters stay in step with
	 * it.
	 */
	private static File getDir(Context context, boolean cache) {
        File dir;
        if (cache)
            dir = context.getCacheDir();
        else
            // 私有
            dir = context.getFilesDir();

        return dir;
}
	
	public static File getFilesDir(Context context)
	{
		return getDir(context, false);
	}
	
	public static File getHTML5Dir(Context context)
    {
            File html5Dir = getFilesDir(context);
            // The folder name is the entry name of the raw webapps resource, not its contents. It
            // sits under the private files directory.
            String apphtml = context.getResources().getResourceEntryName(R.raw.webapps);
            html5Dir = new File(html5Dir.getAbsolutePath() + "/" + apphtml);
            return html5Dir;
    }

    
    public static File getWebAppDir(Context context, String webappId)
    {
            File html5Dir = getFilesDir(context);
            String apphtml = context.getResources().getResourceEntryName(R.raw.webapps);
            // The id must resolve to a stored WebappInfo. A null lookup result would throw
            // NullPointerException on the next line.
            WebappInfo webapp = WebappInfoDAO.getInstance().GetWebappInfo(webappId);
            html5Dir = new File(html5Dir.getAbsolutePath() + "/" + apphtml + "/" +  webapp.webappName);
            return html5Dir;
    }
    
    public static File getVolleyDir(Context context){
    	// This and the following getters wrap paths from NewsClientPathManager in File objects
    	// without creating the directories.
    	File cacheDir = new File( NewsClientPathManager.getVolleyPath());
    	return cacheDir;
    }
    
    public static File getHTML5CacheImageDir(Context context)
    {
            File cacheImageDir = new File(NewsClientPathManager.getImgCachePath());
            return cacheImageDir;
    }
    
    public static File getArticleFileCacheDir(Context context){
    	File cacheArticleFileDir=new File(NewsClientPathManager.getArticleCachePath());
    	return cacheArticleFileDir;
    }
    
    public static File getAudioSendCacheDir(Context context){
    	File cacheAudioFileDir=new File(NewsClientPathManager.getAudioSendPath());
    	return cacheAudioFileDir;
    }
    
    public static File getAudioReceiveCacheDir(Context context){
    	File cacheAudioFileDir=new File(NewsClientPathManager.getAudioReceivePath());
    	return cacheAudioFileDir;
    }
    
    public static String getCacheImageUrl(Context context, String fileName)
    {
            // Returns a filesystem path string formed as the image cache directory plus '/' plus
            // the name, not an http URL.
            return getHTML5CacheImageDir(context) + "/" + fileName;
    }
    
    public static File getSplashCacheImageDir(Context context)
    {
            File cacheImageDir = new File(NewsClientPathManager.getSplashCachePath());
            return cacheImageDir;
    }
    
    /**
     * 获取database目录下的数据库
     * @param context
     * @return
     */
    public static String getDateBasePath(Context context){
		// Context.getDir creates the private "database" directory if needed. The file name is the
		// Client_Database_Name resource with ".db" appended.
		File db =  context.getDir("database", context.MODE_PRIVATE); 
		return  db.getPath()+"/"+context.getString(R.string.Client_Database_Name)+".db";
}
    
  public static String getDateBasePath(Context context,String DBName){
	
	// Same layout as the one-argument form, with the caller's name. "news" gives
	// ".../database/news.db".
	File db =  context.getDir("database", context.MODE_PRIVATE); 
	return  db.getPath()+"/"+DBName+".db";
}

	public static String getLogTag(Context context) {
		// Shared tag for the Log calls that take it from resources.
		return context.getString(R.string.log_tag);
	}
	
	public void quitApp(Context context) {
	}
	
	/**  
     * 获取屏幕的宽度px  
     *   
     * @param context上下文  
     * @return 屏幕宽px  
     */   
    public static int getClientWidth(Context context) {   
            // "window" is the WINDOW_SERVICE name. The width is the full default-display width in
            // pixels, including any decoration.
            WindowManager windowManager = (WindowManager) context.getSystemService("window");  
        Display display = windowManager.getDefaultDisplay();   
        int screenWidth = display.getWidth();  
        return screenWidth;   
    }   
 
	// 屏幕高度减去状态栏高度，状态栏高度取不到时按0计算
	public static int getClientHeight(Context context) {
		// Uses the same reflective status-bar lookup as getStatusBarHeight, repeated inline.
		WindowManager windowManager = (WindowManager) context
				.getSystemService("window");  
		Display display = windowManager.getDefaultDisplay();
		int clientHeight = display.getHeight();
		int sbar = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			sbar = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// A 1280-pixel display with a 50-pixel status bar returns 1230. If the lookup fails, it
		// returns the full 1280.
		return clientHeight - sbar;
	}
	
	/**
	 * 得到屏幕密度
	 * @param context
	 * @return
	 */
	public static float getScreenDensity(Context context)
	{
		/*获取分辨率*/
		DisplayMetrics dm = new DisplayMetrics();
		// density is the scale from dp to px, where 1.0 corresponds to 160 dpi.
		dm = context.getResources().getDisplayMetrics();
		return dm.density;
		
	}
	
	
	public static int getScreenDpi(Context context)
	{
		/*获取分辨率*/
		DisplayMetrics dm = new DisplayMetrics();
		// densityDpi equals density × 160, so density 2.0 gives 320.
		dm = context.getResources().getDisplayMetrics();
		return dm.densityDpi;
	}
	


    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dipValue) {
    // Adding 0.5 before truncation rounds to the nearest pixel for positive input. At density 1.5,
    // 11 dip gives 16.5 + 0.5 = 17 px.
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dipValue * scale + 0.5f);
    }
    
    
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */ 
    public static int px2dip(Context context, float pxValue) {
     // Inverse of dip2px, with the same rounding. At density 1.5, 25 px gives 16.67 + 0.5, which
     // truncates to 17 dip.
     final float scale = context.getResources().getDisplayMetrics().density;
     return (int) (pxValue / scale + 0.5f);
    }
    
    
    public static String getPicSize(Context context, double scale){   
        int width=0;
        int height=0;
        width = ClientUtil.getClientWidth(context);  
        double picWidth = width*scale;
        // The height is fixed at three quarters of the width. For width 720 and scale 0.5, the
        // picture is 360 × 270, returned as "s360x270".
        double picHeight = picWidth*0.75;
        height = (int) picHeight;
        int picWidthInt = (int)picWidth/1;	
     	return "s"+picWidthInt+"x"+height;
    }
    
    public static String getMPicSize(Context context, double scale){   
        int width=0;
        width = ClientUtil.getClientWidth(context);  
        // Width-only variant with an "m" prefix. Width 720 and scale 0.25 give "m180".
        double picWidth = width*scale;
        int picWidthInt = (int)picWidth/1;	
     	return "m"+picWidthInt;
    }
    
    public static String getImgSize(Context context, double widthScale, double heightScale){
    	int width=ClientUtil.getClientWidth(context); 
    	int height=ClientUtil.getClientHeight(context);
    	// Subtracts fixed margins before scaling and truncates both results. Width 720, client
    	// height 1200 and scales 0.5 / 0.25 give "s351x279".
    	double picWidth = (width-18)*widthScale;
    	double picHeight = (height-82)*heightScale;
    	int picHeightInt = (int)picHeight;
    	int picWidthInt = (int)picWidth;
    	return "s"+picWidthInt+"x"+picHeightInt;
    }
    
    /**
	 * 得到前N天的Long型时间戳
	 * days=0为当前时间戳
	 * @return
	 */
	public static long getTimestamp(int day) {
			// Subtracts whole calendar days from now and returns epoch milliseconds. Day 0 is the
			// present, day 3 is three days earlier, and a negative day moves forward.
			Calendar c = Calendar.getInstance();
	        c.setTime(new Date());
	        c.add(Calendar.DAY_OF_MONTH,0-day);
	        Date gtTime = c.getTime();
	        return gtTime.getTime();
	}
	
	/**
	 * 得到前n天的字符串日期
	 * @param day
	 * @param type
	 * @return
	 */
	public static String getDayString(int day, int type) {
			Calendar c = Calendar.getInstance();
	        c.setTime(new Date());
	        c.add(Calendar.DAY_OF_MONTH,0-day);
	        // Uses the same day arithmetic as getTimestamp, then formats with the pattern picked
	        // by getFormatByType.
	        SimpleDateFormat dataFormat = getFormatByType(type);
	        String date = dataFormat.format(c.getTime());
	        return date;
	}
	
	/**
	 * 根据时间戳得到字符串日期
	 * @param ms
	 * @return
	 */
	public static String timeMsToDate(long ms) {
		// Formats with two-digit month and day followed by the Chinese month and day markers, in
		// the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		String sd = sdf.format(new Date(ms));
		return sd;
	}
	
	/**
	 * 设置日期格式
	 * DateType=1为原来的日期格式，格式为："0000-00-00 00:00:00"
	 * DateType=2为简洁的日期格式，格式为："0-00"
	 * DateType=3为时间和日期的格式，格式为:"0-00 00:00"
	 */
	public static SimpleDateFormat getFormatByType(int type) {
		SimpleDateFormat format;
		
		// A new formatter is built on each call, so callers never share a SimpleDateFormat
		// instance between threads.
		switch (type) {
		case 1:
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			break;
		case 2:
			format = new SimpleDateFormat("MM-dd");
			break;
		case 3:
			format = new SimpleDateFormat("MM-dd HH:mm");
			break;
		// Type 4 gives a compact timestamp with no separators, such as yyyyMMddHHmmss.
		case 4:
			format = new SimpleDateFormat("yyyyMMddHHmmss");
			break;
		// Any other type, including 0 or negative values, falls back to the type 1 pattern.
		default:
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			break;
			
		}
		return format;
	}
	
	/**
	 * 删除本地的图片，文件
	 */
	public static void clearCacheImage(Context context, int day) {
		// One cutoff is computed once and used for every directory. day 7 hands FileSystemUtil the
		// time of seven days ago, the same cutoff for each directory.
		long timestamp = getTimestamp(day);
		//开机闪屏
		FileSystemUtil.deleteFileByTime(timestamp, getSplashCacheImageDir(context).getAbsolutePath());
		//快捷文章图片(即本地缓存下的图片)
		FileSystemUtil.deleteFileByTime(timestamp, getHTML5CacheImageDir(context).getAbsolutePath());
		//快捷文章各文件(原本为本地缓存的文件html,js,css等)
		FileSystemUtil.deleteFileByTime(timestamp, getHTML5CacheImageDir(context).getParentFile().getAbsolutePath());
		FileSystemUtil.deleteFileByTime(timestamp, getArticleFileCacheDir(context).getAbsolutePath());
		//语音缓存
		FileSystemUtil.deleteFileByTime(timestamp, getAudioSendCacheDir(context).getAbsolutePath());
		FileSystemUtil.deleteFileByTime(timestamp, getAudioReceiveCacheDir(context).getAbsolutePath());
		//volley缓存
		FileSystemUtil.deleteFileByTime(timestamp, getVolleyDir(context).getAbsolutePath());
	}
	
	/**
	 * 删除本地创建的收藏列表，新闻列表数据库
	 * @param context
	 * @param day
	 */
	public static void clearWebviewDatabaseOldData(Context context, int day) {
		
		// With day below 1, whole tables are emptied, including collected articles and the bottle
		// list.
		if (day < 1) {//保留0天，即清空所有数据
			ChannelListNewsDAO.getInstance().cleanChannelNewsListEntity();
			PublishListEntityDAO.getInstance().cleanPublishListEntity();
			CollectArticleDAO.getInstance().cleanCollectArticalEntity();
			UserCommentDAO.getInstance().cleanUserCommentEntity();
			MyBottleListDao.get().clean();
		}else {
			// With day 1 or more, only the channel news, publish list and user comment tables are
			// trimmed by age. Collected articles and the bottle list are left as they are.
			ChannelListNewsDAO.getInstance().deleteOlderTime(day);
			PublishListEntityDAO.getInstance().deleteOlderTime(day);
			UserCommentDAO.getInstance().deleteOlderTime(day);
		}
		// Hot search tags are wiped in both branches, whatever the day value.
		HotWordEntityDAO.getInstance().cleanHotSearchTagsEntity();
	}
	
	/**
	 * 清理缓存的数据
	 * 清理： 开机闪屏界面，广告界面，快捷文章缓存图片和文件，短消息图片，列表中图片，专辑图片，时间戳
	 */
	public static void clearCacheDate(Context context, int day) {
		Log.d("ClientUtil", "清理缓存图片和数据库数据");
		// Files are cleared first, then database rows, both with the same day count.
		clearCacheImage(context, day);
		clearWebviewDatabaseOldData(context, day);
	}

	 /**
     * 尚未实现
     */
    public static void clearCacheDate(final Context applicationContext, final int day, final int fileSize){
    }

    
	public static void cancelEditorPushNewsService()
	{
		Context m_Context=AppApplication.getAppContext();
		// Builds a PendingIntent that matches the one used when the alarm was scheduled.
		// AlarmManager.cancel removes only alarms whose intent is equivalent, so the request code
		// 0 and the bare service intent must match the scheduling side.
		AlarmManager am = (AlarmManager) m_Context.getSystemService(Context.ALARM_SERVICE);  
		Intent i = new Intent(m_Context,EditorPushNewsService.class);  
	    // The same pattern is used in cancelPushNewsService, for the other push service class.
	    PendingIntent pendingIntent = PendingIntent.getService(m_Context, 0, i, 0);  
	    am.cancel(pendingIntent);  
	}

	public static void cancelPushNewsService()
	{
		Context m_Context=AppApplication.getAppContext();
		AlarmManager am = (AlarmManager) m_Context.getSystemService(Context.ALARM_SERVICE);  
		Intent i = new Intent(m_Context,PushNewsService.class);  
	    PendingIntent pendingIntent = PendingIntent.getService(m_Context, 0, i, 0);  
	    am.cancel(pendingIntent);  
	}

	
	/**
	 * 根据栏目启动缓存内容
	 * @param columnName
	 */
	public static void startOfflineCacheService(String columnName) {
		Log.d("ClientUtil", "start Offline Cache Service!");
		Context context = AppApplication.getAppContext();
		Preferences pref = new Preferences(context);

		// The default is the "allow" value itself, so an unset preference counts as allowed.
		String isAllowOfflineCache = pref.getString(R.string.pref_key_offlineCache,
				context.getString(R.string.pref_allow_offlinecache));

	    
	    // Only this branch starts OfflineNewsService. In every other outcome, the column name goes
	    // to receiveInternalActivityParam instead.
	    if (context.getString(R.string.pref_allow_offlinecache).equals(isAllowOfflineCache)) {
	      final   Intent intent = new Intent(context,OfflineNewsService.class);
	      intent.putExtra("columnName", columnName);
            try {
			 		// Stopping first means the new start carries the new columnName extra, rather
			 		// than reaching a running instance.
			 		context.stopService(intent);
			 		context.startService(intent);				
			} catch(Exception e) {
				// If the service cannot be started, the column is still handed to the application
				// object, so the request is not lost.
				AppApplication.app.receiveInternalActivityParam(columnName);
				e.printStackTrace();
			}

	    }else{
	    	// Offline caching is disabled, so the column goes straight to the application object.
	    	AppApplication.app.receiveInternalActivityParam(columnName);
	    }
	}
	
	public static void startOfflineCacheService() {
		Log.d("ClientUtil", "start Offline Cache Service!");
		Context context = AppApplication.getAppContext();
		Intent intent = new Intent(context,OfflineNewsService_old.class);
        try {
            	// Start failures of the old offline service are printed and swallowed. Callers see
            	// no error.
            	context.startService(intent);
		} catch(Exception e) {
				e.printStackTrace();
		}
	}
	
	public static void startLogerService()
	{
	    Log.d("ClientUtil", "start Loger Service!");	
		Context context=AppApplication.getAppContext();
		Intent intent = new Intent();
 		intent.setClass(context, LogService.class);
        // No try block here, so a failure to start LogService propagates to the caller.
        context.startService(intent);	
	}
	
	
	public static void startDownloadSplashService()
	{
	    Log.d("ClientUtil", "startDownloadSplashService!");	
		Context context=AppApplication.getAppContext();
		Intent intent = new Intent();
 		intent.setClass(context, DownloadSplashService.class);
        // Same as startLogerService: start failures are not caught.
        context.startService(intent);	
	}
	
	public static String getCacheFileSize(Context context)
	{
		Long size = 0L;
		// Adds up the byte sizes of four directories: the parent of the image cache, the splash
		// cache, the private database directory and the context cache. Overlapping directories
		// would be counted twice.
		File file = ClientUtil.getHTML5CacheImageDir(context).getParentFile();
		size+= FileSystemUtil.getDirFilesSize(file); 
		file = ClientUtil.getSplashCacheImageDir(context);
		size+=FileSystemUtil.getDirFilesSize(file); 
		file = context.getDir("database", context.MODE_PRIVATE);
		size+=FileSystemUtil.getDirFilesSize(file);
		file = ClientUtil.getCacheDir(context);
		size+=FileSystemUtil.getDirFilesSize(file);
		Long fileSize = size;
		// Converts bytes to megabytes (1 MB is 1,048,576 bytes) and rounds the fraction to
		// hundredths. 1,500,000 bytes is 1.4305 MB, whose fraction ×100 is 43.05, which rounds to
		// 43, giving 1.43.
		double doubleSize=(fileSize.longValue()/1048576.0);
		double doubleSize2=doubleSize;
		int intP=(int) doubleSize2;
		double nP=(doubleSize-intP)*100;
		int intNP = (int) Math.rint(nP);
		double cacheSize= (intP+intNP/100.0);
		BigDecimal b = new BigDecimal(cacheSize);

		// Rounding half-up to two places keeps the text short. The double's toString drops
		// trailing zeros, so 3.5 MB prints as "3.5" and an empty cache as "0.0".
		double f1 = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();	
		return f1+"";
	}
	
	
	public static void saveHasShortcut(Context context)
	{
		Preferences pref = new Preferences(context);
		// Records that the home-screen shortcut exists, under the same literal key that
		// hasShortcut reads.
		pref.putBoolean("HasShortcut", true);
	}
	
	
	public static boolean hasShortcut(Context context)
	{
		Preferences pref = new Preferences(context);
		// Returns false until saveHasShortcut has run once on this install.
		return pref.getBoolean("HasShortcut", false);
	}
	
	
	
	/** 
	 * 开启上报用户统计数据service
	 */
	public static void startReportUserActions(String stayTime)
	{
		Context context=AppApplication.getAppContext();
		Intent intent = new Intent();
		// The stay time is passed to ReportUserActionService as a String extra named "stayTime".
		intent.putExtra("stayTime", stayTime);
 		intent.setClass(context, ReportUserActionService.class);
        context.startService(intent);	
	}
	
	public static String getProductTaskListServerUrl(Context context)
	{
		// This and the press getters below return full URLs from resources, outside the
		// server-base switch.
		return context.getString(R.string.get_product_task_list_url);
	}
	
	public static String niuBServerUrl(Context context)
	{
		String Url=String.format("%s",context.getString(R.string.free_niub_url));
		return Url;
	}
	
	public static String getUserCoinServerUrl(Context context)
	{
		String Url=String.format("%s",context.getString(R.string.get_user_coin_url));
		return Url;
	}
	
	public static String getPressesServerUrl(Context c) {
		return c.getString(R.string.get_presses_url);
	}
	
	public static String getPressDetailServerUrl(Context c) {
		return c.getString(R.string.get_presses_detail_url);
	}
	
	public static String getPressListUrl(Context c) {
		return c.getString(R.string.get_press_list_url);
	}
	
	/**
	 * 根据爱漂流的Api接口得到完整的请求Url
	 * @param context 应用上下文
	 * @param apiPath api路径
	 * @return 返回完整url
	 */
	public static String getBottleRequestBaseUrl(Context context,String apiPath)
	{
		// The host is fixed and ignores context. apiPath is appended after the trailing slash, so
		// a path starting with '/' would produce a double slash.
		String Url=String.format("%s%s", "http://www.portal.example/",apiPath);
		return Url;
	}
	
	public static String createBottleServerUrl(Context context)
	{
		String Url=String.format("%s", getBottleRequestBaseUrl(context,context.getString(R.string.create_bottle_url)));
		return Url;
	}
	
	public static String getBottleInfo(Context context)
	{
		String Url=String.format("%s", getBottleRequestBaseUrl(context,context.getString(R.string.get_bottle_info)));
		return Url;
	}
	
	public static String getBottleRelayList(Context context)
	{
		String Url=String.format("%s", getBottleRequestBaseUrl(context,context.getString(R.string.get_bottle_relay_list)));
		return Url;
	}
	
	public static String dropRelayBottle(Context context){
		String Url=String.format("%s", getBottleRequestBaseUrl(context,context.getString(R.string.drop_relay_bottle)));
		return Url;
	}
	
	public static String destroyRelayBottle(Context context){
		String Url=String.format("%s", getBottleRequestBaseUrl(context,context.getString(R.string.destroy_relay_bottle)));
		return Url;
	}
	
	public static String replyRelayBottle(Context context){
		String Url=String.format("%s", getBottleRequestBaseUrl(context,context.getString(R.string.reply_relay_bottle)));
		return Url;
	}
	
	public static String replyRelayPickedBottle(Context context){
		String Url=String.format("%s", getBottleRequestBaseUrl(context,context.getString(R.string.reply_pickup_bottle)));
		return Url;
	}
	
	public static String myBottleList(Context context){
		String Url=String.format("%s", getBottleRequestBaseUrl(context,context.getString(R.string.my_bottle_list)));
		return Url;
	}
	
	
	public static String getSubedKeywordsServerUrl(Context context)
	{
		// This and the next getter return fixed literals, and their context parameters are unused.
		return "http://www.portal.example/api/client/plug/getSearchKeyWords.do";
	}
	
	public static String getSearchArticleListServerUrl(Context m_Context) {
		return "http://www.portal.example/api/client/plug/getSearchArticleList.do";
	}
	
	//submitOnlineUser
	public static String getSubmitOnlineUserServerUrl(Context context){
		String Url=String.format("%s", getBottleRequestBaseUrl(context,context.getString(R.string.submit_online_user)));
		return Url;
	}
	
	public static String getSyncUserInfoServerUrl(Context context){
		String Url=String.format("%s", getBottleRequestBaseUrl(context,context.getString(R.string.sync_user_info)));
		return Url;
	}

	
	public static String getCTUpdateUserInfoServerUrl(Context context){
		// A fixed external account endpoint, with no server base and no resource lookup.
		return "http://open.e.189.cn/api/account/updateUserInfo.do";
	}
	
	public static String getClientUpateUserStatusUrl(Context context){
		String Url=String.format("%s", getBottleRequestBaseUrl(context,context.getString(R.string.client_update_user_status)));
		return Url;
	}
	
	public static void writeToSDCard(String content) {
		// Writes to a log file at the root of external storage. This needs mounted, writable
		// external storage. All failures are printed and swallowed.
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "/";
		File file = new File(path + "toubanlog.txt");
		OutputStream fileOutput = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// The true flag opens in append mode, so each call adds to the previous content.
			fileOutput = new FileOutputStream(file, true);// 继续写入
			InputStream input = new ByteArrayInputStream(content.getBytes("UTF-8"));

			byte bs[] = new byte[4 * 1024];
			int len;
			// Copies the UTF-8 bytes in 4 KB chunks until read returns -1.
			while ((len = input.read(bs)) != -1) {
				fileOutput.write(bs, 0, len);
			}
			fileOutput.flush();
		} catch (Exception e) {
			// Write errors are only printed. The caller cannot tell whether the text was saved.
			e.printStackTrace();
		} finally {
			try {
				fileOutput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
