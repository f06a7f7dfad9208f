/*
 * Lets the user throw a text or voice drift bottle, either as a discussion of a news article or as
 * a reply to a relayed or picked-up bottle, and optionally share the text to linked weibo
 * accounts. onCreate reads the target ids from the SHARE_BUNDLE extra, and the send button's touch
 * listener drives everything: in text mode a press sends at once, while in voice mode a press
 * starts MediaRecorder and a one-second countdown Runnable, and the release stops it and sends.
 * sendBottle starts either a client task answered through m_listener or an upload on a worker
 * thread. Both paths write status and addNum and then call notifiChanged, which on the UI thread
 * dismisses the progress dialog and, on status 1, opens DropBottleActivity and broadcasts
 * BOTTLE_STATUS_CHANGED.
 */
package com.cn21.android.news.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.fragment.CenterListenNewsFragment;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.business.CreateBottle;
import com.cn21.android.news.business.EmotionManager;
import com.cn21.android.news.business.ReplyRelayBottle;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.ActionDao;
import com.cn21.android.news.dao.entity.UserActionEntity;
import com.cn21.android.news.entity.BottleInfoEntity;
import com.cn21.android.news.entity.Emotion;
import com.cn21.android.news.entity.GrainCoinEntity;
import com.cn21.android.news.entity.MyBottleEntity;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.AndroidUtil;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.NewsClientPathManager;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ShareUtils;
import com.cn21.android.news.utils.ShowMsg;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.utils.UploadUtil;
import com.cn21.android.news.view.adapter.EmotionAdapter;
import com.cn21.android.news.view.adapter.EmotionPageAdapter;
import com.cn21.android.news.view.adapter.MyBottleListAdapter;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import userpass.sdk.util.UP_ThirdAccountBindHelper;

/**
 * 评论和扔漂流瓶页面
 */
public class PublishBottleActivity extends BaseActivity{
	private final static String TAG = PublishBottleActivity.class.getSimpleName();
	/**
	 * record() appends "audio_<millis>.amr" straight onto this string, so the path must end with a
	 * separator for the files to land inside the directory.
	 */
	public final static String SAVE_PATH_AUDIO = NewsClientPathManager.getAudioSendPath();
	
	//分享到站点
	private LinearLayout bottle_publish_share_sina,bottle_publish_share_tqq;
	private ImageView cancel_bottle_publish;//取消评论扔瓶子
	private RelativeLayout publish_bottle_dialog_layout,publish_bottle_frame_layout;
	private ImageView share_sina,share_qzone,share_tqq;
	private CheckBox sina_check,qzone_check,qqweibo_check;
	private LinearLayout share_tqq_layout,share_sina_layout,share_qzone_layout;
	private TextView tipTextView;
	private LinearLayout bottle_toast;
	private ImageView bottle_toast_iv;
	private TextView bottle_toast_txt;
	
	private TextView sendBtn;
	
	private ImageView inputModeView;
	private EditText inputContent;
	private ImageView share_img_iv,emotion_Iv;
	
	//扔瓶弹窗
	private MyBottleListAdapter adapter;
	private List<MyBottleEntity> datas;
	private MyBottleEntity myEntity;
	private BottleInfoEntity infoEntity;
	private List<MyBottleEntity> Rows = new ArrayList<MyBottleEntity>();
	
	private LinearLayout shareLayout;
	
	private RelativeLayout input_footer,emotion_sel_layout,weibo_sel_layout;
	
	private Preferences pref;
	
	private String bottleType;
	
	private Context mContext;
	
	/**
	 * articleId不为空时为讨论新闻，否则为接力瓶子
	 */
	private int bottleId;
	/**
	 * Stays -1 unless the bundle carries relayId; used as the reply target when there is neither
	 * an articleId nor a picked-up bottle.
	 */
	private int relayId = -1;
	private String articleId;
	/**
	 * Result code of the last send; notifiChanged treats 1 as success and any other value,
	 * including the initial -1, as failure.
	 */
	private int status = -1;
	/**
	 * Set to 3 for an article discussion and 4 for a bottle reply in the text path, then passed to
	 * DropBottleActivity as "bottleType".
	 */
	private int type = -1;
	private Bundle bundle;
	
	/**
	 * Starts in text mode; inputMode flips it, and the send button's touch handling branches on it
	 * for both press and release.
	 */
	private boolean isTextBottle = true;
	
	/**
	 * mHandler routes these two message codes to changeInfo; every other code is ignored.
	 */
	private final static int MSG_CHANGE_SINA = 106;
	private final static int MSG_CHANGE_QQ_WEIBO = 107;
	
	/**
	 * Press and release times in milliseconds; fileLength is their difference and is reused as the
	 * voice length sent with an upload.
	 */
	long downTime,upTime,fileLength;
	
	/**
	 * Seconds left before the countdown sends the recording; reset to 60 on each press and after
	 * an automatic send.
	 */
	private int timeLeft = 60;
	private Handler handler=null;	
	/**
	 * Set when the recorder fails to start or the countdown has already sent the bottle, so that
	 * the release does not send a second time.
	 */
	private boolean recordOver = false;
	
	private GridView emotionGrid1,emotionGrid2,emotionGrid3; 
	private  ImageView dot1,dot2,dot3;
	private  ViewPager viewPager;
	private  int currentPage=1;
	
	private MediaRecorder recorder;
	String mediaFile, path;
	private ProgressDialog progress;
	
	// 第三方帐号绑定结果
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANGE_SINA:
			case MSG_CHANGE_QQ_WEIBO:
				changeInfo(msg);
				break;
			default:
				break;
			}
		}
	};
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_bottle);
		
		pref = new Preferences(this);
		
		handler = new Handler();
		
		// The launching intent must carry a SHARE_BUNDLE extra; without it bundle is null and the
		// next line throws.
		bundle = getIntent().getBundleExtra("SHARE_BUNDLE");
		relayId = bundle.getInt("relayId",-1);
		articleId = bundle.getString("articleId");
		bottleId = bundle.getInt("bottleId",-1);
		// Only the exact value "bottle_from_pick_up" is acted on later, where it selects a reply
		// to the picked-up bottle identified by bottleId.
		bottleType = bundle.getString("bottle_from_pick_up");
		mContext = AppApplication.getAppContext();
		
		initViews();
		adapter = new MyBottleListAdapter(datas, mContext);
		
		// Both receivers are unregistered in onDestroy, which keeps each register call paired with
		// its unregister.
		registerReceiver(receiver, new IntentFilter("com.cn21.android.news.userpass.logout"));
		registerReceiver(niubReceiver, new IntentFilter("com.cn21.android.news.share.site.success.broadcast"));
	}
	
	private void initViews(){
		
		inputContent = (EditText)findViewById(R.id.bottle_publish_input_edit);
		inputContent.findFocus();
		
		emotion_sel_layout = (RelativeLayout)findViewById(R.id.emotion_sel_layout);
		weibo_sel_layout = (RelativeLayout)findViewById(R.id.weibo_sel_layout);
		// Touching the text box closes both bottom panels; returning false lets the EditText still
		// handle the touch to place the cursor and take focus.
		inputContent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				emotion_sel_layout.setVisibility(View.GONE);
				weibo_sel_layout.setVisibility(View.GONE);
				return false;
			}
		});
		
		cancel_bottle_publish = (ImageView)findViewById(R.id.cancel_bottle_publish);
		cancel_bottle_publish.setOnClickListener(clickListener);
		
		publish_bottle_dialog_layout = (RelativeLayout)findViewById(R.id.publish_bottle_dialog_layout);
		publish_bottle_frame_layout = (RelativeLayout)findViewById(R.id.publish_bottle_frame);
		
		share_sina = (ImageView)findViewById(R.id.share_sina_bottle);
		share_qzone = (ImageView)findViewById(R.id.share_qzone);
		share_tqq = (ImageView)findViewById(R.id.share_tqq_bottle);
		share_sina_layout = (LinearLayout)findViewById(R.id.share_sina_layout);
		share_qzone_layout = (LinearLayout)findViewById(R.id.share_qzone_layout);
		share_tqq_layout = (LinearLayout)findViewById(R.id.share_tqq_layout);
		sina_check = (CheckBox)findViewById(R.id.select_site_sina_bottle);
		qqweibo_check = (CheckBox)findViewById(R.id.select_site_tqq_bottle);
		qzone_check = (CheckBox)findViewById(R.id.select_site_qzone);
		tipTextView = (TextView) findViewById(R.id.tipTextView);
		bottle_toast = (LinearLayout) findViewById(R.id.bottle_toast);
		bottle_toast_iv = (ImageView) findViewById(R.id.bottle_toast_iv);
		bottle_toast_txt = (TextView) findViewById(R.id.bottle_toast_txt);
		
		inputModeView = (ImageView)findViewById(R.id.input_mode_img);
		inputModeView.setOnClickListener(clickListener);
		
		emotion_Iv = (ImageView)findViewById(R.id.face_tag_iv);
		emotion_Iv.setOnClickListener(clickListener);
		
		share_img_iv = (ImageView)findViewById(R.id.share_img_iv);
		share_img_iv.setOnClickListener(clickListener);
		
		bottle_publish_share_tqq = (LinearLayout)findViewById(R.id.bottle_publish_share_tqq);
		bottle_publish_share_tqq.setOnClickListener(clickListener);
		
		bottle_publish_share_sina = (LinearLayout)findViewById(R.id.bottle_publish_share_sina);
		bottle_publish_share_sina.setOnClickListener(clickListener);
		
		input_footer = (RelativeLayout)findViewById(R.id.input_footer);
		
		sendBtn = (TextView) findViewById(R.id.publish_btn);
		
		sendBtn.setClickable(true);
		inputModeView.setClickable(true);
		
		// Returning true consumes every touch, so the button's own click is never used. Text mode
		// sends on ACTION_DOWN, while voice mode records between ACTION_DOWN and ACTION_UP.
		sendBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!isTextBottle) {
						downTime = System.currentTimeMillis();
						bottle_toast.setVisibility(View.VISIBLE);
						bottle_toast_iv.setImageResource(R.drawable.bottle_voice_nomal);
						bottle_toast_txt.setText("正在录音...");
						sendBtn.setText("松开扔出去");
						
						// Background music and the listen-news speech are paused before recording;
						// notifiChanged later calls restartXunfeiPlay to resume the speech.
						AndroidUtil.stopIfExistBackMusic(getApplicationContext());
						pauseXunfeiPlay();
						
						timeLeft = 60;
						recordOver = false;
						try {
							mediaFile = record();
							Log.d(TAG, "mediaFile: "+mediaFile);
							// The first countdown tick runs one second after the press and then
							// re-posts itself each second.
							handler.postDelayed(timeCountRunnable, 1*1000);
						} catch (Exception e) {
							// When recording cannot start, marking it over makes the release skip
							// sending, though the too-short check below can still run.
							recordOver = true;
							e.printStackTrace();
						}

					} else {
						sendBottle();
					}
					break;
				case MotionEvent.ACTION_UP:
					bottle_toast.setVisibility(View.GONE);
					upTime = System.currentTimeMillis();
					// Example: a press at 1000 ms released at 1800 ms gives 800, which is under
					// 1000, so the too-short prompt shows for two seconds and nothing is sent.
					fileLength = upTime - downTime;
					// Stops the pending countdown tick so it cannot fire after the finger is
					// lifted.
					handler.removeCallbacks(timeCountRunnable);
					if (fileLength < 1000) {
						bottle_toast.setVisibility(View.VISIBLE);
						bottle_toast_iv.setImageResource(R.drawable.bottle_publish_prompt);
						bottle_toast_txt.setText("录音时间太短");
						sendBtn.setText("按住说话");
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								bottle_toast.setVisibility(View.GONE);
							}
						}, 2*1000);
						// Stops and releases the recorder; the short recording is not uploaded.
						stop();
						break;
					} else if (!isTextBottle) {
						// If the countdown already sent this recording, the release only hides the
						// toast.
						if (!recordOver) {
							sendBtn.setText("按住说话");
							tipTextView.setVisibility(View.GONE);
							stop();
							sendBottle();
						}
					}
					break;
				default:
					break;
				}
				return true;
			}
			
		});
		
	}
	
	/**
	 * 开始录音
	 * @return 录音文件路径
	 * @throws Exception 
	 */
	private String record() throws Exception {
		// The directory is created on demand; mkdirs also creates any missing parent directories.
		File dir = new File(SAVE_PATH_AUDIO);  
		//目录不存在则创建
		if (!dir.exists()) {  
			dir.mkdirs();            
		}    
		try {
			// 设置音频文件保存的路径
			path = SAVE_PATH_AUDIO + "audio_" + System.currentTimeMillis()
					+ ".amr";
			// A fresh recorder is built for every press; stop() releases it and sets the field
			// back to null.
			recorder = new MediaRecorder();
			// 设置音频的来源：MIC表示麦克风
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置音频输出格式：THREE_GPP表示3GP格式
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			// 设置音频的编码：AMR_NB是窄带（AMR_WB是宽带）
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 音频保存的文件
			recorder.setOutputFile(path);
			// MediaRecorder requires this order: source, then output format, then encoder and
			// output file, then prepare, then start. Calling them out of order throws an
			// IllegalStateException.
			recorder.prepare();
			recorder.start();
			Log.d(TAG, "path : "+path);
			return path;
		} catch (Exception e) {
			Log.d(TAG, "exception : "+e.getMessage()+e.getLocalizedMessage());
			// The exception is rethrown so the touch handler can mark the recording as over.
			throw e;
		}
	}
	
	/**
	 * 停止录音
	 */
	public void stop(){
		// MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
		// example after a very short press. The exception is caught here so that release still
		// runs.
		try {
			if (recorder != null) {
				recorder.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releasing and setting the field to null makes a later call to stop() do nothing.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}
	}
	
	/**
	 * Ticks once per second after a press. With timeLeft at 60, ticks 1 to 50 count silently down
	 * to 10, ticks 51 to 60 show "10秒" through "1秒", and tick 61 finds 0 and stops and sends the
	 * recording, about 61 seconds after the press.
	 */
	Runnable timeCountRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (timeLeft == 0) {
				sendBtn.setText("按住说话");
				//停止录音
				stop();
				sendBottle();
				// Marks the send as done so the later finger release does not send the same file
				// again.
				recordOver = true;
				handler.removeCallbacks(timeCountRunnable);
				tipTextView.setVisibility(View.GONE);
				timeLeft = 60;
			} else if (timeLeft <= 10 && timeLeft > 0){
				bottle_toast.setVisibility(View.VISIBLE);
				bottle_toast_iv.setImageResource(R.drawable.bottle_publish_prompt);
				bottle_toast_txt.setText(timeLeft + "秒");
				timeLeft--;
				handler.postDelayed(timeCountRunnable, 1*1000);
			} else{
				timeLeft--;
				tipTextView.setVisibility(View.GONE);
				handler.postDelayed(timeCountRunnable, 1*1000);
			}
			
		}
	};
	
	/**
	 * Dispatches on the clicked view's id; the send button is not listed because its touch
	 * listener consumes every event.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_bottle_publish:
				finishPage();
				break;
			case R.id.input_mode_img:
				inputMode();
				break;
			case R.id.share_img_iv:
				selectShareType();
				break;
			case R.id.face_tag_iv:
				selectEmtion();
				break;
			case R.id.bottle_publish_share_sina:
				selectOrBindUP("sina");
				break;
			case R.id.bottle_publish_share_tqq:
				selectOrBindUP("qqWeibo");
				break;
			default:
				break;
			}
		}
	};
	
	private void inputMode() {
		
		// The chosen mode is also saved under "isTextBottle", and sendBottle writes it again when
		// it sends.
		isTextBottle = !isTextBottle;
		Preferences pref = new Preferences(getApplicationContext());
		pref.putBoolean("isTextBottle", isTextBottle);
		
		if (isTextBottle) {
			inputModeView.setImageResource(R.drawable.publish_bottle_voice_selector);
			sendBtn.setText("扔出去");
			
			cancel_bottle_publish.setVisibility(View.VISIBLE);
			publish_bottle_dialog_layout.setVisibility(View.VISIBLE);
			share_img_iv.setVisibility(View.VISIBLE);
			emotion_Iv.setVisibility(View.VISIBLE);
			
			inputContent.findFocus();
			
		} else {
			sendBtn.setText("按住说话");
			inputModeView.setImageResource(R.drawable.publish_bottle_keyboard_selector);
			
			// Voice mode hides the cancel button, the dialog layout, the share and emotion buttons
			// and any open panel, and it closes the keyboard.
			cancel_bottle_publish.setVisibility(View.GONE);
			publish_bottle_dialog_layout.setVisibility(View.GONE);
			hideInputKeyboard();
			share_img_iv.setVisibility(View.GONE);
			emotion_Iv.setVisibility(View.GONE);
			
			if (emotion_sel_layout.getVisibility() == View.VISIBLE) {
				emotion_sel_layout.setVisibility(View.GONE);
			}
			if (weibo_sel_layout.getVisibility() == View.VISIBLE) {
				weibo_sel_layout.setVisibility(View.GONE);
			}
			
			// Both share boxes are cleared because only the text path calls shareArticle.
			sina_check.setChecked(false);
			qqweibo_check.setChecked(false);
		}
	}
	
	/**
	 * Set by changeInfo after a third-party account reports back; finishPage then sends the logout
	 * broadcast before closing.
	 */
	private boolean isSendBroadcast = false;
	private void sendBottle() {
		
		// Without a network only a toast is shown; no request starts and no progress dialog
		// appears.
		if(!NetworkUtil.isNetworkAvailable(this)){
			ToastUtil.showShortToast(this, "网络不可用");
			
		} else {
			
			// Copied into a final local so the upload thread can read it; it holds the last
			// measured press length.
			final int mediaLength = (int)fileLength;
			
			final String up_token = pref.getString("UP_ACCESSTOKEN", "");
			// With no stored token the bind screen opens and the method returns before any request
			// or progress dialog is created.
			if(null==up_token||up_token.length()<=0){
				//没有绑定WAP帐号
				bindUserPass();
				return;
			}
			
			if (isTextBottle) {
				
				pref.putBoolean("isTextBottle", true);
				
				String content = inputContent.getText().toString();
				// An empty text box stops the send with a toast and leaves the button clickable.
				if (content == null || content.length() < 1) {
					ToastUtil.showShortToast(this, "评论不能为空");
					sendBtn.setClickable(true);
					return;
				}
				
				ClientTaskBase taskBase;
				// The target is chosen in priority order: a non-empty articleId gives a
				// discussion, then a picked-up bottle gives a reply to bottleId, and otherwise the
				// reply goes to relayId.
				if (articleId != null && articleId.length() > 0) {
					// 讨论新闻
					taskBase = CreateBottle.getInstance().createBottle(
							m_listener, articleId, content);
					type = 3;
					autoCancel(taskBase);
				} else if (bottleType != null
						&& bottleType.equals("bottle_from_pick_up")) {
					// 扔一个捡到的瓶子
					taskBase = ReplyRelayBottle.getInstance()
							.replyRelayBottle(m_listener, bottleId, content,
									bottleType);
					type = 4;
					autoCancel(taskBase);
				} else {
					taskBase = ReplyRelayBottle.getInstance().replyRelayBottle(
							m_listener, relayId, content);
					type = 4;
					autoCancel(taskBase);
				}
				
				// Sharing starts as soon as the request is issued, without waiting for the send to
				// succeed.
				shareArticle();
				
			} else {
				pref.putBoolean("isTextBottle", false);
				// 扔一个语音瓶子
				if (articleId != null && articleId.length() > 0) {
					// The upload runs on its own thread. Its response text, or null, is parsed for
					// status and score, and status keeps its previous value when the text is null
					// or is not valid JSON.
					new Thread(new Runnable() {
						public void run() {
							String code = UploadUtil.createVoiceBottle(
									articleId, mediaFile, mediaLength);
							if (code != null) {
								try {
									JSONObject jsonObject = new JSONObject(code);
									status = jsonObject.getInt("status");
									addNum = CreditsManager.handleScoreRespone(jsonObject.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							Log.d(TAG, "status: " + status);
							// Always called, even after a failed upload, so the progress dialog is
							// dismissed and the user sees either the success screen or the retry
							// toast.
							notifiChanged();
						}
					}).start();

				} else {
					new Thread(new Runnable() {
						public void run() {
							String code;
							if (bottleType != null
									&& bottleType.equals("bottle_from_pick_up")) {
								code = UploadUtil.replyVoiceBottle(bottleId,
										mediaFile, bottleType, mediaLength);
							} else {
								code = UploadUtil.replyVoiceBottle(relayId,
										mediaFile, "", mediaLength);
							}
							if (code != null) {
								try {
									JSONObject jsonObject = new JSONObject(code);
									status = jsonObject.getInt("status");
									addNum = CreditsManager.handleScoreRespone(jsonObject.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							Log.d(TAG, "status: " + status);
							notifiChanged();
						}
					}).start();
				}

			}
			
			// Shown after the request or thread has started; notifiChanged dismisses it on the UI
			// thread, and the user can cancel it with Back.
			progress = new ProgressDialog(this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("请稍候...");
			progress.setCancelable(true);
			progress.setIndeterminate(true);
			progress.show();
			
		}
		
	}
	
	private void shareArticle() {
		
		// The share text wraps the bundle's title in 【】 and adds the typed text; for a title "新闻"
		// and the text "好" it becomes "【新闻】好".
		final String shareTitle = bundle.getString("SHARE_TITLE");
		final String shareUrl = bundle.getString("SHARE_URL");
		final String sharePicUrl = bundle.getString("SHARE_PIC_URL");
		String shareSummary = inputContent.getText().toString();
		final String shareStr = "【"+shareTitle+"】"+shareSummary;
		
		Log.d(TAG, "shareArticle --------- > ");
		
		if (sina_check.isChecked()) {
			Log.d(TAG, "share to sina");
			UserPassUtils.getInstance().shareToSina(shareStr,
					ShareUtils.changeWXShareUrl(shareUrl), sharePicUrl);
		}
		
		if (qzone_check.isChecked()) {
			
		}
		
		// The QQ weibo share runs on its own thread after a three-second sleep, so it starts after
		// any Sina share call.
		if (qqweibo_check.isChecked()) {
			new Thread(new Runnable() {
				public void run() {
					Log.d(TAG, "share to tqq");
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					UserPassUtils.getInstance().shareToQQWeibo(shareStr,
							ShareUtils.changeWXShareUrl(shareUrl), sharePicUrl);
				}
			}).start();
		}
		
	}
	
	/**
	 * Two score values returned by CreditsManager.handleScoreRespone; they are passed to
	 * showTaskToast in the same positions as addCredit and addCoin in the share callback below.
	 */
	int[] addNum = new int[2];
	/**
	 * Called from worker threads and client callbacks; the work is moved onto the UI thread and
	 * skipped entirely once the activity is finishing.
	 */
	private void notifiChanged() {
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					
					restartXunfeiPlay();
					
					// 扔瓶成功
					if (status == 1) {
						// The result is set before showSuccessAlert calls finish, so the caller
						// receives 101.
						PublishBottleActivity.this.setResult(101);
						showSuccessAlert();
						
						if(addNum[0]>0 || addNum[1]>0)
							ShowMsg.showTaskToast(PublishBottleActivity.this,
									addNum[0], addNum[1]);
						// The broadcast is sent after finish() has been requested; the activity
						// can still send it because finish only schedules the close.
						changeBottleStatus();
					} else {
						ToastUtil.showShortToast(PublishBottleActivity.this,"瓶子没扔出去！ 再扔一次吧");
					}
				}
			});
		}
	}
	
	private void changeBottleStatus(){
		Intent intent = new Intent("BOTTLE_STATUS_CHANGED");
		// Carries the bottleId from the bundle, or -1 when none was given.
		intent.putExtra("bottleId", bottleId);
		sendBroadcast(intent);
	}
	
	private void refreshBottleList() {
	}
	
	private void showSuccessAlert() {
		// Opens the success screen with the send type and closes this page.
		Intent intent = new Intent(this, DropBottleActivity.class);
		intent.putExtra("bottleType", type);
		startActivity(intent);
		
		finish();
		
	}
	
	
	/**
	 * 选择表情
	 */
	protected void selectEmtion(){
		Log.d(TAG, "selectEmtion");
		if(emotion_sel_layout.getVisibility() == View.VISIBLE){
			emotion_sel_layout.setVisibility(View.GONE);
		}else{
			// The keyboard is hidden first and the panel appears 500 ms later, so the panel and
			// the keyboard are not on screen together.
			hideInputKeyboard();
			
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					weibo_sel_layout.setVisibility(View.GONE);
					emotion_sel_layout.setVisibility(View.VISIBLE);
				}
			}, 500);
			
			// The emotion pages are rebuilt every time the panel is opened.
			initEmotionSelViews();
		}
	}
	
	/**
	 * 选择分享类型
	 */
	protected void selectShareType(){
		Log.d(TAG, "selectShareType");
		if(weibo_sel_layout.getVisibility() == View.VISIBLE){
			weibo_sel_layout.setVisibility(View.GONE);
		}else{
			hideInputKeyboard();
			
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					emotion_sel_layout.setVisibility(View.GONE);
					weibo_sel_layout.setVisibility(View.VISIBLE);
				}
			}, 500);
		}
	}
	
	/**
	 * Splits the emotion set across three pages. The counter starts at 1, so emotions 1 to 27 go
	 * to page one, 28 to 54 to page two and the rest to page three, and a delete key is added last
	 * on every page.
	 */
	private void initEmotionSelViews() {
		
		dot1      = (ImageView) findViewById(R.id.dot1);
		dot2      = (ImageView) findViewById(R.id.dot2);
		dot3      = (ImageView) findViewById(R.id.dot3);

		viewPager = (ViewPager) findViewById(R.id.emotion_pager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				changePageTag(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		LayoutInflater inflater = getLayoutInflater();
		emotionGrid1 = (GridView) inflater.inflate(R.layout.emotion_grid, null);
		emotionGrid2 = (GridView) inflater.inflate(R.layout.emotion_grid, null);
		emotionGrid3 = (GridView) inflater.inflate(R.layout.emotion_grid, null);

		// 获得数据源
		EmotionAdapter ador1 = new EmotionAdapter(this, R.layout.emotion_item);
		EmotionAdapter ador2 = new EmotionAdapter(this, R.layout.emotion_item);
		EmotionAdapter ador3 = new EmotionAdapter(this, R.layout.emotion_item);
		ador1.clear();
		ador2.clear();
		ador3.clear();

		LinkedHashSet<Emotion> emotionSet = EmotionManager.getInstance()
				.getEmotionSet();
		Iterator<Emotion> iterator = emotionSet.iterator();
		int num = 0;
		while (iterator.hasNext()) {
			num++;
			Emotion emotion = iterator.next();
			if (num < 28) {
				ador1.add(emotion);
			} else if (num >= 28 && num < 55) {
				ador2.add(emotion);
			} else
				ador3.add(emotion);
		}
		// One delete item instance is shared by all three adapters; clicks on it are recognised by
		// its "delEmotion" phrase.
		Emotion e1 = new Emotion();
		e1.phrase = "delEmotion";
		e1.drawable = this.getResources().getDrawable(R.drawable.emotion_del);

		ador1.add(e1);
		ador2.add(e1);
		ador3.add(e1);

		emotionGrid1.setAdapter(ador1);
		emotionGrid1.setOnItemClickListener(itemOnclick);
		emotionGrid2.setAdapter(ador2);
		emotionGrid2.setOnItemClickListener(itemOnclick);
		emotionGrid3.setAdapter(ador3);
		emotionGrid3.setOnItemClickListener(itemOnclick);

		List<GridView> listViews = new ArrayList<GridView>();
		listViews.add(emotionGrid1);
		listViews.add(emotionGrid2);
		listViews.add(emotionGrid3);

		viewPager.setAdapter(new EmotionPageAdapter(this, listViews));
	}

	private AdapterView.OnItemClickListener itemOnclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			Emotion emotion = (Emotion) arg0.getItemAtPosition(position);
			if (emotion == null) {
				return;
			}

			// Other emotions are inserted at the cursor in the form returned by parseEmotion; the
			// delete key instead removes the character or emotion tag just before the cursor.
			if (!"delEmotion".equals(emotion.phrase)) {
				Log.d("ReviewActivity", emotion.phrase);
				inputContent
						.getText()
						.insert(inputContent.getSelectionStart(),
								EmotionManager.getInstance().parseEmotion(
										emotion.phrase));
			} else {
				Log.d("ReviewActivity", "delemotion");
				delTextOrEmotion();
			}
		}
	};
	
	/**
	 * Removes the text before the cursor. Example: in "ab[笑]" with the cursor at 5, the last "["
	 * is at 2 and the slice "[笑" has no "]", so positions 2 to 5 are deleted as one tag. In
	 * "[x]y]" the slice "[x]y" contains "]", so only the final character goes. Text not ending in
	 * "]" loses one character, and a cursor at 0 deletes nothing.
	 */
	private void delTextOrEmotion() {
		int selectionStart = inputContent.getSelectionStart();
		if (selectionStart > 0) {
			String body = inputContent.getText().toString();
			if (!TextUtils.isEmpty(body)) {
				String tempStr = body.substring(0, selectionStart);
				int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
				if (i != -1) {
					if (tempStr.endsWith("]")) {
						String st = tempStr.substring(i, selectionStart - 1);
						if (st.contains("]")) {
							inputContent.getEditableText().delete(
									tempStr.length() - 1, selectionStart);
						} else {
							inputContent.getEditableText().delete(i,
									selectionStart);
						}
					} else {
						inputContent.getEditableText().delete(
								tempStr.length() - 1, selectionStart);
					}
				} else {
					inputContent.getEditableText().delete(tempStr.length() - 1,
							selectionStart);
				}
			}

		}
	}
	
	/**
	 * The page index is zero-based; the dot of the selected page gets the highlighted drawable and
	 * the others the plain one.
	 */
	private void changePageTag(int arg0) {
		switch (arg0 + 1) {
		case 1:
			dot1.setImageResource(R.drawable.dot_01_night);
			dot2.setImageResource(R.drawable.dot_01);
			dot3.setImageResource(R.drawable.dot_01);
			break;
		case 2:
			dot1.setImageResource(R.drawable.dot_01);
			dot2.setImageResource(R.drawable.dot_01_night);
			dot3.setImageResource(R.drawable.dot_01);
			break;
		case 3:
			dot1.setImageResource(R.drawable.dot_01);
			dot2.setImageResource(R.drawable.dot_01);
			dot3.setImageResource(R.drawable.dot_01_night);
			break;
		default:
			break;
		}
	}
	
	private void hideInputKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view attached to this window can provide the token; the share panel's view is used
		// here.
		inputManager.hideSoftInputFromWindow(weibo_sel_layout.getWindowToken(), 0);
	}
	
	
	private void bindUserPass() {
		Log.d("ReviewActivity", "bindUserPass");
		Intent intent = new Intent(this, BindUPActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.activity_notmove);
	}
	
	/**
	 * When the account already has a stored token, the tap only toggles its share checkbox.
	 * Otherwise the bind flow starts, and its result is later handled by changeInfo through
	 * mHandler.
	 */
	private void selectOrBindUP(String accountType){
		if("qqWeibo".equals(accountType)){
			if(pref.getString("QQ_TOKEN", "").length()>0){
				if(qqweibo_check.isChecked()){
					qqweibo_check.setChecked(false);
				}else{
					qqweibo_check.setChecked(true);
				}
			}else{
				UserPassUtils.getInstance().bindLoginByAccountType(this,accountType,mHandler);
			}
		}else if("qq".equals(accountType)){
			if(pref.getString("QZONE_TOKEN", "").length()>0){
				if(qzone_check.isChecked()){
					qzone_check.setChecked(false);
				}else{
					qzone_check.setChecked(true);
				}
			}else{
				UserPassUtils.getInstance().bindLoginByAccountType(this,accountType,mHandler);
			}
		}else if("sina".equals(accountType)){
			if(pref.getString("SINA_TOKEN", "").length()>0){
				if(sina_check.isChecked()){
					sina_check.setChecked(false);
				}else{
					sina_check.setChecked(true);
				}
			}else{
				UserPassUtils.getInstance().bindLoginByAccountType(this,accountType,mHandler);
			}
		}
		
	}
	
	//绑定WAP监听
	private void changeInfo(Message msg) {
		// When arg1 is 0 or -42, the account named in msg.obj gets its icon and checkbox shown and
		// checked, and the page is flagged to send the logout broadcast on close.
		if (msg.arg1 == 0 || msg.arg1 == -42) {
			if("qqWeibo".equals((String)(msg.obj))) {
				share_tqq.setImageResource(R.drawable.pic_share_tqq);
				qqweibo_check.setVisibility(View.VISIBLE);
				qqweibo_check.setChecked(true);
			}else if("qq".equals((String)(msg.obj))){
				share_qzone.setImageResource(R.drawable.qzone_02);
				qzone_check.setVisibility(View.VISIBLE);
				qzone_check.setChecked(true);
			}else if("sina".equals((String)(msg.obj))){
				share_sina.setImageResource(R.drawable.pic_share_sina);
				sina_check.setVisibility(View.VISIBLE);
				sina_check.setChecked(true);
			}
			
			isSendBroadcast = true;
		}
	}
	
	//其他界面监听
    private BroadcastReceiver receiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isFinishing()) {
				sendBottle();
			}
		}
    	
    };
    
    private BroadcastReceiver niubReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.d(TAG, "share to site broadcast receiver");
			
			if("com.cn21.android.news.share.site.success.broadcast".equals(intent.getAction())){
				
				boolean isSuccess = intent.getBooleanExtra("shareResult", false);
				
				// The score request is made only for a successful share when the stored account
				// type is 189. In every case the page closes.
				if(isSuccess && pref.getInt("UP_ACCOUNT_TPYE", -1) == 189){
					// success return toast of award
					CreditsManager.doScore(PublishBottleActivity.this, "share_common",new CreditsManager.OnCallBack() {
						
						@Override
						public void callBackResult(int resultCode, int addCredit,
								int addCoin) {
							Log.d(TAG, "SHARE_COMMON --> resultCode:"+resultCode+" ， addCredit:"+addCredit);
							if(resultCode == CreditsManager.RESULT_SUCCESS){
								if(addCredit > 0 || addCoin > 0)
									ShowMsg.showTaskToast(PublishBottleActivity.this, addCredit, addCoin);
							}

						}
					});
					
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					
					finishPage();
					
				}else{
					finishPage();
				}
				
			}
		}
    	
    };
    
	
	/**
	 * status and addNum are read only on a successful response, but notifiChanged always runs, so
	 * a client error ends in the retry toast.
	 */
	private ClientGetChannelListListener m_listener = new ClientGetChannelListListener(){
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj, NewsAppClient.Client_Error errorCode) {
			if ( errorCode == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
				status = JsonUtil.parseJsonToInt(jsonObj, "status");
				addNum = CreditsManager.handleScoreRespone(jsonObj.toString());
			}
			notifiChanged();
		}
    };
    
	private ClientGetChannelListListener f_listener = new ClientGetChannelListListener(){
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj, NewsAppClient.Client_Error errorCode) {
			// The progress dialog is dismissed first. On a successful parse with result 0 the coin
			// dialog is broadcast, and in every parsed case the page closes.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			if (errorCode == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS && jsonObj != null) {
				try {
					GrainCoinEntity entity = JsonUtil.fromJsonString(jsonObj.toString(), GrainCoinEntity.class);
					int result = entity.result;
					if (result == 0) {
						Log.d(TAG, "SHOW_LLB_dialog");
						Intent intent = new Intent();
						intent.setAction("com.cn21.android.news.show.llb.dialog");
						intent.putExtra("result", result);
						intent.putExtra("coin", entity.coin);
						sendBroadcast(intent);
						finishPage();
					} else {
						finishPage();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
    
    private void stopXunfeiPlay(){
    	CenterListenNewsFragment.getInstance().stopSpeaking();
    }
    
    private void pauseXunfeiPlay(){
    	CenterListenNewsFragment.getInstance().setTempPauseSpeaking();
    }
    
    private void restartXunfeiPlay(){
    	CenterListenNewsFragment.getInstance().setRestartSpeaking();
    }
    
    
	/************************生命周期开始****************************/
	
	@Override
	protected void finishPage(){
    	// The logout broadcast goes out only after a third-party account was bound on this page;
    	// the page then closes with the slide-out animation.
    	if(isSendBroadcast){
    		Intent intent = new Intent("com.cn21.android.news.userpass.logout");
    		sendBroadcast(intent);
    	}
		
		finish();
		overridePendingTransition(R.anim.activity_notmove, R.anim.slide_out_right);
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode) {
            // Back closes through finishPage, so the broadcast and the animation apply here as
            // well.
            case KeyEvent.KEYCODE_BACK:
            	finishPage();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
    	// Records how long the user stayed on this page before the handlers and receivers are torn
    	// down.
    	UserActionEntity entity = new UserActionEntity();
    	entity.ACTION = UserActionEntity.Action_Info.STAY_TIME.name();
    	entity.ACTION_MSG = entity.getStayTimeMsg(UserActionEntity.Stay_Tpye.ARTICLE.name(), "创建漂流瓶", getStayTime());
    	ActionDao.get(this).add(entity);
    	
    	// Drops any pending delayed panel show so it cannot run on a destroyed view.
    	mHandler.removeCallbacksAndMessages(null);
    	
    	// Cancels outstanding Volley requests tagged with this class's simple name.
    	VolleyTool.getInstance().cancelPendingRequests(TAG);
    	
    	unregisterReceiver(receiver);
    	unregisterReceiver(niubReceiver);
    	
        super.onDestroy();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		// The day or night theme is reapplied on every resume, so a mode change made elsewhere
		// shows when the user comes back.
		changeColor();
		
		String sinaToken = pref.getString("SINA_TOKEN", "");
		String qqToken = pref.getString("QQ_TOKEN", "");
		String qzoneToken = pref.getString("QZONE_TOKEN", "");
		
		// Each account with a stored token shows its share checkbox unchecked, so share choices
		// are cleared every time the page resumes.
		if(qqToken != null && qqToken.length()>0){
			share_tqq.setImageResource(R.drawable.pic_share_tqq);
			qqweibo_check.setVisibility(View.VISIBLE);
			qqweibo_check.setChecked(false);
		}
		if(sinaToken != null && sinaToken.length()>0){
			share_sina.setImageResource(R.drawable.pic_share_sina);
			sina_check.setVisibility(View.VISIBLE);
			sina_check.setChecked(false);
		}
		if(qzoneToken != null && qzoneToken.length()>0){
			share_qzone.setImageResource(R.drawable.qzone_02);
			qzone_check.setVisibility(View.VISIBLE);
			qzone_check.setChecked(false);
		}
		
	}
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Passes the result on to the bind helper so that a QQ login started from this page can
    	// complete.
    	UP_ThirdAccountBindHelper.getInstance(this).initQQOnActivityResult(requestCode, resultCode, data);
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	/************************生命周期结束****************************/
    
    /**
     * 切换夜间和日间模式
     */
    private void changeColor(){
    	// 2为夜间模式
    	if (UIModeManager.getCurrtMode() == 2) {
			// Night mode swaps the footer, the send button and the cancel icon to their night
			// drawables; every other mode uses the day set.
			input_footer.setBackgroundResource(R.drawable.bottle_foot_nav_night);
			sendBtn.setBackgroundResource(R.drawable.bottle_get_button_night_selector);
			cancel_bottle_publish.setImageResource(R.drawable.cancel_bottle_publish_night);
		} else {
			input_footer.setBackgroundResource(R.drawable.bottle_publish_foot_nav_bg);
			sendBtn.setBackgroundResource(R.drawable.bottle_get_button_selector);
			cancel_bottle_publish.setImageResource(R.drawable.cancel_bottle_publish);
		}
    }
    
}
