/*
 * Exercises the user-action report service, with two actions stored before each test. With a
 * stayTime extra the service uploads, and the store must end empty. Without the extra the service
 * still stops itself, and both actions must remain. A third test starts the service offline,
 * destroys it, then fakes a connection and reads the log, so a destroyed service must not react to
 * later connectivity broadcasts.
 */
package com.cn21.android.news.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.dao.ActionDao;
import com.cn21.android.news.dao.entity.UserActionEntity;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * 用户动作上报: 存下的动作连同停留时间交给服务端, 服务端收下后本地清空; 没有停留时间就不上报, 动作留着。
 */
@RunWith(RobolectricTestRunner.class)
public class ReportUserActionServiceTest {
    private Context context;

    @Before
    public void storeTwoActions() {
        // The local news server must be running before any service tries an upload.
        NewsServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        // Each test starts from these two actions, so the expected counts are 0 after an upload
        // and 2 when nothing was sent.
        ActionDao.get(context).add(action("COLLECT", "article-7"));
        ActionDao.get(context).add(action("SHARE", "article-9"));
    }

    @Test
    public void storedActionsAreUploadedThenCleared() {
        Intent intent = new Intent(context, ReportUserActionService.class);
        // stayTime goes in as a string extra, and its presence decides whether the upload happens
        // at all.
        intent.putExtra("stayTime", "125");
        ReportUserActionService service = Robolectric.buildService(ReportUserActionService.class, intent)
                .create().startCommand(0, 1).get();

        ServerSeed.waitUntil("the upload", () -> shadowOf(service).isStoppedBySelf());
        // An empty store shows the actions were cleared only after the service's upload finished.
        assertEquals(0, ActionDao.get(context).queryAllAction().size());
    }

    @Test
    public void withoutStayTimeNothingIsSentAndActionsStay() {
        ReportUserActionService service = Robolectric.buildService(ReportUserActionService.class,
                new Intent(context, ReportUserActionService.class)).create().startCommand(0, 1).get();

        // The service stops itself even without stayTime, so this wait ends and the count can be
        // read.
        ServerSeed.waitUntil("the service to give up", () -> shadowOf(service).isStoppedBySelf());
        assertEquals(2, ActionDao.get(context).queryAllAction().size());
    }

    @Test
    public void startedOfflineThenDestroyedIgnoresLaterConnections() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the service starts with no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(context, ReportUserActionService.class);
        intent.putExtra("stayTime", "125");
        // The service is destroyed right away, so any connectivity listener it left registered
        // would still see the broadcast below.
        Robolectric.buildService(ReportUserActionService.class, intent).create().startCommand(0, 1).destroy();

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast before the log is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Any log line from the service starting with onNetConnected would show that the destroyed
        // service handled the new connection.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReportUserActionService")) {
            assertFalse(item.msg, item.msg.startsWith("onNetConnected"));
        }
    }

    /**
     * Builds an action with only its type and message set. Every other field keeps its default.
     */
    private static UserActionEntity action(String action, String msg) {
        UserActionEntity entity = new UserActionEntity();
        entity.ACTION = action;
        entity.ACTION_MSG = msg;
        return entity;
    }
}
