package app.calendar;

import android.icu.util.Calendar;
import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;

/**
 * 公历转农历，计算交给平台的 ChineseCalendar（API 24+）。
 */
public final class LunarCalendar {
    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private LunarCalendar() {
    }

    /**
     * month is 1-based. A month outside 1–12 or a day outside 1–31 gives null. A day past the
     * month's end (02-30) rolls over, as the weekday line does.
     */
    public static LunarDate fromSolar(int year, int month1to12, int day) {
        if (year < 1 || month1to12 < 1 || month1to12 > 12 || day < 1 || day > 31) {
            return null;
        }
        // Noon GMT of the Gregorian day, read in GMT, so no zone shift changes the date.
        java.util.Calendar solar = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        solar.clear();
        solar.set(year, month1to12 - 1, day, 12, 0, 0);
        ChineseCalendar lunar = new ChineseCalendar(TimeZone.getTimeZone("GMT"));
        lunar.setTimeInMillis(solar.getTimeInMillis());
        int extendedYear = lunar.get(Calendar.EXTENDED_YEAR);
        int month = lunar.get(Calendar.MONTH) + 1;
        boolean leap = lunar.get(Calendar.IS_LEAP_MONTH) == 1;
        int lunarDay = lunar.get(Calendar.DAY_OF_MONTH);

        // Walks the months of this lunar year from 正月 to find its leap month, 0 if it has none.
        ChineseCalendar walk = (ChineseCalendar) lunar.clone();
        walk.set(Calendar.MONTH, 0);
        walk.set(Calendar.IS_LEAP_MONTH, 0);
        walk.set(Calendar.DAY_OF_MONTH, 1);
        int leapMonth = 0;
        for (int i = 0; i < 13 && walk.get(Calendar.EXTENDED_YEAR) == extendedYear; i++) {
            if (walk.get(Calendar.IS_LEAP_MONTH) == 1) {
                leapMonth = walk.get(Calendar.MONTH) + 1;
                break;
            }
            walk.add(Calendar.MONTH, 1);
        }
        // EXTENDED_YEAR counts from 2637 BC, so this is the Gregorian year in which the lunar year
        // begins.
        return new LunarDate(extendedYear - 2637, month, lunarDay, leap, leapMonth);
    }

    /**
     * For example "丁未年 九月廿一", or "癸卯年 闰二月初一" in a leap month.
     */
    public static String format(LunarDate date) {
        int cycle = date.year - 4;
        String yearText = "" + STEMS.charAt(Math.floorMod(cycle, 10)) + BRANCHES.charAt(Math.floorMod(cycle, 12)) + "年";
        String monthText = (date.leap ? "闰" : "") + MONTHS[date.month - 1] + "月";
        String dayText;
        if (date.day == 10) {
            dayText = "初十";
        } else if (date.day == 20) {
            dayText = "二十";
        } else if (date.day == 30) {
            dayText = "三十";
        } else {
            dayText = DAY_TENS[date.day / 10] + DAY_UNITS[date.day % 10 - 1];
        }
        return yearText + " " + monthText + dayText;
    }
}
