/*
 * Saves a chosen dwell time in milliseconds, notifies SettingsOverlay's listener with DWELL, then
 * returns to the category list. apply writes to disk asynchronously, but the in-memory preferences
 * already hold the new value when the listener runs.
 */
package app.layout;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class DwellSettingCallback implements Function0<Object> {

    public final SettingsOverlay self;
    public final int dwellMs;

    public DwellSettingCallback(SettingsOverlay self, int dwellMs) {
        this.self = self;
        this.dwellMs = dwellMs;
    }

    @Override
    public Object invoke() {
        SharedPreferences sp = self.activity.getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sp, "getSharedPreferences(...)");
        sp.edit().putInt("dwell_ms", dwellMs).apply();
        self.settingChangeListener.invoke(SettingChange.DWELL);
        self.returnToCategories(true);
        return Unit.INSTANCE;
    }
}
