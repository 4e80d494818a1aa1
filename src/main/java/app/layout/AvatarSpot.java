/*
 * Immutable position and size stored as doubles, with value-based equals, hashCode and toString,
 * so equal spots can be compared or used as map keys.
 */
package app.layout;

public final class AvatarSpot {
    public final double size;
    public final double x;
    public final double y;

    public AvatarSpot(double x, double y, double size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AvatarSpot)) {
            return false;
        }
        AvatarSpot avatarSpot = (AvatarSpot) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which matches
        // Double.hashCode, so equal spots always hash alike.
        if (Double.compare(this.x, avatarSpot.x) != 0) {
            return false;
        }
        if (Double.compare(this.y, avatarSpot.y) != 0) {
            return false;
        }
        return Double.compare(this.size, avatarSpot.size) == 0;
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(this.x);
        return (((result * 31) + Double.hashCode(this.y)) * 31) + Double.hashCode(this.size);
    }

    @Override
    public String toString() {
        return "AvatarSpot(x=" + this.x + ", y=" + this.y + ", size=" + this.size + ")";
    }
}
