/*
 * Keeps one shared visibility flag. showTemporarily sets the flag and schedules HideTask on the
 * main-looper handler, and setVisible tells the listener only when the flag actually changes.
 */
package app.layout;

import android.os.Handler;
import android.os.Looper;

import animation.MainTask;

public abstract class AutoHideController {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final HideTask hideTask = new HideTask();
    public static MainTask listener = null;
    public static boolean visible = false;

    public static void showTemporarily() {
        // Removing the pending task first restarts the 10-second delay, so hiding happens 10 s
        // after the latest call rather than the first.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, 10000L);
        if (!visible) {
            setVisible(true);
        }
    }

    public static void setVisible(boolean z) {
        if (visible == z) {
            return;
        }
        visible = z;
        MainTask mainTask = listener;
        if (mainTask != null) {
            mainTask.invoke(z);
        }
    }
}
