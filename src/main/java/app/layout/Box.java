/*
 * Immutable rectangle of doubles compared, hashed and printed field by field; nothing checks that
 * width or height is non-negative.
 */
package app.layout;

public final class Box {
    public final double height;
    public final double width;
    public final double x;
    public final double y;

    public Box(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Box)) {
            return false;
        }
        Box box = (Box) obj;
        // Double.compare keeps equality consistent with Double.hashCode, including for NaN and
        // signed zeros.
        if (Double.compare(this.x, box.x) != 0) {
            return false;
        }
        if (Double.compare(this.y, box.y) != 0) {
            return false;
        }
        if (Double.compare(this.width, box.width) != 0) {
            return false;
        }
        return Double.compare(this.height, box.height) == 0;
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(this.x);
        // Standard 31-multiplier combination in the order x, y, width, height; every field used by
        // equals takes part, so equal boxes hash alike.
        return (((((result * 31) + Double.hashCode(this.y)) * 31) + Double.hashCode(this.width)) * 31) + Double.hashCode(this.height);
    }

    @Override
    public String toString() {
        return "Box(x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height + ")";
    }
}
