/*
 * WebView with scripts enabled and caching off that keeps navigation inside itself, sends console
 * output through MyChromeClient, and reports each scroll change to one optional listener.
 */
package com.cn21.android.news.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("SetJavaScriptEnabled") 
public class MyWebView extends WebView {
	public interface CustomScroolChangeListener {
		public void onSChanged(int l, int t, int oldl, int oldt);
	}
	private Context m_Context;

	public MyWebView(Context context) {
		super(context);
		m_Context = context;
		init();
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Context = context;
		init();
	}

	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		// Every load goes to the network instead of reading the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setSavePassword(false);
		// 滚动条覆盖在内容之上
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		// A default WebViewClient makes links load in this view instead of handing them to another
		// app.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new MyChromeClient(m_Context));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The listener hears the change after WebView has applied it; without a listener only the
		// default handling runs.
		super.onScrollChanged(l, t, oldl, oldt);
		if (sInterface != null) {
			sInterface.onSChanged(l, t, oldl, oldt);
		}
	}

	CustomScroolChangeListener sInterface;

	/**
	 * Holds one listener only; a new call replaces the previous one and null turns reporting off.
	 */
	public void setOnCustomScroolChangeListener(CustomScroolChangeListener t) {
		this.sInterface = t;
	}
}
