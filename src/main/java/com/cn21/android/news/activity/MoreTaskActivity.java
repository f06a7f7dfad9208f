/*
 * Shows a list of tasks loaded off the UI thread, opens a screen for the tapped task, and restyles
 * itself for the current UI mode on every resume. onCreate builds the views and adapter before it
 * starts the background load, so the load's result always has an adapter to fill. Tapping an item
 * sends one action code to the invite feedback screen and every other code to the web screen,
 * passing the task's name and link.
 */
package com.cn21.android.news.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.dao.TaskListDAO;
import com.cn21.android.news.entity.TaskInfo;
import com.cn21.android.news.view.adapter.MoreTaskAdapter;

import java.util.ArrayList;

public class MoreTaskActivity extends BaseActivity {
	private MoreTaskAdapter adapter;
	private ListView mListView;
	private ImageView mBackBrn;
	/**
	 * Keeps the back button's drawable from the layout so day mode can put it back after night
	 * mode replaces it with a resource.
	 */
	private Drawable mBackBrnDayDrawable;
	private RelativeLayout moreTask;
	private TextView tvMoreTaskHeader;
	private LinearLayout llMoreTaskFooter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_task);
		initView();
		// Must run after initView, because onPostExecute writes into the adapter created there.
		new MoreTaskListTask().execute();
	}

	private void initView(){
		mListView=(ListView)findViewById(R.id.lv_moreTaskList);
		mBackBrn=(ImageView)findViewById(R.id.iv_backBtn);
		mBackBrnDayDrawable = mBackBrn.getDrawable();
		tvMoreTaskHeader = (TextView)findViewById(R.id.tv_moreTaskHeader);
		llMoreTaskFooter = (LinearLayout)findViewById(R.id.ll_moreTaskFooter);
		moreTask = (RelativeLayout) findViewById(R.id.more_task);
		mBackBrn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Slides this screen out to the right while the screen underneath stays still.
				overridePendingTransition(R.anim.activity_notmove,
						R.anim.slide_out_right);
			}
		});
	    adapter = new MoreTaskAdapter(this);
	    mListView.setAdapter(adapter);
	    mListView.setOnItemClickListener(mOnItemClickListener);
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// A null actionCode makes equals throw; the catch below then logs it and no screen
				// opens.
				if(((TaskInfo)adapter.getItem(position)).actionCode.equals("invite_feedback_recommended")){
					Intent intent = new Intent(MoreTaskActivity.this,InviteFeedBackActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
				}else{
					Intent intent = new Intent(MoreTaskActivity.this,WebActivity.class);
					// The web screen receives the task name under webTitle and aboutLink under
					// outUrl.
					intent.putExtra("webTitle", ((TaskInfo)adapter.getItem(position)).taskName);
					intent.putExtra("outUrl", ((TaskInfo)adapter.getItem(position)).aboutLink);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Applied on each resume, not only at creation, so a mode changed elsewhere shows up when
		// the user returns here.
		changeColor(UIModeManager.getCurrtMode());
	}
	
	public void changeColor(int mode) {
		// mode 2 is the night theme
		if (mode == 2) {
			tvMoreTaskHeader.setTextColor(this.getResources().getColor(
					R.color.header_task_title_color_night));
			tvMoreTaskHeader.setBackgroundResource(R.drawable.top_nav_night);
			llMoreTaskFooter.setBackgroundResource(R.drawable.bottle_foot_nav_night);
			moreTask.setBackgroundColor(Color.parseColor("#091520"));
			mListView.setDivider(new ColorDrawable(Color.parseColor("#132d44")));
			mListView.setDividerHeight(1);
			mBackBrn.setImageResource(R.drawable.back_button_night_selector);
		} else {
			tvMoreTaskHeader.setBackgroundResource(R.drawable.top_nav);
			llMoreTaskFooter.setBackgroundResource(R.drawable.bottle_foot_nav);
			moreTask.setBackgroundColor(Color.parseColor("#F1F1F1"));
			tvMoreTaskHeader.setTextColor(this.getResources().getColor(
					R.color.common_header_title_color));
			mListView.setDivider(new ColorDrawable(Color.parseColor("#cfcfcf")));
			mListView.setDividerHeight(1);
			// Restores the drawable captured in initView, undoing the night selector set in the
			// other branch.
			mBackBrn.setImageDrawable(mBackBrnDayDrawable);
		}
	}

	private class MoreTaskListTask extends AsyncTask<String, Void, ArrayList<TaskInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<TaskInfo> doInBackground(String... params) {
			// Runs on a worker thread; any arguments given to execute are ignored.
			return TaskListDAO.getInstance().getTaskList(1);
		}

		@Override
		protected void onPostExecute(ArrayList<TaskInfo> result) {
			super.onPostExecute(result);
			// An empty list skips the update, so the adapter keeps whatever it already shows.
			if(result.size()>0){
				adapter.setData(result);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
