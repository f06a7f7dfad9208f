/*
 * Lets the user spend credit points on up to three gift tiers of fixed size (1, 5 and 10) and
 * submit the exchange to the server. onCreate binds the views and fetches the gift rules, whose
 * response fills the user's credit, each tier's cost and each tier's rule id, and showGiftStyle
 * then enables only the tiers the credit reaches. Taps toggle a tier through changeGiftStyle,
 * which asks isEnoughCredit whether the combined selection is affordable; which tiers are selected
 * lives only in the visibility of the three check-mark images. confirmExchange reads those check
 * marks, builds a comma-separated id list and calls submitExchange, whose success path subtracts
 * the spent credit locally, resets the tiers and broadcasts a user-info refresh.
 */
package com.cn21.android.news.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.activity.manage.UserInfoManager;
import com.cn21.android.news.entity.ResExchangeInfo;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.JsonMapperUtils;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ToastUtil;

import org.json.JSONObject;

public class ExchangeCreditActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = ExchangeCreditActivity.class.getSimpleName();

	private TextView tvHeader;

	private RelativeLayout rootLayout;

	private RelativeLayout bottomLayout;

	/**
	 * User's spendable credit, taken from the rule response and reduced locally after each
	 * successful exchange.
	 */
	private int totalCridit = 0;

	private TextView tvCreditNum;

	private TextView tvExchangeRule;

	private TextView tvExchangeTip;

	/**
	 * Cost in credit of each tier, index-aligned with giftNum and giftId; filled only when the
	 * server returns at least three rules.
	 */
	private int[] exchangeCridit = new int[3];

	/**
	 * Fixed number of gifts each tier grants; these counts are shown on the tiles and summed into
	 * obtainGiftNum, not read from the server.
	 */
	private int[] giftNum = new int[]{1,5,10};

	/**
	 * Server rule id per tier, joined into the ruleIds parameter of the exchange request.
	 */
	private int[] giftId = new int[3];

	private LinearLayout giftLayout;
	private RelativeLayout exchangeGift1;
	private RelativeLayout exchangeGift2;
	private RelativeLayout exchangeGift3;

	private TextView tvGiftNum1;
	private TextView tvGiftNum2;
	private TextView tvGiftNum3;

	private ImageView giftSelected1;
	private ImageView giftSelected2;
	private ImageView giftSelected3;

	private Button btnConfirm;

	private ImageView mBackBrn;

	/**
	 * Set while an exchange request is pending, so repeated confirm taps do not send a second
	 * request; cleared by the response, the error path or cancelling the dialog.
	 */
	private boolean isExchanging;

	/**
	 * Totals of the current submission, written by confirmExchange and read back in the success
	 * callback to build the tip text and update the stored balance.
	 */
	private int obtainGiftNum, expendCridit;

	public ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_exchange_credit);
		initView();
		requestColumnList();
	}

	private void initView(){
		rootLayout = (RelativeLayout) findViewById(R.id.rl_exchangeCredit);
		tvHeader = (TextView) findViewById(R.id.tv_exchangeCreditHeader);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		tvCreditNum = (TextView) findViewById(R.id.tv_creditNum);
		tvExchangeRule = (TextView) findViewById(R.id.tv_exchangeRule);
		tvExchangeTip = (TextView) findViewById(R.id.tv_exchangeTip);
		giftLayout = (LinearLayout) findViewById(R.id.ll_giftLayout);
		exchangeGift1 = (RelativeLayout) findViewById(R.id.exchangeGift1);
		exchangeGift2 = (RelativeLayout) findViewById(R.id.exchangeGift2);
		exchangeGift3 = (RelativeLayout) findViewById(R.id.exchangeGift3);
		exchangeGift1.setOnClickListener(this);
		exchangeGift2.setOnClickListener(this);
		exchangeGift3.setOnClickListener(this);
		// Child 0 of each tile is taken as its count label and child 2 as its check mark, so this
		// depends on the child order in act_exchange_credit.
		tvGiftNum1 = (TextView) exchangeGift1.getChildAt(0);
		tvGiftNum2 = (TextView) exchangeGift2.getChildAt(0);
		tvGiftNum3 = (TextView) exchangeGift3.getChildAt(0);
		giftSelected1 = (ImageView) exchangeGift1.getChildAt(2);
		giftSelected2 = (ImageView) exchangeGift2.getChildAt(2);
		giftSelected3 = (ImageView) exchangeGift3.getChildAt(2);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);

		mBackBrn = (ImageView) findViewById(R.id.backBtn);
		mBackBrn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishPage();

			}
		});
		// LoadingMask and loadingFail are not declared in this class, so they come from
		// BaseActivity; loadingFail also acts as a retry button through onClick.
		LoadingMask = (RelativeLayout) findViewById(R.id.LoadingMask);
		loadingFail = (RelativeLayout)findViewById(R.id.loadingFail);
		loadingFail.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplying the theme on every resume picks up a day/night change made while this screen
		// was in the background.
		changeColor(UIModeManager.getCurrtMode());
	}

	private void requestColumnList(){
		// Offline, the failure view is shown at once with a toast; tapping it calls this method
		// again.
		if(!NetworkUtil.isNetworkAvailable(this)){
			showLoadingFail();
			toastNetworkError();
		}else{
			showLoadingMask();
			String url = NetAccessor.getGiftRuleListUrl();
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url,
					(JSONObject) null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							hideLoadingTip();
							handleResponeResult(jsonObject);

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							showLoadingFail();

						}
					});
			// Tagging with TAG lets cancelPendingRequests drop this request as well as a pending
			// exchange, since both use the same tag.
			VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
		}
	}

	private void handleResponeResult(JSONObject jsonObject){
		try{
			// Parse or lookup failures are caught below and only printed, leaving the screen in
			// its loading-finished but unfilled state.
			ResExchangeInfo mResExchangeInfo = JsonMapperUtils.toObject(jsonObject.toString(), ResExchangeInfo.class);
			if(null != mResExchangeInfo){
				if(null != mResExchangeInfo.userScore){
					totalCridit = mResExchangeInfo.userScore.validCredit;
				}
				// With fewer than three rules nothing is copied or displayed, so the cost and id
				// arrays stay at 0.
				if(null != mResExchangeInfo.giftRuleList && mResExchangeInfo.giftRuleList.size() >= 3){
					exchangeCridit[0] = mResExchangeInfo.giftRuleList.get(0).payCredit;
					exchangeCridit[1] = mResExchangeInfo.giftRuleList.get(1).payCredit;
					exchangeCridit[2] = mResExchangeInfo.giftRuleList.get(2).payCredit;

					giftId[0] = mResExchangeInfo.giftRuleList.get(0).id;
					giftId[1] = mResExchangeInfo.giftRuleList.get(1).id;
					giftId[2] = mResExchangeInfo.giftRuleList.get(2).id;

					tvCreditNum.setText(totalCridit + "");
					// The rule text is formatted with the first tier's cost.
					tvExchangeRule.setText(String.format(getString(R.string.exchange_rule), exchangeCridit[0]));
					showGiftStyle();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Resets every check mark and then decides which tiers are clickable by comparing the credit
	 * to each cost, highest tier first. Example: credit 30 with costs 10, 20 and 50 fails the 50
	 * test, passes the 20 test, and leaves tiers one and two enabled while tier three is greyed
	 * out.
	 */
	private void showGiftStyle(){
		tvGiftNum1.setText(giftNum[0] + "");
		tvGiftNum2.setText(giftNum[1] + "");
		tvGiftNum3.setText(giftNum[2] + "");

		giftSelected1.setVisibility(View.GONE);
		giftSelected2.setVisibility(View.GONE);
		giftSelected3.setVisibility(View.GONE);

		if(totalCridit >= exchangeCridit[2]){
			exchangeGift1.setClickable(true);
			exchangeGift2.setClickable(true);
			exchangeGift3.setClickable(true);

			tvGiftNum1.setBackgroundResource(R.drawable.exchange_coin_bg2);
			tvGiftNum2.setBackgroundResource(R.drawable.exchange_coin_bg2);
			tvGiftNum3.setBackgroundResource(R.drawable.exchange_coin_bg2);
			tvGiftNum1.setTextColor(Color.parseColor("#92791c"));
			tvGiftNum2.setTextColor(Color.parseColor("#92791c"));
			tvGiftNum3.setTextColor(Color.parseColor("#92791c"));
		
		}else if(totalCridit >= exchangeCridit[1]){
			exchangeGift1.setClickable(true);
			exchangeGift2.setClickable(true);
			exchangeGift3.setClickable(false);

			tvGiftNum1.setBackgroundResource(R.drawable.exchange_coin_bg2);
			tvGiftNum2.setBackgroundResource(R.drawable.exchange_coin_bg2);
			tvGiftNum3.setBackgroundResource(R.drawable.exchange_coin_bg1);
			tvGiftNum1.setTextColor(Color.parseColor("#92791c"));
			tvGiftNum2.setTextColor(Color.parseColor("#92791c"));
			tvGiftNum3.setTextColor(Color.parseColor("#c8c8c8"));
		}else if(totalCridit >= exchangeCridit[0]){
			exchangeGift1.setClickable(true);
			exchangeGift2.setClickable(false);
			exchangeGift3.setClickable(false);

			tvGiftNum1.setBackgroundResource(R.drawable.exchange_coin_bg2);
			tvGiftNum2.setBackgroundResource(R.drawable.exchange_coin_bg1);
			tvGiftNum3.setBackgroundResource(R.drawable.exchange_coin_bg1);
			tvGiftNum1.setTextColor(Color.parseColor("#92791c"));
			tvGiftNum2.setTextColor(Color.parseColor("#c8c8c8"));
			tvGiftNum3.setTextColor(Color.parseColor("#c8c8c8"));
		}else{
			exchangeGift1.setClickable(false);
			exchangeGift2.setClickable(false);
			exchangeGift3.setClickable(false);

			tvGiftNum1.setBackgroundResource(R.drawable.exchange_coin_bg1);
			tvGiftNum2.setBackgroundResource(R.drawable.exchange_coin_bg1);
			tvGiftNum3.setBackgroundResource(R.drawable.exchange_coin_bg1);
			tvGiftNum1.setTextColor(Color.parseColor("#c8c8c8"));
			tvGiftNum2.setTextColor(Color.parseColor("#c8c8c8"));
			tvGiftNum3.setTextColor(Color.parseColor("#c8c8c8"));
			// This branch alone changes the confirm button, making it unclickable and greying its
			// text in the colour that suits the current theme.
			btnConfirm.setClickable(false);
			// mode 2 is the night theme
			if(UIModeManager.getCurrtMode() == 2){
				btnConfirm.setTextColor(Color.parseColor("#1e364b"));
			}else{
				btnConfirm.setTextColor(Color.parseColor("#b2b2b2"));
			}
		}
	}

	/**
	 * The selected tiers are the ones whose check marks are visible. Example: ids 7, 8, 9 with
	 * tiers one and three selected give "7,9," trimmed to "7,9", 1 + 10 = 11 gifts, and a cost of
	 * exchangeCridit[0] + exchangeCridit[2].
	 */
	private synchronized void confirmExchange(){
		obtainGiftNum = 0;
		expendCridit = 0;
		String ruleIds = "";
		if(giftSelected1.getVisibility() == View.VISIBLE){
			ruleIds = ruleIds + giftId[0] + ",";
			obtainGiftNum = obtainGiftNum + giftNum[0];
			expendCridit = expendCridit + exchangeCridit[0];
		}
		if(giftSelected2.getVisibility() == View.VISIBLE){
			ruleIds = ruleIds + giftId[1] + ",";
			obtainGiftNum = obtainGiftNum + giftNum[1];
			expendCridit = expendCridit + exchangeCridit[1];
		}
		if(giftSelected3.getVisibility() == View.VISIBLE){
			ruleIds = ruleIds + giftId[2] + ",";
			obtainGiftNum = obtainGiftNum + giftNum[2];
			expendCridit = expendCridit + exchangeCridit[2];
		}
		// Any selected tier adds at least one digit and a comma, so a length above 1 means
		// something was chosen; the trailing comma is then dropped.
		if(ruleIds.length() > 1){
			ruleIds = ruleIds.substring(0, ruleIds.length() - 1);
			if(!NetworkUtil.isNetworkAvailable(this)){
				toastNetworkError();
			}else if(!isExchanging){
				isExchanging = true;
				// The dialog can be cancelled with Back but not by touching outside it; cancelling
				// drops every request tagged TAG and allows a new submission.
				progressDialog = ProgressDialog.show(this, null, "兑换中...", true, true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						VolleyTool.getInstance().cancelPendingRequests(TAG);
						isExchanging = false;
					}
				});
				submitExchange(ruleIds);
			}
		}else{
			ToastUtil.showShortToast(this, "请选择要兑换的流量币");
		}
	}

	/**
	 * Sends the chosen rule ids as a GET request. Both outcomes clear isExchanging and close the
	 * progress dialog before anything else, so the user can retry after a failure.
	 */
	private void submitExchange(String ruleIds){
		String url = NetAccessor.getExchangeUrl(ruleIds);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url,
				(JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						isExchanging = false;
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						if(null == jsonObject){
							ToastUtil.showShortToast(ExchangeCreditActivity.this, "兑换失败");
						}else{
							String errorCode = jsonObject.optString("errorCode");
							tvExchangeTip.setVisibility(View.VISIBLE);
							tvExchangeRule.setVisibility(View.GONE);
							// Only errorCode "0" counts as success; any other code shows the
							// server's "message" text in the tip area in place of the rule text.
							if(errorCode.equals("0")){
								tvExchangeTip.setText("成功兑换" + obtainGiftNum + "流量币\n本次兑换共消耗" + expendCridit + "积分");

								totalCridit = totalCridit - expendCridit;
								tvCreditNum.setText(totalCridit + "");

								// Redrawing with the reduced credit also clears every check mark,
								// so the next exchange starts from an empty selection.
								showGiftStyle();

								// The stored user id defaults to "0" when absent, and the local
								// credit and coin totals are moved by the same amounts sent to the
								// server.
								long userId = Long.parseLong(DefaultShared.getString("UP_USER_ID", "0"));
								UserInfoManager.addUserCredit(userId, -expendCridit);
								UserInfoManager.addUserCoin(userId, obtainGiftNum);
								
								Intent mIntent = new Intent("action_refresh_user_info");
								// Other screens listening for "action_refresh_user_info" can
								// reload the user's balance after this broadcast.
								sendBroadcast(mIntent);
							}else{
								String message = jsonObject.optString("message");
								tvExchangeTip.setText(message);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						isExchanging = false;
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						ToastUtil.showShortToast(ExchangeCreditActivity.this, "兑换失败");
					}
				});
		VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}

	/**
	 * Adds the cost of the other selected tiers to the clicked tier's cost and returns false when
	 * the credit falls below that sum. Example: credit 30, costs 10, 20 and 50, tier two selected;
	 * clicking tier one needs 10 + 20 = 30, which is not below 30, so it returns true. An index
	 * outside 0 to 2 always returns true.
	 */
	private boolean isEnoughCredit(int clickIndex){
		int selelectCredit = 0;
		if(clickIndex == 0){
			if(giftSelected3.getVisibility() == View.VISIBLE){
				selelectCredit = selelectCredit + exchangeCridit[2];
			}
			if(giftSelected2.getVisibility() == View.VISIBLE){
				selelectCredit = selelectCredit + exchangeCridit[1];
			}
			if(totalCridit < exchangeCridit[0] + selelectCredit){
				return false;
			}
		}else if(clickIndex == 1){
			if(giftSelected3.getVisibility() == View.VISIBLE){
				selelectCredit = selelectCredit + exchangeCridit[2];
			}
			if(giftSelected1.getVisibility() == View.VISIBLE){
				selelectCredit = selelectCredit + exchangeCridit[0];
			}
			if(totalCridit < exchangeCridit[1] + selelectCredit){
				return false;
			}
		}else if(clickIndex == 2){
			if(giftSelected1.getVisibility() == View.VISIBLE){
				selelectCredit = selelectCredit + exchangeCridit[0];
			}
			if(giftSelected2.getVisibility() == View.VISIBLE){
				selelectCredit = selelectCredit + exchangeCridit[1];
			}
			if(totalCridit < exchangeCridit[2] + selelectCredit){
				return false;
			}
		}
		return true;
	}

	/**
	 * Toggles one tier: an unselected tier is selected only if isEnoughCredit allows it, otherwise
	 * a toast is shown; a selected tier goes back to the enabled style. Any tap replaces a
	 * previous exchange result with the rule text.
	 */
	private void changeGiftStyle(int clickIndex){
		tvExchangeRule.setVisibility(View.VISIBLE);
		tvExchangeTip.setVisibility(View.GONE);
		switch(clickIndex){
		case 0:
			if(giftSelected1.getVisibility() == View.GONE){
				if(isEnoughCredit(0)){
					giftSelected1.setVisibility(View.VISIBLE);
					tvGiftNum1.setTextColor(Color.parseColor("#f8e146"));
					tvGiftNum1.setBackgroundResource(R.drawable.exchange_coin_bg3);
				}else{
					ToastUtil.showShortToast(this, "积分不够");
				}
			}else{
				giftSelected1.setVisibility(View.GONE);
				tvGiftNum1.setTextColor(Color.parseColor("#92791c"));
				tvGiftNum1.setBackgroundResource(R.drawable.exchange_coin_bg2);
			}
			break;
		case 1:
			if(giftSelected2.getVisibility() == View.GONE){
				if(isEnoughCredit(1)){
					giftSelected2.setVisibility(View.VISIBLE);
					tvGiftNum2.setTextColor(Color.parseColor("#f8e146"));
					tvGiftNum2.setBackgroundResource(R.drawable.exchange_coin_bg3);
				}else{
					ToastUtil.showShortToast(this, "积分不够");
				}
			}else{
				giftSelected2.setVisibility(View.GONE);
				tvGiftNum2.setTextColor(Color.parseColor("#92791c"));
				tvGiftNum2.setBackgroundResource(R.drawable.exchange_coin_bg2);
			}
			break;
		case 2:
			if(giftSelected3.getVisibility() == View.GONE){
				if(isEnoughCredit(2)){
					giftSelected3.setVisibility(View.VISIBLE);
					tvGiftNum3.setTextColor(Color.parseColor("#f8e146"));
					tvGiftNum3.setBackgroundResource(R.drawable.exchange_coin_bg3);
				}else{
					ToastUtil.showShortToast(this, "积分不够");
				}
			}else{
				giftSelected3.setVisibility(View.GONE);
				tvGiftNum3.setTextColor(Color.parseColor("#92791c"));
				tvGiftNum3.setBackgroundResource(R.drawable.exchange_coin_bg2);
			}
			break;
		}

	}

	public void changeColor(int mode){
		// mode 2 is the night theme
		if(mode  == 2){
			rootLayout.setBackgroundColor(Color.parseColor("#091520"));
			tvHeader.setTextColor(getResources().getColor(R.color.header_task_title_color_night));
			tvHeader.setBackgroundResource(R.drawable.top_nav_night);
			bottomLayout.setBackgroundResource(R.drawable.bottle_foot_nav_night);
			giftLayout.setBackgroundResource(R.drawable.exchange_gift_layout_night_bg);
			btnConfirm.setBackgroundResource(R.drawable.exchange_confirm_btn_night_selector);
			
			LoadingMask.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
			loadingFail.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
		}else{
			rootLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
			tvHeader.setTextColor(getResources().getColor(R.color.common_header_title_color));
			tvHeader.setBackgroundResource(R.drawable.top_nav);
			bottomLayout.setBackgroundResource(R.drawable.bottle_foot_nav);
			giftLayout.setBackgroundResource(R.drawable.exchange_gift_layout_bg);
			btnConfirm.setBackgroundResource(R.drawable.exchange_confirm_btn_selector);

			LoadingMask.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
			loadingFail.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
		}
	}

	@Override
	public void onClick(View v) {
		// The three tiles, the confirm button and the loading-failure view share this listener;
		// the back button has its own.
		switch(v.getId()){
		case R.id.exchangeGift1:
			changeGiftStyle(0);
			break;
		case R.id.exchangeGift2:
			changeGiftStyle(1);
			break;
		case R.id.exchangeGift3:
			changeGiftStyle(2);
			break;
		case R.id.btn_confirm:
			confirmExchange();
			break;
		case R.id.loadingFail:
			requestColumnList();
			break;
		}
	}

	private void toastNetworkError(){
		ToastUtil.showShortToast(this, "网络不给力  请检查网络连接");
	}

}
