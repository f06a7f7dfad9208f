/*
 * Robolectric tests of AppApplication's startup work, the upgrade branch that wipes stored login
 * data, location handling, the database upgrade from version 9 to 10, and bottle expiry. The first
 * test checks what startup already did, then seeds old login data and runs onCreate again.
 */
package com.cn21.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.location.BDLocation;
import com.cn21.android.news.dao.dbHelper.DBHelper;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * 应用启动：打开数据库、记下应用信息、连上推送服务、装好崩溃处理；升级后第一次启动清掉旧的登录信息；定位结果存下并广播。
 */
@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    @Test
    public void startUpWorkRunsAndUpgradeWipesOldLogin() {
        // Robolectric creates the manifest's Application and runs its onCreate before the test
        // body, so these checks see startup already done.
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppApplication.CustomExceptionHandler);
        assertTrue(AppApplication.getDBHelper().getWritableDatabase().isOpen());
        assertTrue(app.getDatabasePath(app.getString(R.string.Client_Database_Name)).exists());
        assertEquals(Integer.valueOf(1), AppApplication.getAppVersion());
        assertEquals("1.0", AppApplication.getAppVersionName());
        // A non-empty list shows that startup made at least one bindService call.
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty()); // 推送服务

        // 上一版留下的登录信息，启动时清掉
        DefaultShared.putString("UP_ACCESSTOKEN", "old-token");
        DefaultShared.putString("UP_DEFUALT_NICK", "老用户");
        // With is_first_use true, the second start takes the upgrade branch that clears the old
        // token and nickname and resets this flag.
        new Preferences(app).putBoolean("is_first_use", true);
        // Reruns startup on the same application with the seeded values in place.
        app.onCreate();
        // Awaited rather than asserted at once, since the wipe may finish on a later looper turn;
        // waitUntil idles the main looper for up to 15 s.
        ServerSeed.waitUntil("the old login wiped", () -> DefaultShared.getString("UP_ACCESSTOKEN", null) == null
                && DefaultShared.getString("UP_DEFUALT_NICK", null) == null
                && !new Preferences(app).getBoolean("is_first_use", true));

        // 定位失败只提示；定位成功存下省市并广播
        AppApplication.MyLocationListenner listener = app.new MyLocationListenner();
        // A null location is the failure case; the toast is posted to the main looper, so the
        // looper is idled before the toast is read.
        listener.onReceiveLocation(null);
        ShadowLooper.idleMainLooper();
        assertEquals("定位失败，请确认手机信号正常并点击重新加载。", ShadowToast.getTextOfLatestToast());
        // Overrides only province and city; the other getters keep their defaults.
        listener.onReceiveLocation(new BDLocation() {
            @Override
            public String getProvince() {
                return "广东省";
            }

            @Override
            public String getCity() {
                return "广州市";
            }
        });
        Preferences pref = new Preferences(app);
        // Read back with an empty default, so a value that was never saved fails the check.
        assertEquals("广东省", pref.getString(R.string.url_param_name_province, ""));
        assertEquals("广州市", pref.getString(R.string.url_param_name_city, ""));
        // The last broadcast must be LOCATION_COMPLETE, so it has to follow any other broadcast
        // made while saving.
        Intent done = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("LOCATION_COMPLETE", done.getAction());
    }

    @Test
    public void anOlderDatabaseGetsTheReplyTableOnUpgrade() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        // An empty database stamped as version 9 makes DBHelper take SQLiteOpenHelper's upgrade
        // path when opened at version 10.
        SQLiteDatabase old = app.openOrCreateDatabase("version9.db", 0, null);
        old.setVersion(9);
        old.close();
        SQLiteDatabase db = new DBHelper(app, "version9.db", null, 10).getWritableDatabase();
        // The query throws if the upgrade did not create the reply table; the cursor is closed at
        // once because only the table's existence matters.
        db.query(app.getString(R.string.SQLITE_TABLE_NAME_REPLY_ME_LIST), null, null, null, null, null, null).close();
        db.close();
    }

    @Test
    public void aBottleExpiresOnceItsAgeReachesItsLifetime() {
        long now = System.currentTimeMillis();
        // now is read before each call, so the age seen inside bottleIsExpire is at least the
        // offset: 60000 of a 60000 lifetime counts as expired, while 30000 does not.
        assertTrue(AppApplication.bottleIsExpire(now - 60000, 60000));
        assertTrue(AppApplication.bottleIsExpire(now - 90000, 60000));
        assertFalse(AppApplication.bottleIsExpire(now - 30000, 60000));
    }
}
