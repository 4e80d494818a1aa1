/*
 * Action for one card template. If the template is available, it stores template.key, notifies the
 * listener with TEMPLATE and returns to the categories. Otherwise it fades in a hint at the bottom
 * of the overlay and schedules hideAction to remove it 2000 ms later. The hint view is created on
 * first use and kept in SettingsOverlay.hintView for later calls.
 */
package app.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class TemplateCallback implements Function0<Object> {

    public final boolean available;
    public final SettingsOverlay self;
    public final CardKind template;

    public TemplateCallback(SettingsOverlay self, CardKind template, boolean available) {
        this.available = available;
        this.self = self;
        this.template = template;
    }

    @Override
    public Object invoke() {
        // When available is false, the template is not saved and a hint explains why.
        if (available) {
            SharedPreferences sp = self.activity.getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
            Intrinsics.checkNotNullExpressionValue(sp, "getSharedPreferences(...)");
            sp.edit().putString("template", template.key).apply();
            self.settingChangeListener.invoke(SettingChange.TEMPLATE);
            self.returnToCategories(true);
        } else {
            String msg = "竖屏模式下「" + template.label + "」不可用，请先切换屏幕方向";
            TextView hint = self.hintView;
            FrameLayout overlay = self.overlay;
            // The hint is built once, starting transparent and GONE, and stored in hintView so
            // later calls only change its text.
            if (hint == null) {
                hint = self.createLabel(msg, 16f, self.primaryTextColor, 400);
                // Padding and corner radius scale with uiScale. With uiScale 1.5, padding is 33 by
                // 18 pixels and the radius is 12.
                int ph = (int) (22 * self.uiScale);
                int pv = (int) (12 * self.uiScale);
                hint.setPadding(ph, pv, ph, pv);
                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(8 * self.uiScale);
                bg.setColor(Color.parseColor("#D9000000"));
                hint.setBackground(bg);
                hint.setAlpha(0f);
                hint.setVisibility(View.GONE);
                self.hintView = hint;
                FrameLayout.LayoutParams hp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                // The hint wraps its text and is anchored bottom-centre, 96 scaled pixels above
                // the overlay's bottom edge.
                hp.bottomMargin = (int) (96 * self.uiScale);
                overlay.addView(hint, hp);
            }
            hint.setText(msg);
            hint.setVisibility(View.VISIBLE);
            // Cancelling a running fade, such as the fade-out started by hideAction, stops it from
            // hiding the hint again after this 160 ms fade-in.
            hint.animate().cancel();
            hint.animate().alpha(1f).setDuration(160).start();
            OverlayAction h = self.hideAction;
            // Removing the pending hideAction first restarts the 2000 ms countdown, so repeated
            // taps keep the hint up until two seconds after the last one.
            overlay.removeCallbacks(h);
            overlay.postDelayed(h, 2000);
        }
        return Unit.INSTANCE;
    }
}
