/*
 * Applies a fixed scale chosen from the menu. It turns off automatic scaling, stores the
 * normalized scale, notifies the listener with SCALE and returns to the categories.
 */
package app.layout;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class ScaleSettingCallback implements Function0<Object> {

    public final SettingsOverlay self;
    public final double scale;

    public ScaleSettingCallback(SettingsOverlay self, double scale) {
        this.self = self;
        this.scale = scale;
    }

    @Override
    public Object invoke() {
        // 手动缩放时关闭自动模式。
        SharedPreferences sp = self.activity.getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sp, "getSharedPreferences(...)");
        sp.edit().putBoolean("scale_auto", false).apply();
        // The double is narrowed to float and widened again before normalizing, so normalizeScale
        // sees float precision. For example, 1.1 arrives as about 1.10000002.
        float value = (float) scale;
        Context context = self.activity;
        double normalized = CardRenderer.normalizeScale((double) value);
        SharedPreferences scalePrefs = context.getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(scalePrefs, "getSharedPreferences(...)");
        // Both edits target the same landpixel_settings file. scale_auto=false is applied before
        // scale, and both are in memory when the listener runs.
        scalePrefs.edit().putFloat("scale", (float) normalized).apply();
        self.settingChangeListener.invoke(SettingChange.SCALE);
        self.returnToCategories(true);
        return Unit.INSTANCE;
    }
}
