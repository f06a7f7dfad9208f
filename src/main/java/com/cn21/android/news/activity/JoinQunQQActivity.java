/*
 * Shows a list of QQ groups to join. The list comes from a JSON string passed in the intent extra
 * "qun_info", or else from the network when the user asks for it. onCreate must run initView
 * before initData, because initData toggles the loading and failure views that initView looks up.
 * The intent path and the Volley GET response both feed handleResponeResult, which parses the JSON
 * into a QunList, appends its items to datas and hands datas to the adapter. The failure view is
 * also the retry button, and every request is tagged with TAG so onDestroy can cancel any that are
 * still pending.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.entity.QunItemEntity;
import com.cn21.android.news.entity.QunList;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.JsonMapperUtils;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.adapter.QunListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 加入QQ群
 */
public class JoinQunQQActivity extends BaseActivity {
	private String TAG = JoinQunQQActivity.class.getSimpleName();

	private ImageView backBtn;

	private ListView mListView;
	private QunListAdapter adapter;
	List<QunItemEntity> datas = new ArrayList<QunItemEntity>();
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A mode value of 2 selects the night layout; any other value uses the normal layout.
		if (UIModeManager.getCurrtMode() == 2) {
			setContentView(R.layout.join_qun_qq_night);
		} else {
			setContentView(R.layout.join_qun_qq);
		}
		mContext = this;

		initView();
		initData();
	}

	private void initData() {
		String jsonStr = getIntent().getStringExtra("qun_info");
		// A null or empty extra shows the failure view with the mask hidden, and no request is
		// made until the user taps that view.
		if (null != jsonStr && jsonStr.length() > 0) {
			LoadingMask.setVisibility(View.GONE);
			handleResponeResult(jsonStr);
		} else {
			loadingFail.setVisibility(View.VISIBLE);
			LoadingMask.setVisibility(View.GONE);
		}
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.setting_footer_back);
		backBtn.setClickable(true);
		backBtn.setOnClickListener(mClickListener);

		mListView = (ListView) findViewById(R.id.qun_list);
		adapter = new QunListAdapter(mContext);
		mListView.setFooterDividersEnabled(true);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		LoadingMask = (RelativeLayout) findViewById(R.id.LoadingMask);
		LoadingMask.setVisibility(View.VISIBLE);
		loadingFail = (RelativeLayout) findViewById(R.id.loadingFail);
		loadingFail.setOnClickListener(mClickListener);
	}

	private void requestData() {
		String url = NetAccessor.getQunListUrl();
		Log.d(TAG, "requestUrl --> " + url);
		// A GET with a null body. On success the mask is hidden and the response goes back to text
		// through jsonObj.toString(), so it takes the same parsing path as the intent extra; on
		// error the failure view replaces the mask.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObj) {
						Log.d(TAG, "response jsonObj : " + jsonObj.toString());
						LoadingMask.setVisibility(View.GONE);
						handleResponeResult(jsonObj.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "onErrorResponse > " + error.getMessage());
						loadingFail.setVisibility(View.VISIBLE);
						LoadingMask.setVisibility(View.GONE);
					}
				});
		// The TAG given here is the key that cancelPendingRequests in onDestroy uses to drop this
		// request if it is still queued.
		VolleyTool.getInstance().addToRequestQueue(jsonRequest, TAG);
	}

	private void handleResponeResult(String jsonStr) {
		QunList qunList = JsonMapperUtils.toObject(jsonStr, QunList.class);

		if (null != qunList) {
			if (null != qunList.list && qunList.list.size() > 0) {
				// Items are appended, not swapped in, so datas keeps what earlier calls added and
				// grows with each call.
				for (QunItemEntity item : qunList.list) {
					datas.add(item);
				}
			}
		}

		// The failure view appears only when datas holds nothing at all, for example when parsing
		// returns null or the list is empty and nothing was loaded before.
		if (null != datas && datas.size() > 0) {
			adapter.setData(datas);
			adapter.notifyDataSetChanged();
		} else {
			loadingFail.setVisibility(View.VISIBLE);
		}
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_footer_back:
				finish();
				break;

			case R.id.loadingFail:
				loadingData();
				break;
			default:
				break;
			}
		}
	};

	private void loadingData() {
		// When offline the user gets a toast and the failure view stays up as the retry target;
		// requestData runs only when a network is reported.
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			LoadingMask.setVisibility(View.VISIBLE);
			loadingFail.setVisibility(View.GONE);
			requestData();
		} else {
			ToastUtil.showShortToast(mContext, "网络不可用");
			loadingFail.setVisibility(View.VISIBLE);
			LoadingMask.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling comes before datas is set to null, so a late response cannot reach
		// handleResponeResult and call add on a null list.
		VolleyTool.getInstance().cancelPendingRequests(TAG);
		adapter.clear();
		mListView.removeAllViewsInLayout();
		mListView = null;
		datas = null;
	}
}
