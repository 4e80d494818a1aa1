/*
 * Immutable value holding three double panel widths; equals compares them in order with
 * Double.compare, and hashCode folds each one's bit pattern, so two instances that are equal
 * always hash alike.
 */
package app.layout;

/**
 * Widths of the left, middle and right panels.
 */
public final class PanelWidths {
    public final double left;
    public final double middle;
    public final double right;

    public PanelWidths(double left, double middle, double right) {
        this.left = left;
        this.middle = middle;
        this.right = right;
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PanelWidths)) return false;
        PanelWidths that = (PanelWidths) o;
        if (Double.compare(this.left, that.left) != 0) return false;
        if (Double.compare(this.middle, that.middle) != 0) return false;
        return Double.compare(this.right, that.right) == 0;
    }

    /**
     * Each width's 64-bit pattern is folded into an int by XOR-ing its high half into its low
     * half, and the running total is multiplied by 31 before the next width is added; 0.0 folds to
     * 0, and 1.0 (bits 0x3FF0000000000000) folds to 0x3FF00000.
     */
    @Override public final int hashCode() {
        long t0 = Double.doubleToLongBits(this.left);
        int r = (int)(t0 ^ (t0 >>> 32));
        long t1 = Double.doubleToLongBits(this.middle);
        r = 31 * r + (int)(t1 ^ (t1 >>> 32));
        long t2 = Double.doubleToLongBits(this.right);
        return 31 * r + (int)(t2 ^ (t2 >>> 32));
    }

    @Override public final String toString() {
        return "PanelWidths(left=" + this.left + ", middle=" + this.middle + ", right=" + this.right + ")";
    }
}
