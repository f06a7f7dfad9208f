/*
 * The publish form, built in code: a URL field and a send button. The URL and its editable flag
 * come from arguments. Sending passes the trimmed URL to PublishActivity and then closes the
 * hosting PublishDetailActivity through finishWithResult.
 */
package com.cn21.android.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.PublishDetailActivity;
import com.cn21.android.news.ui.mine.PublishActivity;

/**
 * 发布页的内容：显示要发布的网址（urlEditable 为 false 时不可改），点发布后交给 PublishActivity 填标题、标签并发出。
 */
public class PublishFragment extends Fragment {
	/**
	 * Argument keys shared by the factory methods and onCreateView.
	 */
	private static final String KEY_URL = "url";
	private static final String KEY_URL_EDITABLE = "url_editable";
	private static final String KEY_ARTICLE_ID = "article_id";

	private EditText urlEdit;

	public static PublishFragment newInstance(String url, boolean urlEditable) {
		// The plain factory stores a null article id.
		return newInstanceForEntity(url, urlEditable, null);
	}

	public static PublishFragment newInstanceForEntity(String url, boolean urlEditable, String articleId) {
		Bundle args = new Bundle();
		args.putString(KEY_URL, url);
		args.putBoolean(KEY_URL_EDITABLE, urlEditable);
		args.putString(KEY_ARTICLE_ID, articleId);
		PublishFragment fragment = new PublishFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		urlEdit = new EditText(getActivity());
		urlEdit.setText(args.getString(KEY_URL));
		// The field stays editable unless the argument explicitly says otherwise.
		urlEdit.setEnabled(args.getBoolean(KEY_URL_EDITABLE, true));
		layout.addView(urlEdit);

		Button publishButton = new Button(getActivity());
		publishButton.setText(R.string.publish_send);
		publishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
		layout.addView(publishButton);
		return layout;
	}

	private void publish() {
		// Trimmed first, so a URL of only spaces counts as empty and shows the toast.
		String url = urlEdit.getText().toString().trim();
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(getActivity(), R.string.publish_url_url_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(getActivity(), PublishActivity.class);
		intent.putExtra("url", url);
		// The host activity is cast to PublishDetailActivity right after this, so this fragment
		// must be hosted there or the cast fails.
		startActivity(intent);
		((PublishDetailActivity) getActivity()).finishWithResult(false, null);
	}
}
