/*
 * Creates KjService twice through Robolectric and checks that exactly one alarm remains. That
 * alarm is a repeating RTC alarm with a 20-minute interval, first due about 20 minutes after the
 * test began, and its PendingIntent starts KjService again.
 */
package com.cn21.android.news.manage.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * 保活服务: 创建时排一个每 20 分钟再启动自己的闹钟; 再创建一次也只留一个闹钟。
 */
@RunWith(RobolectricTestRunner.class)
public class KjServiceTest {

    @Test
    public void schedulesOneRepeatingAlarmThatRestartsItself() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Taken before the service is created, so the trigger time can be bounded from below.
        long before = System.currentTimeMillis();

        Robolectric.buildService(KjService.class).create().startCommand(0, 1);
        // Creating the service a second time must not add a second alarm, as the count of 1 shows.
        Robolectric.buildService(KjService.class).create().startCommand(0, 1);

        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // RTC uses wall-clock time and does not wake the device.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(20 * 60 * 1000L, alarm.getIntervalMs());
        long delay = alarm.getTriggerAtMs() - before;
        // The delay must fall in the range 1,200,000 ms to just under 1,260,000 ms, which allows
        // up to a minute of test run time.
        assertEquals(true, delay >= 20 * 60 * 1000L && delay < 21 * 60 * 1000L);
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        // The alarm restarts the same service class, which keeps the cycle going.
        assertEquals(KjService.class.getName(), restart.getComponent().getClassName());
    }
}
