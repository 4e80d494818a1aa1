/*
 * Main-thread step, posted by WallpaperBlurTask, that puts a freshly blurred splash background on
 * screen. It owns the blurred bitmap and either shows it in the crossfade view or recycles it
 * because the splash has moved on.
 */
package animation;

import android.graphics.Bitmap;
import android.util.Log;

import app.layout.CrossfadeView;
import cn.zenledor.landpixel.tv.MainActivity;

public final class TransitionBackgroundTask implements Runnable {
    public final MainActivity activity;
    public final int generation;
    public final CrossfadeView transition;
    public final Bitmap blurred;
    public final Bitmap original;
    public final long startTime;

    public TransitionBackgroundTask(MainActivity activity, int generation, CrossfadeView transition, Bitmap blurred, Bitmap original, long startTime) {
        this.activity = activity;
        this.generation = generation;
        this.transition = transition;
        this.blurred = blurred;
        this.original = original;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        int g = this.generation;
        CrossfadeView transition = this.transition;
        Bitmap blurred = this.blurred;
        Bitmap original = this.original;
        long startTime = this.startTime;
        // The bitmap is stale if the activity is gone, a newer blur generation exists, the splash
        // is inactive or dismissed, or the splash renderer has been replaced.
        if (!activity.alive || g != activity.blurGeneration || !activity.splashActive || activity.splashDismissed || activity.splashRenderer != transition) {
                blurred.recycle();
            } else {
                        activity.lastBlurredBitmap = original;
                        // The first frame fades in over 2000 ms; later frames use the value
                        // carried in startTime as the fade duration.
                        long fadeDuration = !activity.firstFrameShown ? 2000L : startTime;
                        transition.showBitmap(blurred, fadeDuration, null);
                        activity.firstFrameShown = true;
                            Log.i("LandPixelTV", "开场背景：模糊完成 " + blurred.getWidth() + "x" + blurred.getHeight());
            }
    }
}
