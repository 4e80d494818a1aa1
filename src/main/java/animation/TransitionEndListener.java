/*
 * End-of-animation cleanup for a wallpaper transition, done only while its animation is still the
 * latest. It restores the wallpaper view, clears and hides the blur and black transition layers,
 * and shows or resets the text overlay by card kind. It then recycles the replaced bitmap, drops
 * the animator references and schedules the next auto-advance.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.layout.CardKind;
import cn.zenledor.landpixel.tv.MainActivity;
import cn.zenledor.landpixel.tv.ui.SimpleTextOverlay;

public final class TransitionEndListener extends AnimatorListenerAdapter {
    public final int transitionId;
    public final MainActivity activity;
    public final ImageView wallpaperView;
    public final ImageView blurView;
    public final CardKind mode;
    public final Bitmap oldBitmap;
    public final Bitmap newBitmap;

    public TransitionEndListener(int transitionId, MainActivity activity, ImageView wallpaperView, ImageView blurView, CardKind mode, Bitmap oldBitmap, Bitmap newBitmap) {
        this.transitionId = transitionId;
        this.activity = activity;
        this.wallpaperView = wallpaperView;
        this.blurView = blurView;
        this.mode = mode;
        this.oldBitmap = oldBitmap;
        this.newBitmap = newBitmap;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        MainActivity activity = this.activity;
        // A newer transition has started; leave its state alone.
        if (this.transitionId != activity.transitionGeneration) {
                return;
            }
        wallpaperView.setAlpha(1.0F);
        blurView.setImageDrawable(null);
        View transitionBlack = activity.transitionBlack;
        transitionBlack.setAlpha(0.0F);
        ImageView transitionBlur = activity.transitionBlur;
        transitionBlur.setAlpha(0.0F);
        transitionBlur.setImageDrawable(null);
        SimpleTextOverlay overlay = activity.simpleTextOverlay;
        // Only the SIMPLE card kind keeps the text overlay visible, back at its resting offset;
        // any other kind has its wallpaper cleared and is hidden.
        if (mode == CardKind.SIMPLE) {
            overlay.setTranslationY(0.0F);
            overlay.setAlpha(1.0F);
        } else {
            overlay.setWallpaper(null);
            overlay.setAlpha(0.0F);
        }
        Bitmap oldBitmap = this.oldBitmap;
        // The old bitmap is recycled only if it exists, differs from the bitmap now shown, and is
        // not already recycled, so the visible image is not freed.
        if (oldBitmap != null && oldBitmap != newBitmap && !oldBitmap.isRecycled()) {
            oldBitmap.recycle();
        }
        // Both animator fields are cleared, so no transition is recorded as running, before
        // auto-advance is rescheduled.
        activity.transitionAnimator = null;
        activity.fadeAnimator = null;
        activity.scheduleAutoAdvance();
    }
}
