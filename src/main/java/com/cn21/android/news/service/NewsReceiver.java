/*
 * Base broadcast receiver that maps seven action strings to abstract hooks that subclasses fill
 * in. getActions lists the actions. onReceive tests the incoming action against the same strings
 * in the same order and calls the first hook that matches. For the webapp-update action it also
 * unpacks the intent extras into typed arguments. An action outside the list calls no hook.
 */
package com.cn21.android.news.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cn21.android.cloundappFramework.business.WebappUpdate;
import com.cn21.android.news.business.OfflineNewsDown;
import com.cn21.android.news.utils.CustomBroadcastReceiver;

import java.util.ArrayList;

/**
 * Broadcast接收者
 * 
 */
public abstract class NewsReceiver extends CustomBroadcastReceiver {

	public NewsReceiver(Context context) {
		super(context);
	}

	protected abstract void onGenerateUserInfoComplete();

	protected abstract void onOfflineNewsDownloadComplete();

	protected abstract void onWebappUpdateComplete(boolean updateStatus,
			String webappId, String webappName, int webappType, String webappUrl);

	protected abstract void onSubcribeNavComplete();

	protected abstract void onUP_ServiceLogout();

	protected abstract void onDoGetLocNews();
	
	protected abstract void onRefreshSubsAdded();

	@Override
	protected ArrayList<String> getActions() {
		// These strings must match the ones compared in onReceive, so adding an action needs both
		// a new entry here and a new branch there.
		ArrayList<String> actions = new ArrayList<String>();
		actions.add("com.cn21.android.cloundappFramework.GenerateUserInfo.complete");
		actions.add(OfflineNewsDown.OFFLINENEWS_DOWNLOAD_COMPLETE_INTENT);
		actions.add(WebappUpdate.WEBAPPUPDATE_COMPLETE_INTENT);
		actions.add("com.cn21.android.news.subscribe.complete");
		actions.add("com.cn21.android.news.userpass.logout");
		actions.add("LOCATION_COMPLETE");
		actions.add("com.cn21.android.news.presssubs.refresh");
		return actions;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction()
				.equals("com.cn21.android.cloundappFramework.GenerateUserInfo.complete")) {
			onGenerateUserInfoComplete();
		} else if (intent.getAction().equals(
				OfflineNewsDown.OFFLINENEWS_DOWNLOAD_COMPLETE_INTENT)) {
			onOfflineNewsDownloadComplete();
		} else if (intent
				.getAction()
				.equals(WebappUpdate.WEBAPPUPDATE_COMPLETE_INTENT)) {

			Bundle bundle = intent.getExtras();
			String webappId = bundle.getString("webappId");
			String webappName = bundle.getString("webappName");
			String webappTypeStr = bundle
					.getString("webappType");
			// A missing webappType extra falls back to "1", so the parse below yields 1. A
			// non-numeric value makes Integer.parseInt throw NumberFormatException.
			if (webappTypeStr == null) {
				webappTypeStr = "1";
			}
			int webappType = Integer.parseInt(webappTypeStr);
			String webappUrl = bundle.getString("webappUrl");
			// A missing updateStatus extra reads as false, and missing string extras reach the
			// hook as null.
			boolean updateStatus = bundle.getBoolean(
					"updateStatus", false);
			
			onWebappUpdateComplete(updateStatus, webappId, webappName,
					webappType, webappUrl);

		} else if (intent
				.getAction()
				.equals("com.cn21.android.news.subscribe.complete")) {
			onSubcribeNavComplete();
		} else if(intent.getAction().equals("com.cn21.android.news.userpass.logout")){
			onUP_ServiceLogout();
		} else if(intent.getAction().equals("LOCATION_COMPLETE")){
			onDoGetLocNews();
		} else if(intent.getAction().equals("com.cn21.android.news.presssubs.refresh")){
			onRefreshSubsAdded();
		}
	}
}
