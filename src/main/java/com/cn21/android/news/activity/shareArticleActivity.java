/*
 * Reads site, title, url and picUrl once from SHARE_BUNDLE, then on send builds one text and
 * dispatches by site. The "sina" path hands the share off and closes at once. The "qqWeibo" path
 * posts on a new thread, broadcasts the boolean outcome, then returns to the UI thread to show a
 * toast and close.
 */
package com.cn21.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.utils.ToastUtil;

/**
 * 分享文章到微博（新浪微博 "sina"、腾讯微博 "qqWeibo"）：写几句话，连同标题和链接发出去。
 * SHARE_BUNDLE 中传入 SHARE_SITE、SHARE_TITLE、SHARE_URL、SHARE_PIC_URL。
 */
public class shareArticleActivity extends BaseActivity {
	private String site;
	private String title;
	private String url;
	private String picUrl;
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_article_layout);

		Bundle bundle = getIntent().getBundleExtra("SHARE_BUNDLE");
		site = bundle.getString("SHARE_SITE");
		title = bundle.getString("SHARE_TITLE");
		url = bundle.getString("SHARE_URL");
		picUrl = bundle.getString("SHARE_PIC_URL");

		((TextView) findViewById(R.id.share_article_title)).setText(title);
		contentEdit = (EditText) findViewById(R.id.share_article_content);
		findViewById(R.id.share_article_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishPage();
			}
		});
		findViewById(R.id.share_article_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	private void share() {
		// For example, title "News" with typed "nice" gives "【News】nice". url and picUrl are
		// passed separately.
		final String shareStr = "【" + title + "】" + contentEdit.getText().toString();
		// For any site other than these two keys, sending does nothing and the page stays open.
		if ("sina".equals(site)) {
			// 新浪微博在后台发送，发送成功后计分
			UserPassUtils.getInstance().shareToSina(shareStr, url, picUrl, "share_common");
			ToastUtil.showShortToast(this, "正在分享");
			finishPage();
		} else if ("qqWeibo".equals(site)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The share call and the broadcast run on the worker thread. shareResult
					// carries the outcome to receivers.
					final boolean result = UserPassUtils.getInstance().shareToQQWeibo(shareStr, url, picUrl);
					Intent intent = new Intent("com.cn21.android.news.share.site.success.broadcast");
					intent.putExtra("shareResult", result);
					sendBroadcast(intent);
					// The toast and finishPage are posted back with runOnUiThread because this
					// code runs on the worker thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShortToast(shareArticleActivity.this, result ? "分享成功" : "分享失败");
							finishPage();
						}
					});
				}
			}).start();
		}
	}
}
