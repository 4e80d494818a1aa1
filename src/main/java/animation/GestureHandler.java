/*
 * Turns touch gestures on the wallpaper screen into actions, but only while the settings panel is
 * hidden. A horizontal fling, or a tap on the left or right third, pages backward or forward and
 * restarts auto-advance. A long press in the middle third toggles the favorite, and two
 * middle-third taps within 650 ms open settings. The rootView width is split into thirds on each
 * event, and the activity's lastMiddleTapTime holds the first tap's time between calls.
 */
package animation;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.zenledor.landpixel.tv.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    public final MainActivity activity;

    public GestureHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // Every touch sequence is claimed from its first down event.
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent event, MotionEvent e2, float velocityX, float velocityY) {
        Intrinsics.checkNotNullParameter(e2, "e2");
        if (event == null) return false;
        if (activity.settingsPanel == null) Intrinsics.throwUninitializedPropertyAccessException("settingsPanel");
        if (activity.settingsPanel.isVisible()) return false;
        float dx = e2.getX() - event.getX();
        float dy = e2.getY() - event.getY();
        // A fling counts only if it travels more than 120 px horizontally and its horizontal
        // distance exceeds 1.5 times the vertical. For example, dx = -200 and dy = 100 passes (200
        // > 150) and moves to the next wallpaper, while dx = -140 and dy = 100 fails because 140
        // <= 150.
        if (Math.abs(dx) <= 120f || Math.abs(dx) <= Math.abs(dy) * 1.5f) return false;
        activity.showWallpaper(dx < 0f ? activity.currentIndex + 1 : activity.currentIndex - 1, true);
        activity.scheduleAutoAdvance();
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        if (activity.settingsPanel == null) Intrinsics.throwUninitializedPropertyAccessException("settingsPanel");
        if (activity.settingsPanel.isVisible()) return;
        if (activity.rootView == null) Intrinsics.throwUninitializedPropertyAccessException("rootView");
        int width = activity.rootView.getWidth();
        // With no measured width there is no middle third, so the press is ignored.
        if (width <= 0) return;
        float third = width / 3f;
        float x = e.getX();
        if (third <= x && x <= (width * 2f) / 3f) activity.toggleFavorite();
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        if (activity.settingsPanel == null) Intrinsics.throwUninitializedPropertyAccessException("settingsPanel");
        if (activity.settingsPanel.isVisible()) return false;
        if (activity.rootView == null) Intrinsics.throwUninitializedPropertyAccessException("rootView");
        int width = activity.rootView.getWidth();
        if (width <= 0) return false;
        float third = width / 3f;
        float x = e.getX();
        if (third <= x && x <= (width * 2f) / 3f) {
            long now = SystemClock.uptimeMillis();
            // For example, on a 1920-wide root the middle third runs from x 640 to 1280. A second
            // tap there within 650 ms resets lastMiddleTapTime to 0, so a third tap starts a new
            // pair instead of reopening settings.
            if (now - activity.lastMiddleTapTime <= 650L) {
                activity.lastMiddleTapTime = 0L;
                activity.openSettingsFromTouch();
            } else {
                activity.lastMiddleTapTime = now;
            }
            return true;
        }
        // Taps left of the middle third go back one wallpaper and taps right of it go forward one;
        // x values exactly on the boundaries count as middle.
        activity.showWallpaper(e.getX() < third ? activity.currentIndex - 1 : activity.currentIndex + 1, true);
        activity.scheduleAutoAdvance();
        return true;
    }
}
