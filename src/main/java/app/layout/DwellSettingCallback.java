package app.layout;

import android.content.Context;
import android.content.SharedPreferences;

import functions.Action;
import functions.ValueAction;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class DwellSettingCallback implements Action {

    public final SettingsOverlay self;
    public final int dwellMs;

    public DwellSettingCallback(SettingsOverlay self, int dwellMs) {
        this.self = self;
        this.dwellMs = dwellMs;
    }

    @Override
    public Object run() {
        SharedPreferences sp = self.activity.getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sp, "getSharedPreferences(...)");
        // Stored as given, in milliseconds, with no range check here.
        sp.edit().putInt("dwell_ms", dwellMs).apply();
        ValueAction access = self.libraryAccess;
        // Listeners are told after the write is queued.
        access.invoke(SettingChange.DWELL);
        self.returnToCategories(true);
        return Unit.INSTANCE;
    }
}
