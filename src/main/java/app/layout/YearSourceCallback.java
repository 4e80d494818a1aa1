package app.layout;

import android.content.Context;
import android.content.SharedPreferences;

public final class YearSourceCallback implements q.a_2 {

    public final SettingsOverlay self;
    public final int year;
    public final int currentYear;

    public YearSourceCallback(SettingsOverlay self, int year, int currentYear) {
        this.self = self;
        this.year = year;
        this.currentYear = currentYear;
    }

    @Override
    public Object a() {
        Context context = self.activity;
        Settings companion = ContentSource.Companion;
        SharedPreferences sp = context.getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
        r.a_2.d(sp, "getSharedPreferences(...)");
        // The source is set to year mode before the year is written, and both go to the same
        // preferences file.
        sp.edit().putString("content_source", "year").apply();
        // 选择当前年份时存 0
        int storedYear = year == currentYear ? 0 : year;
        SharedPreferences yearPrefs = self.activity.getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
        r.a_2.d(yearPrefs, "getSharedPreferences(...)");
        yearPrefs.edit().putInt("content_year", storedYear).apply();
        // Return to the category list once the choice is saved.
        self.returnToCategories(true);
        return h.e_2.c;
    }
}
