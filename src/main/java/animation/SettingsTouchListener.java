/*
 * Touch handler that calls AutoHideController.showTemporarily on every event. It then opens
 * settings on a secondary-button press, or otherwise passes the event to the gesture detector.
 */
package animation;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.layout.AutoHideController;
import app.layout.SettingsOverlay;
import cn.zenledor.landpixel.tv.MainActivity;

public final class SettingsTouchListener implements View.OnTouchListener {
    public final MainActivity mainActivity;
    public final GestureDetector gestureDetector;

    public SettingsTouchListener(MainActivity mainActivity, GestureDetector gestureDetector) {
        this.mainActivity = mainActivity;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        AutoHideController.showTemporarily();
        boolean handled;
        // A secondary-button press opens the settings panel.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN
                && (motionEvent.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0) {
            MainActivity activity = mainActivity;
            SettingsOverlay settingsPanel = activity.settingsPanel;
            // If the panel is already visible, the press is still consumed, so it never reaches
            // the gesture detector.
            if (!settingsPanel.isVisible()) {
                activity.openSettingsFromTouch();
            }
            handled = true;
        } else {
            // All other events, including later events of the same secondary-button gesture,
            // return whatever the gesture detector reports.
            handled = gestureDetector.onTouchEvent(motionEvent);
        }
        return handled;
    }
}
