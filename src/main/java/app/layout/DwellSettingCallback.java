package app.layout;

import android.content.Context;
import android.content.SharedPreferences;

public final class DwellSettingCallback implements q.a_2 {

    public final SettingsOverlay self;
    public final int dwellMs;

    public DwellSettingCallback(SettingsOverlay self, int dwellMs) {
        this.self = self;
        this.dwellMs = dwellMs;
    }

    @Override
    public Object a() {
        SharedPreferences sp = self.activity.getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
        r.a_2.d(sp, "getSharedPreferences(...)");
        // Stored as given, in milliseconds, with no range check here.
        sp.edit().putInt("dwell_ms", dwellMs).apply();
        LibraryAccess access = self.libraryAccess;
        // Listeners are told after the write is queued.
        access.notifyChange(SettingChange.DWELL);
        self.returnToCategories(true);
        return h.e_2.c;
    }
}
