/*
 * Holds one lunar calendar date as five public final fields, with field-by-field equality, a
 * matching hash and a readable string form.
 */
package app.calendar;

/** 农历日期：农历年、月、日，以及是否闰月、闰哪个月 */
public final class LunarDate {
    public final int year;       // 农历年
    public final int month;      // 农历月
    public final int day;        // 农历日
    public final boolean leap;   // 是否闰月
    public final int leapMonth;  // 闰月是第几个月

    public LunarDate(int year, int month, int day, boolean leap, int leapMonth) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.leap = leap;
        this.leapMonth = leapMonth;
    }

    @Override
    public final boolean equals(Object obj) {
        // Each field is compared in turn and the first mismatch returns false; comparing with
        // itself, or matching all five, falls through to true.
        if (this != obj) {
            if(!(obj instanceof LunarDate)) return false;
            else if(this.year != ((LunarDate)obj).year) return false;
            else if(this.month != ((LunarDate)obj).month) return false;
            else if(this.day != ((LunarDate)obj).day) return false;
            else if(this.leap != ((LunarDate)obj).leap) return false;
            else if(this.leapMonth != ((LunarDate)obj).leapMonth) return false;

        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the five fields with multiplier 31 and encodes leap as 1231 or 1237, the same
        // values Boolean.hashCode uses, so equal dates always hash alike.
        return (((((((this.year * 31) + this.month) * 31) + this.day) * 31) + (this.leap ? 1231 : 1237)) * 31) + this.leapMonth;
    }

    @Override
    public final String toString() {
        return "LunarDate(year=" + this.year + ", month=" + this.month + ", day=" + this.day + ", leap=" + this.leap + ", leapMonth=" + this.leapMonth + ")";
    }
}
