/*
 * Immutable rectangle with four double coordinates and a nullable boxed radius, giving value
 * equality, a matching hash and a readable string.
 */
package app.layout;

/**
 * A photo target rectangle: position, size, and optional corner radius.
 */
public final class PhotoBox {
    public final double x;
    public final double y;
    public final double width;
    public final double height;
    /**
     * Boxed so it can be null; a null radius equals only another null radius and adds 0 to the
     * hash.
     */
    public final Double radius;

    public PhotoBox(double x, double y, double width, double height, Double radius) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.radius = radius;
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoBox)) return false;
        PhotoBox that = (PhotoBox) o;
        // Coordinates are checked in declaration order, and the first one that differs returns
        // false.
        if (Double.compare(this.x, that.x) != 0) return false;
        if (Double.compare(this.y, that.y) != 0) return false;
        if (Double.compare(this.width, that.width) != 0) return false;
        if (Double.compare(this.height, that.height) != 0) return false;
        // The radius is a boxed Double, so it goes through Objects.equals rather than
        // Double.compare. The coordinates use Double.compare, so NaN equals NaN and 0.0 differs
        // from -0.0.
        return java.util.Objects.equals(this.radius, that.radius);
    }

    @Override public final int hashCode() {
        long t0 = Double.doubleToLongBits(this.x);
        int r = (int)(t0 ^ (t0 >>> 32));
        long t1 = Double.doubleToLongBits(this.y);
        r = 31 * r + (int)(t1 ^ (t1 >>> 32));
        long t2 = Double.doubleToLongBits(this.width);
        r = 31 * r + (int)(t2 ^ (t2 >>> 32));
        long t3 = Double.doubleToLongBits(this.height);
        r = 31 * r + (int)(t3 ^ (t3 >>> 32));
        // Double.hashCode folds the same bit pattern that Double.equals compares, so the radius
        // term keeps hashCode consistent with equals. A missing radius contributes 0, the same as
        // 0.0 would in a coordinate slot.
        return 31 * r + (this.radius == null ? 0 : this.radius.hashCode());
    }

    /**
     * A null radius prints as "radius=null".
     */
    @Override public final String toString() {
        return "PhotoBox(x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height + ", radius=" + this.radius + ")";
    }
}
