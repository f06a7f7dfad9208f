/*
 * Hosts the app's main screen in a sliding-menu activity with a left menu, a right drawer and a
 * center content frame. onCreate sets things up in a fixed order. It registers the support
 * fragment manager with the UIFragmentManager singleton and pushes the first tab, configures both
 * menus, and commits the left and right container fragments. It then checks for an app update and,
 * for one stored account type, runs a credit call. The back key works in stages that end in a
 * two-press exit, which reports stay time before finishing. Static helpers open article, browser
 * and picture screens, each with the same slide-in transition.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.cn21.android.cloundappFramework.business.AppUpgrade;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.fragment.BaseFragment;
import com.cn21.android.news.activity.fragment.CenterListenNewsFragment;
import com.cn21.android.news.activity.fragment.LeftContainerFragment;
import com.cn21.android.news.activity.fragment.RightContainerFragment;
import com.cn21.android.news.activity.inter.OnColorChangeListener;
import com.cn21.android.news.activity.inter.OnLeftMenuClick;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.activity.manage.UIFragmentManager;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.ActionDao;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.dao.entity.ComplanintsEntity;
import com.cn21.android.news.dao.entity.UserActionEntity;
import com.cn21.android.news.entity.MyBottleEntity;
import com.cn21.android.news.helper.DataCache;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PhoneUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ShowMsg;
import com.cn21.android.news.utils.ToastUtil;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.wbtech.ums.UmsAgent;

import userpass.sdk.util.UP_ThirdAccountBindHelper;

public class MainPageActivity extends SlidingFragmentActivity implements OnLeftMenuClick,
		OnColorChangeListener {
	/**
	 * Fraction of the screen width the left menu covers when open; the behind offset is the rest,
	 * so on a 1000 px wide screen the offset is (int)(1000 * 0.425) = 425 px.
	 */
	private static final double OPEN_LEFT_SCALE = 0.575;
	/**
	 * Same rule for the right drawer: on a 1000 px screen the offset is (int)(1000 * 0.17) = 170
	 * px, so the drawer covers 830 px.
	 */
	private static final double OPEN_RIGHT_SCALE = 0.83;
	public SlidingMenu sm;
	private static final String TAG = MainPageActivity.class.getSimpleName();
	/**
	 * Last fragment put into content_frame by switchContent; onSaveInstanceState saves it under
	 * the key "mContent".
	 */
	private BaseFragment mContent;
	private LeftContainerFragment mLeftFragment;
	private RightContainerFragment mRightFragment;

	protected String mCurentOrderType;

	/**
	 * Created during construction on the main thread, so the runnables it posts run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();
	protected FragmentManager fragmentManager = null;
	/**
	 * Column index that clickColumn compares against; it starts at 0, so tapping column 0 first
	 * only closes the menu.
	 */
	private int currentPosition = 0;
	/**
	 * Time of the first back press in the current exit window, and how many presses have been
	 * counted in it; exitApp resets the count after 3 seconds.
	 */
	private long startexit = 0;
	private int exitAppTimes = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		// initSlidingMenu must run before initFragment, because initFragment calls
		// sm.setSecondaryMenu and sm is only assigned in initSlidingMenu.
		initFragmentManager();
		initSlidingMenu();
		initFragment(savedInstanceState);
		checkAppUpdate();
		// The stored account type defaults to -1 when unset, so dosign runs only when the stored
		// value equals 189.
		if(DefaultShared.getInt("UP_ACCOUNT_TPYE",-1) == 189){
			dosign(); 
		}
	}
	
	/**
	 * Scores the "sign_accumulate" action through CreditsManager. The callback shows a toast only
	 * on RESULT_SUCCESS with a positive credit or coin gain, so a success that adds nothing shows
	 * nothing.
	 */
	private void dosign(){
		CreditsManager.doScore(AppApplication.getAppContext(),
				"sign_accumulate", new CreditsManager.OnCallBack() {
					
					@Override
					public void callBackResult(int resultCode, int addCredit, int addCoin) {
						Log.d(TAG, "resultCode :" + resultCode + "addCredit : " + addCredit);
						if(resultCode == CreditsManager.RESULT_SUCCESS && (addCredit > 0 || addCoin > 0)){
							ShowMsg.showTaskToast(MainPageActivity.this, addCredit, addCoin);
						}
					}
				});
	}


	/**
	 * The singleton must hold this activity's support fragment manager before any tab is pushed,
	 * so registration comes before the first addFragmentToStack call.
	 */
	private void initFragmentManager() {
		fragmentManager = this.getSupportFragmentManager();
		UIFragmentManager.getInstance().registerFragment(fragmentManager);
		UIFragmentManager.getInstance().addFragmentToStack(0, 0);
	}

	/**
	 * LEFT_RIGHT enables both the left menu and the secondary right menu. Full-screen touch mode
	 * lets a swipe anywhere on the content open either one.
	 */
	private void initSlidingMenu() {
		sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setLeftBehindOffset((int) (PhoneUtil.getClientWidth(this) * (1 - OPEN_LEFT_SCALE)));
		sm.setRightBehindOffset((int) (PhoneUtil.getClientWidth(this) * (1 - OPEN_RIGHT_SCALE)));
	}

	/**
	 * Each behind layout is set before its transaction so that R.id.menu_frame and
	 * R.id.menu_frame_two exist. commit only schedules the change, so the fragment fields are
	 * assigned before their views are created.
	 */
	private void initFragment(Bundle savedInstanceState) {
		setBehindContentView(R.layout.menu_frame);
		FragmentTransaction leftFt = getSupportFragmentManager().beginTransaction();
		mLeftFragment = new LeftContainerFragment();
		leftFt.replace(R.id.menu_frame, mLeftFragment);
		leftFt.commit();

		sm.setSecondaryMenu(R.layout.menu_frame_two);
		FragmentTransaction rightFt = getSupportFragmentManager().beginTransaction();
		mRightFragment = new RightContainerFragment();
		rightFt.replace(R.id.menu_frame_two, mRightFragment);
		rightFt.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttachedToWindow() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after normal dispatch so that results of QQ account binding started from this
		// screen reach the third-party helper.
		UP_ThirdAccountBindHelper.getInstance(MainPageActivity.this).initQQOnActivityResult(
				requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, in stages: close a showing menu, otherwise return to tab 0 in
		// both the left menu and the stack, otherwise go through exitApp. Other keys go to super;
		// the menu key also toggles the right drawer first.
		boolean isProceed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.getSlidingMenu().isMenuShowing()) {
				this.getSlidingMenu().showContent();
			} else {
				if (UIFragmentManager.getInstance().getCurrentTab() != 0) {
					mLeftFragment.onTabChanged(0);
					UIFragmentManager.getInstance().addFragmentToStack(0);
				} else {
					exitApp();
				}
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				onOpenRightFragment();
			}
			isProceed = super.onKeyDown(keyCode, event);
		}
		return isProceed;
	}

	/*
	 * 保存mContent
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Before the first switchContent there is no content fragment, so nothing is saved.
		if (getSupportFragmentManager() != null && mContent != null) {
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Switch the fragment
	 * 
	 * @param fragment
	 */
	public void switchContent(BaseFragment fragment) {
		// A null argument leaves the content frame and mContent unchanged.
		if (fragment != null) {
			mContent = fragment;
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent)
					.commit();
			// The menu closes 50 ms later, after the replace transaction has been scheduled on the
			// main thread.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					getSlidingMenu().showContent();
				}
			}, 50);
		}
	}

	/**
	 * 退出APP，在类MainPageActivity
	 */
	public void exitApp() {
		// Example: the first press at t=0 sees a large gap from startexit=0, so the count resets
		// and becomes 1, the time is recorded and a toast is shown. A press at t=2000 makes it 2
		// and exits. A press at t=4000 instead would reset the count, making it 1 again.
		if (System.currentTimeMillis() - startexit > 3000) {
			exitAppTimes = 0;
		}
		exitAppTimes++;
		if (exitAppTimes == 1) {
			startexit = System.currentTimeMillis();
			ToastUtil.showLongToast(AppApplication.getAppContext(), "再按一次退出");
		} else if (exitAppTimes == 2) {
			exit();
		}
	}

	/**
	 * 退出APP，在类MainPageActivity
	 */
	private void exit() {
		// Downloads are cancelled and the cache cleared before finishing. stayTime is whole
		// seconds, so a start 125400 ms earlier gives "125". If no start time was stored, unboxing
		// it throws, and the catch still finishes the activity without recording the stay time.
		DownLoadImageAgent.getInstance().onCancel(false);
		DataCache.clear();
		AppApplication.isAppRunning = false;
		try {
			long startTime = (Long) AppApplication.app
					.receiveInternalActivityParam("APP_START_TIME");
			String stayTime = String.valueOf((System.currentTimeMillis() - startTime) / 1000);
			UserActionEntity actionEntity = new UserActionEntity();
			actionEntity.ACTION = UserActionEntity.Action_Info.STAY_TIME.name();
			actionEntity.ACTION_MSG = actionEntity.getStayTimeMsg(
					UserActionEntity.Stay_Tpye.ALL.name(), UserActionEntity.Stay_Tpye.ALL.name(),
					stayTime);
			ActionDao.get(getApplicationContext()).add(actionEntity);
			ClientUtil.startReportUserActions(stayTime);
			CenterListenNewsFragment.getInstance().stopSpeaking();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	/**
	 * 打开新闻文章页面，在类MainPageActivity
	 */
	public static void openNewsArticle(Activity context, ChannelListNewsEntity entity, int position,
			String actionCode, String columnId) {
		// The special flag is checked before articleType. Type "12" goes to the picture viewer,
		// "13" to the browser with articleType passed on, and anything else to NewsArticleActivity
		// with the fields packed into a Bundle under the extra "bundle".
		if ("1".equals(entity.isSpecial)) {
			startBrowserActivity(context, entity.articleUrl, "专题");
		} else if ("12".equals(entity.articleType)) {
			openDisplayPic(context, entity, null);
		} else if ("13".equals(entity.articleType)) {
			startBrowserActivity(context, entity.articleUrl, "视频", entity.articleType);
		} else {
			Intent intent = new Intent(context, NewsArticleActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("articleId", entity.articleId);
			bundle.putString("articleUrl", entity.articleUrl);
			bundle.putString("title", entity.title);
			bundle.putString("publishTime", entity.publishTime);
			bundle.putString("regionId", entity.regionId);
			bundle.putString("reviewNum", entity.reviewNum);
			bundle.putString("sourceName", entity.sourceName);
			bundle.putString("thumbImgUrl", entity.thumbImgUrl);
			bundle.putString("actionCode", actionCode);
			bundle.putString("from", entity.from);
			bundle.putString("tags", entity.tags);
			bundle.putString("columnId", columnId);
			intent.putExtra("bundle", bundle);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
		}
	}

	/**
	 * 打开url，在类MainPageActivity
	 */
	public static void startBrowserActivity(Activity context, String url, String title) {
		// Passes an empty articleType, so BrowserActivity receives "" rather than a missing key.
		startBrowserActivity(context, url, title, "");
	}

	public static void startBrowserActivity(Activity context, String url, String title,
			String articleType) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		// The title is stored under the key "type", which is the key BrowserActivity is given.
		bundle.putString("type", title);
		bundle.putString("articleType", articleType);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(context, BrowserActivity.class);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	/**
	 * 打开糗图页面，在类MainPageActivity
	 */
	public static void openDisplayPic(Activity context, ChannelListNewsEntity entity, String meinv) {
		Log.d(TAG, "openDisplayPic-->" + entity.title);
		Intent intent = new Intent();
		intent.setClass(context, DisplayMyPic.class);
		Bundle bundle = new Bundle();
		// meinv may be null; openNewsArticle always passes null here.
		bundle.putString("美女", meinv);
		bundle.putString("articleId", entity.articleId);
		bundle.putString("articleUrl", entity.articleUrl);
		// This screen reads its data from the extra "SHARE_BUNDLE", not "bundle" as the article
		// screen does.
		intent.putExtra("SHARE_BUNDLE", bundle);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	/**
	 * 打开黄页，在类MainPageActivity
	 */
	public void openComplanintsActivity() {
		Intent intent = new Intent(this, ComplanintActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	/**
	 * 打开投诉详情，在类MainPageActivity
	 */
	public void openComplanintContent(ComplanintsEntity entity) {
		Log.d(TAG, "openComplanintContent" + entity.id);
		ShowComplaintActivity.actionShowComplaintActivity(this, entity);
	}

	/**
	 * 打开扔瓶子，在类MainPageActivity
	 */
	public void openBottleInfo(MyBottleEntity entity) {
		Log.d(TAG, "openBottleInfo" + entity.bottleId);
		// Without a network, only a short toast is shown and no screen opens.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.showShortToast(AppApplication.getAppContext(), "网络不可用");
		} else {
			Intent intent = new Intent(this, BottleInfoActivity.class);
			intent.putExtra("bottleId", entity.bottleId);
			// relayId is added for every status except 4; bottleId is always sent.
			if (entity.status != 4)
				intent.putExtra("relayId", entity.id);
			startActivity(intent);

			overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
		}
	}

	/**
	 * Tapping the current column only closes the menu; another column updates currentPosition
	 * before switchContent is called.
	 */
	public void clickColumn(int position) {
		Log.d(TAG, "clickColumn:" + position);
		if (position == currentPosition) {
			getSlidingMenu().showContent();
		} else {
			currentPosition = position;
			BaseFragment fragment = null;
			switchContent(fragment);

		}

	}

	/**
	 * 检查更新
	 */
	private void checkAppUpdate() {
		// Both preferences have defaults: the allow flag is true and the last check time is 0, so
		// a first run always checks. Otherwise a check runs when the flag is true or when more
		// than a week has passed, e.g. time 0 + 604800000 is less than now. Each check writes the
		// flag as true and the time as now.
		Preferences pref = new Preferences(getApplicationContext());
		long upgradeTime = pref.getLong(getString(R.string.pref_check_upgrade_time), 0);
		boolean allowCheckAppUpdate = pref
				.getBoolean(getString(R.string.pref_allow_check_upgrade), true);

		// 604800000 ms = one week
		if (allowCheckAppUpdate
				|| (upgradeTime + 604800000L < System.currentTimeMillis())) {
			pref.putBoolean(getString(R.string.pref_allow_check_upgrade), true);
			pref.putLong(getString(R.string.pref_check_upgrade_time), System.currentTimeMillis());

			AppUpgrade.getInstance().execute(true, false);
		}

	}

	@Override
	public void onColorChange(int mode) {
		// Delegates the color mode to UIFragmentManager, which applies it to the fragments it
		// manages.
		UIFragmentManager.getInstance().changeColor(mode);
	}

	@Override
	public void onLeftMenuClicked(int tabIndex) {
		// The tab is pushed at once, and the menu toggles 100 ms later, so the new content is
		// already in place as the menu closes.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MainPageActivity.this.toggle();
				// 设置的Runnable对象会添加到主线程UI的消息中
			}
		}, 100);
		UIFragmentManager.getInstance().addFragmentToStack(tabIndex);
	}

	@Override
	public void onOpenRightFragment() {
		// Drawer
		if (sm.isSecondaryMenuShowing()) {
			sm.showContent();
		} else {
			sm.showSecondaryMenu();
			if (mRightFragment != null)
				mRightFragment.doRefresh();
		}
		UmsAgent.onEvent(this, "RightDrawer");
	}

}
