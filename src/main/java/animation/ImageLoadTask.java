package animation;

import android.graphics.Bitmap;
import android.util.Log;

import app.dump.Wallpaper;
import app.image.Photo;
import app.image.WallpaperLoader;
import app.layout.PosterRenderer;

import cn.zenledor.landpixel.tv.MainActivity;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

/**
 * Background step for one wallpaper: load, render the template, blur, then post both bitmaps to
 * the main thread. requestId, animate and timestamp are passed on with them.
 */
public final class ImageLoadTask implements Function0<Object> {
    public final MainActivity activity;
    public final Wallpaper image;
    public final int requestId;
    public final boolean animate;
    public final long timestamp;

    public ImageLoadTask(MainActivity activity, Wallpaper image, int requestId, boolean animate, long timestamp) {
        this.activity = activity;
        this.image = image;
        this.requestId = requestId;
        this.animate = animate;
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke() {
        WallpaperLoader pipeline = activity.pipeline;
        if (pipeline == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pipeline");
            throw null;
        }
        int width = PosterRenderer.getTemplate(activity).code;
        // warm may be null. The log then prints null sizes, and renderTemplate receives null.
        Photo warm = pipeline.loadWallpaper(image, width);
        Integer base64 = warm != null ? warm.width : null;
        Integer byteSize = warm != null ? warm.height : null;
        Integer cacheHit = warm != null ? warm.bitmap.getWidth() : null;
        Integer wasDecoded = warm != null ? warm.bitmap.getHeight() : null;
        if (activity.pipeline == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pipeline");
            throw null;
        }
        String pixelSize = activity.pipeline.resolveUrl(image, PosterRenderer.getTemplate(activity).code);
        // Logs the design size next to the decoded bitmap size, so scaling differences show up.
        Log.i("LandPixelTV", "img date=" + image.date + " vert=" + image.vertical + " design=" + base64 + "x" + byteSize + " bitmap=" + cacheHit + "x" + wasDecoded + " src=" + pixelSize);
        Bitmap maybeFetchRemote = activity.renderTemplate(image, warm);
        // The blur is made from the rendered bitmap, so it must follow renderTemplate.
        Bitmap maybeFetchRemote2 = activity.createBlurredCopy(maybeFetchRemote);
        activity.mainHandler.post(new BlurResultTask(activity, requestId, maybeFetchRemote, maybeFetchRemote2, animate, image, timestamp));
        return Unit.INSTANCE;
    }
}
