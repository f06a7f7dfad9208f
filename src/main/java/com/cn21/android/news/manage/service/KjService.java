/*
 * When created, the service replaces any earlier alarm with a repeating wall-clock alarm that
 * restarts it every 20 minutes; each start only logs the current time and asks to be recreated if
 * killed.
 */
package com.cn21.android.news.manage.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.cn21.android.news.utils.Logger;

public class KjService extends Service {
    private final static String TAG = KjService.class.getSimpleName();

    private String timeText = "";

    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scheduleAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "output time : " + System.currentTimeMillis());
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and reschedules the alarm.
        return START_STICKY;
    }

    private void scheduleAlarm() {
        // Cancelling first removes an alarm set by an earlier onCreate for the matching
        // PendingIntent before the new one is set.
        cancelAlarm();

        Intent intent = new Intent();
        intent.setClass(this, KjService.class);

        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);

        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // 60*20*1000 ms is 1,200,000 ms, or 20 minutes, used as both the first delay and the
        // interval; RTC alarms do not wake the device.
        manager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60*20*1000, 60*20*1000,
                pendingIntent);
    }
    
    private void cancelAlarm() {
        Intent intent = new Intent();
        intent.setClass(this, KjService.class);

        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);

        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }
}
