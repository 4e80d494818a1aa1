/*
 * Loads the photo for one wallpaper through the activity's WallpaperLoader using the current
 * template code. It logs the design and bitmap sizes along with the resolved source URL, renders
 * the template and a blurred copy, and posts both to mainHandler as a BlurResultTask. The
 * requestId, animate flag and timestamp are not used here and are only carried through to that
 * task.
 */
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
        int templateCode = PosterRenderer.getTemplate(activity).code;
        // photo may be null. The log then prints null sizes, and renderTemplate receives null.
        Photo photo = pipeline.loadWallpaper(image, templateCode);
        Integer designWidth = photo != null ? photo.width : null;
        Integer designHeight = photo != null ? photo.height : null;
        Integer bitmapWidth = photo != null ? photo.bitmap.getWidth() : null;
        Integer bitmapHeight = photo != null ? photo.bitmap.getHeight() : null;
        if (activity.pipeline == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pipeline");
            throw null;
        }
        // The URL is resolved only for the log line below; the template is read again for it
        // rather than reusing templateCode.
        String url = activity.pipeline.resolveUrl(image, PosterRenderer.getTemplate(activity).code);
        Log.i("LandPixelTV", "img date=" + image.date + " vert=" + image.vertical + " design=" + designWidth + "x" + designHeight + " bitmap=" + bitmapWidth + "x" + bitmapHeight + " src=" + url);
        Bitmap rendered = activity.renderTemplate(image, photo);
        Bitmap blurred = activity.createBlurredCopy(rendered);
        // The results reach the UI by being posted to mainHandler, so the views are updated on
        // that handler's thread and not inside this task.
        activity.mainHandler.post(new BlurResultTask(activity, requestId, rendered, blurred, animate, image, timestamp));
        return Unit.INSTANCE;
    }
}
