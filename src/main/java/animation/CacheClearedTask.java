/*
 * Posted after a cache clear to tell the user how much was freed: a short toast with the size and
 * a status line. Both are skipped if the activity is no longer alive.
 */
package animation;

import android.widget.Toast;

import cn.zenledor.landpixel.tv.MainActivity;
import cn.zenledor.landpixel.tv.R;

public final class CacheClearedTask implements Runnable {
    public final MainActivity activity;
    public final long bytesCleared;

    public CacheClearedTask(MainActivity activity, long bytesCleared) {
        this.activity = activity;
        this.bytesCleared = bytesCleared;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        long bytesCleared = this.bytesCleared;
        if (activity.alive) {
            // Integer division by 1024 twice rounds down: 5,767,168 bytes shows as 5, and anything
            // under 1,048,576 bytes shows as 0.
            long unit = 1024;
            // Report the cleared size in megabytes.
            Toast.makeText(activity, activity.getString(R.string.cache_cleared, Long.valueOf(bytesCleared / unit / unit)),
                    Toast.LENGTH_SHORT).show();
            String status = activity.getString(R.string.cache_cleared_short);
            activity.showStatus(status);
        }
    }
}
