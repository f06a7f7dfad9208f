/*
 * Turns a JSON subscription page into a Serializable result holding the total, the current page
 * and a list of SubscriptionDetailEntity rows. parseSubscribeListJson reads the top-level counters
 * first, then copies selected fields of each Rows element into a new SubscriptionDetailEntity,
 * taking the JSON key id as subscribeId. Parse errors are printed and swallowed, so the caller
 * gets whatever was filled in before the failure, and missing keys fall back to optInt 0 or
 * optString "".
 */
package com.cn21.android.news.entity;

import android.text.TextUtils;

import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅列表实体
 * 
 */
public class ResSubscriptionDetailEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public int Total;
	public int currentPage;
	public List<SubscriptionDetailEntity> Rows;

	public static ResSubscriptionDetailEntity parseSubscribeListJson(
			String jsonSubscribe) {

		ResSubscriptionDetailEntity ResSubEntity = null;

		// A null or empty string yields null, the only case where no entity comes back.
		if (TextUtils.isEmpty(jsonSubscribe)) {
			return ResSubEntity;
		} else {
			ResSubEntity = new ResSubscriptionDetailEntity();
		}

		try {

			JSONObject jsonObjet = new JSONObject(jsonSubscribe);
			ResSubEntity.Total = jsonObjet.optInt("Total");
			ResSubEntity.currentPage = jsonObjet.optInt("currentPage");

			JSONArray jsonArray = jsonObjet.optJSONArray("Rows");

			// A missing or empty Rows array returns early with Rows still null rather than an
			// empty list.
			if (jsonArray == null || jsonArray.length() <= 0) {
				return ResSubEntity;
			}

			ResSubEntity.Rows = new ArrayList<SubscriptionDetailEntity>();
			for (int i = 0; i < jsonArray.length(); ++i) {
				SubscriptionDetailEntity entity = new SubscriptionDetailEntity();
				JSONObject subsObj = jsonArray.getJSONObject(i);

				if (subsObj != null) {
					entity.deviceId = subsObj.optString("deviceId");
					entity.subscribeId = subsObj.optInt("id");
					entity.listIds = subsObj.optString("listIds");
					entity.pressId = subsObj.optInt("pressId");
					entity.summary = subsObj.optString("summary");
					entity.thumbImgUrl = subsObj.optString("thumbImgUrl");
					entity.title = subsObj.optString("title");
					entity.userId = subsObj.optLong("userId");

					ResSubEntity.Rows.add(entity);
				}

			}

		} catch (JSONException e) {

			e.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return ResSubEntity;

	}

}
