/*
 * Main feed screen container that wraps an inflated list, pull-to-refresh layout, tips bar and
 * state view, plus an optional image slider header. initViews must be called explicitly before the
 * delegating methods, since it is the only place the child fields are filled. createSliderView
 * builds the slider header for the caller to attach and registers this view as the slider's page
 * listener. Each page selection then moves the slider indicator, so onPageSelected needs
 * createSliderView to have run first.
 */
package com.cn21.android.news.view.root;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.ErrorTips;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.CommonTipsBar;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.FocusPicView.PresetTransformer;
import com.cn21.android.news.view.FocusPicView.SliderLayout;
import com.cn21.android.news.view.FocusPicView.Tricks.SliderPageListener;
import com.cn21.android.news.view.FocusPicView.animation.SliderAnimation;

public class MainFragmentView extends FrameLayout implements SliderPageListener {

	public RecyclerView recyclerView;
	public SwipeRefreshLayout swipeRefreshLayout;
	public CommonStateView stateView;
	public CommonTipsBar tipsBar;

	private SliderLayout sliderLayout;
	private Context context;

	public MainFragmentView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
	}

	public void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		// Tints the refresh spinner with the app's main blue.
		swipeRefreshLayout.setColorSchemeResources(R.color.main_blue);

		tipsBar = (CommonTipsBar) findViewById(R.id.tips_bar);
		stateView = (CommonStateView) findViewById(R.id.state_view);
		// Sets initial values on the state view when the views are first looked up.
		stateView.setPageFrom(0);
		stateView.setPageState(1);

	}


	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the slider's indicator in step with the page being shown.
		sliderLayout.setIndicator(position);
	}


	public void showTip(String tip) {
		tipsBar.showTip(tip);
	}

	public void showErrorTip() {
		// The default text from ErrorTips is shown through showGthTip rather than showTip.
		tipsBar.showGthTip(ErrorTips.getDefaultTip(context));
	}

	public void scrollToTop() {
		recyclerView.scrollToPosition(0);
	}

	public void showTipResource(int resId) {
		tipsBar.showTip(ErrorTips.getTip(context, resId));
	}

	public View createSliderView() {
		// Inflates with no parent, so the caller must add the returned view to the list or layout
		// where it belongs.
		View view = LayoutInflater.from(context).inflate(R.layout.slider_header, null, false);
		sliderLayout = (SliderLayout) view.findViewById(R.id.slider_layout);
		//头部fragment根据设备宽度进行高度的调整
		int height = DisplayUtils.getScreenWidth(context) * 5 / 11;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		sliderLayout.setLayoutParams(params);
		sliderLayout.setPresetTransformer(PresetTransformer.Default);
		sliderLayout.setCustomAnimation(new SliderAnimation());
		sliderLayout.setDuration(5000);
		// Registers this view so that onPageSelected receives page changes from the slider.
		sliderLayout.addOnPageChangeListener(this);
		return view;
	}


	/**
	 * Returns null until createSliderView has been called.
	 */
	public SliderLayout getSliderLayout() {
		return sliderLayout;
	}

	public void setErrorListener(ErrorRetryListener listener) {
		stateView.setErrorListener(listener);
	}


	public void setPageState(int type) {
		stateView.setPageState(type);
	}

	public void setRefreshing(boolean isRefresh) {
		swipeRefreshLayout.setRefreshing(isRefresh);
	}

}
