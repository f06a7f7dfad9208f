/*
 * Records read events locally and uploads them in batches. handleUserEvent inserts an event on a
 * new thread and, once UserPersonalRecDAO holds at least REPORT_LIMIT_NUM events, posts all stored
 * events through Volley. The stored events are cleared only when the server answers with result 0.
 * After a failed upload they remain, and the next event triggers another try.
 */
package com.cn21.android.news.activity.manage;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cn21.PushServiceManager;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.dao.UserPersonalRecDAO;
import com.cn21.android.news.entity.PersonalRecommendEventEntity;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.JsonMapperUtils;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.TimeUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEventManager {

  private static String TAG = UserEventManager.class.getSimpleName();

  /**
   * With 5, the fifth stored event starts a report, and each later event starts another until one
   * succeeds.
   */
  private static int REPORT_LIMIT_NUM = 5;

  public static void handleUserEvent(final Context context, final String code, final String tags, final String columnId) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        UserPersonalRecDAO.getInstance().InsertPersonNalRecEventEntity(UserEventManager.setEventEntity(code, tags, columnId));

        int currentEvenCount = UserPersonalRecDAO.getInstance().getPersonalRecEventSum();
        if (currentEvenCount >= REPORT_LIMIT_NUM) {
          List<PersonalRecommendEventEntity> eventList = UserPersonalRecDAO.getInstance().getPersonalRecEventEntities();
          doReport(context, eventList);
        }
      }
    }).start();
  }

  private static PersonalRecommendEventEntity setEventEntity(String code, String tags, String columnId) {
    // Null tags or columnId become empty strings; columnId goes into the types field.
    if (tags == null) {
      tags = "";
    }

    if (columnId == null) {
      columnId = "";
    }

    PersonalRecommendEventEntity eventEntity = new PersonalRecommendEventEntity();
    eventEntity.eventCode = "read";

    long timer = System.currentTimeMillis();
    // The event time comes from the current clock, formatted by TimeUtil.
    eventEntity.time = TimeUtil.timeLong2String(timer);
    eventEntity.tags = tags;
    eventEntity.types = columnId;

    return eventEntity;
  }

  private static void doReport(final Context context, final List<PersonalRecommendEventEntity> eventList) {
    // A null or empty list sends nothing.
    if (eventList != null && eventList.size() > 0) {
      String url = NetAccessor.getUserEventUrl();
      Log.d(TAG, "---> request URL > " + url);

      StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
        @Override
        public void onResponse(String jsonObject) {
          Log.d(TAG, "jsonObject : " + jsonObject);
          try {
            // Stays -1 for an empty body; a body without an integer result throws JSONException,
            // which is caught, so the events stay stored.
            int errorCode = -1;
            if (jsonObject != null && jsonObject.length() > 0) {
              errorCode = new JSONObject(jsonObject).getInt("result");
            }

            if (errorCode == 0) {
              // Only result 0 clears the stored events; any other value or an error response
              // leaves them for the next report.
              UserPersonalRecDAO.getInstance().cleanPersonalRecEventEntity();
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          Log.d(TAG, "error : " + error);
        }
      }) {
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
          Preferences preferences = new Preferences(context);
          String appId = "APP_ID_PLACEHOLDER";
          // Version code comes from Preferences, 0 when not stored.
          int appVersionCode = preferences.getInt(R.string.url_param_name_appVersionCode, 0);
          String events = JsonMapperUtils.toJson(eventList);

          JSONArray jsonArray = null;
          try {
            jsonArray = new JSONArray(events);
          } catch (JSONException e) {
            e.printStackTrace();
          }

          Log.d(TAG, "jsonStr : " + events);

          Map<String, String> params = new HashMap<String, String>();
          params.put("events", URLEncoder.encode(jsonArray + ""));
          params.put("appId", appId);
          params.put("version", appVersionCode + "");
          // sn is the device id from PushServiceManager.
          params.put("sn", PushServiceManager.getInstance().getDeviceId(AppApplication.getAppContext()));

          return params;
        }
      };

      VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }
  }
}
