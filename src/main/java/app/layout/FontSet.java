/*
 * FontSet holds six sizes for one card layout as an immutable value. equals and hashCode both work
 * on the exact double bits of every field, so two sets match only when all six numbers are
 * bit-for-bit the same, NaN included.
 */
package app.layout;

/**
 * The six text sizes of a card layout in the order title, info, line height, author, exif and
 * caption, compared field by field.
 */
public final class FontSet {

    public final double titleSize;
    public final double infoSize;
    public final double lineHeight;
    public final double authorSize;
    public final double exifSize;
    public final double captionSize;

    public FontSet(final double titleSize, final double infoSize, final double lineHeight,
                   final double authorSize, final double exifSize, final double captionSize) {
        this.titleSize = titleSize;
        this.infoSize = infoSize;
        this.lineHeight = lineHeight;
        this.authorSize = authorSize;
        this.exifSize = exifSize;
        this.captionSize = captionSize;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof FontSet)) return false;
        // The cast is safe here because the instanceof test above has already returned false for
        // null and for other types.
        final FontSet other = (FontSet) o;
        // Double.compare keeps equals consistent with the doubleToLongBits hash: NaN fields match
        // each other, but 0.0 and -0.0 do not.
        return Double.compare(titleSize, other.titleSize) == 0
                && Double.compare(infoSize, other.infoSize) == 0
                && Double.compare(lineHeight, other.lineHeight) == 0
                && Double.compare(authorSize, other.authorSize) == 0
                && Double.compare(exifSize, other.exifSize) == 0
                && Double.compare(captionSize, other.captionSize) == 0;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Each field's 64 bits are folded into 32 by XOR of their halves. All-zero sizes give a
        // hash of 0, while a -0.0 field contributes 0x80000000, because only its sign bit is set.
        temp = Double.doubleToLongBits(titleSize);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(infoSize);
        // Each following field is added after multiplying the running result by 31, so swapping
        // two sizes changes the hash.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lineHeight);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(authorSize);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(exifSize);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(captionSize);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // The fields print in declaration order, which is also the constructor order.
        return "FontSet(" +
                "titleSize=" + titleSize +
                ", infoSize=" + infoSize +
                ", lineHeight=" + lineHeight +
                ", authorSize=" + authorSize +
                ", exifSize=" + exifSize +
                ", captionSize=" + captionSize +
                ')';
    }
}
