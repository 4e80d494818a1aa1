/*
 * Cross-fades full-size images by stacking three CENTER_CROP ImageViews that all start fully
 * transparent. Each showBitmap call fades the least visible slot in on top. Once that fade ends
 * normally, HideOthersTask clears the other slots, but only if no newer call has started in the
 * meantime.
 */
package app.layout;

import android.graphics.Bitmap;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.zenledor.landpixel.tv.MainActivity;

public final class CrossfadeView extends FrameLayout {
    public final ImageView[] slots;
    /**
     * Counts showBitmap calls. Each end action compares the value it captured with this counter,
     * so only the latest fade clears the other slots.
     */
    public int transitionId;

    public CrossfadeView(MainActivity activity) {
        super(activity, null);
        this.slots = new ImageView[]{new ImageView(activity), new ImageView(activity), new ImageView(activity)};
        for (ImageView slot : this.slots) {
            slot.setScaleType(ImageView.ScaleType.CENTER_CROP);
            slot.setAlpha(0.0f);
        }
        for (ImageView slot : this.slots) {
            addView(slot, new LayoutParams(-1, -1));
        }
    }

    public final void showBitmap(Bitmap bitmap, long duration, Interpolator interpolator) {
        this.transitionId++;
        ImageView[] views = this.slots;
        // Reuse the least visible slot for the incoming bitmap
        ImageView target = views[0];
        // The strict less-than keeps the earliest slot on ties, so on first use, with all alphas
        // at 0, slot 0 is chosen.
        for (ImageView slot : views) {
            if (slot.getAlpha() < target.getAlpha()) {
                target = slot;
            }
        }
        target.animate().cancel();
        target.setImageBitmap(bitmap);
        target.setAlpha(0.0f);

        ViewPropertyAnimator animate = target.animate().alpha(1.0f).setDuration(duration);
        if (interpolator != null) {
            animate.setInterpolator(interpolator);
        }
        animate.withEndAction(new HideOthersTask(this.transitionId, this, target)).start();
    }
}
