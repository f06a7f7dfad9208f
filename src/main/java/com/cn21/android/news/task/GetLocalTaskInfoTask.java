/*
 * Summarises the locally stored task list into a ResParseTaskList off the UI thread and returns it
 * through OnCallBack. requestLocalData starts a LocalTaskListTask, which refreshes user task data
 * in TaskListDAO and then reads the list. Each task may set one of three stage score thresholds,
 * add credit, and count toward the finished and total task numbers. onPostExecute reports
 * RESULT_SUCCESS with the summary. It reports RESULT_FAIL with null when the list is empty or a
 * stage threshold cannot be parsed.
 */
package com.cn21.android.news.task;

import android.os.AsyncTask;

import com.cn21.android.news.dao.TaskListDAO;
import com.cn21.android.news.entity.ResParseTaskList;
import com.cn21.android.news.entity.TaskInfo;

import java.util.ArrayList;

public class GetLocalTaskInfoTask {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = 1;

    public interface OnCallBack {
        /**
         * @param what
         * @param object
         *   what = 0,成功返回object。
         *   what = 1,失败，object为null
         */
        void callBackResult(int what, ResParseTaskList object);
    }

    public static void requestLocalData (OnCallBack mCallBack) {
        LocalTaskListTask mTask = new LocalTaskListTask(mCallBack);
        // Each request builds a new task, since an AsyncTask instance can be executed only once.
        mTask.execute();
    }

    public static class LocalTaskListTask extends AsyncTask<String, Void, ResParseTaskList> {
        /**
         * Used in onPostExecute without a null check, so it must not be null.
         */
        private OnCallBack mCallBack;

        public LocalTaskListTask(OnCallBack mCallBack) {
            this.mCallBack = mCallBack;
        }

        @Override
        protected ResParseTaskList doInBackground(String... params) {
            // Both DAO calls run on the worker thread, the update before the read.
            TaskListDAO.getInstance().updateUserTask();
            ArrayList<TaskInfo> allTaskList = TaskListDAO.getInstance().getTaskList(0);
            // A null or empty list returns null, which onPostExecute turns into RESULT_FAIL.
            if(allTaskList != null && allTaskList.size() > 0){
                ResParseTaskList mResParseTaskList = new ResParseTaskList();
                for (TaskInfo mTaskInfo : allTaskList) {
                    //1)获取每一个阶段的积分要求
                    try {
                        if("active_accumulate_1".equals(mTaskInfo.actionCode)){
                            // taskMemo on the stage tasks must be an integer. Otherwise the
                            // summary fails and null is returned.
                            mResParseTaskList.taskStageScore[0] = Integer.parseInt(mTaskInfo.taskMemo);
                        }else if("active_accumulate_2".equals(mTaskInfo.actionCode)){
                            // parseInt also throws NumberFormatException for a null taskMemo, so a
                            // missing value fails the whole summary too.
                            mResParseTaskList.taskStageScore[1] = Integer.parseInt(mTaskInfo.taskMemo);
                        }else if("active_accumulate_3".equals(mTaskInfo.actionCode)){
                            mResParseTaskList.taskStageScore[2] = Integer.parseInt(mTaskInfo.taskMemo);
                        }
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    //2)统计当前得分和完成的总任务数
                    if(mTaskInfo.userTask != null){
                        // Example: A (taskType 2, displayType 1, status 2, credit 10), B (taskType
                        // 2, displayType 0, status 3, credit 5) and C (displayType 1, no
                        // userTask). They give finishedTotalCredit 15, finishedTaskNum 1 and
                        // totalTaskNum 2, because hidden tasks still add credit.
                        if(mTaskInfo.taskType == 2){
                            //taskType为2的任务积分累加
                            mResParseTaskList.finishedTotalCredit += mTaskInfo.userTask.totalCredit;
                        }
                        // Statuses 2 and 3 both count as finished. Tasks with displayType 0 are
                        // left out of both task counts.
                        if(mTaskInfo.displayType != 0 && (2 == mTaskInfo.userTask.status || 3 == mTaskInfo.userTask.status)){
                            //已完成的总任务数自增加1
                            mResParseTaskList.finishedTaskNum ++;
                        }
                    }
                    //3）统计所有的总任务
                    if(mTaskInfo.displayType != 0){
                        mResParseTaskList.totalTaskNum ++ ;
                    }
                }
                return mResParseTaskList;
            }else{
                return null;
            }

        }

        @Override
        protected void onPostExecute(ResParseTaskList result) {
            super.onPostExecute(result);

            // Runs on the UI thread, so the callback can update views directly.
            if(result != null){
                mCallBack.callBackResult(RESULT_SUCCESS, result);
            }else {
                mCallBack.callBackResult(RESULT_FAIL, null);
            }
        }
    }
}
