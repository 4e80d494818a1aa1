/*
 * SettingsOverlay uses this callback in two shapes. As a no-argument function, kind picks one of
 * several actions that write settings and return to the category list, or it builds a row shader.
 * As a one-argument function, it opens the category at a given position of PageItem.PAGES.
 */
package app.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.Toast;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * Kind selects what run() does, while invoke() handles picking a category by position.
 */
public final class ContentSourceCallback implements Function1<Object, Object>, Function0<Object> {

    public final int kind;
    public final SettingsOverlay self;

    public ContentSourceCallback(SettingsOverlay self, int kind) {
        this.kind = kind;
        this.self = self;
    }

    @Override
    public Object invoke() {
        // Kind 1 only navigates back, and no setting is written.
        if (kind == 1) {
            self.returnToCategories(true);
        } else if (kind == 2) {
            int n = ((Number) self.favoritesCountSupplier.invoke()).intValue();
            // If the favorites count is zero, content_source is left unchanged and a long toast is
            // shown instead. The supplier's result must be a Number.
            if (n == 0) {
                Toast.makeText(self.activity, "收藏夹为空：主界面长按 OK 收藏当前照片", Toast.LENGTH_LONG).show();
            } else {
                SharedPreferences sp = self.activity.getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
                Intrinsics.checkNotNullExpressionValue(sp, "getSharedPreferences(...)");
                sp.edit().putString("content_source", "favorites").apply();
                self.returnToCategories(true);
            }
        } else if (kind == 3) {
            // Kind 3 notifies the listener first and returns to the categories. Then it schedules
            // an OverlayAction of kind 3, which calls refreshCategoryLabels 600 ms later.
            self.settingChangeListener.invoke(SettingChange.CACHE_CLEARED);
            self.returnToCategories(true);
            OverlayAction refreshLabels = new OverlayAction(self, 3);
            self.overlay.postDelayed(refreshLabels, 600);
        } else if (kind == 4) {
            // 恢复自动缩放。
            SharedPreferences sp = self.activity.getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
            Intrinsics.checkNotNullExpressionValue(sp, "getSharedPreferences(...)");
            sp.edit().putBoolean("scale_auto", true).apply();
            self.settingChangeListener.invoke(SettingChange.SCALE);
            self.returnToCategories(true);
        } else {
            // 选中行背景的水平渐变着色器
            return new LinearGradient(-18 * self.uiScale, 0f, (self.panelWidth - 40) * self.uiScale, 0f,
                    new int[]{self.accentFaintColor, 0}, null, Shader.TileMode.CLAMP);
        }
        // Kinds 1 to 4 all reach this return.
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object pos) {
        // pos must be an Integer and a valid index into PageItem.PAGES. The index is stored and
        // the labels are refreshed before the category opens.
        int p = (Integer) pos;
        self.categoryIndex = p;
        self.refreshCategoryLabels();
        self.openCategory(PageItem.PAGES.get(p));
        return Unit.INSTANCE;
    }
}
