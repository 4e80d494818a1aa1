/*
 * Continues a wallpaper transition once an earlier animation ends. It snaps both transition layers
 * and the dim view to full opacity, puts the preview bitmap (or nothing) into the blur layer,
 * refreshes the overlay, and then starts two animators side by side. The first is a one-second
 * clear phase that drives SimpleOverlayListener with the card settings and zoom. The second is a
 * two-second backdrop fade that drives TransitionFadeListener and finishes in
 * TransitionEndListener. The activity's fadeAnimator and transitionAnimator fields hold these
 * animators, and this listener itself cancels the previous fadeAnimator before replacing it.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.dump.Wallpaper;
import app.layout.CardKind;
import app.layout.Interpolators;

import cn.zenledor.landpixel.tv.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CrossfadeListener extends AnimatorListenerAdapter {
    public final int token;
    public final MainActivity activity;
    public final ImageView dimView;
    public final Bitmap previewBitmap;
    public final Wallpaper image;
    public final CardKind settings;
    public final float zoom;
    public final ImageView targetView;
    public final Bitmap blurBitmap;

    public CrossfadeListener(int token, MainActivity activity, ImageView dimView, Bitmap previewBitmap, Wallpaper image, CardKind settings, float zoom, ImageView targetView, Bitmap blurBitmap) {
        this.token = token;
        this.activity = activity;
        this.dimView = dimView;
        this.previewBitmap = previewBitmap;
        this.image = image;
        this.settings = settings;
        this.zoom = zoom;
        this.targetView = targetView;
        this.blurBitmap = blurBitmap;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        // If transitionGeneration no longer equals the token captured when this listener was
        // built, the callback belongs to an older transition and returns at once, so it cannot
        // disturb the views or animators of the current one.
        if (token != activity.transitionGeneration) return;
        // The previous fade animator is cancelled and the slot cleared before clearPhase is stored
        // in fadeAnimator.
        if (activity.fadeAnimator != null) activity.fadeAnimator.cancel();
        activity.fadeAnimator = null;
        if (activity.transitionBlack == null) Intrinsics.throwUninitializedPropertyAccessException("transitionBlack");
        activity.transitionBlack.setAlpha(1f);
        if (activity.transitionBlur == null) Intrinsics.throwUninitializedPropertyAccessException("transitionBlur");
        activity.transitionBlur.setAlpha(1f);
        this.dimView.setAlpha(1f);
        // A recycled bitmap must not be drawn, so the blur layer is emptied when previewBitmap is
        // null or already recycled.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            if (activity.transitionBlur == null) Intrinsics.throwUninitializedPropertyAccessException("transitionBlur");
            activity.transitionBlur.setImageBitmap(previewBitmap);
        } else {
            if (activity.transitionBlur == null) Intrinsics.throwUninitializedPropertyAccessException("transitionBlur");
            activity.transitionBlur.setImageDrawable(null);
        }
        activity.updateOverlay(image, true, 0f);
        ValueAnimator clearPhase = ValueAnimator.ofFloat(0f, 1f);
        clearPhase.setDuration(1000L);
        clearPhase.setInterpolator(Interpolators.standardInterpolator);
        ImageView target = targetView;
        CardKind settings = this.settings;
        float zoom = this.zoom;
        clearPhase.addUpdateListener(new SimpleOverlayListener(settings, activity, zoom, 1));
        activity.fadeAnimator = clearPhase;
        clearPhase.start();
        ValueAnimator backdropFade = ValueAnimator.ofFloat(0f, 1f);
        backdropFade.setDuration(2000L);
        backdropFade.setInterpolator(Interpolators.standardInterpolator);
        backdropFade.addUpdateListener(new TransitionFadeListener(activity, 1));
        Bitmap oldBitmap = blurBitmap;
        Bitmap newBitmap = previewBitmap;
        int transitionId = token;
        // The end listener receives the same token, with blurBitmap as the old bitmap and
        // previewBitmap as the new one.
        backdropFade.addListener(new TransitionEndListener(transitionId, activity, dimView, target, settings, oldBitmap, newBitmap));
        activity.transitionAnimator = backdropFade;
        backdropFade.start();
    }
}
