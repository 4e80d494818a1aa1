/*
 * Pairs a GlassInfoLayout with a zoom factor and with the photo box, info text positions, logo
 * geometry, fonts and block box taken at that zoom. As in GlassFrameAtScale, there is no stored
 * cover field, yet toString reports cover=true and hashCode mixes in the hash of true after the
 * last field.
 */
package app.layout;

public final class GlassInfoAtScale {

    public final GlassInfoLayout base;
    public final double zoom;
    public final PhotoBox photo;
    public final InfoTextLayout text;
    public final LogosGeometry logos;
    public final FontSet fonts;
    public final Box block;

    public GlassInfoAtScale(final GlassInfoLayout base, final double zoom, final PhotoBox photo,
                            final InfoTextLayout text, final LogosGeometry logos,
                            final FontSet fonts, final Box block) {
        this.base = base;
        this.zoom = zoom;
        this.photo = photo;
        this.text = text;
        this.logos = logos;
        this.fonts = fonts;
        this.block = block;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof GlassInfoAtScale)) return false;
        final GlassInfoAtScale other = (GlassInfoAtScale) o;
        // Each reference field's own equals is called directly, so a null field in this instance
        // throws; zoom is compared with Double.compare to agree with the bit-based hash.
        return base.equals(other.base)
                && Double.compare(zoom, other.zoom) == 0
                && photo.equals(other.photo)
                && text.equals(other.text)
                && logos.equals(other.logos)
                && fonts.equals(other.fonts)
                && block.equals(other.block);
    }

    @Override
    public int hashCode() {
        int result = base.hashCode();
        long temp = Double.doubleToLongBits(zoom);
        // Zoom's 64-bit pattern folds to 32 bits by XOR of its halves, so 2.0, with bits
        // 0x4000000000000000, contributes 0x40000000 after the multiply by 31.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + photo.hashCode();
        result = 31 * result + text.hashCode();
        result = 31 * result + logos.hashCode();
        result = 31 * result + fonts.hashCode();
        result = 31 * result + block.hashCode();
        // cover is always true; 1231 is the hash of true
        result = 31 * result + 1231;
        return result;
    }

    @Override
    public String toString() {
        return "GlassInfoAtScale(" +
                "base=" + base +
                ", zoom=" + zoom +
                ", photo=" + photo +
                ", text=" + text +
                ", logos=" + logos +
                ", fonts=" + fonts +
                ", block=" + block +
                ", cover=true" +
                ')';
    }
}
