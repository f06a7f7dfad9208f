/*
 * Lets the user write a comment or repost on a complaint (up to 140 characters, with inline
 * emotion images) and optionally share it to Sina, QQ Weibo or Qzone. Values passed in the
 * "SHARE_BUNDLE" extra set the prefilled text, the ids sent with the post and the title, link and
 * picture used for shares. Pressing send checks the network, the stored UserPass token and the
 * text, then calls ComplanintRepost and shareAccountList and shows a spinner; m_listener handles
 * the server reply. Binding a share account goes through UserPassUtils, which reports back via
 * mHandler to changeInfo. onResume re-reads stored tokens, so accounts bound on other screens show
 * up as checked.
 */
package com.cn21.android.news.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.business.ComplanintRepost;
import com.cn21.android.news.business.EmotionManager;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.entity.Emotion;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.adapter.EmotionAdapter;
import com.cn21.android.news.view.adapter.EmotionPageAdapter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import userpass.sdk.util.UP_ThirdAccountBindHelper;

/**
 * 评论/转发界面
 * 
 */
public class ComplanintReviewActivity extends BaseActivity {

	private TextView headerTitle;
	private ImageView backBtn;
	private TextView okBtn;
	private ImageView share_qzone, share_tqq, share_sina;
	private LinearLayout share_qzone_layout, share_tqq_layout, share_sina_layout;
	private CheckBox sina_check, qqweibo_check, qzone_check;
	private EditText shareContent;
	private TextView number;
	private SpannableString spanstr;
	private Preferences pref = null;
	private String reviewContent;
	/**
	 * Complaint id read from "COMPLANINT_PID" and passed as the first id to
	 * ComplanintRepost.doGet.
	 */
	private int pid;
	/**
	 * Id read from "REVIEW_ID" and sent with the post as the third argument of doGet.
	 */
	private int reviewId;
	/**
	 * Created only once a post is sent, so m_listener checks it for null before dismissing it.
	 */
	private ProgressDialog progress;

	private RelativeLayout headerLayout;
	private RelativeLayout footerLayout;
	private LinearLayout shareLayout;
	private ImageView headerdivider;
	private RelativeLayout edit_content_rly;
	// 表情选项
	private RelativeLayout emotion_sel_layout;
	private ViewPager viewPager;
	private ImageView dot1, dot2, dot3;
	private GridView emotionGrid1, emotionGrid2, emotionGrid3;
	private String mComplaintUrl;
	private String mPictureUrl;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emotion_share_article);
		pref = new Preferences(getApplicationContext());
		// A missing "SHARE_BUNDLE" extra makes bundle null and the next line throws.
		Bundle bundle = getIntent().getBundleExtra("SHARE_BUNDLE");
		reviewContent = bundle.getString("REVIEW_CONTENT");
		reviewId = bundle.getInt("REVIEW_ID");
		pid = bundle.getInt("COMPLANINT_PID");
		mComplaintUrl = bundle.getString("COMPLANINT_URL");
		mPictureUrl = bundle.getString("COMPLAINT_PIC_URL");
		mTitle = bundle.getString("聚投诉");
		initViews();
		setSlidingListener(new OnSlidingListener() {

			@Override
			public void slidingRight() {
			}

			@Override
			public void slidingLeft() {
				finishPage();
			}
		});
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		backBtn = (ImageView) findViewById(R.id.cancel_complaint_btn);
		okBtn = (TextView) findViewById(R.id.sub_ok_btn);
		headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText("评论/转发");
		shareContent = (EditText) findViewById(R.id.edit_share_content);
		headerdivider = (ImageView) findViewById(R.id.divider);
		if (reviewContent != null) {
			// The prefilled text is treated as HTML, so its tags are stripped; the plain text is
			// then run through EmotionManager so bracketed emotion codes appear as images.
			Spanned content = Html.fromHtml(reviewContent);
			spanstr = EmotionManager.getInstance().parseEmotion(content.toString());
			shareContent.setText(spanstr);
		}
		shareContent.findFocus();
		// Touching the text box hides the emotion panel; returning false lets the EditText still
		// handle the touch and move the cursor.
		shareContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				emotion_sel_layout.setVisibility(View.GONE);
				return false;
			}
		});
		shareContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Enforces a 140-character limit and shows how many remain. For example, pasting up to
			// 150 characters gives -10 first, then the text is cut to its first 140 and the cursor
			// is clamped to 140. setText fires this watcher again; on that pass the length is 140,
			// so the counter reads 0 and nothing more is cut.
			@Override
			public void afterTextChanged(Editable s) {
				Editable editable = shareContent.getText();
				int len = editable.length();
				int numberSize = 140 - len;
				number.setText(new StringBuilder(String.valueOf(numberSize)).toString());
				if (len > 140) {
					// The cursor end is saved before setText, because setText resets the
					// selection.
					int selEndIndex = Selection.getSelectionEnd(editable);
					String newStr = editable.toString().substring(0, 140);
					shareContent.setText(newStr);
					editable = shareContent.getText();
					int newLen = editable.length();
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					Selection.setSelection(editable, selEndIndex);
					numberSize = 140 - newLen;
					number.setText(new StringBuilder(String.valueOf(numberSize)).toString());
				}
			}
		});

		headerLayout = (RelativeLayout) findViewById(R.id.review_header_rly);
		footerLayout = (RelativeLayout) findViewById(R.id.review_footer_rly);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		backBtn.setOnClickListener(clickListener);
		okBtn.setOnClickListener(clickListener);
		emotion_sel_layout = (RelativeLayout) findViewById(R.id.emotion_sel_layout);
		share_sina = (ImageView) findViewById(R.id.share_sina);
		share_qzone = (ImageView) findViewById(R.id.share_qzone);
		share_tqq = (ImageView) findViewById(R.id.share_tqq);
		share_sina_layout = (LinearLayout) findViewById(R.id.share_sina_layout);
		share_qzone_layout = (LinearLayout) findViewById(R.id.share_qzone_layout);
		share_tqq_layout = (LinearLayout) findViewById(R.id.share_tqq_layout);
		share_sina_layout.setOnClickListener(clickListener);
		share_qzone_layout.setOnClickListener(clickListener);
		share_tqq_layout.setOnClickListener(clickListener);
		sina_check = (CheckBox) findViewById(R.id.select_site_sina);
		qqweibo_check = (CheckBox) findViewById(R.id.select_site_tqq);
		qzone_check = (CheckBox) findViewById(R.id.select_site_qzone);
		number = (TextView) findViewById(R.id.number);
		number.setOnClickListener(clickListener);
		edit_content_rly = (RelativeLayout) findViewById(R.id.edit_content_rly);
	}

	/**
	 * 发表评论
	 */
	private void postComment() {
		// The checks run in a fixed order: network, then UserPass token (missing sends the user to
		// bind), then empty text. Only when all pass does the post go out.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.showShortToast(this, "网络不可用");
			return;
		}
		String up_token = pref.getString("UP_ACCESSTOKEN", "");
		String content = shareContent.getText().toString();
		if (up_token == null || up_token.length() <= 0) {
			bindUserPass();
			return;
		}
		if (content == null || shareContent.getText().toString().length() < 1) {
			ToastUtil.showShortToast(this, "评论不能为空");
			return;
		}
		// The server request starts before the share task and before the progress dialog is made,
		// so the reply handler cannot assume progress is set.
		ComplanintRepost.getInstence().doGet(m_listener, pid, content, reviewId);
		shareAccountList(content);
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage("请稍候...");
		progress.setCancelable(true);
		progress.setIndeterminate(true);
		progress.show();
	}

	/**
	 * 分享到已选中的帐号
	 */
	public void shareAccountList(final String content) {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				if (sina_check.isChecked()) {
					isShowReviewToast = false;
					UserPassUtils.getInstance().shareToSina("【" + mTitle + "】" + content, mComplaintUrl, mPictureUrl);
				}

				qzone_check.isChecked();

			}

			@Override
			protected String doInBackground(String... arg0) {
				if (qqweibo_check.isChecked()) {
					isShowReviewToast = false;
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					UserPassUtils.getInstance().shareToQQWeibo("【" + mTitle + "】" + arg0[0], mComplaintUrl, mPictureUrl);
				}
				return null;
			}
		};

		task.execute(content);
	}

	/**
	 * Cleared by shareAccountList when a Sina or QQ Weibo share is started; showToast only
	 * displays messages while this is true.
	 */
	private boolean isShowReviewToast = true;

	/**
	 * Handles the ComplanintRepost reply. A transport error or null body gives a failure toast.
	 * Otherwise the spinner is closed and the JSON fields code and msg are read. Code 1 broadcasts
	 * the comment text to ShowComplaintActivity's action. Any other code shows msg. In both of
	 * these cases the page closes.
	 */
	private ClientGetChannelListListener m_listener = new ClientGetChannelListListener() {

		@Override
		public void onGetNewsListResponse(JsonObject jsonObj, NewsAppClient.Client_Error error) {
			if (error != NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS || jsonObj == null) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				showToast("发表失败");
				return;
			}
			Log.d("ComplanintReviewActivity", jsonObj.toString());
			// Assumes the reply always has "code" and "msg"; if either is missing, get returns
			// null and the next call throws.
			int code = jsonObj.get("code").getAsInt();
			String msg = jsonObj.get("msg").getAsString();
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			if (code == 1) {
				Intent intent = new Intent();
				intent.setAction("com.cn21.android.news.activity.ShowComplaintActivity");
				intent.putExtra("commentContent", shareContent.getText().toString());
				sendBroadcast(intent);
				showToast("发表成功");
				finishPage();
			} else {
				showToast(msg);
				finishPage();
			}
		}
	};

	/**
	 * 弹出提示
	 */
	public void showToast(final String msg) {
		if (isShowReviewToast) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showShortToast(ComplanintReviewActivity.this, msg);
				}
			});
		}
	}

	/**
	 * Opens BindUPActivity when no UserPass token is stored. When the user comes back, onResume
	 * refreshes the share icons.
	 */
	private void bindUserPass() {
		Log.d("ReviewActivity", "bindUserPass");
		Intent intent = new Intent(this, BindUPActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	/**
	 * One listener for every clickable view, chosen by view id. The character counter also opens
	 * and closes the emotion panel.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_complaint_btn:
				finishPage();
				break;
			case R.id.share_sina_layout:
				selectOrBindUP("sina");
				break;
			case R.id.share_qzone_layout:
				selectOrBindUP("qq");
				break;
			case R.id.share_tqq_layout:
				selectOrBindUP("qqWeibo");
				break;
			case R.id.sub_ok_btn:
				Log.d("ReviewActivity", "发表评论");
				postComment();
				break;
			case R.id.number:
				selectEmtion();
				break;
			}
		}
	};

	/**
	 * With a stored token for the account, a tap just flips its checkbox. With no token,
	 * UserPassUtils starts binding and later reports through mHandler. The strings "qqWeibo", "qq"
	 * and "sina" must match what changeInfo compares against msg.obj.
	 */
	private void selectOrBindUP(String accountType) {
		if ("qqWeibo".equals(accountType)) {
			if (pref.getString("QQ_TOKEN", "").length() > 0) {
				if (qqweibo_check.isChecked()) {
					qqweibo_check.setChecked(false);
				} else {
					qqweibo_check.setChecked(true);
				}
			} else {
				UserPassUtils.getInstance().bindLoginByAccountType(this, accountType, mHandler);
			}
		} else if ("qq".equals(accountType)) {
			if (pref.getString("QZONE_TOKEN", "").length() > 0) {
				if (qzone_check.isChecked()) {
					qzone_check.setChecked(false);
				} else {
					qzone_check.setChecked(true);
				}
			} else {
				UserPassUtils.getInstance().bindLoginByAccountType(this, accountType, mHandler);
			}
		} else if ("sina".equals(accountType)) {
			if (pref.getString("SINA_TOKEN", "").length() > 0) {
				if (sina_check.isChecked()) {
					sina_check.setChecked(false);
				} else {
					sina_check.setChecked(true);
				}
			} else {
				UserPassUtils.getInstance().bindLoginByAccountType(this, accountType, mHandler);
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both MSG_BIND_LOGIN and MSG_BIND fall through to changeInfo, which reads the account
			// type from msg.obj.
			switch (msg.what) {
			case UserPassUtils.MSG_BIND_LOGIN:
			case UserPassUtils.MSG_BIND:
				changeInfo(msg);
			}
		}
	};

	/**
	 * Only arg1 values 0 and -42 count as a successful bind. The account named in msg.obj gets its
	 * bound icon and a visible, checked box. Setting isSendBroadcast makes finishPage send the
	 * userpass logout broadcast when the page closes.
	 */
	private void changeInfo(Message msg) {
		if (msg.arg1 == 0 || msg.arg1 == -42) {
			if ("qqWeibo".equals((String) msg.obj)) {
				share_tqq.setImageResource(R.drawable.review_share_tqq);
				qqweibo_check.setVisibility(View.VISIBLE);
				qqweibo_check.setChecked(true);
			} else if ("qq".equals((String) msg.obj)) {
				share_qzone.setImageResource(R.drawable.qzone_02);
				qzone_check.setVisibility(View.VISIBLE);
				qzone_check.setChecked(true);
			} else if ("sina".equals((String) msg.obj)) {
				share_sina.setImageResource(R.drawable.review_share_sina);
				sina_check.setVisibility(View.VISIBLE);
				sina_check.setChecked(true);
			}
			isSendBroadcast = true;
		}
	}

	/**
	 * Only page selection matters here; it moves the highlighted page dot.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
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
	};

	/**
	 * Each grid ends with a delete cell whose phrase is "delEmotion". Tapping it deletes backward;
	 * any other cell inserts the emotion's image span at the cursor start.
	 */
	private AdapterView.OnItemClickListener itemOnclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Emotion bean = (Emotion) parent.getItemAtPosition(position);
			if (bean != null) {
				if (!"delEmotion".equals(bean.phrase)) {
					Log.d("ReviewActivity", bean.phrase);
					shareContent.getText().insert(shareContent.getSelectionStart(), EmotionManager.getInstance().parseEmotion(bean.phrase));
				} else {
					Log.d("ReviewActivity", "delemotion");
					delTextOrEmotion();
				}
			}
		}
	};

	/**
	 * Hides the panel if it is showing. Otherwise it hides the keyboard first and shows the panel
	 * 500 ms later through mHandler, so the two do not overlap. onDestroy removes this delayed
	 * runnable if it is still pending. The grids are rebuilt each time the panel opens.
	 */
	protected void selectEmtion() {
		Log.d("ReviewActivity", "selectEmtion");
		if (emotion_sel_layout.getVisibility() == View.VISIBLE) {
			emotion_sel_layout.setVisibility(View.GONE);
		} else {
			hideInputKeyboard();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					emotion_sel_layout.setVisibility(View.VISIBLE);
				}

			}, 500);
			initEmotionSelViews();
		}
	}

	/**
	 * 初始化表情选择相关变量.
	 */
	private void initEmotionSelViews() {
		dot1 = (ImageView) findViewById(R.id.dot1);
		dot2 = (ImageView) findViewById(R.id.dot2);
		dot3 = (ImageView) findViewById(R.id.dot3);
		viewPager = (ViewPager) findViewById(R.id.emotion_pager);
		viewPager.setOnPageChangeListener(pageChangeListener);
		LayoutInflater inflater = getLayoutInflater();
		emotionGrid1 = (GridView) inflater.inflate(R.layout.emotion_grid, null);
		emotionGrid2 = (GridView) inflater.inflate(R.layout.emotion_grid, null);
		emotionGrid3 = (GridView) inflater.inflate(R.layout.emotion_grid, null);
		EmotionAdapter adapter1 = new EmotionAdapter(this, R.layout.emotion_item);
		EmotionAdapter adapter2 = new EmotionAdapter(this, R.layout.emotion_item);
		EmotionAdapter adapter3 = new EmotionAdapter(this, R.layout.emotion_item);

		adapter1.clear();
		adapter2.clear();
		adapter3.clear();
		LinkedHashSet<Emotion> emotions = EmotionManager.getInstance().getEmotionSet();
		Iterator<Emotion> iterator = emotions.iterator();
		// index is increased before it is checked, so the first emotion is 1. Items 1–27 go to
		// page one, 28–54 to page two, and every later item to page three. With the delete cell
		// added to each page, the first two pages hold 28 cells each.
		int index = 0;
		while (iterator.hasNext()) {
			index++;
			Emotion emotion = iterator.next();
			if (index < 28) {
				adapter1.add(emotion);
			} else if (index >= 28 && index < 55) {
				adapter2.add(emotion);
			} else {
				adapter3.add(emotion);
			}
		}
		// One shared delete Emotion is appended as the last cell of every page.
		Emotion delEmotion = new Emotion();
		delEmotion.phrase = "delEmotion";
		delEmotion.drawable = getResources().getDrawable(R.drawable.emotion_del);
		adapter1.add(delEmotion);
		adapter2.add(delEmotion);
		adapter3.add(delEmotion);
		emotionGrid1.setAdapter(adapter1);
		emotionGrid1.setOnItemClickListener(itemOnclick);
		emotionGrid2.setAdapter(adapter2);
		emotionGrid2.setOnItemClickListener(itemOnclick);
		emotionGrid3.setAdapter(adapter3);
		emotionGrid3.setOnItemClickListener(itemOnclick);
		List<GridView> pageViews = new ArrayList<GridView>();
		pageViews.add(emotionGrid1);
		pageViews.add(emotionGrid2);
		pageViews.add(emotionGrid3);
		viewPager.setAdapter(new EmotionPageAdapter(this, pageViews));
	}

	/**
	 * 删除光标前的文字或表情
	 */
	private void delTextOrEmotion() {
		int selectionStart = shareContent.getSelectionStart();
		if (selectionStart > 0) {
			String body = shareContent.getText().toString();
			if (!TextUtils.isEmpty(body)) {
				String tempStr = body.substring(0, selectionStart);
				int i = tempStr.lastIndexOf("[");
				// The contains check stops a deletion from spanning more than one bracketed token
				// or an unmatched "[" earlier in the text.
				if (i != -1 && tempStr.endsWith("]") && !tempStr.substring(i, selectionStart - 1).contains("]")) {
					shareContent.getEditableText().delete(i, selectionStart);
				} else {
					shareContent.getEditableText().delete(tempStr.length() - 1, selectionStart);
				}
			}
		}
	}

	/**
	 * 改变选择页面dot
	 * 
	 * @param position
	 */
	private void changePageTag(int position) {
		// The ViewPager position starts at 0, so 1 is added to match the dot numbers. The selected
		// dot gets dot_01_night and the others dot_01; positions past 2 change nothing.
		switch (position + 1) {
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
		}
	}

	private void hideInputKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the edit container to close the soft keyboard for this window.
		inputManager.hideSoftInputFromWindow(edit_content_rly.getWindowToken(), 0);
	}

	/**
	 * Runs on every return to the page, including after BindUPActivity or a third-party bind. Any
	 * account with a stored token is checked again automatically, which overrides an earlier
	 * uncheck. Unbound Sina and QQ Weibo icons use the _night drawables when UIModeManager reports
	 * mode 2. Qzone only has its checkbox updated.
	 */
	protected void onResume() {
		super.onResume();
		String sinaToken = pref.getString("SINA_TOKEN", "");
		String qqToken = pref.getString("QQ_TOKEN", "");
		String qzoneToken = pref.getString("QZONE_TOKEN", "");
		if (qqToken != null && qqToken.length() > 0) {
			share_tqq.setImageResource(R.drawable.review_share_tqq);
			qqweibo_check.setVisibility(View.VISIBLE);
			qqweibo_check.setChecked(true);
		} else {
			if (UIModeManager.getCurrtMode() == 2) {
				share_tqq.setImageResource(R.drawable.share_icon_qq_unbounded_night);
			} else {
				share_tqq.setImageResource(R.drawable.share_icon_qq_unbounded);
			}
		}
		if (sinaToken != null && sinaToken.length() > 0) {
			share_sina.setImageResource(R.drawable.review_share_sina);
			sina_check.setVisibility(View.VISIBLE);
			sina_check.setChecked(true);
		} else {
			if (UIModeManager.getCurrtMode() == 2) {
				share_sina.setImageResource(R.drawable.share_icon_sina_unbounded_night);
			} else {
				share_sina.setImageResource(R.drawable.share_icon_sina_unbounded);
			}
		}
		if (qzoneToken != null && qzoneToken.length() > 0) {
			qzone_check.setVisibility(View.VISIBLE);
			qzone_check.setChecked(true);
		}

		// The night-mode preference is read separately from UIModeManager and recolours the layout
		// through nightMode.
		if (pref.getBoolean(R.string.pref_key_nightMode, false)) {
			nightMode();
		}

	}

	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the UserPass QQ bind helper first, so a QQ login started from
		// selectOrBindUP can finish before the default handling runs.
		UP_ThirdAccountBindHelper.getInstance(this).initQQOnActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void finishPage() {
		if (isSendBroadcast) {
			Intent sinaShareIntent = new Intent("com.cn21.android.news.userpass.logout");
			sendBroadcast(sinaShareIntent);
		}
		this.finish();
		this.overridePendingTransition(R.anim.activity_notmove, R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishPage();
			isConsume = true;
			break;
		default:
			isConsume = super.onKeyDown(keyCode, event);
			break;
		}
		return isConsume;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pref = null;
		// Removes pending messages and the delayed panel-show runnable so they do not touch views
		// after destroy.
		mHandler.removeCallbacksAndMessages(null);
		m_listener = null;
	}

	/**
	 * Set only by changeInfo after a successful bind, and read by finishPage.
	 */
	private boolean isSendBroadcast = false;

	/**
	 * Recolours only the views that initViews found; the two dividers are looked up by id here.
	 */
	private void nightMode() {
		headerLayout.setBackgroundResource(R.drawable.top_nav_night);
		shareLayout.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		footerLayout.setBackgroundResource(R.drawable.bottle_foot_nav_night);
		headerdivider.setBackgroundColor(getResources().getColor(R.color.night_news_divider));
		shareContent.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		shareContent.setTextColor(Color.parseColor("#3e4248"));
		headerTitle.setTextColor(Color.parseColor("#616871"));
		number.setTextColor(Color.parseColor("#616871"));
		okBtn.setBackgroundResource(R.drawable.bottle_get_button_night_selector);
		findViewById(R.id.divider_foot).setBackgroundColor(Color.parseColor("#0e2133"));
		backBtn.setBackgroundResource(R.drawable.complaint_send_cancel_night_selector);
		findViewById(R.id.edit_content_rly).setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));

	}
}
