/*
 * Runnable that SettingsOverlay posts to its views, with kind picking the step. The steps are
 * finishing a hide, fading out the hint, loading the background, refreshing category labels,
 * hiding the detail panel, or enabling capture and then loading the background.
 */
package app.layout;

import android.view.View;
import android.widget.TextView;

import animation.MainTask;
import animation.VisibilityTask;

public final class OverlayAction implements Runnable {

    public final int kind;
    public final SettingsOverlay self;

    public OverlayAction(SettingsOverlay self, int kind) {
        this.kind = kind;
        this.self = self;
    }

    @Override
    public void run() {
        // Kind 0 restores alpha to 1 once the overlay is GONE, so the next show starts opaque. It
        // also clears isHiding and passes false to returnToCategories.
        if (kind == 0) {
            self.overlay.setVisibility(View.GONE);
            self.overlay.setAlpha(1f);
            self.isHiding = false;
            self.returnToCategories(false);
            MainTask cb = self.visibilityListener;
            // The visibility listener is optional, and it receives FALSE only after the overlay
            // state has been reset.
            if (cb != null) cb.invoke(Boolean.FALSE);
        } else if (kind == 1) {
            TextView hint = self.hintView;
            if (hint != null) {
                // Cancelling first stops a fade-in still running from TemplateCallback before the
                // 180 ms fade-out starts. VisibilityTask of kind 1 runs when that fade ends.
                hint.animate().cancel();
                hint.animate().alpha(0f).setDuration(180)
                        .withEndAction(new VisibilityTask(hint, 1)).start();
            }
        } else if (kind == 2) {
            self.loadBackground();
        } else if (kind == 3) {
            self.refreshCategoryLabels();
        } else if (kind == 4) {
            self.detailPanel.setVisibility(View.GONE);
        } else {
            // captureEnabled is set before loadBackground, so the load already sees it as true.
            self.captureEnabled = true;
            self.loadBackground();
        }
    }
}
