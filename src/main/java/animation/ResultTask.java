/*
 * Runnable with two modes chosen by the mode field; its three payloads are cast differently in
 * each mode. Mode 0 delivers decoded bitmaps for a wallpaper and shows them only if that wallpaper
 * is still current, recycling them otherwise. Any other mode finishes the startup sync posted by
 * SyncLoader: it applies favorites, falls back from an empty favorites source to the year source,
 * and then either completes the splash or starts a cache load.
 */
package animation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.SystemClock;

import app.dump.ContentLoadResult;
import app.dump.Wallpaper;
import app.layout.ContentSource;
import cn.zenledor.landpixel.tv.MainActivity;

import java.util.List;

public final class ResultTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Object value1;
    public final Object value2;
    public final Object value3;

    public ResultTask(MainActivity activity, Object value1, Object value2, Object value3, int mode) { this.mode = mode; this.activity = activity; this.value1 = value1; this.value2 = value2; this.value3 = value3; }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                MainActivity activity = this.activity;
                Wallpaper item = (Wallpaper) this.value1;
                Bitmap sourceBitmap = (Bitmap) this.value2;
                Bitmap blurredBitmap = (Bitmap) this.value3;
                // indexOf looks the item up in the current list, so a result whose wallpaper is no
                // longer at currentIndex is dropped.
                if (!activity.alive || activity.isFinishing() || activity.currentIndex != activity.wallpapers.indexOf(item)) {
                        if (sourceBitmap != null) sourceBitmap.recycle();
                        if (blurredBitmap != null && blurredBitmap != sourceBitmap) blurredBitmap.recycle();
                } else {
                                activity.showImage(activity.currentIndex, sourceBitmap, blurredBitmap, false);
                }
                return;
            }
            default: {
                MainActivity activity = this.activity;
                Object favorites = this.value1;
                ContentSource source = (ContentSource) this.value2;
                ContentLoadResult result = (ContentLoadResult) this.value3;
                if (!activity.alive) return;
                    activity.favorites = (List) favorites;
                    activity.startupLoadDone = true;
                    // SyncLoader posts this mode with the favorites source only when no favorites
                    // exist, so the source is switched to year and that choice is saved under
                    // content_source.
                    if (source == ContentSource.FAVORITES) {
                        activity.contentSource = ContentSource.YEAR;
                        SharedPreferences sp = activity.getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
                        sp.edit().putString("content_source", "year").apply();
                    }
                    if (result != null) {
                        activity.splashErrorMessage = null;
                        activity.onYearsLoaded(result);
                        activity.onSplashReady();
                    } else if (activity.splashActive && !activity.splashReady && SystemClock.uptimeMillis() - activity.splashStartTime >= 5000L && activity.splashActive && !activity.splashReady && !activity.cacheLoadRunning) {
                        activity.cacheLoadRunning = true;
                        activity.runSplashIo(new MainTask(activity, 6));
                    }
                return;
            }
        }
    }
}
