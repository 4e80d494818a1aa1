/*
 * Routes clicks on a view to MainActivity according to the mode fixed at construction: mode 0
 * opens settings from touch, and any other mode calls AutoHideController.showTemporarily and then
 * toggles the favorite.
 */
package animation;

import android.view.View;

import app.layout.AutoHideController;

import cn.zenledor.landpixel.tv.MainActivity;

public final class ClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                this.activity.openSettingsFromTouch();
                return;
            }
            default: {
                AutoHideController.showTemporarily();
                this.activity.toggleFavorite();
            }
        }
    }
}
