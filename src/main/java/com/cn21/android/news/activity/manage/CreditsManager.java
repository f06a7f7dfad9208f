/*
 * Awards task credits and coins for an action code. For the 189 account type, doScore runs
 * DoScoreAsyncTask, which skips actions that TaskListDAO marks finished and otherwise sends a GET
 * to the score URL. It sums credit and coin from the returned user tasks, stores the task list and
 * adds the totals through UserInfoManager. It then reports to the OnCallBack on the main thread
 * and broadcasts action_refresh_user_info on success. addParams and addParam attach accessToken
 * and isAddScore to other requests, and handleScoreRespone applies the userTaskList those requests
 * return.
 */
package com.cn21.android.news.activity.manage;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.dao.TaskListDAO;
import com.cn21.android.news.entity.ResUserTask;
import com.cn21.android.news.entity.UserTask;
import com.cn21.android.news.net.HttpUtils;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.JsonMapperUtils;
import com.cn21.android.news.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditsManager {

  private static final String TAG = CreditsManager.class.getSimpleName();

  /**
   * Public codes handed to OnCallBack; onPostExecute maps the task's internal FAIL, FINISHED and
   * SUCESS states onto them.
   */
  public static final int RESULT_SUCCESS = 0;
  public static final int RESULT_FAIL = 1;
  public static final int RESULT_FINISHED = 2;

  /**
   * Shared by every doScore call on API 11 and later, so at most three score requests run at the
   * same time.
   */
  private static ExecutorService LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(3);

  /**
   * Carries the outcome from doInBackground to onPostExecute; state holds the inner -1, -2 or 0
   * codes, not the RESULT_ values.
   */
  public static class ResultSocre {
    public int state;
    public int addCredit;
    public int addCoin;
  }

  public static interface OnCallBack {
    public void callBackResult(int state, int addCredit, int addCoin);
  }

  public static class DoScoreAsyncTask extends AsyncTask<String, Void, ResultSocre> {
    /**
     * FAIL is the starting state, so any exception or unusable response ends as RESULT_FAIL.
     */
    private static final int FAIL = -1;
    private static final int FINISHED = -2;
    private static final int SUCESS = 0;

    private Context context;
    private OnCallBack mCallBack;

    public DoScoreAsyncTask(Context context, OnCallBack mCallBack) {
      this.context = context;
      this.mCallBack = mCallBack;
    }

    @Override
    protected ResultSocre doInBackground(String... params) {
      String actionCode = params[0];
      ResultSocre mResultSocre = new ResultSocre();
      mResultSocre.state = FAIL;

      // A locally finished task is reported as FINISHED without any network request.
      boolean isFinished = TaskListDAO.getInstance().taskIsFinished(actionCode);
      Log.d(TAG, "doScore > isFinished : " + isFinished);
      if (isFinished) {
        mResultSocre.state = FINISHED;
      } else {
        try {
          String url = NetAccessor.getDoScoreUrl(actionCode);
          Log.d(TAG, "doScore > request url : " + url);

          String jsonStr = HttpUtils.doGet(context, url, null);
          Log.d(TAG, "doScore > respone json : " + jsonStr);

          ResUserTask mResUserTask = JsonMapperUtils.toObject(jsonStr, ResUserTask.class);
          // Success needs the error field to be the string false; a null error field throws and is
          // caught below, leaving FAIL.
          if (mResUserTask != null && mResUserTask.error.equals("false")) {
            // With a null task list the state stays FAIL even though the server reported no error.
            if (mResUserTask.userTaskList != null) {
              mResultSocre.state = SUCESS;
              for (UserTask mUserTask : mResUserTask.userTaskList) {
                // Only status 1 or 2 counts: tasks (status 1, credit 5, gift 2), (status 0, credit
                // 10), (status 2, credit 3, gift 0) give addCredit 8 and addCoin 2.
                if (mUserTask.status == 1 || mUserTask.status == 2) {
                  mResultSocre.addCredit += mUserTask.currentCredit;
                  mResultSocre.addCoin += mUserTask.currentGiftNum;
                }
              }

              // Every returned task is stored, not only the counted ones, so later taskIsFinished
              // checks see the new states.
              TaskListDAO.getInstance().updateUserTask(mResUserTask.userTaskList, false);

              // The cached totals for the user stored under UP_USER_ID change only when a sum is
              // positive.
              long userId = UserInfoManager.getUserId();
              if (mResultSocre.addCredit > 0) {
                UserInfoManager.addUserCredit(userId, mResultSocre.addCredit);
              }

              if (mResultSocre.addCoin > 0) {
                UserInfoManager.addUserCoin(userId, mResultSocre.addCoin);
              }

              Log.d(TAG, "doScore > addCredit : " + mResultSocre.addCredit + " , addCoin : " + mResultSocre.addCoin);
            }
          }
        } catch (Exception e) {
          // Any failure leaves the state FAIL, and steps that already ran above are not undone.
          e.printStackTrace();
        }
      }

      return mResultSocre;
    }

    @Override
    protected void onPostExecute(ResultSocre result) {
      super.onPostExecute(result);
      if (result.state == FINISHED) {
        mCallBack.callBackResult(RESULT_FINISHED, 0, 0);
      } else if (result.state == FAIL) {
        mCallBack.callBackResult(RESULT_FAIL, 0, 0);
      } else {
        mCallBack.callBackResult(RESULT_SUCCESS, result.addCredit, result.addCoin);

        // Sent only on success, even when both totals are zero, so listeners reload user info.
        Intent boardcastIntent = new Intent("action_refresh_user_info");
        context.sendBroadcast(boardcastIntent);
      }
    }
  }

  /**
   * 库接口添加参数
   * */
  public static NewsAppClient.Params addParams(String actionCode, NewsAppClient.Params params) {
    Log.p("task", "addParams  >  actionCode : " + actionCode);

    // isAddScore becomes 1 only with account type 189, a non-empty stored access token and an
    // unfinished action; every other case sends 0.
    int isAddScore = 0;
    String accessToken = "";
    int accountType = DefaultShared.getInt("UP_ACCOUNT_TPYE", -1);
    if (accountType == 189) {
      accessToken = DefaultShared.getString("UP_ACCESSTOKEN", "");

      if (!TextUtils.isEmpty(accessToken)) {
        boolean isFinished = TaskListDAO.getInstance().taskIsFinished(actionCode);

        if (isFinished) {
          isAddScore = 0;
        } else {
          isAddScore = 1;
        }
      }
    }

    // Both keys are always put here, with an empty token and 0 for other account types, unlike
    // addParam.
    params.put("accessToken", accessToken);
    params.put("isAddScore", isAddScore);

    return params;
  }

  /**
   * 库接口添加参数
   * */
  public static Map<String, String> addParam(String actionCode, Map<String, String> params) {
    Log.p("task", "addParam123  >  actionCode : " + actionCode);

    int isAddScore = 0;
    int accountType = DefaultShared.getInt("UP_ACCOUNT_TPYE", -1);
    if (accountType == 189) {
      String accessToken = DefaultShared.getString("UP_ACCESSTOKEN", "");

      if (!TextUtils.isEmpty(accessToken)) {
        boolean isFinished = TaskListDAO.getInstance().taskIsFinished(actionCode);

        if (isFinished) {
          isAddScore = 0;
        } else {
          isAddScore = 1;
        }
      }

      // These keys are added only for account type 189; otherwise the map comes back unchanged,
      // and isAddScore is sent as a string.
      params.put("accessToken", accessToken);
      params.put("isAddScore", isAddScore + "");
    }

    return params;
  }

  /**
   * 库接口统计积分后的处理
   * */
  public static int[] handleScoreRespone(String jsonStr ) {
    // retNum[0] totals credit and retNum[1] totals coins; both stay 0 when the list is absent or
    // the JSON fails to parse.
    int[] retNum = new int[2];
    
    try {
      JSONObject jsonObject = new JSONObject(jsonStr);
      // optJSONArray yields null for a missing key, so no tasks means no stored updates.
      JSONArray userTaskArray = jsonObject.optJSONArray("userTaskList");
      if (userTaskArray != null) {
        final List<UserTask> userTaskList = new ArrayList<UserTask>();
        for (int i = 0; i < userTaskArray.length(); i++) {
          JSONObject userTaskObj = userTaskArray.optJSONObject(i);

          UserTask mUserTask = JsonMapperUtils.toObject(userTaskObj.toString(), UserTask.class);
          // Same status 1 or 2 rule as DoScoreAsyncTask for what counts toward the totals.
          if (mUserTask.status == 1 || mUserTask.status == 2) {
            retNum[0] += mUserTask.currentCredit;
            retNum[1] += mUserTask.currentGiftNum;
          }

          userTaskList.add(mUserTask);
        }

        if (userTaskList.size() > 0) {
          
          final int obtainCredit = retNum[0];
          final int obtainCoin = retNum[1];

          // Storage and the broadcast run on a new thread, so the totals return at once and may
          // reach the caller before the cache is updated; the broadcast goes last so receivers
          // read new values.
          new Thread(new Runnable() {
            @Override
            public void run() {
              TaskListDAO.getInstance().updateUserTask(userTaskList, false);

              long userId = UserInfoManager.getUserId();
              if (obtainCredit > 0) {
                UserInfoManager.addUserCredit(userId, obtainCredit);
              }

              if (obtainCoin > 0) {
                UserInfoManager.addUserCoin(userId, obtainCoin);
              }

              Intent boardcastIntent = new Intent("action_refresh_user_info");
              AppApplication.getAppContext().sendBroadcast(boardcastIntent);
            }
          }).start();
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    
    return retNum;
  }

  public static void doScore(Context context, String actionCode, OnCallBack mCallBack) {
    Log.p("task", "doScore  >  actionCode : " + actionCode);

    int accountType = DefaultShared.getInt("UP_ACCOUNT_TPYE", -1);
    // Other account types get RESULT_FAIL at once on the caller's thread, with no task started.
    if (accountType != 189) {
      mCallBack.callBackResult(RESULT_FAIL, 0, 0);
    } else {
      DoScoreAsyncTask task = new DoScoreAsyncTask(context, mCallBack);

      // executeOnExecutor exists only from API 11, so older versions use plain execute.
      if (Build.VERSION.SDK_INT < 11) {
        task.execute(new String[] { actionCode });
      } else {
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, new String[] { actionCode });
      }
    }
  }
}
