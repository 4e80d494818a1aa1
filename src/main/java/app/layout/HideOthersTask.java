/*
 * Runs as the end action of a CrossfadeView fade. When its captured transition id still matches
 * the view's counter, it cancels, hides and empties every slot except the one just faded in; a
 * stale task does nothing.
 */
package app.layout;

import android.widget.ImageView;

public final class HideOthersTask implements Runnable {
    public final int transitionId;
    public final CrossfadeView container;
    public final ImageView keptView;

    public HideOthersTask(int transitionId, CrossfadeView container, ImageView keptView) {
        this.transitionId = transitionId;
        this.container = container;
        this.keptView = keptView;
    }

    @Override
    public final void run() {
        CrossfadeView crossfade = this.container;
        if (this.transitionId == crossfade.transitionId) {
            for (ImageView img : crossfade.slots) {
                if (img != this.keptView) {
                    img.animate().cancel();
                    img.setAlpha(0.0f);
                    img.setImageDrawable(null);
                }
            }
        }
    }
}
