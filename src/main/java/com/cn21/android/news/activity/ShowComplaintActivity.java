/*
 * Shows one complaint in an activity: its details sit in a list header and its paged comments fill
 * the list below, with share and "more" panels, day/night theming and a text-size setting. The
 * static launcher stores the chosen entity in a static field and starts the activity. onCreate
 * reads that entity's id and url, builds the views, and starts the content request and the first
 * comment page. The network listeners parse JSON in their callbacks and post every view change
 * through mHandler. Share actions go through token checks and bind flows whose replies come back
 * through the same handler, and onDestroy clears the pending posts, the content task and the
 * receiver.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.base.task.ClientTaskManager;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.business.GetComplanintcomments;
import com.cn21.android.news.business.GetComplanintcontent;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient.Client_Error;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.entity.ComplanintsEntity;
import com.cn21.android.news.entity.ComplaintCommentEntity;
import com.cn21.android.news.entity.ComplaintCommentEntityList;
import com.cn21.android.news.entity.ComplaintContent;
import com.cn21.android.news.entity.ComplaintContentEntity;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.DownLoadImageUtil;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ShowMsg;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.FooterRefreshListView;
import com.cn21.android.news.view.NewsAppBaseDialog;
import com.cn21.android.news.view.adapter.ComplaintCommentsAdapter;
import com.cn21.android.news.wxapi.ShareToWeiXin;
import com.cn21.android.news.yxapi.ShareToYiXin;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * finishPage is overridden from BaseActivity, and the sliding callbacks registered in onCreate
 * come from it too, so back keys, gestures and buttons all close the page the same way.
 */
public class ShowComplaintActivity extends BaseActivity {
	private static final String TAG = ShowComplaintActivity.class.getSimpleName();
    /**
     * Used as a broadcast action registered in onCreate; a broadcast with this action carries the
     * "commentContent" extra, which handleCommentDate puts at the top of the list as a new local
     * comment.
     */
    public static final String COMMENT_BROADCAST = "com.cn21.android.news.activity.ShowComplaintActivity";
    public static final String COMMENT_ID = "commentId";
    public static final String COMPLAINT_URL = "complaintUrl";
    private Bundle bundle;
    private Intent mIntent;
    private FooterRefreshListView listView = null;
    private View newHeaderLayout;
    private View mComplaintContentView = null;
    private TextView mCommentTV, mTitle, mTopic, mShuqiu, commentNum;
    private TextView complainter;
    private ImageView mImg , finishBtn;
    private Preferences prefs = null;
    /**
     * Read from preferences in initSetting, which onResume calls again, so a mode change made on
     * another screen takes effect when this page comes back to the front.
     */
    private boolean isNightMode = false;
    /**
     * False when the no-load-image preference is anything other than "1"; the content listener
     * then hides the picture instead of loading it.
     */
    private boolean hasImg = true;
    /**
     * Remembers the account type from the last shareArticle call so that changeInfoShareArticle,
     * which runs later on the asynchronous bind reply, knows which site's share page to open.
     */
    private String account = "";
    /**
     * Zero-based comment page; page 0 replaces the list contents, and any higher page is appended
     * by mComment_listener.
     */
    private int mPage = 0;
    /**
     * Set once a bind-then-share flow succeeds; finishPage then sends the userpass logout
     * broadcast on the way out.
     */
    private boolean isSendBroadcast = false;
    private String mComplaintUrl = null;
    /**
     * Title and picture URL stay null until the content response arrives, so a share or review
     * started before then passes null values on.
     */
    private String mComplaintTitle = null;
    private String mPictureUrl = null;
    private DownLoadImageUtil downImg = null;
    private Context context;
    private RelativeLayout footer_rly,loadingMask;
    private LinearLayout back_lly , write_comment_lly , share_lly , comment_lly , more_lly , share_dialog_layout , more_dialog_layout;
    private ImageView trans_page;
    private NewsAppBaseDialog settingSizeDialog;
    private TextView nightModeTv;
    private ImageView nightModeImg;
    private View mComplaint_content_layout;
    private LinearLayout listFooterLayout;
    
    private ComplaintCommentsAdapter adapter;
    private List<ComplaintCommentEntity> commentEntities;
    /**
     * Hand-off from actionShowComplaintActivity to onCreate, because the launching Intent carries
     * no extras; onCreate finishes at once when this is null.
     */
    private static ComplanintsEntity mEntity;
    /**
     * Parsed with Integer.parseInt from mEntity.id in onCreate, so a non-numeric id throws there;
     * the same value is both the content request key and the comment thread id.
     */
    private int commentId;
    /**
     * Holds the running content request so onDestroy can stop it; the content listener clears it
     * after handling a response.
     */
    private ClientTaskBase compTask = null;

	/**
	 * Starts the page only when the network is up; otherwise it shows a network-unavailable toast
	 * and leaves mEntity unchanged. The entity is stored statically before startActivity so
	 * onCreate can read it.
	 */
	public static void actionShowComplaintActivity(Activity context, ComplanintsEntity entity) {
		if(NetworkUtil.isNetworkAvailable(context)) {
		    Intent it = new Intent(context, ShowComplaintActivity.class);
		    mEntity = entity;
		    context.startActivity(it);
	        context.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	    } else {
	        ToastUtil.showShortToast(context, "网络不可用");
	    }
	}
	private String actionCode = null;
	
	/**
	 * This handler is passed to the UserPassUtils bind calls, so their replies arrive here.
	 * MSG_BIND_LOGIN and MSG_BIND are handled alike.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UserPassUtils.MSG_BIND_LOGIN:
                case UserPassUtils.MSG_BIND:
                    changeInfoShareArticle(msg.arg1);
                    break;
            }
        }
    };
    
    /**
     * Bottom bar buttons: back, share panel, more panel, the comment page and writing a review.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_lly:
                	finishPage();
                    break;
                case R.id.share_lly:
                	actionShare();
                    break;
                case R.id.more_lly:
                	actionMore();
                    break;
                case R.id.comment_lly:
                	openReviewPage();
                    break;
                case R.id.write_comment_lly:
                    reviewArticle();
                    break;
            }
        }
    };
    
    /**
     * Header back button, the write-comment prompt in the list header, the transparent overlay and
     * the OK/cancel buttons of the text-size dialog. Tapping the overlay closes whichever panel is
     * open, share first, and then hides the overlay itself.
     */
    private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sub_back_btn:
				finishPage();
				break;
			case R.id.write_comment:
				reviewArticle();
				break;
			case R.id.trans_page:
				if (share_dialog_layout.getVisibility() == View.VISIBLE) {
					share_dialog_layout.setVisibility(View.GONE);
				} else if (more_dialog_layout.getVisibility() == View.VISIBLE) {
					more_dialog_layout.setVisibility(View.GONE);
				}
				trans_page.setVisibility(View.GONE);
				break;
			case R.id.cancle:
				settingSizeDialog.dismiss();
				break;
			// The radio choice is saved and applied to the text before the dialog closes; cancel
			// only dismisses it, leaving the stored size as it was.
			case R.id.ok:
				selectWordSize();
				settingSizeDialog.dismiss();
				break;
			default:
				break;
			}
		}

	};

    
    /**
     * Share panel targets. The 1 and 2 passed to the WeChat and Yixin helpers choose between
     * sending to a friend and posting to moments, as the inline comments note. Qzone and the two
     * weibo sites check the network first. Every branch hides the panel afterward, but the overlay
     * stays until tapped.
     */
    private OnClickListener mShareClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_weChat_lly://微信好友
                	shareWeixin(1);
                	share_dialog_layout.setVisibility(View.GONE);
                    break;
                case R.id.share_yixin_lly:
                	shareYixin(1);
                	share_dialog_layout.setVisibility(View.GONE);
                    break;
                case R.id.share_yixin_friend_lly:
                	shareYixin(2);
                	share_dialog_layout.setVisibility(View.GONE);
                    break;
                case R.id.share_qzone_lly:
                	if(NetworkUtil.isNetworkAvailable(context)) {
                		shareToQzone();
                	}else {
                		ToastUtil.showShortToast(context, "网络不可用");
                	}
                	share_dialog_layout.setVisibility(View.GONE);
                	break;
                case R.id.share_weChat_friend_lly://微信朋友圈
                	shareWeixin(2);
                	share_dialog_layout.setVisibility(View.GONE);
                	break;
                case R.id.share_tencent_weibo_lly:
                	if(NetworkUtil.isNetworkAvailable(context)) {
                		shareArticle("qqWeibo");
                	}else {
                		ToastUtil.showShortToast(context, "网络不可用");
                	}
                    share_dialog_layout.setVisibility(View.GONE);
                    break;
                case R.id.share_sina_weibo_lly:
                	 if(NetworkUtil.isNetworkAvailable(context)) {
                		 shareArticle("sina");
                	 }else {
                		 ToastUtil.showShortToast(context, "网络不可用");
                	 }
                	 share_dialog_layout.setVisibility(View.GONE);
                	 break;
                case R.id.share_cancel_btn:
                	share_dialog_layout.setVisibility(View.GONE);
                	break;
            }
        }
    };

	/**
	 * Handles three actions: a new comment from COMMENT_BROADCAST, a WeChat/Yixin share success,
	 * and a site share success. Both success cases ask CreditsManager to score the share. Any
	 * other delivered action closes the page.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (ShowComplaintActivity.COMMENT_BROADCAST.equals(intent.getAction())) {
                String content = intent.getStringExtra("commentContent");
                Log.d(TAG, "receiver get data-->" + content);
                handleCommentDate(content);
			} else if ("com.cn21.android.news.share.weixinyixin.success.broadcast".equals(intent.getAction())) {
				Log.d(TAG,"WEIXIN_SUCCESS_BROADCAST");
				CreditsManager.doScore(ShowComplaintActivity.this,"share_weixin", new CreditsManager.OnCallBack() {
					@Override
					public void callBackResult(int resultCode, int addCredit, int addCoin) {
						Log.d(TAG, " resultCode:" + resultCode + " + addCredit:" + addCredit);
						if (resultCode == CreditsManager.RESULT_SUCCESS) {
							// The task toast appears only when the scoring succeeded and actually
							// added credit or coin; a zero award is silent.
							if (addCredit > 0 || addCoin > 0) {
								ShowMsg.showTaskToast(context, addCredit, addCoin);
							}
						}
					}
				});
			} else if ("com.cn21.android.news.share.site.success.broadcast".equals(intent.getAction())) {
				// Both conditions must hold: the shareResult extra is true (it defaults to false
				// when absent), and the stored account type is 189.
				if((intent.getBooleanExtra("shareResult", false))&& DefaultShared.getInt("UP_ACCOUNT_TPYE", -1) == 189){
					Log.d(TAG, "isGrainCoin + SHARE_SUCCESS_BROADCAST");
					CreditsManager.doScore(ShowComplaintActivity.this,"share_common", new CreditsManager.OnCallBack() {
						@Override
						public void callBackResult(int resultCode,int addCredit, int addCoin) {
							Log.d(TAG, "openAd --> resultCode:" + resultCode + " + addCredit:" + addCredit);
							if (resultCode == CreditsManager.RESULT_SUCCESS) {
								if (addCredit > 0 || addCoin > 0) {
									ShowMsg.showTaskToast(context, addCredit, addCoin);
								}
							}
						}
					});
				}
			}  else {
                finishPage();
            }
        }
    };
    
	/**
	 * Comment page listener. Errors and null bodies are ignored, which leaves the footer in place.
	 * Parsing happens in the callback, and every list and adapter change is posted to mHandler,
	 * which was created with the activity and so runs on its thread.
	 */
	private ClientGetChannelListListener mComment_listener = new ClientGetChannelListListener() {
		@Override
		public void onGetNewsListResponse(final JsonObject jsonObj, Client_Error client_error) {
		    if( jsonObj != null && client_error == Client_Error.CLIENT_ERROR_SUCCESS){
		    	Log.d("ShowComplaintActivity", "mComment_listener-->" + jsonObj.toString());
		        try {
		        	final ComplaintCommentEntityList list = JsonUtil.fromJsonString(jsonObj.toString(), ComplaintCommentEntityList.class);
		            mHandler.post(new Runnable() {
						@Override
						public void run() {
			                // A page counts only with code 1 and a non-empty posts list. Otherwise
			                // the write-comment prompt is shown if no comments exist at all, and
			                // the footer is removed so no more pages load. For example, a page 1
			                // reply with no posts keeps the first ten comments and drops the
			                // footer.
			                if(list != null && list.code == 1 && list.posts != null && !list.posts.isEmpty()){
				                if(mPage == 0){
				                	// This replaces the ArrayList made in onCreate, so later
				                	// appends and handleCommentDate inserts act on the server's
				                	// list object.
				                	commentEntities = list.posts;
				                }else{
				                	commentEntities.addAll(list.posts);
				                }
				                adapter.setDate(commentEntities);
								adapter.notifyDataSetChanged();
			                }else{
			                	if(commentEntities.isEmpty()){
			                		mCommentTV.setVisibility(View.VISIBLE);
			                	}
			                	listView.removeFooter();
			                }
						}
					});
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    }
		}
	};
    
	/**
	 * Content listener. It fills the header views from a code 1 response with non-null data, hides
	 * the loading mask in every case, and clears compTask.
	 */
	private ClientGetChannelListListener mContent_listener = new ClientGetChannelListListener() {
		@Override
		public void onGetNewsListResponse(final JsonObject jsonObj, Client_Error client_error) {
		    if( jsonObj != null && client_error == Client_Error.CLIENT_ERROR_SUCCESS){
		        try {
		        	final ComplaintContentEntity entity = JsonUtil.fromJsonString(jsonObj.toString(), ComplaintContentEntity.class);
		            if(entity != null && entity.code == 1){
		                final ComplaintContent contect = entity.data;
		                if (contect != null) {
		                	mHandler.post(new Runnable() {
								@Override
								public void run() {
									String pre ="投诉：";
									// The complainant line is set only when a name or a time
									// exists; a null name becomes an empty string, and getTime
									// turns the seconds timestamp into a relative age.
									if (!TextUtils.isEmpty(contect.username) || !TextUtils.isEmpty(contect.ctime)) {
										complainter.setText(" 投诉人 : " + (contect.username == null ? "" : contect.username) + " , " +getTime(contect.ctime));
									}
									String titleStr = contect.title;
									mComplaintTitle = titleStr;
									// The stored text size chooses the icon alignment for the
									// demand line: sizes above 2 use baseline and the rest use
									// bottom. The title icon is always aligned to the baseline.
									int wordSize = prefs.getInt(R.string.pref_key_word_size, 2);
									int verticalAlignment = DynamicDrawableSpan.ALIGN_BOTTOM;
									if (wordSize > 2) {
										verticalAlignment = DynamicDrawableSpan.ALIGN_BASELINE;
									}
									if (!TextUtils.isEmpty(titleStr)) {
										// The prefix is added only to a non-empty title, because
										// setTextImageSpan covers the first pre.length()
										// characters with the icon and hides the view when the
										// text is empty.
										titleStr = pre + titleStr;
									}
									setTextImageSpan(mTitle, titleStr, pre,R.drawable.complaint_img, DynamicDrawableSpan.ALIGN_BASELINE);
									if (!TextUtils.isEmpty(contect.topic)) {
										mTopic.setText(contect.topic);
										mTopic.setVisibility(View.VISIBLE);
									}else{
										mTopic.setVisibility(View.GONE);
									}
									
									pre ="投诉要求：";
									String shuqiuStr = contect.shuqiu;
									if (!TextUtils.isEmpty(shuqiuStr)) {
										shuqiuStr = pre + shuqiuStr;
									}
									setTextImageSpan(mShuqiu, shuqiuStr, pre,R.drawable.shuqiu_img, verticalAlignment);
									mPictureUrl = contect.picture;
									// A cached image is looked up into mImg only while images are
									// allowed; in the else case, when images are disabled or the
									// URL is empty with a view present, the image view is hidden.
									if (hasImg && (!TextUtils.isEmpty(mPictureUrl) || mImg == null)) {
										downImg = new DownLoadImageUtil(ShowComplaintActivity.this);
										downImg.seekImgCache(mImg, mPictureUrl);
									} else {
										mImg.setVisibility(View.GONE);
									}
									loadingMask.setVisibility(View.GONE);
								}
							});
		                }
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    }
		    // Posted whatever the outcome, so a failed, empty or unparsable response still removes
		    // the loading mask.
		    mHandler.post(new Runnable() {
				@Override
				public void run() {
					loadingMask.setVisibility(View.GONE);
				}
			});
		    compTask = null;
		}    
	};

	
	/**
	 * The receiver is registered before the mEntity check, so the unconditional unregisterReceiver
	 * in onDestroy matches a registration even when the page finishes at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_complaint_layout);
		context = AppApplication.getAppContext();
		IntentFilter filter = new IntentFilter(ShowComplaintActivity.COMMENT_BROADCAST);
		filter.addAction("com.cn21.android.news.share.weixinyixin.success.broadcast");
		filter.addAction("com.cn21.android.news.share.site.success.broadcast");
		registerReceiver(receiver, filter);
		prefs = new Preferences(getApplicationContext());
		if (mEntity == null) {
			finish();
			return;
		}
		commentId = Integer.parseInt(mEntity.id);
		mComplaintUrl = mEntity.url;
		initSetting();
		initView();
		// The adapter must exist before onResume, because setDayMode and setNightMode both call
		// adapter.notifyDataSetChanged.
		commentEntities = new ArrayList<ComplaintCommentEntity>();
		adapter = new ComplaintCommentsAdapter(commentEntities, this);
        listView.setAdapter(adapter);
        // List touches are forwarded to the activity's own touch handling, so the sliding gestures
        // set below see them. Returning false lets the list still scroll normally.
        listView.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ShowComplaintActivity.this.onTouchEvent(event);
				return false;
			} 
        });
        // The content request and the first comment page run at the same time; each listener
        // updates only its own part of the screen.
        compTask = GetComplanintcontent.getInstence().doGet(mContent_listener, commentId);
        setSlidingListener(new OnSlidingListener() {
			@Override
			public void slidingRight() {
				reviewArticle();
			}
			@Override
			public void slidingLeft() {
				finishPage();
			}
		});
        mPage = 0;
        getComments(mPage);
        showCommentNum();
	}
	
	
    /**
     * Delegates to the base activity's touch handling; the list's touch listener calls this for
     * every list event.
     */
    public boolean onTouchEvent(MotionEvent event) {
       return super.onTouchEvent(event);
    }
	
    /**
     * hasImg is true only when the stored preference, defaulting to the resource value, equals "1"
     * exactly.
     */
    private void initSetting() {
        if (!prefs.getString(R.string.pref_key_no_loadImg,
                getString(R.string.pref_defValue_allow_loadImage)).equals("1")) {
            hasImg = false;
        } else {
            hasImg = true;
        }
        isNightMode = prefs.getBoolean(R.string.pref_key_nightMode, false);
    }
	
	/**
	 * Hides the collect and comment parts of the shared layout, inflates the complaint header into
	 * the list, looks up the views used later, and wires the click listeners.
	 */
	private void initView() {
		View collect_layout = findViewById(R.id.collect_layout);
		collect_layout.setVisibility(View.GONE);
		View divider2 = findViewById(R.id.divider2);
		divider2.setVisibility(View.GONE);
		View divider3 = findViewById(R.id.col_com_divider3);
		divider3.setVisibility(View.GONE);
		View comment_layout = findViewById(R.id.comment_layout);
		comment_layout.setVisibility(View.GONE);
		
		newHeaderLayout = findViewById(R.id.headerLayout);
		listView = (FooterRefreshListView) findViewById(R.id.article_review_list);
		mComplaintContentView = LinearLayout.inflate(this, R.layout.complaint_page_headview, null);
		listView.addHeaderView(mComplaintContentView);
        // mPage advances only while the network is available, so scrolling to the end offline does
        // not skip a page.
        listView.setonRefreshListener(new FooterRefreshListView.OnRefreshListener() {  
			@Override  
			public void onLoadMoreData() {
				if(NetworkUtil.isNetworkAvailable(ShowComplaintActivity.this)){
					mPage++;
					getComments(mPage);
				}
			}  
        }); 
        mCommentTV = (TextView) mComplaintContentView.findViewById(R.id.write_comment);
        mCommentTV.setOnClickListener(clickListener);
        
        finishBtn = (ImageView) findViewById(R.id.sub_back_btn);
        finishBtn.setOnClickListener(clickListener);
        
        // Shown until the content listener's posted runnable hides it.
        loadingMask = (RelativeLayout) findViewById(R.id.LoadingMask);
        loadingMask.setVisibility(View.VISIBLE);
        
        mComplaint_content_layout = findViewById(R.id.complaint_content_layout);
        
        mTitle = (TextView) findViewById(R.id.title);
        mTopic = (TextView) findViewById(R.id.topic);
        mShuqiu = (TextView) findViewById(R.id.shuqiu);
        mImg = (ImageView) findViewById(R.id.img);
        complainter = (TextView) findViewById(R.id.complainter);
        
        listFooterLayout = (LinearLayout) findViewById(R.id.list_footer_layout);
        
        View back_icon = findViewById(R.id.header_left_line);
        back_icon.setVisibility(View.GONE);
        
        back_lly = (LinearLayout) findViewById(R.id.back_lly);
        write_comment_lly = (LinearLayout) findViewById(R.id.write_comment_lly);
        share_lly = (LinearLayout) findViewById(R.id.share_lly);
        comment_lly = (LinearLayout) findViewById(R.id.comment_lly);
        comment_lly.setVisibility(View.GONE);
        more_lly = (LinearLayout) findViewById(R.id.more_lly);
        
        commentNum = (TextView) findViewById(R.id.news_comment_num);
        
        footer_rly = (RelativeLayout) findViewById(R.id.footer_rly);
        
        back_lly.setOnClickListener(mOnClickListener);
        write_comment_lly.setOnClickListener(mOnClickListener);
        share_lly.setOnClickListener(mOnClickListener);
        comment_lly.setOnClickListener(mOnClickListener);
        more_lly.setOnClickListener(mOnClickListener);
        
        more_dialog_layout = (LinearLayout) findViewById(R.id.more_dialog_layout);
        share_dialog_layout = (LinearLayout) findViewById(R.id.share_dialog_layout);
        
        // The overlay starts hidden; actionShare and actionMore show it, and tapping it closes the
        // open panel.
        trans_page = (ImageView) findViewById(R.id.trans_page);
        trans_page.setVisibility(View.GONE);
        trans_page.setOnClickListener(clickListener);
	}

	/**
	 * Ten comments per page, with the offset taken from the page number: page 2 asks for items 20
	 * to 29. Without a network the call is skipped silently, and mPage is not rolled back.
	 */
	private void getComments(int page) {
		int limit = 10;
		if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			GetComplanintcomments.getInstence().doGet(mComment_listener,String.valueOf(commentId), limit, page * limit);
		}
	}
	
	/**
	 * A null or "0" reply count hides the badge; any other string is shown as it is.
	 */
	private void showCommentNum(){
		if(mEntity.replynum == null || mEntity.replynum.equals("0")){
			commentNum.setVisibility(View.GONE);
		}else{
			commentNum.setVisibility(View.VISIBLE);
			commentNum.setText(mEntity.replynum);
		}
	}

	/**
	 * Opens the full comment screen with the complaint URL and the entity's title and URL, or
	 * shows a toast when offline.
	 */
	private void openReviewPage(){
		if(NetworkUtil.isNetworkAvailable(context)){
			Intent intent = new Intent(this, MoreCommentActivity.class);
		    intent.putExtra("COMMENT_URL", mComplaintUrl);
		    intent.putExtra("SHARE_TITLE", mEntity.title);
		    intent.putExtra("SHARE_URL", mEntity.url);
		    startActivity(intent);
		    overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
		}else{
			ToastUtil.showShortToast(context, "网络不可用");
		}
	    
	}
	
	/**
	 * The shared link is the complaint URL with "/client/" replaced by "/zhnb/", and the title is
	 * passed as both the title and the summary.
	 */
	private void shareToQzone() {
		Log.d(TAG,"mComplaintTitle:"+mComplaintTitle);
		Log.d(TAG,"mComplaintUrl:"+mComplaintUrl);
		Log.d(TAG,"mPictureUrl:"+mPictureUrl);
		UserPassUtils.getInstance().shareToQZone(ShowComplaintActivity.this, null,mComplaintTitle, mComplaintUrl.replace("/client/", "/zhnb/"), mPictureUrl,mComplaintTitle);
	}
	
    /**
     * Without a stored access token the user must bind and log in first; with one, BindShare
     * checks for a token for the chosen site.
     */
    private void shareArticle(final String accountType) {
        account = accountType;
        String up_accessToken = prefs.getString("UP_ACCESSTOKEN", "");
        if( up_accessToken.length() <= 0 ){
        	bindLogin(accountType);
        }else {
        	BindShare(accountType);
        }
    }
    
    /**
     * The bind-login reply arrives on mHandler as MSG_BIND_LOGIN, which leads to
     * changeInfoShareArticle.
     */
    private void bindLogin(final String accountType) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UserPassUtils.getInstance().bindLoginByAccountType(
                        ShowComplaintActivity.this, accountType, mHandler);
            }
        });
    }
    
    /**
     * Only "qqWeibo" and "sina" are handled: a stored site token opens the share page directly,
     * and a missing one starts binding. Any other account type does nothing.
     */
    private void BindShare(String accountType){
    	if ("qqWeibo".equals(accountType)) {
			if (prefs.getString("QQ_TOKEN", "").length() > 0) {
    			openToShare(accountType);
    		} else {
    			bindUPShareArticle(accountType);
    		}
    	} else if ("sina".equals(accountType)) {
    		if (prefs.getString("SINA_TOKEN", "").length() > 0) {
    			openToShare(accountType);
    		} else {
    			bindUPShareArticle(accountType);
    		}
    	}
    }
    
    private void bindUPShareArticle(final String accountType) {
        UserPassUtils.getInstance().bindByAccountType(this, accountType, mHandler);
    }
	
	/**
	 * Passes the title, picture, URL and numeric complaint id to the review screen inside a bundle
	 * under "SHARE_BUNDLE"; the title goes under the non-ASCII key shown, which the receiving
	 * screen has to use to read it.
	 */
	private void reviewArticle(){
		Intent intent = new Intent(this, ComplanintReviewActivity.class);
		Bundle bundle = new Bundle();
	    bundle.putString("聚投诉", mComplaintTitle);
	    bundle.putString("COMPLAINT_PIC_URL", mPictureUrl);
	    bundle.putString("COMPLANINT_URL", mComplaintUrl);
	    bundle.putInt("COMPLANINT_PID", commentId);
	    intent.putExtra("SHARE_BUNDLE", bundle);
	    startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}
	
	/**
	 * Builds and toggles the share panel. Account type 189 changes only the WeChat-moments icon;
	 * other accounts get the standard icons resized to 45dp. The listeners are set again on every
	 * call, and the bottle target is always hidden.
	 */
	private void actionShare() {
		Log.d(TAG, "分享");
		trans_page.setVisibility(View.VISIBLE);
		ImageView qzoneImage = (ImageView) findViewById(R.id.id_qzone);
    	ImageView weChatFriendImage = (ImageView) findViewById(R.id.id_weChat_friend);
		ImageView tqqImage = (ImageView) findViewById(R.id.id_tqq);
		ImageView sinaImage = (ImageView) findViewById(R.id.id_sina);
		ImageView view = (ImageView) findViewById(R.id.id_bottle);
		if(UserPassUtils.getInstance().getUPAccountType() == 189){
			weChatFriendImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coin_pic_share_wechat));
		}else {
			qzoneImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_share_qzone));
			qzoneImage.getLayoutParams().height = ClientUtil.dip2px(ShowComplaintActivity.this, 45);
			qzoneImage.getLayoutParams().width = ClientUtil.dip2px(ShowComplaintActivity.this, 45);
			weChatFriendImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_share_wechat));
			weChatFriendImage.getLayoutParams().height = ClientUtil.dip2px(ShowComplaintActivity.this, 45);
			weChatFriendImage.getLayoutParams().width = ClientUtil.dip2px(ShowComplaintActivity.this, 45);
			tqqImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_share_tqq));
			tqqImage.getLayoutParams().height = ClientUtil.dip2px(ShowComplaintActivity.this, 45);
			tqqImage.getLayoutParams().width = ClientUtil.dip2px(ShowComplaintActivity.this, 45);
			sinaImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_share_sina));
			sinaImage.getLayoutParams().height = ClientUtil.dip2px(ShowComplaintActivity.this, 45);
			sinaImage.getLayoutParams().width = ClientUtil.dip2px(ShowComplaintActivity.this, 45);
		}
		findViewById(R.id.share_weChat_lly).setOnClickListener(mShareClickListener);
		findViewById(R.id.share_yixin_lly).setOnClickListener(mShareClickListener);
		findViewById(R.id.share_bottle_lly).setVisibility(View.GONE);
		findViewById(R.id.share_tencent_weibo_lly).setOnClickListener(mShareClickListener);
		findViewById(R.id.share_qzone_lly).setOnClickListener(mShareClickListener);
		findViewById(R.id.share_weChat_friend_lly).setOnClickListener(mShareClickListener);
		findViewById(R.id.share_yixin_friend_lly).setOnClickListener(mShareClickListener);
		findViewById(R.id.share_sina_weibo_lly).setOnClickListener(mShareClickListener);
		findViewById(R.id.share_cancel_btn).setOnClickListener(mShareClickListener);
		
		System.out.println("more_layou: " + more_dialog_layout.getVisibility() + "  share_layout: " + share_dialog_layout.getVisibility());

		// Only one panel shows at a time: an open more panel is closed before the share panel is
		// toggled.
		if( more_dialog_layout.getVisibility() == View.VISIBLE ){
			more_dialog_layout.setVisibility(View.GONE);
		}
		// Only VISIBLE and GONE are handled, so a panel left INVISIBLE stays unchanged; opening it
		// plays a 400 ms enter animation.
		int type = share_dialog_layout.getVisibility(); 
		if( type == View.VISIBLE ){
			share_dialog_layout.setVisibility(View.GONE);
		}else if( type == View.GONE ){
			Animation animation = AnimationUtils.loadAnimation(ShowComplaintActivity.this, R.anim.dialog_enter);
			animation.setDuration(400);
			share_dialog_layout.startAnimation(animation);
			share_dialog_layout.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Posting with zero delay makes the list change run on the handler thread after the receiver
	 * returns. The new comment goes in at index 0, so the newest shows first, and the empty-list
	 * prompt is hidden.
	 */
	private void handleCommentDate(final String content) {
        mHandler.postDelayed(new Runnable() {
            public void run() {
            	ComplaintCommentEntity entity = createCommentEntity(content);
            	commentEntities.add(0, entity);
            	adapter.setDate(commentEntities);
            	adapter.notifyDataSetChanged();
            	mCommentTV.setVisibility(View.GONE);
            }
        }, 0);        
    }
	
	/**
	 * ctime is the current time in whole seconds as a string, the same unit getTime parses; the
	 * vote counts start at zero and the author comes from the logged-in account.
	 */
	private ComplaintCommentEntity createCommentEntity(String content) {
		ComplaintCommentEntity entity = new ComplaintCommentEntity();
		entity.bad = 0;
		entity.ctime = System.currentTimeMillis()/1000 + "";
		entity.topic = content;
		entity.good = 0;
		entity.userimageurl = UserPassUtils.getInstance().getUPUserIconUrl();
		entity.username = UserPassUtils.getInstance().getUPNickName();
		return entity;
	}
	
    public String getComplaintUrl(){
    	return mComplaintUrl;
    }
    
    public String getPicUrl(){
    	return mPictureUrl;
    }
    
    public String getComplaintTitle(){
    	return mComplaintTitle;
    }
	
	/**
	 * Opens the share editor for one site and passes the title, URL and picture in a bundle under
	 * "SHARE_BUNDLE".
	 */
	private void openToShare(final String site){
	    Intent intent = new Intent(this, shareArticleActivity.class);
	    Bundle bundle = new Bundle();
	    bundle.putString("SHARE_SITE", site);
	    bundle.putString("SHARE_TITLE", mComplaintTitle);
	    bundle.putString("SHARE_URL", mComplaintUrl);
	    bundle.putString("SHARE_PIC_URL", mPictureUrl);
	    intent.putExtra("SHARE_BUNDLE", bundle);
	    startActivity(intent);
	    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
    /**
     * A reply of 0 or -42 counts as success and opens the share page for the remembered account;
     * any other code does nothing.
     */
    private void changeInfoShareArticle(int arg1) {
        if ((arg1 == 0 || arg1 == -42)) {
            openToShare(account);
            isSendBroadcast = true;
        }
    }
    
    /**
     * Builds the JSON payload the WeChat helper reads, with an empty description. accumulate on a
     * fresh object acts like put, so a null title or picture leaves that key out of the JSON.
     */
    private void shareWeixin(final int weixinType){
    	try{
    		JSONObject json = new JSONObject();
    		json.accumulate("SHARE_WX_URL", mComplaintUrl);
    		json.accumulate("SHARE_WX_TITLE", mComplaintTitle);
    		json.accumulate("SHARE_WX_IMG", mPictureUrl);
    		json.accumulate("SHARE_WX_DES", "");
    		String jsonStr = json.toString();
    		ShareToWeiXin.getInstance().shareToWX(jsonStr, weixinType, this);
    	} 
    	catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Same payload and keys as shareWeixin, sent to the Yixin helper instead.
     */
    private void shareYixin(final int weixinType){
    	try{
    		JSONObject json = new JSONObject();
    		json.accumulate("SHARE_WX_URL", mComplaintUrl);
    		json.accumulate("SHARE_WX_TITLE", mComplaintTitle);
    		json.accumulate("SHARE_WX_IMG", mPictureUrl);
    		json.accumulate("SHARE_WX_DES", "");
    		String jsonStr = json.toString();
    		ShareToYiXin.getInstence().shareToYX(jsonStr, weixinType, this);
    	} 
    	catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    private void shareToMsg() {
    	Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendIntent.putExtra("sms_body", mComplaintTitle+mComplaintUrl); 
		sendIntent.setType("vnd.android-dir/mms-sms");
		try {
			AppApplication.getAppContext().startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    

    /**
     * Shows the text-size dialog. group is assigned here before any OK click can reach
     * selectWordSize, and the button for the stored size is checked after showDefualtSize sets
     * r_id.
     */
    private void settingWordSize() {
        
        settingSizeDialog = new NewsAppBaseDialog(this, R.style.myDialog);
        settingSizeDialog.setCanceledOnTouchOutside(true);
        View contentView = View.inflate(this, R.layout.settings_word_size_dialog, null);
        group = (RadioGroup) contentView.findViewById(R.id.radio_group);
        contentView.findViewById(R.id.ok).setOnClickListener(clickListener);
        contentView.findViewById(R.id.cancle).setOnClickListener(clickListener);
        settingSizeDialog.setContentView(contentView, 0.925, 0, 0);
        settingSizeDialog.show();

        showDefualtSize();
        group.check(r_id);
    }
    
    /**
     * Set only by settingWordSize and read by selectWordSize, so the OK handler works only after
     * the dialog has been built.
     */
    private RadioGroup group = null;
    private int r_id = 0;
    /**
     * Turns the checked button into sizes 1 to 4, falling back to 2, stores it, and resizes the
     * text at once.
     */
    private void selectWordSize() {
        
        int sizeId;
        switch (group.getCheckedRadioButtonId()) {
        case R.id.r_btn_1:
            sizeId = 1;
            break;
        case R.id.r_btn_2:
            sizeId = 2;
            break;
        case R.id.r_btn_3:
            sizeId = 3;
            break;
        case R.id.r_btn_4:
            sizeId = 4;
            break;
        default:
            sizeId = 2;
            break;
        }
        
        prefs.putInt(R.string.pref_key_word_size, sizeId);
        setTextWordSize();
    }
    
    /**
     * The reverse of selectWordSize: a stored size outside 1 to 4 selects the size-2 button.
     */
    private void showDefualtSize() {
        
        int sizeId = prefs.getInt(R.string.pref_key_word_size, 2);
        switch (sizeId) {
        case 1:
            r_id = R.id.r_btn_1;
            break;
        case 2:
            r_id = R.id.r_btn_2;
            break;
        case 3:
            r_id = R.id.r_btn_3;
            break;
        case 4:
            r_id = R.id.r_btn_4;
            break;
        default:
            r_id = R.id.r_btn_2;
            break;
        }
    }
    
    /**
     * Panel actions. The mode toggle switches between modes 1 and 2, restyles this page, and
     * broadcasts DAY_NIGHT_MODE_CHANGE for other listeners; the text option opens the size dialog.
     */
    private OnClickListener mMoreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.more_model_setting_lly:
                	int currMode = UIModeManager.getCurrtMode();
                    if(currMode == 2)
                    {
                    	UIModeManager.changeMode(1);
                        setDayMode();
                    }
                    else
                    {
                    	UIModeManager.changeMode(2);
                        setNightMode();
                    }
                    Intent intent = new Intent("DAY_NIGHT_MODE_CHANGE");
                    sendBroadcast(intent);
                	more_dialog_layout.setVisibility(View.GONE);
                    break ;
                case R.id.more_text_setting_lly:
                	settingWordSize();
                	more_dialog_layout.setVisibility(View.GONE);
                	break;
                case R.id.more_cancel_btn:
                	more_dialog_layout.setVisibility(View.GONE);
                	break;
            }
            
        }
    };
    
    private ImageView more_model_img;
    private TextView more_model_tv;
    /**
     * The mode row shows the mode it would switch to: in mode 1 it offers night mode, and
     * otherwise day mode. The panel toggles the way the share panel does, but its animation lasts
     * 200 ms.
     */
    private void actionMore(){
    	trans_page.setVisibility(View.VISIBLE);
    	findViewById(R.id.more_collect_lly).setVisibility(View.GONE);
    	findViewById(R.id.more_model_setting_lly).setOnClickListener(mMoreClickListener);
    	findViewById(R.id.more_text_setting_lly).setOnClickListener(mMoreClickListener);
    	findViewById(R.id.more_cancel_btn).setOnClickListener(mMoreClickListener);
    	
    	more_model_img = (ImageView) findViewById(R.id.model_setting_icon);
    	more_model_tv = (TextView) findViewById(R.id.model_setting_tv);
    	
    	new Preferences(context);
    	if(UIModeManager.getCurrtMode() == 1)
		{
			more_model_img.setImageResource(R.drawable.daymode_popover);
			more_model_tv.setText("夜间模式");
		}
		else
		{
			more_model_img.setImageResource(R.drawable.foot_sun_icon);
			more_model_tv.setText("日间模式");
		}
		
    	System.out.println("share_layout: " + share_dialog_layout.getVisibility() + "  more_layout: " + more_dialog_layout.getVisibility());
		if( share_dialog_layout.getVisibility() == View.VISIBLE ){
			share_dialog_layout.setVisibility(View.GONE);
		}
    	int type = more_dialog_layout.getVisibility();
		if( type == View.VISIBLE ){
			more_dialog_layout.setVisibility(View.GONE);
		}else if( type == View.GONE ){
			Animation animation = AnimationUtils.loadAnimation(ShowComplaintActivity.this, R.anim.dialog_enter);
			animation.setDuration(200);
			more_dialog_layout.startAnimation(animation);
			more_dialog_layout.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Relative age from a seconds timestamp, using the largest whole unit. For example, 90061 s
     * gives 1 day; 7300 s gives 2 hours; 150 s gives 2 minutes, which is not above 2, so the
     * just-now text is used. Minutes show only from 3 up, and an empty ctime returns "".
     */
    private String getTime(String ctime){
		String text = "";
		if (!TextUtils.isEmpty(ctime)) {
			long begin = Long.parseLong(ctime);
			long now = System.currentTimeMillis() / 1000;

			long between = (now - begin);// 得到两者的差值,单位为秒
			long day1 = between / (24 * 3600);
			long hour1 = between % (24 * 3600) / 3600;
			long minute1 = between % 3600 / 60;
			if (day1 > 0)
				text = day1 + "天前";
			else if (hour1 > 0)
				text = hour1 + "小时前";
			else if (minute1 > 2)
				text = minute1 + "分钟前";
			else
				text = "刚刚";
		}
		return text;
	}

	/**
	 * Pending posts are removed so no queued runnable touches views after destruction, and the
	 * image downloads and the content task are stopped before the receiver is unregistered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		DownLoadImageAgent.getInstance().onCancel(true);
		if (compTask != null) {
			ClientTaskManager.getInstance().finishRunningTask(compTask);
			compTask = null;
		}
		unregisterReceiver(receiver);
	}
	
	/**
	 * Re-reads the image and night-mode preferences, reapplies the theme and the text size, so
	 * changes made elsewhere show when this page comes back to the front.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        initSetting();
        if (isNightMode) {
            setNightMode();
        } else {
            setDayMode();
        }
        prefs.getString("SINA_TOKEN", "");
        setTextWordSize();
    }
	
	/**
	 * Size 2, or any unknown value, keeps scale 1 and bottom alignment. getDimension returns
	 * pixels, while setTextSize(float) takes sp, so the scale is divided by density; for a 40 px
	 * dimension on a 2.0 density screen at size 3, that gives 40 × 1.3529412 / 2 ≈ 27 sp.
	 */
	private void setTextWordSize() {
		int wordSize = prefs.getInt(R.string.pref_key_word_size, 2);
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		float scale = 1;
		int verticalAlignment = DynamicDrawableSpan.ALIGN_BOTTOM ;
		switch (wordSize) {
			case 1:
				scale = 0.88235295f;
				verticalAlignment = DynamicDrawableSpan.ALIGN_BOTTOM;
				break;
			case 3:
				scale = 1.3529412f;
				verticalAlignment = DynamicDrawableSpan.ALIGN_BASELINE;
				break;
			case 4:
				scale = 1.7058823f;
				verticalAlignment = DynamicDrawableSpan.ALIGN_BASELINE;
				break;
		}
		scale = 1 / dm.density * scale;
		
		mTitle.setTextSize(getResources().getDimension(R.dimen.complaint_title_size) * scale );
		mTopic.setTextSize(getResources().getDimension(R.dimen.settings_newlogo_height) * scale );
		mShuqiu.setTextSize(getResources().getDimension(R.dimen.settings_newlogo_height) * scale );
		complainter.setTextSize(getResources().getDimension(R.dimen.settings_newlogo_height) * scale );
		
		// The demand text already starts with the prefix, so only the icon's alignment changes
		// here; empty text hides the view.
		String shuqiuStr = mShuqiu.getText().toString();
		String pre ="投诉要求：";
		setTextImageSpan(mShuqiu, shuqiuStr, pre,R.drawable.shuqiu_img, verticalAlignment);
	}
 	
    /**
     * Day colours for the page, the header, the panels and the loading mask; the adapter refresh
     * at the end rebinds the comment rows after the switch.
     */
    private void setDayMode() {
        findViewById(R.id.back_icon).setBackgroundResource(R.drawable.back_button_selector);
		findViewById(R.id.article_layout).setBackgroundColor(0xfffafafa);
		findViewById(R.id.divider1).setBackgroundColor(getResources().getColor(R.color.news_list_divider));
		newHeaderLayout.setBackgroundColor(0xf5f5f5);
		mComplaintContentView.setBackgroundColor(0xfff5f5f5);
		
		mTitle.setTextColor(0xff222222);
		mTopic.setTextColor(0xff222222);
		mShuqiu.setTextColor(0xff222222);
		
		TextView comment_divide_center= (TextView) findViewById(R.id.comment_divide_center);
		comment_divide_center.setTextColor(getResources().getColor(R.color.review_item_desc));
		mCommentTV.setBackgroundResource(R.drawable.bottle_get_button_selector);
		complainter.setTextColor(getResources().getColor(R.color.news_list_title));
		mComplaint_content_layout.setBackgroundColor(getResources().getColor(R.color.white));
		listFooterLayout.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
		footer_rly.setBackgroundResource(R.drawable.bottle_foot_nav);
		loadingMask.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
		
		findViewById(R.id.more_layout_devider).setBackgroundColor(getResources().getColor(R.color.more_layout_devider));
		findViewById(R.id.share_layout_devider).setBackgroundColor(getResources().getColor(R.color.more_layout_devider));
		
		more_dialog_layout.setBackgroundColor(getResources().getColor(R.color.white));
		share_dialog_layout.setBackgroundColor(getResources().getColor(R.color.white));
		findViewById(R.id.comment_dividing_line).setBackgroundColor(Color.parseColor("#e1e1e1"));
		adapter.notifyDataSetChanged();
		
    }

    /**
     * Night counterpart of setDayMode; it sets the same views, plus the loading mask twice, and
     * ends with the same adapter refresh.
     */
    private void setNightMode() {
        findViewById(R.id.back_icon).setBackgroundResource(R.drawable.back_button_night_selector);
		findViewById(R.id.article_layout).setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		findViewById(R.id.divider1).setBackgroundColor(getResources().getColor(R.color.nav_divider));
		newHeaderLayout.setBackgroundColor(Color.parseColor("#091520"));
		mComplaintContentView.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		
		mTitle.setTextColor(getResources().getColor(R.color.night_comp_list_title));
		mTopic.setTextColor(getResources().getColor(R.color.night_comp_list_title));
		mShuqiu.setTextColor(getResources().getColor(R.color.night_comp_list_title));

		loadingMask.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));

		TextView comment_divide_center= (TextView) findViewById(R.id.comment_divide_center);
		comment_divide_center.setTextColor(getResources().getColor(R.color.night_comp_list_title));
		mCommentTV.setBackgroundResource(R.drawable.bottle_get_button_night_selector);
		complainter.setTextColor(Color.parseColor("#3e4248"));
		mComplaint_content_layout.setBackgroundColor(Color.parseColor("#14314b"));
		listFooterLayout.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		footer_rly.setBackgroundResource(R.drawable.bottle_foot_nav_night);
		loadingMask.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		
		findViewById(R.id.more_layout_devider).setBackgroundColor(getResources().getColor(R.color.night_news_item_divider));
		findViewById(R.id.share_layout_devider).setBackgroundColor(getResources().getColor(R.color.night_news_item_divider));
		
		more_dialog_layout.setBackgroundColor(getResources().getColor(R.color.night_news_divider));
		share_dialog_layout.setBackgroundColor(getResources().getColor(R.color.night_news_divider));
		
		findViewById(R.id.comment_dividing_line).setBackgroundColor(Color.parseColor("#14314b"));
		adapter.notifyDataSetChanged();
    }

	/**
	 * Clears the image bitmap, sends the logout broadcast if a bind-share happened in this visit,
	 * then finishes with the slide-out animation.
	 */
	@Override
	protected void finishPage() {
		
		if( mImg != null){
			mImg.setImageBitmap(null);
		}
		
		downImg = null;
	    if (isSendBroadcast) {
	        Intent broadcastIntent = new Intent("com.cn21.android.news.userpass.logout");
	        sendBroadcast(broadcastIntent);
	    }
		finish();
		overridePendingTransition(R.anim.activity_notmove, R.anim.slide_out_right);
	}

	/**
	 * Menu toggles the more panel and back closes the page; both keys are consumed, and every
	 * other key goes to the base class.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
        	actionMore();
            break;
        case KeyEvent.KEYCODE_BACK:
            finishPage();
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }
        
        return handled;
    }
    
	  /**
	   * An empty message hides the view; otherwise the first pre.length() characters are covered
	   * by the drawable at its natural size. The message must start with, or be at least as long
	   * as, the prefix, or setSpan throws: "投诉：" is 3 characters, so the span is 0 to 3.
	   */
	  private void setTextImageSpan(TextView textView, String msg , String pre , int imgId , int verticalAlignment){
	    	if (!TextUtils.isEmpty(msg)) {
				textView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(msg)) {
					SpannableString ss = new SpannableString(msg);
					Drawable drawable = getResources().getDrawable(imgId);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  drawable.getIntrinsicHeight() );
					ss.setSpan(new ImageSpan(drawable, verticalAlignment), 0,  pre.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textView.setText(ss);
				}
			} else {
				textView.setVisibility(View.GONE);
			}
	    }
	
}
