/*
 * Groups the inputs that set the style of info text as an immutable value compared field by field:
 * the target photo rectangle, block scale, ratio, info max width and fonts.
 */
package app.layout;

import java.util.Objects;

public final class GlassInfoTextStyle {

    public final GlassPhotoRect target;
    public final double blockScale;
    public final double ratio;
    public final double infoMaxWidth;
    public final FontSet fonts;

    public GlassInfoTextStyle(final GlassPhotoRect target, final double blockScale, final double ratio,
                              final double infoMaxWidth, final FontSet fonts) {
        this.target = target;
        this.blockScale = blockScale;
        this.ratio = ratio;
        this.infoMaxWidth = infoMaxWidth;
        this.fonts = fonts;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof GlassInfoTextStyle)) return false;
        final GlassInfoTextStyle other = (GlassInfoTextStyle) o;
        // Doubles use Double.compare rather than ==, so 0.0 and -0.0 count as different and NaN
        // equals NaN, which keeps equals in line with hashCode's doubleToLongBits.
        return Objects.equals(target, other.target)
                && Double.compare(blockScale, other.blockScale) == 0
                && Double.compare(ratio, other.ratio) == 0
                && Double.compare(infoMaxWidth, other.infoMaxWidth) == 0
                && Objects.equals(fonts, other.fonts);
    }

    @Override
    public int hashCode() {
        // Seeds with target's hash and adds each later field as 31 * result + part. target and
        // fonts have hashCode called on them directly, so both must be non-null to hash.
        int result = target.hashCode();
        long temp = Double.doubleToLongBits(blockScale);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(ratio);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(infoMaxWidth);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + fonts.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "GlassInfoTextStyle(" +
                "target=" + target +
                ", blockScale=" + blockScale +
                ", ratio=" + ratio +
                ", infoMaxWidth=" + infoMaxWidth +
                ", fonts=" + fonts +
                ')';
    }
}
