/*
 * Resets a WallpaperPagerView when an animator finishes, with the outcome fixed by the threshold
 * captured when the listener was built.
 */
package app.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import kotlin.jvm.internal.Intrinsics;

public final class AlphaEndListener extends AnimatorListenerAdapter {

    public final float threshold;
    public final WallpaperPagerView self;

    public AlphaEndListener(float threshold, WallpaperPagerView self) {
        this.threshold = threshold;
        this.self = self;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        // A positive threshold leaves the view untouched. Zero or below sets page progress to 0,
        // recycles pages, then invalidates so the reset is drawn.
        if (threshold <= 0f) {
            self.pageProgress = 0f;
            self.recyclePages();
            self.invalidate();
        }
    }
}
