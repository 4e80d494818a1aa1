/*
 * Performs one of two jobs chosen by kind. Kind 0 takes a MainActivity and a Wallpaper, loads the
 * photo with the current template code, renders it along with a blurred copy, and posts ResultTask
 * mode 0 to mainHandler. Any other kind takes a SettingsOverlay and a ScreenOrientation. It saves
 * the orientation key in the settings preferences, resets the classic template, notifies
 * settingChangeListener with ORIENTATION, and returns the panel to its categories.
 */
package animation;

import android.graphics.Bitmap;

import app.dump.Wallpaper;
import app.image.Photo;
import app.image.WallpaperLoader;
import app.layout.PosterRenderer;
import app.layout.ScreenOrientation;
import app.layout.SettingChange;
import app.layout.SettingsOverlay;

import cn.zenledor.landpixel.tv.MainActivity;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsTask implements Function0<Object> {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The argument order is (first, second, kind), and the types of first and second depend on
     * kind; a mismatch fails with a ClassCastException in invoke.
     */
    public SettingsTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) first;
                WallpaperLoader pipeline = activity.pipeline;
                if (pipeline == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pipeline");
                    throw null;
                }
                int templateCode = PosterRenderer.getTemplate(activity).code;
                Wallpaper wallpaper = (Wallpaper) second;
                Photo photo = pipeline.loadWallpaper(wallpaper, templateCode);
                Bitmap rendered = activity.renderTemplate(wallpaper, photo);
                Bitmap blurred = activity.createBlurredCopy(rendered);
                activity.mainHandler.post(new ResultTask(activity, wallpaper, rendered, blurred, 0));
                return Unit.INSTANCE;
            }
            default: {
                SettingsOverlay overlay = (SettingsOverlay) first;
                MainActivity activity = overlay.activity;
                ScreenOrientation screenInfo = (ScreenOrientation) second;
                Intrinsics.checkNotNullParameter(screenInfo, "value");
                // apply updates the in-memory preferences at once and writes them to disk later,
                // so any read of the preferences after this line already sees the new key.
                PosterRenderer.getSettingsPrefs(activity).edit().putString("screen_orientation", screenInfo.key).apply();
                PosterRenderer.resetClassicTemplate(overlay.activity);
                overlay.settingChangeListener.invoke(SettingChange.ORIENTATION);
                overlay.returnToCategories(true);
                return Unit.INSTANCE;
            }
        }
    }
}
