/*
 * Records an info layout as one immutable value: the target photo rectangle, block scale, ratio
 * and info max width, the fonts, and the resulting photo box, block box, info text positions and
 * logo geometry. Its first five fields match those of GlassInfoTextStyle in name and order, and
 * GlassInfoAtScale refers to an instance through its base field. equals, hashCode and toString
 * visit the nine fields in declared order.
 */
package app.layout;

import java.util.Objects;

public final class GlassInfoLayout {

    public final GlassPhotoRect target;
    public final double blockScale;
    public final double ratio;
    public final double infoMaxWidth;
    public final FontSet fonts;
    public final PhotoBox photo;
    public final Box block;
    public final InfoTextLayout text;
    public final LogosGeometry logos;

    public GlassInfoLayout(final GlassPhotoRect target, final double blockScale, final double ratio,
                           final double infoMaxWidth, final FontSet fonts, final PhotoBox photo,
                           final Box block, final InfoTextLayout text,
                           final LogosGeometry logos) {
        this.target = target;
        this.blockScale = blockScale;
        this.ratio = ratio;
        this.infoMaxWidth = infoMaxWidth;
        this.fonts = fonts;
        this.photo = photo;
        this.block = block;
        this.text = text;
        this.logos = logos;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof GlassInfoLayout)) return false;
        final GlassInfoLayout other = (GlassInfoLayout) o;
        // Objects.equals covers the five reference fields and accepts null in them. The doubles go
        // through Double.compare, so two NaN values match, just as their identical bit patterns do
        // in hashCode.
        return Objects.equals(target, other.target)
                && Double.compare(blockScale, other.blockScale) == 0
                && Double.compare(ratio, other.ratio) == 0
                && Double.compare(infoMaxWidth, other.infoMaxWidth) == 0
                && Objects.equals(fonts, other.fonts)
                && Objects.equals(photo, other.photo)
                && Objects.equals(block, other.block)
                && Objects.equals(text, other.text)
                && Objects.equals(logos, other.logos);
    }

    @Override
    public int hashCode() {
        // Mixes fields as result = 31 * result + part, with silent int overflow. Each double's
        // bits are folded by XOR of the high and low 32 bits. Every object field has hashCode
        // called on it directly, so none may be null.
        int result = target.hashCode();
        long temp = Double.doubleToLongBits(blockScale);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(ratio);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(infoMaxWidth);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + fonts.hashCode();
        result = 31 * result + photo.hashCode();
        result = 31 * result + block.hashCode();
        result = 31 * result + text.hashCode();
        result = 31 * result + logos.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "GlassInfoLayout(" +
                "target=" + target +
                ", blockScale=" + blockScale +
                ", ratio=" + ratio +
                ", infoMaxWidth=" + infoMaxWidth +
                ", fonts=" + fonts +
                ", photo=" + photo +
                ", block=" + block +
                ", text=" + text +
                ", logos=" + logos +
                ')';
    }
}
