/*
 * Pairs a decoded Bitmap with its pixel width and height, gives an aspect ratio for layout, and
 * compares by all three fields.
 */
package app.image;

import android.graphics.Bitmap;

import java.util.Objects;

public final class Photo {
    public final Bitmap bitmap;
    public final int width;
    public final int height;

    public Photo(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public final float getAspectRatio() {
        // A zero or negative height would divide by zero or flip the sign, so a square ratio is
        // returned instead.
        if (this.height <= 0) {
            return 1.0f;
        }
        // The float cast avoids integer division, e.g. 1920 by 1080 gives about 1.78 rather than
        // 1.
        return (float) this.width / this.height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if(!(obj instanceof Photo)) return false;
            else if(!Objects.equals(this.bitmap, ((Photo)obj).bitmap)) return false;
            else if(this.width != ((Photo)obj).width) return false;
            else if(this.height != ((Photo)obj).height) return false;

        }
        return true;
    }

    @Override
    public final int hashCode() {
        return ((((this.bitmap.hashCode() * 31) + this.width) * 31) + this.height);
    }

    @Override
    public final String toString() {
        return "Photo(bitmap=" + this.bitmap + ", width=" + this.width + ", height=" + this.height + ")";
    }
}
