/*
 * Runs one queued image download for a wallpaper through WallpaperLoader. It does nothing if the
 * loader's prefetch generation has changed since the task was created.
 */
package app.image;

import app.dump.Wallpaper;

import kotlin.text.StringsKt;

public final class PrefetchTask implements Runnable {
    public final int generation;
    public final WallpaperLoader pipeline;
    public final String label;
    public final Wallpaper photo;
    public final String url;

    public PrefetchTask(int generation, WallpaperLoader pipeline, String label, Wallpaper photo, String url) {
        this.generation = generation;
        this.pipeline = pipeline;
        this.label = label;
        this.photo = photo;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            // A task queued before prefetchGeneration changed is stale and does nothing.
            if (generation != pipeline.prefetchGeneration) return;
            // The log shows at most the first 56 characters of the URL.
            android.util.Log.i("ImagePipeline", "预取" + label + " date=" + photo.date + " url=" + StringsKt.take(url, 56));
            pipeline.download(url);
        } finally {
            // Runs in finally, so the URL leaves pending even when the task is stale or the
            // download throws.
            pipeline.pending.remove(url);
        }
    }
}
