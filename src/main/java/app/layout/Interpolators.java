package app.layout;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import java.util.WeakHashMap;

/**
 * Shared easing curves, an ARGB blend and the running colour animators of the settings panel
 * (AnimationCleanupListener drops an animator from its map when it ends).
 */
public final class Interpolators {
    public static final PathInterpolator standardInterpolator = new PathInterpolator(0.2f, 0f, 0f, 1f);
    public static final PathInterpolator emphasizedInterpolator = new PathInterpolator(0.05f, 0.7f, 0.1f, 1f);
    public static final WeakHashMap<TextView, ValueAnimator> textAnimators = new WeakHashMap<>();
    public static final WeakHashMap<GradientDrawable, ValueAnimator> backgroundAnimators = new WeakHashMap<>();

    private Interpolators() {
    }

    /** Per-channel linear blend of two ARGB colours; t 0 gives from, 1 gives to. */
    public static int blend(int from, int to, float t) {
        int a = Math.round((from >>> 24) + ((to >>> 24) - (from >>> 24)) * t);
        int r = Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
        int g = Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Fades the text colour from its current value to color (240 ms); nothing when already there. */
    public static void applyTextColor(TextView view, int color) {
        ValueAnimator running = textAnimators.get(view);
        if (running != null) running.cancel();
        int start = view.getCurrentTextColor();
        if (start == color) return;
        ObjectAnimator va = ObjectAnimator.ofArgb(view, "textColor", start, color);
        va.setDuration(240L);
        va.setInterpolator(standardInterpolator);
        va.addListener(new AnimationCleanupListener(1, view));
        textAnimators.put(view, va);
        va.start();
    }
}
