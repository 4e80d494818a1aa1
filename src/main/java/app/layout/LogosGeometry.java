/*
 * Stores a logo size, a y position and two x positions, landX and lensX, as an immutable value
 * that GlassFrameLayout, GlassInfoLayout and both at-scale types hold and compare.
 */
package app.layout;

public final class LogosGeometry {

    public final double size;
    public final double y;
    public final double landX;
    public final double lensX;

    public LogosGeometry(final double size, final double y, final double landX, final double lensX) {
        this.size = size;
        this.y = y;
        this.landX = landX;
        this.lensX = lensX;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof LogosGeometry)) return false;
        final LogosGeometry other = (LogosGeometry) o;
        // All four are compared with Double.compare, so -0.0 and 0.0 are unequal and NaN matches
        // NaN, which agrees with hashCode.
        return Double.compare(size, other.size) == 0
                && Double.compare(y, other.y) == 0
                && Double.compare(landX, other.landX) == 0
                && Double.compare(lensX, other.lensX) == 0;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // size seeds result directly; y, landX and lensX follow as 31 * result + folded bits, with
        // each double's 64 bits reduced to 32 by XOR of the halves.
        temp = Double.doubleToLongBits(size);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(y);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(landX);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lensX);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "LogosGeometry(" +
                "size=" + size +
                ", y=" + y +
                ", landX=" + landX +
                ", lensX=" + lensX +
                ')';
    }
}
