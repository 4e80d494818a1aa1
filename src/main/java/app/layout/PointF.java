/*
 * Immutable pair of double coordinates with value equality through Double.compare, so NaN matches
 * NaN and 0.0 differs from -0.0.
 */
package app.layout;

/** A simple 2D point. */
public final class PointF {
    public final double x;
    public final double y;

    public PointF(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PointF)) return false;
        PointF that = (PointF) o;
        if (Double.compare(this.x, that.x) != 0) return false;
        return Double.compare(this.y, that.y) == 0;
    }

    /**
     * The x bits are folded to an int, multiplied by 31, and the folded y bits are added; at the
     * origin both terms are 0, so the hash is 0.
     */
    @Override public final int hashCode() {
        long t0 = Double.doubleToLongBits(this.x);
        int r = (int)(t0 ^ (t0 >>> 32));
        long t1 = Double.doubleToLongBits(this.y);
        return 31 * r + (int)(t1 ^ (t1 >>> 32));
    }

    @Override public final String toString() {
        return "PointF(x=" + this.x + ", y=" + this.y + ")";
    }
}
