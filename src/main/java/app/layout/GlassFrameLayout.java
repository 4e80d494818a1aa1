/*
 * Captures a frame layout as one immutable value: the target photo rectangle it was built for, the
 * block scale, ratio and bottom area numbers, the fonts, and the frame and photo boxes with text
 * positions and logo geometry. GlassFrameAtScale refers back to an instance of this type through
 * its base field. equals, hashCode and toString here visit the nine fields in the order they are
 * declared.
 */
package app.layout;

import java.util.Objects;

public final class GlassFrameLayout {

    public final GlassPhotoRect target;
    public final double blockScale;
    public final double ratio;
    public final FontSet fonts;
    public final Box frame;
    public final Box photo;
    public final FrameTextLayout text;
    public final LogosGeometry logos;
    public final double bottomArea;

    public GlassFrameLayout(final GlassPhotoRect target, final double blockScale, final double ratio,
                            final FontSet fonts, final Box frame, final Box photo,
                            final FrameTextLayout text, final LogosGeometry logos,
                            final double bottomArea) {
        this.target = target;
        this.blockScale = blockScale;
        this.ratio = ratio;
        this.fonts = fonts;
        this.frame = frame;
        this.photo = photo;
        this.text = text;
        this.logos = logos;
        this.bottomArea = bottomArea;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof GlassFrameLayout)) return false;
        final GlassFrameLayout other = (GlassFrameLayout) o;
        // Reference fields use Objects.equals, which tolerates null, while the three doubles use
        // Double.compare so that NaN matches NaN and 0.0 differs from -0.0, the same split that
        // doubleToLongBits makes in hashCode.
        return Objects.equals(target, other.target)
                && Double.compare(blockScale, other.blockScale) == 0
                && Double.compare(ratio, other.ratio) == 0
                && Objects.equals(fonts, other.fonts)
                && Objects.equals(frame, other.frame)
                && Objects.equals(photo, other.photo)
                && Objects.equals(text, other.text)
                && Objects.equals(logos, other.logos)
                && Double.compare(bottomArea, other.bottomArea) == 0;
    }

    @Override
    public int hashCode() {
        // Starts from target's hash, then mixes in each field with result = 31 * result + part.
        // Doubles contribute their bit pattern folded to an int. The object fields have hashCode
        // called on them directly, so none may be null here.
        int result = target.hashCode();
        long temp = Double.doubleToLongBits(blockScale);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(ratio);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + fonts.hashCode();
        result = 31 * result + frame.hashCode();
        result = 31 * result + photo.hashCode();
        result = 31 * result + text.hashCode();
        result = 31 * result + logos.hashCode();
        temp = Double.doubleToLongBits(bottomArea);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "GlassFrameLayout(" +
                "target=" + target +
                ", blockScale=" + blockScale +
                ", ratio=" + ratio +
                ", fonts=" + fonts +
                ", frame=" + frame +
                ", photo=" + photo +
                ", text=" + text +
                ", logos=" + logos +
                ", bottomArea=" + bottomArea +
                ')';
    }
}
