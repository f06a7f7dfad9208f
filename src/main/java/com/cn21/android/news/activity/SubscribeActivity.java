/*
 * Lets the user choose which columns are saved under navigation id 1505. onCreate loads the
 * entries saved under 1505, then requests the column list for 1518. The listener turns each row
 * into a NavColumnEntity, pre-checks rows whose title matches a saved entry and posts the results
 * to the main thread. Taps toggle checks but always leave at least one checked. When the page was
 * touched, finishPage replaces the entries stored under 1505 with the checked ones and broadcasts
 * SUBSCRIBE_COMPLETE_INTENT.
 */
package com.cn21.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.business.GetColumnList;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.NavColumnEntityDAO;
import com.cn21.android.news.dao.entity.NavColumnEntity;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.adapter.SubscribeListAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SubscribeActivity extends BaseActivity{
	private static final String TAG = SubscribeActivity.class.getSimpleName();
	/**
	 * The action broadcast by finishPage after the checked columns are saved.
	 */
	public static final String SUBSCRIBE_COMPLETE_INTENT="com.cn21.android.news.subscribe.complete";
	private ListView mListView;
	/**
	 * The list the adapter shows; rows are added only inside the Runnable posted through mHandler.
	 */
	private List<NavColumnEntity> entities;
	private ImageView backbtn;
	private ImageView sub_ok;
	private RelativeLayout headerLayout;
	private ImageView divider;
	private SubscribeListAdapter adapter;
	private LinearLayout subLayout;
	private RelativeLayout loadingMask;
	private SubscribeListener subscribeListener;
	/**
	 * The saved selection, used only to pre-check fetched rows with matching titles.
	 */
	private List<NavColumnEntity> defNavEntities;
	/**
	 * Created together with the activity, so the Runnables the listener posts run on that thread's
	 * looper.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Becomes true on any item tap, even one that changes nothing, and decides whether finishPage
	 * saves and broadcasts.
	 */
	private boolean canSub=false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe);
		entities=new ArrayList<NavColumnEntity>();
		defNavEntities = NavColumnEntityDAO.getInstance().getNavColumnEntitiesById(1505);
		initViews();
		startTime = System.currentTimeMillis();
		ClientTaskBase taskBase = GetColumnList.getInstence().doGet(n_listener,1518);
		autoCancel(taskBase);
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
	private void initViews() {
		loadingMask = (RelativeLayout) findViewById(R.id.LoadingMask);
		loadingMask.setVisibility(View.VISIBLE);
		headerLayout = (RelativeLayout) findViewById(R.id.subscribe_header);
		divider = (ImageView) findViewById(R.id.divider);
		subLayout = (LinearLayout) findViewById(R.id.sub_layout);
		sub_ok = (ImageView) findViewById(R.id.sub_ok_btn);
		sub_ok.setVisibility(View.GONE);
		sub_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finishPage();

			}
		});
		backbtn = (ImageView) findViewById(R.id.sub_back_btn);
		backbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finishPage();

			}
		});
		mListView = (ListView) findViewById(R.id.sub_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				canSub=true;
				boolean isCancle = false;
				// The position maps straight into entities, the list the adapter was built over.
				NavColumnEntity entity = (NavColumnEntity) entities.get(position);
				if (entity.ischecked) {
					// Only another checked entry with a different title allows an uncheck. For
					// example, with A and B checked, tapping A finds B and unchecks A; with only A
					// checked, the toast shows and A stays checked.
					for (NavColumnEntity nav : entities) {
						if (!nav.title.equals(entity.title)) {
							if (nav.ischecked) {
								isCancle = true;
								break;
							}
						}
					}
					if (isCancle) {
						entity.ischecked = false;
					} else {
						ToastUtil.showShortToast(SubscribeActivity.this,"请至少保留一个栏目");
					}
				}else{
					entity.ischecked = true;
				}

				adapter.notifyDataSetChanged();
			}
		});
		mListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Passes each touch to the activity's onTouchEvent and returns false, so the list
				// still scrolls and takes clicks.
				onTouchEvent(event);
				return false;
			}
		});

		// The adapter wraps the same entities object, so addAll followed by notifyDataSetChanged
		// is enough to show new rows.
		adapter = new SubscribeListAdapter(entities, this);
		mListView.setAdapter(adapter);
	}

	private long startTime;
	private long tempTime = 0;
	/**
	 * Holds the parsed rows between parsing and the posted Runnable; it stays null after an error,
	 * and then nothing is added.
	 */
	private List<NavColumnEntity> tempEntities = null;
	
	private ClientGetChannelListListener n_listener = new ClientGetChannelListListener() {

		public void onGetNewsListResponse(JsonObject jsonObj,NewsAppClient.Client_Error error) {

			tempTime = System.currentTimeMillis();
			Log.d(TAG, "数据返回用时--->" + (tempTime - startTime) +"ms");
			// On any error nothing is parsed, but the Runnable below still runs, hiding the mask
			// over an empty list.
			if (NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == error) {
				JsonArray array = jsonObj.get("Rows").getAsJsonArray();
				tempEntities = new ArrayList<NavColumnEntity>();
				for (int i = 0; i < array.size(); i++) {
					JsonObject obj = array.get(i).getAsJsonObject();
					NavColumnEntity entity = new NavColumnEntity();

					// Each field falls back to an empty string when its key is missing or holds
					// JSON null.
					entity.columnId = obj.has("listIds") ? (obj.get("listIds")
							.isJsonNull() ? "" : obj.get("listIds")
							.getAsString()) : "";
					entity.title = obj.has("title") ? (obj.get("title")
							.isJsonNull() ? "" : obj.get("title").getAsString())
							: "";
					entity.thumbImgUrl = obj.has("thumbImgUrl") ? (obj.get(
							"thumbImgUrl").isJsonNull() ? "" : obj.get(
							"thumbImgUrl").getAsString()) : "";
					entity.articleType = obj.has("articleType") ? (obj.get(
							"articleType").isJsonNull() ? "" : obj.get(
							"articleType").getAsString()) : "";
					// Each row is tagged 1505 so that finishPage inserts it under the same id it
					// clears.
					entity.leftColumnId = 1505;
					// Matching by title means renamed columns lose their saved check.
					for (NavColumnEntity navEt : defNavEntities) {
						if (entity.title.equals(navEt.title)) {
							entity.ischecked = true;
							break;
						}
					}
					tempEntities.add(entity);
				}

			}
			Log.d(TAG, "解析存储数据耗时--->" + (System.currentTimeMillis() - tempTime)+"ms");
			tempTime = System.currentTimeMillis();
			// Guards for adapter because onDestroy sets it to null, although pending posts are
			// also removed there.
			mHandler.post(new Runnable() {
				public void run() {
					if (tempEntities != null) {
						entities.addAll(tempEntities);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					loadingMask.setVisibility(View.GONE);
					Log.d(TAG, "显示之前耗时--->" + (System.currentTimeMillis() - startTime)+"ms");
				}
			});
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		if (new Preferences(AppApplication.getAppContext()).getBoolean(R.string.pref_key_nightMode, false)) {
			nightMode();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		mListView = null;
		// The adapter's data is cleared before the reference is dropped, since afterwards the
		// adapter can no longer be reached.
		adapter.clearData();
		adapter=null;
	}
	
	private void nightMode() {
		headerLayout.setBackgroundColor(getResources().getColor(R.color.night_header_bg));
		divider.setBackgroundColor(getResources().getColor(R.color.night_news_divider));
		loadingMask.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
		mListView.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
		subLayout.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishPage();
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
	@Override
	protected void finishPage() {
		// If nothing was tapped, nothing is written and no broadcast is sent.
		if (canSub) {
			//页面已作改动，保存选中栏目并发广播
			NavColumnEntityDAO.getInstance().cleanNavColumnEntityById(1505);
			for (NavColumnEntity entity : entities) {
				if (entity.ischecked) {
					NavColumnEntityDAO.getInstance().InsertNavColumnEntity(entity);	
				}
			}
			Intent intent = new Intent(SUBSCRIBE_COMPLETE_INTENT);
			sendBroadcast(intent);
			ToastUtil.showShortToast(this, "订阅成功");
		}
		finish();
		overridePendingTransition(R.anim.activity_notmove,
			R.anim.slide_out_right);
	}

	/**
	 * Notifies the listener registered through setSubscribeListener, if there is one.
	 */
	private void subscribeComplete() {
		if (this.subscribeListener != null) {
			subscribeListener.onSubscribeComplete();
		}
	}

	public interface SubscribeListener {
		public void onSubscribeComplete();
	}

	public void setSubscribeListener(SubscribeListener sListener) {
		subscribeListener = sListener;
	}
}
