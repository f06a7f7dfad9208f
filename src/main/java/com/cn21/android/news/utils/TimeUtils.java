/*
 * Checks whether a timestamp is older than a limit, and formats chat times relative to the current
 * date.
 */
package com.cn21.android.news.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static boolean isExpired(Long timeStamp) {
        // The default limit is 120000 ms, two minutes; a stamp exactly 120000 ms old is not yet
        // expired. A null timeStamp throws NullPointerException when it is unboxed.
        if (System.currentTimeMillis() - timeStamp > 120 * 1000) {
            return true;
        }
        return false;
    }

    public static boolean isExpired(Long timeStamp, long milliseconds) {
        if (System.currentTimeMillis() - timeStamp > milliseconds) {
            return true;
        }
        return false;
    }

    /**
     * 聊天时间：今天为 "HH:mm"，昨天为 "昨天 HH:mm"，今年更早为 "MM-dd HH:mm"，往年为 "yyyy-MM-dd HH:mm"。
     */
    public static String formatChatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        // The year is compared first, so a Dec 31 time seen on Jan 1 uses the full pattern, not
        // the yesterday one. A later date in the current year gives a negative day difference and
        // falls through to MM-dd HH:mm.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) == 1) {
            pattern = "昨天 HH:mm";
        } else {
            pattern = "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
