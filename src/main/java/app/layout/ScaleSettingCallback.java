package app.layout;

import android.content.Context;
import android.content.SharedPreferences;

public final class ScaleSettingCallback implements q.a_2 {

    public final SettingsOverlay self;
    public final double scale;

    public ScaleSettingCallback(SettingsOverlay self, double scale) {
        this.self = self;
        this.scale = scale;
    }

    @Override
    public Object a() {
        // 手动缩放时关闭自动模式。
        SharedPreferences sp = self.activity.getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
        r.a_2.d(sp, "getSharedPreferences(...)");
        sp.edit().putBoolean("scale_auto", false).apply();
        // Narrowed to float and normalized before storing, because the preference holds a float.
        float value = (float) scale;
        Context context = self.activity;
        double normalized = Settings.normalizeScale((double) value);
        SharedPreferences scalePrefs = context.getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
        r.a_2.d(scalePrefs, "getSharedPreferences(...)");
        scalePrefs.edit().putFloat("scale", (float) normalized).apply();
        LibraryAccess access = self.libraryAccess;
        // Notify after both writes so listeners see manual mode and the new scale together.
        access.notifyChange(SettingChange.SCALE);
        self.returnToCategories(true);
        return h.e_2.c;
    }
}
