/*
 * Function0 blur step for the splash background. It blurs the source bitmap at the given radius
 * and size, then hands the result to the main thread as a TransitionBackgroundTask. The
 * generation, crossfade view and startTime pass through unchanged so that task can detect stale
 * work.
 */
package animation;

import android.graphics.Bitmap;
import android.util.Log;

import app.layout.CrossfadeView;
import app.layout.PosterRenderer;
import cn.zenledor.landpixel.tv.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class WallpaperBlurTask implements Function0<Object> {
    public final Bitmap source;
    public final float radius;
    public final int width;
    public final int height;
    public final MainActivity activity;
    public final int generation;
    public final CrossfadeView transition;
    public final long startTime;

    public WallpaperBlurTask(Bitmap source, float radius, int width, int height, MainActivity activity, int generation, CrossfadeView transition, long startTime) {
        this.source = source;
        this.radius = radius;
        this.width = width;
        this.height = height;
        this.activity = activity;
        this.generation = generation;
        this.transition = transition;
        this.startTime = startTime;
    }

    @Override
    public final Object invoke() {
        Bitmap source = this.source;
        float radius = this.radius;
        int width = this.width;
        int height = this.height;
        Bitmap blurred;
        try {
            blurred = PosterRenderer.createBlurredBitmap(source, radius, width, height);
        } catch (Throwable t) {
            Log.w("LandPixelTV", "开场页背景模糊失败", t);
            blurred = null;
        }
        // Nothing is posted either when the blur returns the source bitmap itself.
        if (blurred != null && blurred != source) {
            this.activity.mainHandler.post(new TransitionBackgroundTask(this.activity, this.generation, this.transition, blurred, source, this.startTime));
        }
        return Unit.INSTANCE;
    }
}
