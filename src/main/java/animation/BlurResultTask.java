/*
 * Runnable that delivers a finished decode-and-blur result for one wallpaper to the activity. It
 * carries the request id, both bitmaps, the animate flag, the wallpaper and the start time. When
 * run, it either hands the bitmaps to showImage or recycles them because the request is no longer
 * the one being waited for.
 */
package animation;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import app.dump.Wallpaper;
import cn.zenledor.landpixel.tv.MainActivity;

public final class BlurResultTask implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final Bitmap sourceBitmap;
    public final Bitmap blurredBitmap;
    public final boolean animate;
    public final Wallpaper item;
    public final long startTime;

    public BlurResultTask(MainActivity activity, int requestId, Bitmap sourceBitmap, Bitmap blurredBitmap, boolean animate, Wallpaper item, long startTime) {
        this.activity = activity;
        this.requestId = requestId;
        this.sourceBitmap = sourceBitmap;
        this.blurredBitmap = blurredBitmap;
        this.animate = animate;
        this.item = item;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        int requestId = this.requestId;
        Bitmap sourceBitmap = this.sourceBitmap;
        Bitmap blurredBitmap = this.blurredBitmap;
        boolean animate = this.animate;
        Wallpaper item = this.item;
        long startTime = this.startTime;
        // A result is stale when the activity is gone or finishing, or when pendingIndex has since
        // moved on; for example requestId 4 arriving after pendingIndex became 7 is discarded.
        if (!activity.alive || activity.isFinishing() || requestId != activity.pendingIndex) {
                // Ignore late results from an old request, but do not leak them.
                if (sourceBitmap != null) sourceBitmap.recycle();
                if (blurredBitmap != null && blurredBitmap != sourceBitmap) blurredBitmap.recycle();
        } else {
                        // pendingIndex is reset to -1 before showing, so a second result for the
                        // same request fails the check above and is recycled instead of shown
                        // twice.
                        activity.pendingIndex = -1;
                        activity.showImage(requestId, sourceBitmap, blurredBitmap, animate);
                        // Logs the wallpaper date and the uptime in milliseconds that has passed
                        // since the request started.
                        Log.i("LandPixelTV", "切图 " + item.date + " 耗时 " + (SystemClock.uptimeMillis() - startTime) + "ms");
        }
    }
}
