/*
 * Switches the content source to a single year. It writes content_source as "year", stores the
 * year, then returns to the categories. No settingChangeListener call is made here.
 */
package app.layout;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class YearSourceCallback implements Function0<Object> {

    public final SettingsOverlay self;
    public final int year;
    public final int currentYear;

    public YearSourceCallback(SettingsOverlay self, int year, int currentYear) {
        this.self = self;
        this.year = year;
        this.currentYear = currentYear;
    }

    @Override
    public Object invoke() {
        Context context = self.activity;
        SharedPreferences sp = context.getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sp, "getSharedPreferences(...)");
        // content_source and content_year are written by two separate apply calls on the same
        // preferences file, in this order.
        sp.edit().putString("content_source", "year").apply();
        // 选择当前年份时存 0
        int storedYear = year == currentYear ? 0 : year;
        SharedPreferences yearPrefs = self.activity.getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(yearPrefs, "getSharedPreferences(...)");
        yearPrefs.edit().putInt("content_year", storedYear).apply();
        self.returnToCategories(true);
        return Unit.INSTANCE;
    }
}
