/*
 * Click handler that first calls AutoHideController.showTemporarily. Kind 0 then returns to the
 * categories, and any other kind acts on panelState.
 */
package app.layout;

import android.view.View;

public final class ModeClickListener implements View.OnClickListener {

    public final int kind;
    public final SettingsOverlay self;

    public ModeClickListener(SettingsOverlay self, int kind) {
        this.kind = kind;
        this.self = self;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            AutoHideController.showTemporarily();
            self.returnToCategories(true);
        } else {
            AutoHideController.showTemporarily();
            // For other kinds, the overlay returns to the categories only when panelState is 2. In
            // any other state, the overlay is hidden instead.
            if (self.panelState == 2) {
                self.returnToCategories(true);
            } else {
                self.setVisible(false);
            }
        }
    }
}
