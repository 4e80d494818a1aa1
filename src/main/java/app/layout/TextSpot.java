/*
 * Immutable text anchor of a point and a maximum wrapping width, compared with Double.compare and
 * hashed from the bit patterns of the three doubles.
 */
package app.layout;

/**
 * A text anchor inside a panel: a point plus max wrapping width.
 */
public final class TextSpot {
    public final double x;
    public final double y;
    /**
     * No range is enforced, so zero, negative or NaN widths can be stored and still compare equal
     * to themselves.
     */
    public final double maxWidth;

    public TextSpot(double x, double y, double maxWidth) {
        this.x = x;
        this.y = y;
        this.maxWidth = maxWidth;
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TextSpot)) return false;
        TextSpot that = (TextSpot) o;
        if (Double.compare(this.x, that.x) != 0) return false;
        if (Double.compare(this.y, that.y) != 0) return false;
        return Double.compare(this.maxWidth, that.maxWidth) == 0;
    }

    /**
     * The x, y and maxWidth bit patterns are each folded into an int and chained with multiplier
     * 31, in the order equals checks them; for a spot at the origin with maxWidth 0.0, every term
     * is 0.
     */
    @Override public final int hashCode() {
        long t0 = Double.doubleToLongBits(this.x);
        int r = (int)(t0 ^ (t0 >>> 32));
        long t1 = Double.doubleToLongBits(this.y);
        r = 31 * r + (int)(t1 ^ (t1 >>> 32));
        long t2 = Double.doubleToLongBits(this.maxWidth);
        return 31 * r + (int)(t2 ^ (t2 >>> 32));
    }

    @Override public final String toString() {
        return "TextSpot(x=" + this.x + ", y=" + this.y + ", maxWidth=" + this.maxWidth + ")";
    }
}
