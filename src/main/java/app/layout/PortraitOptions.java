/*
 * Immutable bundle of nine optional inputs, each boxed so that null can stand for an unset value,
 * with null-aware equality, hashing and printing.
 */
package app.layout;

/**
 * Options for computing a portrait triptych. Any field may be null.
 */
public final class PortraitOptions {
    /**
     * Width and height values are whole-number Integers, while scales, sidebar width and logo
     * centre are Doubles; each may be null independently.
     */
    public final Integer screenWidth;
    public final Integer screenHeight;
    public final Integer imageWidth;
    public final Integer imageHeight;
    public final Double imageScale;
    public final Double sidebarWidth;
    /**
     * Held as free text with no set of allowed values here. Equality compares its content
     * case-sensitively, so "Left" and "left" differ.
     */
    public final String sidebarSide;
    public final Double logoScale;
    public final Double logoCenterY;

    /**
     * References are stored as given, with no range or null checks, so any combination of nulls
     * and any values, including negative or zero sizes, can be built.
     */
    public PortraitOptions(Integer screenWidth, Integer screenHeight, Integer imageWidth, Integer imageHeight,
            Double imageScale, Double sidebarWidth, String sidebarSide, Double logoScale, Double logoCenterY) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageScale = imageScale;
        this.sidebarWidth = sidebarWidth;
        this.sidebarSide = sidebarSide;
        this.logoScale = logoScale;
        this.logoCenterY = logoCenterY;
    }

    /**
     * Every field goes through Objects.equals because any of them may be null. The first mismatch
     * returns false.
     */
    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PortraitOptions)) return false;
        PortraitOptions that = (PortraitOptions) o;
        if (!java.util.Objects.equals(this.screenWidth, that.screenWidth)) return false;
        if (!java.util.Objects.equals(this.screenHeight, that.screenHeight)) return false;
        if (!java.util.Objects.equals(this.imageWidth, that.imageWidth)) return false;
        if (!java.util.Objects.equals(this.imageHeight, that.imageHeight)) return false;
        if (!java.util.Objects.equals(this.imageScale, that.imageScale)) return false;
        if (!java.util.Objects.equals(this.sidebarWidth, that.sidebarWidth)) return false;
        if (!java.util.Objects.equals(this.sidebarSide, that.sidebarSide)) return false;
        if (!java.util.Objects.equals(this.logoScale, that.logoScale)) return false;
        return java.util.Objects.equals(this.logoCenterY, that.logoCenterY);
    }

    @Override public final int hashCode() {
        // Each null field contributes 0 before the next multiplication by 31. An all-null instance
        // therefore hashes to 0. Integer fields contribute their int value; for example,
        // screenWidth 1080 with every other field null gives 1080 × 31^8.
        int r = this.screenWidth == null ? 0 : this.screenWidth.hashCode();
        r = 31 * r + (this.screenHeight == null ? 0 : this.screenHeight.hashCode());
        r = 31 * r + (this.imageWidth == null ? 0 : this.imageWidth.hashCode());
        r = 31 * r + (this.imageHeight == null ? 0 : this.imageHeight.hashCode());
        r = 31 * r + (this.imageScale == null ? 0 : this.imageScale.hashCode());
        r = 31 * r + (this.sidebarWidth == null ? 0 : this.sidebarWidth.hashCode());
        r = 31 * r + (this.sidebarSide == null ? 0 : this.sidebarSide.hashCode());
        r = 31 * r + (this.logoScale == null ? 0 : this.logoScale.hashCode());
        return 31 * r + (this.logoCenterY == null ? 0 : this.logoCenterY.hashCode());
    }

    /**
     * Null fields print as "null", so an unset option and the string "null" in sidebarSide look
     * the same in this output.
     */
    @Override public final String toString() {
        return "PortraitOptions(screenWidth=" + this.screenWidth + ", screenHeight=" + this.screenHeight + ", imageWidth=" + this.imageWidth + ", imageHeight=" + this.imageHeight + ", imageScale=" + this.imageScale + ", sidebarWidth=" + this.sidebarWidth + ", sidebarSide=" + this.sidebarSide + ", logoScale=" + this.logoScale + ", logoCenterY=" + this.logoCenterY + ")";
    }
}
