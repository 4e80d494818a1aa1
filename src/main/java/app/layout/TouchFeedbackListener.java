/*
 * Touch listener that calls AutoHideController.showTemporarily when a finger first goes down
 * (masked action 0, ACTION_DOWN). Both kinds behave the same way.
 */
package app.layout;

import android.view.MotionEvent;
import android.view.View;

public final class TouchFeedbackListener implements View.OnTouchListener {

    public final int kind;

    public TouchFeedbackListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (kind == 0) {
            if (event.getActionMasked() == 0) {
                AutoHideController.showTemporarily();
            }
        } else {
            if (event.getActionMasked() == 0) {
                AutoHideController.showTemporarily();
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still run.
        return false;
    }
}
