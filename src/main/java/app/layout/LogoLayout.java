/*
 * Holds six doubles fixed at construction and gives them value semantics: equals, hashCode and
 * toString all read the same six fields in the same order, so two layouts built from equal numbers
 * act as equal keys in hash maps and sets.
 */
package app.layout;

/**
 * Placement of the two logos around a center point: the logo size, the center, the shared top
 * edge logoY, and the left edges landX and lensX. Compared field by field.
 */
public final class LogoLayout {

    public final double size;
    public final double centerX;
    public final double centerY;
    public final double logoY;
    public final double landX;
    public final double lensX;

    /**
     * Stores each argument as given, with no range or NaN check.
     */
    public LogoLayout(final double size, final double centerX, final double centerY,
                 final double logoY, final double landX, final double lensX) {
        this.size = size;
        this.centerX = centerX;
        this.centerY = centerY;
        this.logoY = logoY;
        this.landX = landX;
        this.lensX = lensX;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof LogoLayout)) return false;
        final LogoLayout other = (LogoLayout) o;
        // Double.compare rather than == makes NaN equal to NaN and 0.0 unequal to -0.0, which
        // keeps equals consistent with the bit-based hashCode below.
        return Double.compare(size, other.size) == 0
                && Double.compare(centerX, other.centerX) == 0
                && Double.compare(centerY, other.centerY) == 0
                && Double.compare(logoY, other.logoY) == 0
                && Double.compare(landX, other.landX) == 0
                && Double.compare(lensX, other.lensX) == 0;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(size);
        // Folds each double's 64 bits into 32 by XOR of its two halves; for size 1.0 the bits
        // 0x3FF0000000000000 give 0x3FF00000, and each later field joins as 31 * result plus its
        // own fold.
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(centerX);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(centerY);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(logoY);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(landX);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lensX);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "LogoLayout(" +
                "size=" + size +
                ", centerX=" + centerX +
                ", centerY=" + centerY +
                ", logoY=" + logoY +
                ", landX=" + landX +
                ", lensX=" + lensX +
                ')';
    }
}
