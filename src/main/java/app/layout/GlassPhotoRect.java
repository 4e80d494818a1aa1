/*
 * Holds fifteen doubles describing a photo rectangle together with the numbers it was derived
 * from: position and size, size scale, ratio and scale, image and screen dimensions, and two pairs
 * of margins. The pairs topMargin/bottomMargin and marginTop/marginBottom are separate fields,
 * each stored, compared, hashed and printed on its own. GlassFrameLayout, GlassInfoLayout and
 * GlassInfoTextStyle keep an instance as their target, so its equality feeds into theirs.
 */
package app.layout;

public final class GlassPhotoRect {

    public final double x;
    public final double y;
    public final double width;
    public final double height;
    public final double sizeScale;
    public final double ratio;
    public final double scale;
    public final double imageWidth;
    public final double imageHeight;
    public final double screenWidth;
    public final double screenHeight;
    public final double topMargin;
    public final double bottomMargin;
    /**
     * Kept apart from topMargin and bottomMargin above. equals and hashCode check both pairs, so
     * two rects with matching topMargin but different marginTop are unequal.
     */
    public final double marginTop;
    public final double marginBottom;

    public GlassPhotoRect(final double x, final double y, final double width, final double height,
                          final double sizeScale, final double ratio, final double scale,
                          final double imageWidth, final double imageHeight, final double screenWidth,
                          final double screenHeight, final double topMargin, final double bottomMargin,
                          final double marginTop, final double marginBottom) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.sizeScale = sizeScale;
        this.ratio = ratio;
        this.scale = scale;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof GlassPhotoRect)) return false;
        final GlassPhotoRect other = (GlassPhotoRect) o;
        // Every field goes through Double.compare, which separates 0.0 from -0.0 and treats NaN as
        // equal to itself. These are exactly the cases where doubleToLongBits in hashCode also
        // differs or agrees.
        return Double.compare(x, other.x) == 0
                && Double.compare(y, other.y) == 0
                && Double.compare(width, other.width) == 0
                && Double.compare(height, other.height) == 0
                && Double.compare(sizeScale, other.sizeScale) == 0
                && Double.compare(ratio, other.ratio) == 0
                && Double.compare(scale, other.scale) == 0
                && Double.compare(imageWidth, other.imageWidth) == 0
                && Double.compare(imageHeight, other.imageHeight) == 0
                && Double.compare(screenWidth, other.screenWidth) == 0
                && Double.compare(screenHeight, other.screenHeight) == 0
                && Double.compare(topMargin, other.topMargin) == 0
                && Double.compare(bottomMargin, other.bottomMargin) == 0
                && Double.compare(marginTop, other.marginTop) == 0
                && Double.compare(marginBottom, other.marginBottom) == 0;
    }

    @Override
    public int hashCode() {
        // The first field seeds result without the 31 multiplier. Each later field adds as 31 *
        // result + folded bits, wrapping on int overflow.
        int result;
        long temp;
        temp = Double.doubleToLongBits(x);
        // x = 0.0 has all-zero bits and seeds 0, while x = -0.0 has bits 0x8000000000000000, whose
        // XOR fold leaves 0x80000000, Integer.MIN_VALUE. So the two hash apart, just as equals
        // treats them.
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(y);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(width);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(height);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(sizeScale);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(ratio);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(scale);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(imageWidth);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(imageHeight);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(screenWidth);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(screenHeight);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(topMargin);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(bottomMargin);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(marginTop);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(marginBottom);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // Every field is a primitive double, so there is no null case, and a hash is produced for
        // any field values, including NaN and infinities.
        return result;
    }

    @Override
    public String toString() {
        // Prints all fifteen fields in declared order using Java's default double formatting, so
        // 1.0 appears as 1.0, and values below 0.001 or at least 10^7 in magnitude appear in E
        // notation.
        return "GlassPhotoRect(" +
                "x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                ", sizeScale=" + sizeScale +
                ", ratio=" + ratio +
                ", scale=" + scale +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", screenWidth=" + screenWidth +
                ", screenHeight=" + screenHeight +
                ", topMargin=" + topMargin +
                ", bottomMargin=" + bottomMargin +
                ", marginTop=" + marginTop +
                ", marginBottom=" + marginBottom +
                ')';
    }
}
