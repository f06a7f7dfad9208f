/*
 * Shows six spoken-news columns and reads the chosen one aloud with a text-to-speech synthesizer.
 * On creation it fetches the column list, fills each column's picture and title, and splits the
 * entries into one article URL and the list ids of the other columns. Tapping a column's button
 * plays, pauses, resumes or switches. Column 0 reads a cached article HTML file, downloading it
 * first if needed. The other columns read the titles and summaries of a news list, fetched online
 * or taken from the local database offline. Long text is spoken in chunks chained from the
 * completion callback, and the flags isSpeaking, isLoading and isPaused plus lastPlayColumn tie
 * the taps, callbacks and button styles together.
 */
package com.cn21.android.news.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.activity.WebActivity;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.base.task.ClientTaskManager;
import com.cn21.android.news.business.GetNewsArticalContent;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetNewsArticalContentListener;
import com.cn21.android.news.dao.ChannelListNewsDAO;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.entity.ListenNewsEntity;
import com.cn21.android.news.entity.ResChannelListNewsEntity;
import com.cn21.android.news.entity.ResListenNewsEntity;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.JsonMapperUtils;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.utils.StringUtil;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.utils.XunfeiUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CenterListenNewsFragment extends BaseFragment implements
		BaseFragment.FragmentSelectedListener {

	/**
	 * Created lazily by getInstance and never cleared, so every getInstance caller shares this one
	 * fragment object.
	 */
	private static CenterListenNewsFragment instance;
	private static final String TAG = CenterListenNewsFragment.class
			.getSimpleName();
	public static final String KEY_FRAGMENT_FLAG = "listen_news_refresh_time";
	private LinearLayout mListenLayout;
	private LinearLayout mXunfeiLayout;

	private NetworkImageView mNewsBg;// 快讯
	private NetworkImageView mSportBg;// 体育
	private NetworkImageView mEntertainmentBg;// 娱乐
	private NetworkImageView mDairyNewsBg;// 工作日报
	private NetworkImageView mExploreBg;// 探索
	private NetworkImageView mFunnyBg;// 另类

	/**
	 * Column descriptors from the listen-news response; setData puts entry i in column i, and
	 * notifyDataChange derives articleUrl and listListIds from them.
	 */
	private List<ListenNewsEntity> datas;
	/**
	 * Items of the news list currently read aloud; dataChange replaces it with fresh rows, and the
	 * offline path replaces it with database rows.
	 */
	private List<ChannelListNewsEntity> newListDatas;
	/**
	 * Not changed in this class, so every news-list request asks for page 1.
	 */
	private int currentPage = 1;
	/**
	 * Article URL after the changeUrl rewrite; the md5 of this value names the cached HTML file
	 * for column 0.
	 */
	private String articleUrl;
	/**
	 * List ids of the non-article entries, in response order; column n (1 to 5) uses entry n - 1.
	 * It stays null until the column list has arrived.
	 */
	private List<String> listListIds;
	private BaseActivity mContext;
	private long startTime = 0;
	/**
	 * A listType equal to this value marks the entry whose URL becomes articleUrl instead of a
	 * list id.
	 */
	private int TYPE_ARTICLE = 1;
	/**
	 * Joined text per list id, written by dataChange and read back at once.
	 */
	private Map<String, String> playContentMap = new HashMap<String, String>();
	/**
	 * The three view arrays and mNewsBgViews are indexed by COLUMN_0 to COLUMN_5, so index i
	 * always refers to the same on-screen column.
	 */
	private ImageView[] alphaViews = new ImageView[6];
	private ImageView[] playBtnViews = new ImageView[6];
	private TextView[] columnNameTxt = new TextView[6];
	/**
	 * Column of the last tap; -1 before any tap, so the first tap can never count as a resume.
	 */
	private int lastPlayColumn = -1;
	/**
	 * Chunk size in characters for one startSpeaking call. For example, 2500 characters are spoken
	 * as 1024, 1024 and then 452.
	 */
	private int playLength = 1024;
	/**
	 * Full text being read; mCurrentPlayEndPos is the end offset of the chunk already queued, and
	 * -1 means the text fit into one chunk or reading has finished.
	 */
	private String mNeedPlayContent;
	private int mCurrentPlayEndPos = -1;
	private NetworkImageView[] mNewsBgViews = new NetworkImageView[6];
	private SpeechSynthesizer mTfs;

	/**
	 * Passed only to the local-engine synthesizer, and it just logs the init code.
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(TAG, "InitListener init() code = " + code);
		}
	};
	private static final int COLUMN_0 = 0;
	private static final int COLUMN_1 = 1;
	private static final int COLUMN_2 = 2;
	private static final int COLUMN_3 = 3;
	private static final int COLUMN_4 = 4;
	private static final int COLUMN_5 = 5;

	/**
	 * isSpeaking means a column is playing or about to play, isLoading means a download is in
	 * flight, and isPaused means the last column was paused by a tap.
	 */
	private boolean isSpeaking = false;
	private boolean isLoading = false;
	private boolean isPaused = false;

	/**
	 * 实例化fregment
	 */
	public static CenterListenNewsFragment getInstance() {
		// Builds the shared instance on the first call and returns the same object afterwards.
		if (instance == null) {
			instance = new CenterListenNewsFragment();
		}
		return instance;
	}

	public CenterListenNewsFragment() {
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	/**
	 * Registers this fragment as its own selection listener; OnFragmentSelected has an empty body.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate;听新闻");
		// 设置fragment状态变化监听
		setFragmentSelectedListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host activity must be a BaseActivity, or this cast throws.
		mContext = (BaseActivity) getActivity();
		// Paired with unregisterReceiver in onDestroy, so day/night broadcasts recolour the screen
		// for as long as the fragment lives.
		mContext.registerReceiver(modeReceiver, new IntentFilter("DAY_NIGHT_MODE_CHANGE"));
		// The article download callback logs its elapsed time against this start.
		startTime = System.currentTimeMillis();
		View view = inflater.inflate(R.layout.main_layout_center_listen_news,
				null);

		// initView must come first, because initListener attaches listeners to the button array
		// that initView fills.
		initView(view);
		initListener();
		initSpeech();
	
		return view;
	}

	/**
	 * Binds the six columns into the arrays at their COLUMN_n slots and makes the loading-failure
	 * view clickable, so a tap there retries the request.
	 */
	private void initView(View view) {
		mListenLayout = (LinearLayout) view.findViewById(R.id.listen_layout);
		mXunfeiLayout = (LinearLayout) view.findViewById(R.id.xunfei_lly);
		mXunfeiLayout.setOnClickListener(clickListener);
		columnNameTxt[COLUMN_0] = (TextView) view
				.findViewById(R.id.dairy_three_minutes_tv);
		columnNameTxt[COLUMN_1] = (TextView) view.findViewById(R.id.news_tv);
		columnNameTxt[COLUMN_2] = (TextView) view
				.findViewById(R.id.entertainment_tv);
		columnNameTxt[COLUMN_3] = (TextView) view.findViewById(R.id.sport_tv);
		columnNameTxt[COLUMN_4] = (TextView) view.findViewById(R.id.explore_tv);
		columnNameTxt[COLUMN_5] = (TextView) view.findViewById(R.id.funny_tv);

		playBtnViews[COLUMN_0] = (ImageView) view
				.findViewById(R.id.dairy_three_minutes_iv);
		playBtnViews[COLUMN_1] = (ImageView) view.findViewById(R.id.news_iv);
		playBtnViews[COLUMN_2] = (ImageView) view
				.findViewById(R.id.entertainment_iv);
		playBtnViews[COLUMN_3] = (ImageView) view.findViewById(R.id.sport_iv);
		playBtnViews[COLUMN_4] = (ImageView) view.findViewById(R.id.explore_iv);
		playBtnViews[COLUMN_5] = (ImageView) view.findViewById(R.id.funny_iv);

		mNewsBgViews[COLUMN_0] = (NetworkImageView) view
				.findViewById(R.id.dairy_three_minutes_bg);
		mNewsBgViews[COLUMN_1] = (NetworkImageView) view.findViewById(R.id.news_bg);
		mNewsBgViews[COLUMN_2] = (NetworkImageView)view.findViewById(R.id.entertainment_bg);
		mNewsBgViews[COLUMN_3] = (NetworkImageView) view.findViewById(R.id.sport_bg);
		mNewsBgViews[COLUMN_4] = (NetworkImageView) view.findViewById(R.id.explore_bg);
		mNewsBgViews[COLUMN_5] = (NetworkImageView) view.findViewById(R.id.funny_bg);

		
		alphaViews[COLUMN_0] = (ImageView) view
				.findViewById(R.id.dairy_three_minutes_alpha);
		alphaViews[COLUMN_1] = (ImageView) view.findViewById(R.id.news_alpha);
		alphaViews[COLUMN_2] = (ImageView) view
				.findViewById(R.id.entertainment_alpha);
		alphaViews[COLUMN_3] = (ImageView) view.findViewById(R.id.sport_alpha);
		alphaViews[COLUMN_4] = (ImageView) view.findViewById(R.id.explore_alpha);
		alphaViews[COLUMN_5] = (ImageView) view.findViewById(R.id.funny_alpha);
		
		LoadingMask = (RelativeLayout)view.findViewById(R.id.LoadingMask);
		loadingFail = (RelativeLayout) view.findViewById(R.id.loadingFail);
		loadingFail.setOnClickListener(clickListener);
		initSlidingMenuMode();//侧滑菜单标志
		 
	}

	/**
	 * Every play button shares clickListener, which tells the columns apart by view id.
	 */
	private void initListener() {
		for (ImageView val : playBtnViews) {
			val.setOnClickListener(clickListener);
		}
	}

	/**
	 * If the separate speech service is not installed, it builds a cloud-engine synthesizer with
	 * no init listener and SSML text input. Otherwise it builds a local-engine synthesizer that
	 * logs its init code. Both use the same voice, speed 50 and volume 80.
	 */
	private void initSpeech() {
		SpeechUtility.createUtility(mContext, "appid=YOUR_XUNFEI_APPID");
		if (!SpeechUtility.getUtility().checkServiceInstalled()) {
        	//云端
			mTfs= SpeechSynthesizer.createSynthesizer(mContext, null);
			mTfs.setParameter("voice_name", "xiaoyan"); 
			mTfs.setParameter("speed", "50");//设置语速
			mTfs.setParameter("volume", "80");//设置音量，范围0~100
			mTfs.setParameter("engine_type", "cloud"); //设置云端
			mTfs.setParameter("params", "ttp=ssml");
        } else {
        	mTfs = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
            //设置发音人
            mTfs.setParameter("voice_name","xiaoyan"); 
            //设置语速
            mTfs.setParameter("speed","50");
            //设置音量，范围0~100
            mTfs.setParameter("volume","80");
            //设置本地
            mTfs.setParameter("engine_type", "local"); 
        }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Data loading waits until the activity exists, because the network check and the requests
		// need mContext.
		initDatas();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the current day/night mode, so a mode change made while this screen was hidden
		// shows on return.
		changeColor(UIModeManager.getCurrtMode());	
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(modeReceiver);
		// Cancels every Volley request tagged with TAG, so their callbacks do not reach a
		// destroyed fragment.
		VolleyTool.getInstance().cancelPendingRequests(TAG);
	}

	/**
	 * Starts with empty lists. With no network it shows the failure view, which the user can tap
	 * to retry through loadingData.
	 */
	private void initDatas() {
		datas = new ArrayList<ListenNewsEntity>();
		newListDatas = new ArrayList<ChannelListNewsEntity>();
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			showLoadingMask();
			requestData();
		} else {
			showLoadingFail();
		}
	}

	/**
	 * Resets all six columns to the play icon and a dark overlay; callers do this before marking
	 * one column, so at most one column looks active.
	 */
	private void setDefaultColumnStyle() {

		for (ImageView val : playBtnViews) {
			val.setBackgroundResource(R.drawable.audio_play);
		}
		for (ImageView al : alphaViews) {
			al.setBackgroundColor(Color.parseColor("#7f000000"));
		}
	}

	/**
	 * Marks one column as active with the pause icon and a red overlay.
	 */
	private void showPlayingStyle(int column_index) {
		playBtnViews[column_index].setBackgroundResource(R.drawable.audio_pause);
		alphaViews[column_index].setBackgroundColor(Color.parseColor("#e74f41"));
	}

	/**
	 * Routes taps by view id: retry, the six play buttons, or the speech-component link.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.loadingFail:
				loadingData();
				break;
			case R.id.dairy_three_minutes_iv:
				ctrolPlay(COLUMN_0);
				break;
			case R.id.news_iv:
				ctrolPlay(COLUMN_1);
				break;
			case R.id.entertainment_iv:
				ctrolPlay(COLUMN_2);
				break;
			case R.id.sport_iv:
				ctrolPlay(COLUMN_3);
				break;
			case R.id.explore_iv:
				ctrolPlay(COLUMN_4);
				break;
			case R.id.funny_iv:
				ctrolPlay(COLUMN_5);
				break;
			case R.id.xunfei_lly:
				openOrDownLoadXunfei();
				break;
			}
		}
	};
	/**
	 * Loading animation of the column currently fetching; each success or failure path stops it
	 * before restyling.
	 */
	private AnimationDrawable anim;

	/**
	 * Each tap first resets every column's style. Example: tap 2 (idle) sets isSpeaking and loads
	 * column 2; tap 2 again pauses; tap 2 again resumes, because lastPlayColumn is 2 and isPaused
	 * is set; then tap 4 stops speech and loads column 4.
	 */
	private void ctrolPlay(int column_index) {
		setDefaultColumnStyle();
		Log.d(TAG, "ctrolPlay setStyle");
		// A tap during a download cancels both the queued list requests and the article task
		// before deciding anything else.
		if (isLoading) {
			Log.d(TAG, "Loading ------->");
			VolleyTool.getInstance().cancelPendingRequests(TAG);
			if (articleTask != null) {
				ClientTaskManager.getInstance().finishRunningTask(articleTask);
				articleTask = null;
			}
			// Tapping the loading column again only aborts it; a different column falls through
			// and starts loading the new one.
			if (column_index == lastPlayColumn) {
				isLoading = false;
				isSpeaking = false;
				mXunfeiLayout.setVisibility(View.GONE);
				return;
			}

		}
		// Same column while speaking pauses, so a later tap resumes from that point. A different
		// column stops the current speech and loads the new column. isSpeaking ends false after a
		// pause and stays true for the new column.
		if (isSpeaking) {
			if (lastPlayColumn == column_index) {
				mTfs.pauseSpeaking();
				isPaused = true;
				isSpeaking = false;
				mXunfeiLayout.setVisibility(View.GONE);
			} else {
				mTfs.stopSpeaking();
				if (anim != null) {
					anim.stop();
				}
				showPlayingStyle(column_index);
				listenNewsList(column_index);
				mXunfeiLayout.setVisibility(View.VISIBLE);
			}
		} else {
			isSpeaking = true;
			showPlayingStyle(column_index);
			// Resume happens only for the column that was paused; any other case loads fresh text.
			if (lastPlayColumn == column_index && isPaused) {
				mTfs.resumeSpeaking();
			} else {
				listenNewsList(column_index);
			}
			isPaused = false;
			mXunfeiLayout.setVisibility(View.VISIBLE);
		}
		lastPlayColumn = column_index;
	}

	/**
	 * Without the speech service installed, it opens WebActivity with the component URL in the
	 * "outUrl" extra, and a failure to start it is only printed. Otherwise it hands off to
	 * XunfeiUtil.openXunfei.
	 */
	private void openOrDownLoadXunfei() {
		if (!SpeechUtility.getUtility().checkServiceInstalled()) {
			String url = SpeechUtility.getUtility().getComponentUrl();
			Log.d(TAG, "url : " + url + "--> end");
			Intent intent = new Intent();
			intent.putExtra("outUrl", url);
			intent.setClass(mContext, WebActivity.class);
			try {
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.slide_in_right,
						R.anim.activity_notmove);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			XunfeiUtil.openXunfei();
		}
	}

	/**
	 * Same path as initDatas, but it keeps the existing lists; the retry tap uses it.
	 */
	protected void loadingData() {
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			showLoadingMask();
			requestData();
		} else {
			showLoadingFail();
		}
	}

	/**
	 * Column 0 reads the cached article file named by the md5 of articleUrl. If that file is
	 * missing and the device is online, it downloads the article asynchronously through
	 * m_listener; offline it only shows a toast. Other columns need listListIds, fetch their list
	 * online, or read the stored rows for that list id from the database offline and speak them
	 * straight away.
	 */
	private void listenNewsList(int column_index) {
		if (column_index == 0) {
			String filePath = null;
			filePath = ClientUtil.getArticleFileCacheDir(mContext) + File.separator+ SecurityUtil.md5(articleUrl);
			if (FileSystemUtil.fileIsExist(ClientUtil.getArticleFileCacheDir(mContext).getAbsolutePath(), SecurityUtil.md5(articleUrl))) {							
				startListenNews(filePath);
			} else {
				if (NetworkUtil.isNetworkAvailable(mContext)) {
					isLoading = true;
					playBtnViews[column_index].setBackgroundResource(R.anim.loading_anim);
					anim = ((AnimationDrawable) playBtnViews[column_index].getBackground());
					anim.start();
					articleTask = GetNewsArticalContent.getInstence().doGet(m_listener, articleUrl);
				} else {
					showMsg(mContext.getString(R.string.network_invaluable));
				}
			}
		} else {
			// With no column list yet, there is nothing to play, so the tap is undone.
			if (listListIds == null) {
				setDefaultColumnStyle();
				isSpeaking = false;
				return;
			}
			String listIds = listListIds.get(column_index - 1).toString();
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				playBtnViews[column_index].setBackgroundResource(R.anim.loading_anim);
				anim = ((AnimationDrawable) playBtnViews[column_index].getBackground());
				anim.start();
				refreshNewsList(listIds, column_index);
			} else {
				/*** 容错 从数据库中取数据 **/
				  newListDatas = ChannelListNewsDAO.getInstance()
						.getChannelNewsListEntities(20, 1, listIds);
				  dataChange(column_index);
				Log.d(TAG, "listenNewsList: newListDatas" + newListDatas.size());
				
			}
		}
	}

	/**
	 * Sets isLoading for the length of the request. Success hands the JSON to
	 * handleResponeNewsListResult, and failure stops the animation and clears the loading and
	 * speaking flags. Volley delivers both callbacks on the main thread.
	 */
	private void refreshNewsList(String listIds, final int column_index) {
		isLoading = true;
		String url = NetAccessor.getNewsListUrl(mContext, listIds,
				currentPage, null, null);
		Log.d(TAG, "---> request URL > " + url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						isLoading=false;
						Log.d(TAG, "jsonObject :" + jsonObject.toString());
						Log.d(TAG, " onResponse > column_index : "
								+column_index+", lastPlayColumn : "+lastPlayColumn);
						handleResponeNewsListResult(jsonObject, column_index);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "error :" + error.getMessage());
						if (anim != null) {
							anim.stop();
						}
						setDefaultColumnStyle();
						Log.d(TAG, "refreshNewsList setStyle");
						isLoading = false;
						isSpeaking = false;
					}
				});
		VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}

	/**
	 * 处理新闻列表接口返回数据
	 */
	private void handleResponeNewsListResult(JSONObject jsonObj,
			final int column_index) {
		// Drops the response if the fragment is no longer attached. Otherwise it maps the rows,
		// hands them to dataChange through mHandler with the column index, and saves them to the
		// database on a background thread so the offline path can read them later. If "Rows" is
		// absent, the exception lands in the catch, which resets the columns.
		if (!isAdded()) {
			// Fragment不依附于某一个具体的Activity则说明被调用的时候已经不在当前界面
			return;
		}

		try {
			long parseStartTime = System.currentTimeMillis();
			JSONArray data = jsonObj.optJSONArray("Rows");
			if (data.length() > 0) {
				final ResChannelListNewsEntity mResChannelListNewsEntity = JsonMapperUtils
						.toObject(jsonObj.toString(),
								ResChannelListNewsEntity.class);
				// Set before the message is sent, so dataChange finds the rows it must swap in.
				newChannelListData = mResChannelListNewsEntity.Rows;
				Message msg = new Message();
				msg.obj = column_index;
				msg.what = 1;//dataChange();
				mHandler.sendMessage(msg);
				if (mResChannelListNewsEntity.Rows != null
						&& mResChannelListNewsEntity.Rows.size() > 0) {
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							for (ChannelListNewsEntity mChannelListNewsEntity : mResChannelListNewsEntity.Rows) {
								ChannelListNewsDAO.getInstance()
										.InsertNewsListEntity(
												mChannelListNewsEntity);
							}
						}
					});
					thread.start();
				}
			}
			Log.d(TAG, "解析新闻列表数据结束"
					+ ((System.currentTimeMillis() - parseStartTime) / 1000.0));

		} catch (Exception e) {
			e.printStackTrace();
			if (anim != null) {
				anim.stop();
			}
			setDefaultColumnStyle();
			isSpeaking = false;
		}
	}

	/**
	 * Gives every background the same placeholder and error image first, then fills entry i into
	 * column i, so a response is expected to hold at most six rows. Thumbnails are requested at
	 * half the width and a third of the height through changeImgUrl.
	 */
	private void setData() {
		int i = 0;
		for (NetworkImageView v:mNewsBgViews){
			v.setDefaultImageResId(R.drawable.bglogo_158);
			v.setErrorImageResId(R.drawable.bglogo_158);
		}
		if (datas != null && datas.size() > 0) {
			for (i = 0; i < datas.size(); i++) {
				mNewsBgViews[i].setImageUrl(changeImgUrl(datas.get(i).thumbImgUrl.toString(), 0.5, 0.33), VolleyTool.getInstance().getmImageLoader());
				columnNameTxt[i].setText(datas.get(i).title.toString());
			}
		}

		
	}

	@Override
	public void initSlidingMenuMode() {
		  Log.d("initSlidingMenuMode", "CenterLoctionFragment > initSlidingMenuMode() ");
	}

	/**
	 * The mask shows only while nothing has been loaded. On success the loading tip hides even if
	 * parsing failed, and any error shows the retry view.
	 */
	private void requestData() {
		if (datas.size() <= 0) {
			showLoadingMask();
		}
		String url = NetAccessor.getListenNewsUrl();
		Log.d(TAG, "---> request URL > " + url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jsonObject) {
								handleResponeResult(jsonObject);
								hideLoadingTip();

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								showLoadingFail();
							}
						});
		VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}

	/**
	 * 处理本地新闻列表接口返回数据
	 */
	private void handleResponeResult(JSONObject jsonObj) {

		// Ignores the response once the fragment is detached. Otherwise it maps the JSON and
		// copies the rows into datas on a new thread, then posts message 0 so the columns are
		// filled on the handler's thread.
		if (!isAdded()) {
			// Fragment不依附于某一个具体的Activity则说明被调用的时候已经不在当前界面
			return;
		}

		try {
			Log.d(TAG, "本地新闻列表接口返回json: " + "jsonObj : " + jsonObj.toString());
			JSONArray data = jsonObj.optJSONArray("Rows");
			if (data.length() > 0) {
				final ResListenNewsEntity mListenNewsEntity = JsonMapperUtils
						.toObject(jsonObj.toString(),
								ResListenNewsEntity.class);
				if (mListenNewsEntity.Rows != null
						&& mListenNewsEntity.Rows.size() > 0) {
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							for (ListenNewsEntity mListenEntity : mListenNewsEntity.Rows) {
								datas.add(mListenEntity);
							}
							Log.d(TAG, "datas size :" + datas.size());
							mHandler.sendEmptyMessage(0);

						}
					});
					thread.start();		
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rows waiting to be swapped in by dataChange; null means nothing new has arrived.
	 */
	private List<ChannelListNewsEntity> newChannelListData= null;

	/**
	 * Bound to the looper of the thread that creates the fragment; message 0 means the column list
	 * is ready, and message 1 (obj holds the column index) means a news list is ready.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				notifyDataChange();
			} else if (msg.what == 1) {
				dataChange((Integer)msg.obj);
			}
		}
	};

	/**
	 * Rebuilds listListIds on every call. Example: rows [article, A, B, C, D, E] give articleUrl
	 * from row 0 and listListIds [A, B, C, D, E], so column 3 reads C, which is also row 3. If
	 * several rows are articles, the last one sets articleUrl.
	 */
	private void notifyDataChange() {
		listListIds = new ArrayList<String>();
		setData();
		if (datas != null && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				if ((datas.get(i).listType) == TYPE_ARTICLE) {
					articleUrl = changeUrl(datas.get(i).listIds);
				} else {
					listListIds.add(datas.get(i).listIds);
				}
			}
		}
	}

	/**
	 * Swaps in any pending rows, switches the column from loading to playing, and joins title +
	 * summary + a literal "888" for each item. For example, 2500 characters start with 0 to 1024
	 * spoken and mCurrentPlayEndPos set to 1024; text of 1024 or fewer is spoken whole with -1. An
	 * empty list speaks nothing.
	 */
	private void dataChange(int column_index) {
		if (newChannelListData != null && newChannelListData.size() > 0) {
			newListDatas.clear();
			newListDatas.addAll(0, newChannelListData);
			newChannelListData = null;
		}
		if (anim != null) {
			anim.stop();
		}
		showPlayingStyle(column_index);
		String listIds = listListIds.get(column_index - 1).toString();
		if (newListDatas != null && newListDatas.size() > 0) {
			StringBuffer summarySB = new StringBuffer();
			for (ChannelListNewsEntity mChannelListNewsEntity : newListDatas) {
				summarySB.append(mChannelListNewsEntity.title
						+ mChannelListNewsEntity.summary + "888");
			}
			playContentMap.put(listIds, summarySB.toString());
			mNeedPlayContent = playContentMap.get(listIds).toString();
			if (mNeedPlayContent.length() > playLength) {
				mCurrentPlayEndPos = playLength;
				startListen(mNeedPlayContent.substring(0, playLength));
			} else {
				mCurrentPlayEndPos = -1;
				startListen(mNeedPlayContent);
			}
		}
		Log.d(TAG, "dataChange() newListDatas :" + newListDatas.size());

	}

	/**
	 * Only onCompleted acts. With 2500 characters and position 1024 it queues 1024 to 2048 and
	 * sets 2048, then 2048 to 2500 and sets 2500. The next completion finds no text left, clears
	 * the flags, restores the styles and hides the speech layout. An error drops the remaining
	 * text without changing the styles or flags.
	 */
	private void startListen(String content) {

		mTfs.startSpeaking(content, new SynthesizerListener() {

			@Override
			public void onSpeakResumed() {
			}

			@Override
			public void onSpeakProgress(int arg0, int arg1, int arg2) {
			}

			@Override
			public void onSpeakPaused() {
			}

			@Override
			public void onSpeakBegin() {
			}

			@Override
			public void onCompleted(SpeechError error) {
				if (error == null) {
					if (mCurrentPlayEndPos != -1
							&& !TextUtils.isEmpty(mNeedPlayContent)
							&& (mNeedPlayContent.length() > mCurrentPlayEndPos)) {
						if (mNeedPlayContent.length() - mCurrentPlayEndPos > playLength) {
							startListen(mNeedPlayContent.substring(
									mCurrentPlayEndPos, mCurrentPlayEndPos
											+ playLength));
							mCurrentPlayEndPos = mCurrentPlayEndPos + playLength;
						} else {
							startListen(mNeedPlayContent.substring(
									mCurrentPlayEndPos,
									mNeedPlayContent.length()));
							mCurrentPlayEndPos = mNeedPlayContent.length();
						}
						
					} else {
						isSpeaking = false;
						setDefaultColumnStyle();
						mXunfeiLayout.setVisibility(View.GONE);
						Log.d(TAG, "onCompleted setStyle");
						mCurrentPlayEndPos = -1;
						mNeedPlayContent=null;
					}
				} else {
					mCurrentPlayEndPos = -1;
					mNeedPlayContent=null;
					Log.d(TAG,
							"error.getErrorDescription() : "
									+ error.getErrorDescription());
				}
			}

			@Override
			public void onBufferProgress(int arg0, int arg1, int arg2,
					String arg3) {
			}
		});
	}

	/**
	 * The parameter holds a file path, despite its name. The file is read into a string, passed
	 * through StringUtil.getContent, and then spoken in playLength chunks the same way as
	 * dataChange.
	 */
	private void startListenNews(String articleUrl) {
		try {
			FileInputStream fis = new FileInputStream(new File(articleUrl));
			String content = StringUtil.InputStream2String(fis);
			content = StringUtil.getContent(content);
			mNeedPlayContent = content;
			if (content.length() > playLength) {
				mCurrentPlayEndPos = playLength;
				startListen(content.substring(0, playLength));
			} else {
				mCurrentPlayEndPos = -1;
				startListen(content);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Handle of the article download in flight; ctrolPlay finishes it when the user taps during
	 * loading.
	 */
	private ClientTaskBase articleTask = null;
	/**
	 * The UI work here is posted through runOnUiThread. Playback needs a successful response
	 * longer than one character that contains both placeholder comments. Then the CSS/JS paths are
	 * rewritten, the HTML is written to the md5-named cache file (creating its folder), and column
	 * 0 starts reading from that file. Anything else resets the columns.
	 */
	private ClientGetNewsArticalContentListener m_listener = new ClientGetNewsArticalContentListener() {
		@Override
		public void onGetNewsArticalContentResponse(String articleHtmlStr,
				NewsAppClient.Client_Error client_error) {
			isLoading = false;
			final Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			if (client_error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS
					&& articleHtmlStr.length() > 1) {
				long loadingend = System.currentTimeMillis();
				Log.d(TAG, "html下载时间："
						+ ((loadingend - startTime) / 1000.0));
				if (!articleHtmlStr.contains("<!--client.cssUrl-->")
						|| !articleHtmlStr.contains("<!--client.jsUrl-->")) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (anim != null) {
								anim.stop();
							}
							setDefaultColumnStyle();
							Log.d(TAG, "mListener setStyle");
							isSpeaking = false;
						}
					});
				} else {
					articleHtmlStr = StringUtil.replaceCssJspath(articleHtmlStr);
					FileOutputStream articleFile = null;
					try {
						final String filePath = ClientUtil
								.getArticleFileCacheDir(mContext)
								+ File.separator
								+ SecurityUtil.md5(articleUrl);
						File file = new File(filePath);
						file.getParentFile().mkdirs();
						articleFile = new FileOutputStream(file);// 打开要写入的文件；
						try {
							articleFile.write(articleHtmlStr.getBytes());
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (anim != null) {
										anim.stop();
									}
									showPlayingStyle(0);
									startListenNews(filePath);
								}

							});
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (articleFile != null) {
							try {
								articleFile.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				articleTask = null;
			} else {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (anim != null) {
							anim.stop();
						}
						setDefaultColumnStyle();
						Log.d(TAG, "mListener setStyle else");
						isSpeaking = false;
					}
				});
			}
		}
	};

	/**
	 * 控制日夜模式
	 * 
	 * @param mode
	 */
	@Override
	public void changeColor(int mode) {
		// Mode 2 selects the night background for the page, the mask and the failure view; any
		// other value selects the day colours.
		if (2 == mode){
			mListenLayout.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
			LoadingMask.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
			loadingFail.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		}
		else {
			mListenLayout.setBackgroundColor(getResources().getColor(R.color.white));
			LoadingMask.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
			loadingFail.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
		}
	}

	private void showMsg(String msg) {
		ToastUtil.showShortToast(mContext, msg);
	}

	/**
	 * 获取缩略图动态下载尺寸
	 * 
	 * @param wRatio
	 * @param hRatio
	 */
	private String changeImgUrl(String imgUrl, double wRatio, double hRatio) {
		// Replaces every "/o/" path segment with the size string from ClientUtil.getImgSize; for
		// example, ".../o/pic.jpg" becomes ".../SIZE/pic.jpg", where SIZE is that returned string.
		String picSize = ClientUtil.getImgSize(mContext, wRatio, hRatio);
		Log.d(TAG, "picSize: " + picSize);
		return imgUrl.replaceAll("/o/", "/" + picSize + "/");
	}

	private String changeUrl(String url) {
		// Replaces every "/a/" with "/client/", so ".../a/123.html" becomes ".../client/123.html".
		return url.replace("/a/", "/client/");
	}
	/***停止朗读**/
	public void stopSpeaking() {
		// Runs only while the synthesizer reports it is speaking, and it destroys the synthesizer
		// after stopping it.
		if (mTfs != null && mTfs.isSpeaking()) {
			mTfs.stopSpeaking();
			mTfs.destroy();
		}
	}
    /***暂停朗读**/
	public void pauseSpeaking() {
		// Pauses only while the synthesizer reports it is speaking; the fragment's flags and
		// button styles stay unchanged.
		if (mTfs != null && mTfs.isSpeaking()) {
			mTfs.pauseSpeaking();
		}
	}
	/***继续朗读**/
	public void restartSpeaking() {
		if (mTfs != null && mTfs.isSpeaking()) {
			mTfs.resumeSpeaking();
		}
	}
	
	/***临时暂停**/
	private boolean isTempPause;
	/**
	 * Checks the fragment's isSpeaking flag rather than the synthesizer, and records isTempPause
	 * so setRestartSpeaking resumes only a pause made here. isSpeaking stays set, so the column
	 * still shows as playing.
	 */
	public void setTempPauseSpeaking() {
		if (mTfs != null && isSpeaking) {
			isTempPause = true;
			mTfs.pauseSpeaking();
		}
	}
	/***暂停继续**/
	public void setRestartSpeaking() {
		// Resumes only after setTempPauseSpeaking paused, and clears the mark so a second call
		// does nothing.
		if (mTfs != null) {
			if(isTempPause){
				isTempPause = false;
				mTfs.resumeSpeaking();
			}
		}
	}

	/**
	 * Receives the DAY_NIGHT_MODE_CHANGE broadcast registered in onCreateView and re-reads the
	 * current mode, instead of taking it from the intent.
	 */
	private BroadcastReceiver modeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			changeColor(UIModeManager.getCurrtMode());
		}

	};

	@Override
	public void OnFragmentSelected() {
	}

}
