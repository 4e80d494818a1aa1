/*
 * Pairs a GlassFrameLayout with a zoom factor and with the frame box, photo box, text positions,
 * logo geometry and fonts taken at that zoom. There is no stored cover field: toString still
 * prints cover=true, and hashCode mixes in the hash of true after the last real field.
 */
package app.layout;

public final class GlassFrameAtScale {

    public final GlassFrameLayout base;
    public final double zoom;
    public final Box frame;
    public final Box photo;
    public final FrameTextLayout text;
    public final LogosGeometry logos;
    public final FontSet fonts;

    public GlassFrameAtScale(final GlassFrameLayout base, final double zoom, final Box frame,
                             final Box photo, final FrameTextLayout text,
                             final LogosGeometry logos, final FontSet fonts) {
        this.base = base;
        this.zoom = zoom;
        this.frame = frame;
        this.photo = photo;
        this.text = text;
        this.logos = logos;
        this.fonts = fonts;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof GlassFrameAtScale)) return false;
        final GlassFrameAtScale other = (GlassFrameAtScale) o;
        // Calls equals directly on each reference field, so every one must be non-null. zoom goes
        // through Double.compare, which counts NaN equal to NaN and 0.0 unequal to -0.0, matching
        // the bit-based hash below.
        return base.equals(other.base)
                && Double.compare(zoom, other.zoom) == 0
                && frame.equals(other.frame)
                && photo.equals(other.photo)
                && text.equals(other.text)
                && logos.equals(other.logos)
                && fonts.equals(other.fonts);
    }

    @Override
    public int hashCode() {
        int result = base.hashCode();
        long temp = Double.doubleToLongBits(zoom);
        // Folds the 64 bits of zoom into 32 by XOR of the high and low halves; zoom 1.0 has bits
        // 0x3FF0000000000000, which gives 0x3FF00000.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + frame.hashCode();
        result = 31 * result + photo.hashCode();
        result = 31 * result + text.hashCode();
        result = 31 * result + logos.hashCode();
        result = 31 * result + fonts.hashCode();
        // cover is always true; 1231 is the hash of true
        result = 31 * result + 1231;
        return result;
    }

    @Override
    public String toString() {
        return "GlassFrameAtScale(" +
                "base=" + base +
                ", zoom=" + zoom +
                ", frame=" + frame +
                ", photo=" + photo +
                ", text=" + text +
                ", logos=" + logos +
                ", fonts=" + fonts +
                ", cover=true" +
                ')';
    }
}
