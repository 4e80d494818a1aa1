/*
 * Bundles the inputs for one poster render pass: context, target canvas, wallpaper, optional photo
 * and avatar, output size, optional scales and a text flag. It is an immutable value type. equals
 * compares every field, hashCode combines them in the same order, and toString prints them all.
 */
package app.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.dump.Wallpaper;
import app.image.Photo;
import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class RenderContext {
    public final Context context;
    public final Canvas canvas;
    public final Wallpaper wallpaper;
    public final Photo photo;
    public final Bitmap avatar;
    public final int width;
    public final int height;
    public final Double scale;
    public final Double glassScale;
    public final boolean drawSimpleText;

    /**
     * Canvas and wallpaper are checked for null here, which lets hashCode dereference them without
     * guards; the other reference fields may be null.
     */
    public RenderContext(Context context, Canvas canvas, Wallpaper wallpaper, Photo photo, Bitmap bitmap, int width, int height, Double scale, Double glassScale, boolean drawSimpleText) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(wallpaper, "wallpaper");
        this.context = context;
        this.canvas = canvas;
        this.wallpaper = wallpaper;
        this.photo = photo;
        this.avatar = bitmap;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.glassScale = glassScale;
        this.drawSimpleText = drawSimpleText;
    }

    // Bit 0x80 of the mask means no scale was given
    public RenderContext(Context context, Canvas canvas, Wallpaper wallpaper, Photo photo, Bitmap bitmap, int width, int height, Double scale, Double glassScale, int mask) {
        // Only bit 0x80 is tested, and drawSimpleText is always true here. For example, a mask of
        // 0x80 with a scale of 2.0 stores a null scale, while a mask of 0 keeps 2.0.
        this(context, canvas, wallpaper, photo, bitmap, width, height, (mask & 128) != 0 ? null : scale, glassScale, true);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RenderContext)) return false;
        RenderContext o = (RenderContext) obj;
        // Objects.equals treats two nulls as equal, and the Double scales compare by value through
        // Double.equals.
        if (!Objects.equals(this.context, o.context)) return false;
        if (!Objects.equals(this.canvas, o.canvas)) return false;
        if (!Objects.equals(this.wallpaper, o.wallpaper)) return false;
        if (!Objects.equals(this.photo, o.photo)) return false;
        if (!Objects.equals(this.avatar, o.avatar)) return false;
        if (this.width != o.width) return false;
        if (this.height != o.height) return false;
        if (!Objects.equals(this.scale, o.scale)) return false;
        if (!Objects.equals(this.glassScale, o.glassScale)) return false;
        return this.drawSimpleText == o.drawSimpleText;
    }

    @Override
    public final int hashCode() {
        // A null context hashes as 0, like the other nullable fields.
        int result = this.context == null ? 0 : this.context.hashCode();
        // Each step multiplies by 31 before adding the next field, so the field order affects the
        // result.
        result = result * 31 + this.canvas.hashCode();
        result = result * 31 + this.wallpaper.hashCode();
        Photo photo = this.photo;
        result = result * 31 + (photo == null ? 0 : photo.hashCode());
        Bitmap bitmap = this.avatar;
        result = result * 31 + (bitmap == null ? 0 : bitmap.hashCode());
        result = result * 31 + this.width;
        result = result * 31 + this.height;
        Double d = this.scale;
        result = result * 31 + (d == null ? 0 : d.hashCode());
        Double d2 = this.glassScale;
        result = result * 31 + (d2 == null ? 0 : d2.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        return result * 31 + (this.drawSimpleText ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        // The output is labelled Ctx and lists all ten fields in declaration order.
        return "Ctx(context=" + this.context + ", canvas=" + this.canvas + ", wallpaper=" + this.wallpaper + ", photo=" + this.photo + ", avatar=" + this.avatar + ", width=" + this.width + ", height=" + this.height + ", scale=" + this.scale + ", glassScale=" + this.glassScale + ", drawSimpleText=" + this.drawSimpleText + ")";
    }
}
