/*
 * Immutable result holding the screen and image sizes, sidebar settings, derived widths, heights
 * and centres, panel widths, a raw list of panels and an optional logo. Equality checks every
 * stored field, plus a fixed tilt constant of 100.0. Primitive doubles go through Double.compare,
 * while sidebarSide and logo are compared null-safely. The hash folds the same values, with tilt
 * included, in the same order.
 */
package app.layout;

import java.util.List;

/**
 * Computed portrait triptych layout.
 */
public final class PortraitTriptychLayout {
    public final double screenWidth;
    public final double screenHeight;
    public final double imageWidth;
    public final double imageHeight;
    public final double imageScale;
    public final double sidebarWidth;
    public final String sidebarSide;
    public final double river;
    public final double seg;
    public final PanelWidths panelWidths;
    public final double sideWidth;
    public final double sideHeight;
    public final double middleWidth;
    public final double middleHeight;
    public final double middleCenterX;
    public final double logoCenterX;
    /**
     * Raw List with no element type, so equality and hashing depend on each element's own equals
     * and hashCode and on element order.
     */
    public final List panels;
    /**
     * May be null; equals and hashCode handle a null logo, but panelWidths and panels are
     * dereferenced directly.
     */
    public final LogoLayout logo;

    /**
     * The panels list reference is stored as passed, without copying, so later changes to the
     * caller's list show through this object and alter its equality and hash.
     */
    public PortraitTriptychLayout(double screenWidth, double screenHeight, double imageWidth, double imageHeight,
            double imageScale, double sidebarWidth, String sidebarSide, double river, double seg,
            PanelWidths panelWidths, double sideWidth, double sideHeight, double middleWidth, double middleHeight,
            double middleCenterX, double logoCenterX, List panels, LogoLayout logo) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageScale = imageScale;
        this.sidebarWidth = sidebarWidth;
        this.sidebarSide = sidebarSide;
        this.river = river;
        this.seg = seg;
        this.panelWidths = panelWidths;
        this.sideWidth = sideWidth;
        this.sideHeight = sideHeight;
        this.middleWidth = middleWidth;
        this.middleHeight = middleHeight;
        this.middleCenterX = middleCenterX;
        this.logoCenterX = logoCenterX;
        this.panels = panels;
        this.logo = logo;
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PortraitTriptychLayout)) return false;
        PortraitTriptychLayout that = (PortraitTriptychLayout) o;
        if (Double.compare(this.screenWidth, that.screenWidth) != 0) return false;
        if (Double.compare(this.screenHeight, that.screenHeight) != 0) return false;
        if (Double.compare(this.imageWidth, that.imageWidth) != 0) return false;
        if (Double.compare(this.imageHeight, that.imageHeight) != 0) return false;
        if (Double.compare(this.imageScale, that.imageScale) != 0) return false;
        if (Double.compare(this.sidebarWidth, that.sidebarWidth) != 0) return false;
        // The only nullable field among the first group, so it uses Objects.equals instead of
        // Double.compare.
        if (!java.util.Objects.equals(this.sidebarSide, that.sidebarSide)) return false;
        if (Double.compare(this.river, that.river) != 0) return false;
        // tilt is fixed at 100.0
        if (Double.compare(100.0, 100.0) != 0) return false;
        if (Double.compare(this.seg, that.seg) != 0) return false;
        // Throws NullPointerException if this layout's panelWidths is null; a null on the other
        // side simply returns false.
        if (!this.panelWidths.equals(that.panelWidths)) return false;
        if (Double.compare(this.sideWidth, that.sideWidth) != 0) return false;
        if (Double.compare(this.sideHeight, that.sideHeight) != 0) return false;
        if (Double.compare(this.middleWidth, that.middleWidth) != 0) return false;
        if (Double.compare(this.middleHeight, that.middleHeight) != 0) return false;
        if (Double.compare(this.middleCenterX, that.middleCenterX) != 0) return false;
        if (Double.compare(this.logoCenterX, that.logoCenterX) != 0) return false;
        // List equality is element by element in order, so the same panels in a different order
        // make the layouts unequal. A null panels on this side throws.
        if (!this.panels.equals(that.panels)) return false;
        return java.util.Objects.equals(this.logo, that.logo);
    }

    /**
     * The fields are folded in the same order equals checks them, so equal layouts get equal
     * hashes.
     */
    @Override public final int hashCode() {
        long t0 = Double.doubleToLongBits(this.screenWidth);
        int r = (int)(t0 ^ (t0 >>> 32));
        long t1 = Double.doubleToLongBits(this.screenHeight);
        r = 31 * r + (int)(t1 ^ (t1 >>> 32));
        long t2 = Double.doubleToLongBits(this.imageWidth);
        r = 31 * r + (int)(t2 ^ (t2 >>> 32));
        long t3 = Double.doubleToLongBits(this.imageHeight);
        r = 31 * r + (int)(t3 ^ (t3 >>> 32));
        long t4 = Double.doubleToLongBits(this.imageScale);
        r = 31 * r + (int)(t4 ^ (t4 >>> 32));
        long t5 = Double.doubleToLongBits(this.sidebarWidth);
        r = 31 * r + (int)(t5 ^ (t5 >>> 32));
        r = 31 * r + (this.sidebarSide == null ? 0 : this.sidebarSide.hashCode());
        long t6 = Double.doubleToLongBits(this.river);
        r = 31 * r + (int)(t6 ^ (t6 >>> 32));
        // tilt is fixed at 100.0
        long t7 = Double.doubleToLongBits(100.0);
        r = 31 * r + (int)(t7 ^ (t7 >>> 32));
        long t8 = Double.doubleToLongBits(this.seg);
        r = 31 * r + (int)(t8 ^ (t8 >>> 32));
        r = 31 * r + this.panelWidths.hashCode();
        long t9 = Double.doubleToLongBits(this.sideWidth);
        r = 31 * r + (int)(t9 ^ (t9 >>> 32));
        long t10 = Double.doubleToLongBits(this.sideHeight);
        r = 31 * r + (int)(t10 ^ (t10 >>> 32));
        long t11 = Double.doubleToLongBits(this.middleWidth);
        r = 31 * r + (int)(t11 ^ (t11 >>> 32));
        long t12 = Double.doubleToLongBits(this.middleHeight);
        r = 31 * r + (int)(t12 ^ (t12 >>> 32));
        long t13 = Double.doubleToLongBits(this.middleCenterX);
        r = 31 * r + (int)(t13 ^ (t13 >>> 32));
        long t14 = Double.doubleToLongBits(this.logoCenterX);
        r = 31 * r + (int)(t14 ^ (t14 >>> 32));
        // List.hashCode combines element hashes in order, so it is consistent with the
        // order-sensitive list equality above.
        r = 31 * r + this.panels.hashCode();
        return 31 * r + (this.logo == null ? 0 : this.logo.hashCode());
    }

    /**
     * Tilt is printed as a literal 100.0 between river and seg, not read from a field.
     */
    @Override public final String toString() {
        return "PortraitTriptychLayout(screenWidth=" + this.screenWidth + ", screenHeight=" + this.screenHeight + ", imageWidth=" + this.imageWidth + ", imageHeight=" + this.imageHeight + ", imageScale=" + this.imageScale + ", sidebarWidth=" + this.sidebarWidth + ", sidebarSide=" + this.sidebarSide + ", river=" + this.river + ", tilt=100.0, seg=" + this.seg + ", panelWidths=" + this.panelWidths + ", sideWidth=" + this.sideWidth + ", sideHeight=" + this.sideHeight + ", middleWidth=" + this.middleWidth + ", middleHeight=" + this.middleHeight + ", middleCenterX=" + this.middleCenterX + ", logoCenterX=" + this.logoCenterX + ", panels=" + this.panels + ", logo=" + this.logo + ")";
    }
}
