/*
 * Formats the current date as zero-padded year-month-day text from Calendar.getInstance, so it
 * follows the device's default time zone.
 */
package app.dump;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/** 日期工具 */
public final class DateUtils {

    /** 今天的日期，形如 yyyy-MM-dd */
    public static final String todayDate() {
        Calendar calendar = Calendar.getInstance();
        Intrinsics.checkNotNullParameter(calendar, "calendar");
        int currentYear = calendar.get(Calendar.YEAR);
        Locale locale = Locale.CHINA;
        int currentMonth = calendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, hence the plus one; e.g. 5 March 2024 gives "2024-03-05".
        String paddedMonth = String.format(locale, "%02d", Arrays.copyOf(new Object[]{ (currentMonth + 1) }, 1));
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        String paddedDay = String.format(locale, "%02d", Arrays.copyOf(new Object[]{ currentDay }, 1));
        return currentYear + "-" + paddedMonth + "-" + paddedDay;
    }
}
