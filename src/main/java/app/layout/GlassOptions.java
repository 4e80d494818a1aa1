/*
 * Carries six optional numeric settings in boxed types, so each can be null: screen width and
 * height, image width and height, a scale and an info row count. equals and hashCode both accept
 * null in every field, so an options value with some settings left null can still be compared and
 * used as a hash key.
 */
package app.layout;

import java.util.Objects;

public final class GlassOptions {

    public final Integer screenWidth;
    public final Integer screenHeight;
    public final Integer imageWidth;
    public final Integer imageHeight;
    public final Double scale;
    public final Integer infoRowCount;

    public GlassOptions(final Integer screenWidth, final Integer screenHeight,
                        final Integer imageWidth, final Integer imageHeight,
                        final Double scale, final Integer infoRowCount) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.scale = scale;
        this.infoRowCount = infoRowCount;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof GlassOptions)) return false;
        final GlassOptions other = (GlassOptions) o;
        // Objects.equals delegates to Integer.equals and Double.equals. Double.equals compares bit
        // patterns, so scale 0.0 and -0.0 differ and NaN equals NaN.
        return Objects.equals(screenWidth, other.screenWidth)
                && Objects.equals(screenHeight, other.screenHeight)
                && Objects.equals(imageWidth, other.imageWidth)
                && Objects.equals(imageHeight, other.imageHeight)
                && Objects.equals(scale, other.scale)
                && Objects.equals(infoRowCount, other.infoRowCount);
    }

    @Override
    public int hashCode() {
        // A null field contributes 0, so an instance with every field null hashes to 0. With only
        // screenWidth set to 5 and the rest null, five more multiplies give 5 * 31^5 = 143145755.
        int result = screenWidth != null ? screenWidth.hashCode() : 0;
        result = 31 * result + (screenHeight != null ? screenHeight.hashCode() : 0);
        result = 31 * result + (imageWidth != null ? imageWidth.hashCode() : 0);
        result = 31 * result + (imageHeight != null ? imageHeight.hashCode() : 0);
        result = 31 * result + (scale != null ? scale.hashCode() : 0);
        result = 31 * result + (infoRowCount != null ? infoRowCount.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GlassOptions(" +
                "screenWidth=" + screenWidth +
                ", screenHeight=" + screenHeight +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", scale=" + scale +
                ", infoRowCount=" + infoRowCount +
                ')';
    }
}
