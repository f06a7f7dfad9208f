/*
 * Caches a list of tasks in one SQLite table, each row holding a task's own columns plus an
 * optional set of user_-prefixed columns for the user's progress on it. Callers fill the table
 * with insertTaskList, read it back through getTaskList or taskIsFinished, and empty it with
 * cleanTaskList; getTaskInfo is the single row-to-object mapper these reads share.
 * updateUserTask() finds periodic tasks whose user progress has passed its expire time and nulls
 * their user_ columns, so later reads see them without a UserTask. Each method opens the database
 * from the application helper and returns a neutral value (empty list, false or 0) when it is
 * closed or a statement throws.
 */
package com.cn21.android.news.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteMisuseException;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.entity.TaskInfo;
import com.cn21.android.news.entity.UserTask;
import com.cn21.android.news.utils.SingletonBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表数据管理者
 * 
 */
public class TaskListDAO extends SingletonBase {

    /**
     * Name of the task table, read from a string resource once in the constructor and concatenated
     * into every SQL statement.
     */
    private String TaskListTableName = null;

    /**
     * 单例模式实例化列表
     * 
     */
    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first touched, which only getInstance does; the JVM's
         * class initialization makes that creation happen once even under concurrent first calls.
         */
        private static TaskListDAO instance = new TaskListDAO();
    }

    protected TaskListDAO() {
        super(true);
        // The table name comes from resources, so the application context must already be
        // available when getInstance is first called.
        TaskListTableName = AppApplication.getAppContext().getString(R.string.SQLITE_TABLE_NAME_TASK_INFO_LIST);
    }

    /**
     * Get singleton instance.
     * 
     * @return singleton
     */
    public static final TaskListDAO getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 获取任务列表
     * 
     * @param type 2：displayType为2的任务；1：displayType不为0的任务；其他：全部任务
     * @return
     */
    public synchronized ArrayList<TaskInfo> getTaskList(int type) {
        // Filtering by displayType happens in Java after reading every row, not in SQL. Example:
        // rows with displayType 0, 1 and 2 give one task for type 2, two for type 1 and all three
        // for any other type such as 0. If reading throws partway, the tasks mapped so far are
        // still returned.
        ArrayList<TaskInfo> entities = new ArrayList<TaskInfo>();
        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen() == true) {
            Cursor cs = null;
            try {
                cs = m_db.rawQuery("SELECT * FROM " + TaskListTableName, null);
                if (type == 2) {
                    while (cs.moveToNext()) {
                        if (cs.getInt(cs.getColumnIndex("displayType")) == 2) {
                            entities.add(getTaskInfo(cs));
                        }
                    }
                } else if (type == 1) {
                    while (cs.moveToNext()) {
                        if (cs.getInt(cs.getColumnIndex("displayType")) != 0) {
                            entities.add(getTaskInfo(cs));
                        }
                    }
                } // all
                else {
                    while (cs.moveToNext()) {
                        entities.add(getTaskInfo(cs));
                    }
                }
            } catch (SQLiteMisuseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the cursor on every path, including after a caught exception.
                if (cs != null && !cs.isClosed()) {
                    cs.close();
                }
            }
        }
        return entities;
    }

    /**
     * 读数据库对象化任务内容
     * 
     * @param cs
     * @return
     */
    private TaskInfo getTaskInfo(Cursor cs) {
        // Reads columns by name from the cursor's current row, so the caller must have moved the
        // cursor onto a row first.
        TaskInfo entity = new TaskInfo();
        entity.aboutLink = cs.getString(cs.getColumnIndex("aboutLink"));
        entity.actionCode = cs.getString(cs.getColumnIndex("actionCode"));
        entity.actionId = cs.getInt(cs.getColumnIndex("actionId"));
        entity.appId = cs.getInt(cs.getColumnIndex("appId"));
        entity.credit = cs.getInt(cs.getColumnIndex("credit"));
        entity.displayType = cs.getInt(cs.getColumnIndex("displayType"));
        entity.endTime = cs.getString(cs.getColumnIndex("endTime"));
        entity.giftNum = cs.getInt(cs.getColumnIndex("giftNum"));
        entity.guideLink = cs.getString(cs.getColumnIndex("guideLink"));
        entity.id = cs.getInt(cs.getColumnIndex("id"));
        entity.modifyTime = cs.getString(cs.getColumnIndex("modifyTime"));
        entity.orderNum = cs.getInt(cs.getColumnIndex("orderNum"));
        entity.scoreRuleIds = cs.getString(cs.getColumnIndex("scoreRuleIds"));
        entity.startTime = cs.getString(cs.getColumnIndex("startTime"));
        entity.status = cs.getInt(cs.getColumnIndex("status"));
        entity.taskMemo = cs.getString(cs.getColumnIndex("taskMemo"));
        entity.taskName = cs.getString(cs.getColumnIndex("taskName"));
        entity.taskNum = cs.getInt(cs.getColumnIndex("taskNum"));
        entity.taskPicLink = cs.getString(cs.getColumnIndex("taskPicLink"));
        entity.taskType = cs.getInt(cs.getColumnIndex("taskType"));

        // 用户任务内容不为空
        if (cs.getInt(cs.getColumnIndex("user_id")) > 0) {
            UserTask userTask = new UserTask();
            userTask.appId = cs.getInt(cs.getColumnIndex("user_appId"));
            userTask.createTime = cs.getString(cs.getColumnIndex("user_createTime"));
            userTask.creditTypeId = cs.getInt(cs.getColumnIndex("user_creditTypeId"));
            userTask.currentCredit = cs.getInt(cs.getColumnIndex("user_currentCredit"));
            userTask.currentGiftNum = cs.getInt(cs.getColumnIndex("user_currentGiftNum"));
            userTask.finishNum = cs.getInt(cs.getColumnIndex("user_finishNum"));
            userTask.giftId = cs.getInt(cs.getColumnIndex("user_giftId"));
            userTask.id = cs.getInt(cs.getColumnIndex("user_id"));
            userTask.modifyTime = cs.getString(cs.getColumnIndex("user_modifyTime"));
            userTask.status = cs.getInt(cs.getColumnIndex("user_status"));
            userTask.taskId = cs.getInt(cs.getColumnIndex("user_taskId"));
            userTask.taskName = cs.getString(cs.getColumnIndex("user_taskName"));
            userTask.totalCredit = cs.getInt(cs.getColumnIndex("user_totalCredit"));
            userTask.totalGiftNum = cs.getInt(cs.getColumnIndex("user_totalGiftNum"));
            // user_userId and user_expireTime are read as strings and parsed to long; a parse
            // failure is thrown on to the calling method's catch block.
            userTask.userId = Long.parseLong(cs.getString(cs.getColumnIndex("user_userId")));
            userTask.expireTime = Long.parseLong(cs.getString(cs.getColumnIndex("user_expireTime")));
            entity.userTask = userTask;
        }
        return entity;
    }

    /**
     * 查询任务是否处于完成状态
     * 
     * 用户任务状态为2或3时：周期任务(taskType 2)未过期为true；单次任务(taskType 1)为true；其余为false
     * 
     * @param taskCode
     * @return true:已完成，false:未完成
     */
    public boolean taskIsFinished(String taskCode) {

        // ret stays false on every path that does not return true early, including a closed
        // database or a caught exception.
        boolean ret = false;

        TaskInfo mTaskInfo = null;

        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen() == true) {
            Cursor cs = null;
            try {
                String[] selectionArgs = new String[] {
                    taskCode
                };
                // Only the first row whose actionCode equals taskCode is examined; the code is
                // bound as an argument, not concatenated into the SQL.
                cs = m_db.rawQuery("SELECT * FROM " + TaskListTableName + " WHERE "
                        + "actionCode" + " = ?", selectionArgs);

                if (cs.moveToNext()) {
                    mTaskInfo = getTaskInfo(cs);
                }

                // 暂无符合条件的任务
                if (mTaskInfo == null || mTaskInfo.userTask == null) {
                    return ret;
                }

                int userState = mTaskInfo.userTask.status;

                // 已完成的周期任务未过期
                if ((userState == 2 || userState == 3)
                        && mTaskInfo.taskType == 2
                        && !userTaskIsExpire(mTaskInfo.userTask.expireTime)) {
                    return true;
                }

                // 已完成的单次任务
                if ((userState == 2 || userState == 3)
                        && mTaskInfo.taskType == 1) {
                    return true;
                }

            } catch (SQLiteMisuseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cs != null && !cs.isClosed()) {
                    cs.close();
                }
            }
        }
        return ret;
    }

    /**
     * 清空已过期周期任务的用户任务信息
     * 
     * @return
     */
    public int updateUserTask() {
        int ret = 0;
        // Type 1 limits the scan to tasks whose displayType is not 0, so progress on displayType 0
        // tasks is never cleared here.
        ArrayList<TaskInfo> taskEntities = getTaskList(1);
        if (taskEntities.size() > 0) {
            ArrayList<UserTask> userTaskList = new ArrayList<UserTask>();
            for (TaskInfo entity : taskEntities) {
                // 只清空已过期的周期任务
                if (entity.userTask != null && entity.taskType == 2
                        && TaskListDAO.userTaskIsExpire(entity.userTask.expireTime)) {
                    userTaskList.add(entity.userTask);
                }
            }
            if (userTaskList.size() > 0) {
                // Returns the number of task rows cleared, or 0 when nothing had expired.
                ret = updateUserTask(userTaskList, true);
            }
        }
        return ret;
    }

    /**
     * 判断用户任务是否过期
     * 
     * @param remoteTime
     *        为0秒,为过期
     * @return
     */
    public static boolean userTaskIsExpire(long remoteTime) {
        // Compares the current time in epoch milliseconds with remoteTime, so expireTime is
        // treated as milliseconds, and reaching the exact instant already counts as expired.
        // Example: remoteTime 0 is always expired, while now plus 60000 stays unexpired for
        // another minute.
        long time = System.currentTimeMillis();
        if (time >= remoteTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 刷新任务数据
     * 
     * @param userTaskEntities
     * @param isClear 为true时清空用户任务信息
     * @return
     */
    public int updateUserTask(List<UserTask> userTaskEntities, boolean isClear) {
        int ret = 0;
        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen() == true) {
            String[] whereArgs = null;

            // Each entity is updated on its own; an exception for one is printed and skipped, and
            // the rest still run.
            for (UserTask entity : userTaskEntities) {

                try {
                    // The task row is found by comparing the table's id column with the user
                    // task's taskId.
                    whereArgs = new String[] {
                        new StringBuilder().append(entity.taskId).toString()
                    };

                    ContentValues cv = new ContentValues();

                    // With isClear true every user_ column is set to NULL, which is what later
                    // makes getTaskInfo skip the UserTask; with false the entity's values are
                    // written.
                    cv.put("user_appId", isClear ? null : entity.appId);
                    cv.put("user_createTime", isClear ? null : entity.createTime);
                    cv.put("user_creditTypeId", isClear ? null : entity.creditTypeId);
                    cv.put("user_currentCredit", isClear ? null : entity.currentCredit);
                    cv.put("user_currentGiftNum", isClear ? null : entity.currentGiftNum);
                    cv.put("user_finishNum", isClear ? null : entity.finishNum);
                    cv.put("user_giftId", isClear ? null : entity.giftId);
                    cv.put("user_id", isClear ? null : entity.id);
                    cv.put("user_modifyTime", isClear ? null : entity.modifyTime);
                    cv.put("user_status", isClear ? null : entity.status);
                    cv.put("user_taskId", isClear ? null : entity.taskId);
                    cv.put("user_taskName", isClear ? null : entity.taskName);
                    cv.put("user_totalCredit", isClear ? null : entity.totalCredit);
                    cv.put("user_totalGiftNum", isClear ? null : entity.totalGiftNum);
                    cv.put("user_userId", isClear ? null : entity.userId);
                    cv.put("user_expireTime", isClear ? null : entity.expireTime);

                    int _result = m_db.update(TaskListTableName, cv, "id=?", whereArgs);
                    // ret totals the rows changed across all entities, so a taskId matching no row
                    // adds 0.
                    ret = ret + _result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 插入新的任务列表
     * 
     * @param taskEntities
     * @return
     */
    public boolean insertTaskList(ArrayList<TaskInfo> taskEntities) {
        boolean ret = false;
        boolean failed = false;
        Long result = (long)-1;
        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen() == true) {
            // Rows are only added here; existing rows are removed solely by cleanTaskList.
            for (TaskInfo entity : taskEntities) {

                try {
                    ContentValues cv = new ContentValues();
                    cv.put("aboutLink", entity.aboutLink);
                    cv.put("actionCode", entity.actionCode);
                    cv.put("actionId", entity.actionId);
                    cv.put("appId", entity.appId);
                    cv.put("credit", entity.credit);
                    cv.put("displayType", entity.displayType);
                    cv.put("endTime", entity.endTime);
                    cv.put("giftNum", entity.giftNum);
                    cv.put("guideLink", entity.guideLink);
                    cv.put("id", entity.id);
                    cv.put("modifyTime", entity.modifyTime);
                    cv.put("orderNum", entity.orderNum);
                    cv.put("scoreRuleIds", entity.scoreRuleIds);
                    cv.put("startTime", entity.startTime);
                    cv.put("status", entity.status);
                    cv.put("taskMemo", entity.taskMemo);
                    cv.put("taskName", entity.taskName);
                    cv.put("taskNum", entity.taskNum);
                    cv.put("taskPicLink", entity.taskPicLink);
                    cv.put("taskType", entity.taskType);

                    // user task
                    if (entity.userTask != null) {
                        cv.put("user_appId", entity.userTask.appId);
                        cv.put("user_createTime", entity.userTask.createTime);
                        cv.put("user_creditTypeId", entity.userTask.creditTypeId);
                        cv.put("user_currentCredit", entity.userTask.currentCredit);
                        cv.put("user_currentGiftNum", entity.userTask.currentGiftNum);
                        cv.put("user_finishNum", entity.userTask.finishNum);
                        cv.put("user_giftId", entity.userTask.giftId);
                        cv.put("user_id", entity.userTask.id);
                        cv.put("user_modifyTime", entity.userTask.modifyTime);
                        cv.put("user_status", entity.userTask.status);
                        cv.put("user_taskId", entity.userTask.taskId);
                        cv.put("user_taskName", entity.userTask.taskName);
                        cv.put("user_totalCredit", entity.userTask.totalCredit);
                        cv.put("user_totalGiftNum", entity.userTask.totalGiftNum);
                        cv.put("user_userId", entity.userTask.userId);
                        cv.put("user_expireTime", entity.userTask.expireTime);
                    }
                    // insert returns the new row id, or -1 when it fails without throwing; either
                    // failure sets failed.
                    result = m_db.insert(TaskListTableName, null, cv);
                    if (result < 0) {
                        failed = true;
                    }
                } catch (Exception e) {
                    failed = true;
                    e.printStackTrace();
                }
            }

            // Any failed insert in the loop makes the method return false. An empty list leaves
            // the result at -1, so the method returns false.
            if (result >= 0 && !failed) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 清空缓存数据
     * 
     * @return
     */
    public boolean cleanTaskList() {
        boolean ret = false;
        SQLiteDatabase m_db = AppApplication.getDBHelper().getWritableDatabase();
        if (m_db.isOpen() == true) {
            try {
                String deleteInfoSqlString = "DELETE FROM " + TaskListTableName;
                // Removes every row; any exception is swallowed and shows only as a false return.
                m_db.execSQL(deleteInfoSqlString);
                ret = true;
            } catch (Exception e) {
            }
        }
        return ret;
    }
}
