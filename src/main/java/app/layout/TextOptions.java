/*
 * Immutable text style read by drawTextWithOptions and drawMultilineText, compared and hashed by
 * all seven fields.
 */
package app.layout;

import kotlin.jvm.internal.Intrinsics;

public final class TextOptions {
    public final TextAlign align;
    public final int color;
    public final float fontSize;
    public final int fontWeight;
    public final float letterSpacing;
    public final float lineHeight;
    public final float maxWidth;

    /**
     * defaultsMask acts as a set of default-argument flags: a set bit discards the letterSpacing
     * or align that was passed. Other bits are ignored. For example, mask 48 gives spacing 0 and
     * LEFT whatever was passed. align must be non-null after this defaulting.
     */
    public TextOptions(float fontSize, float lineHeight, int fontWeight, int color, float letterSpacing, TextAlign align, int defaultsMask) {
        // Bits 16 and 32 of the mask select the default letter spacing and alignment.
        if ((defaultsMask & 16) != 0) {
            letterSpacing = 0.0f;
        }
        if ((defaultsMask & 32) != 0) {
            align = TextAlign.LEFT;
        }
        Intrinsics.checkNotNullParameter(align, "align");
        this.fontSize = fontSize;
        this.lineHeight = lineHeight;
        this.fontWeight = fontWeight;
        this.color = color;
        this.letterSpacing = letterSpacing;
        this.align = align;
        // maxWidth is not a parameter and is always 0, but it still takes part in equals, hashCode
        // and toString.
        this.maxWidth = 0.0f;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextOptions)) {
            return false;
        }
        TextOptions textOptions = (TextOptions) obj;
        // Float.compare makes a NaN size equal to itself, so an instance holding NaN still equals
        // a copy of itself.
        if (Float.compare(this.fontSize, textOptions.fontSize) != 0) {
            return false;
        }
        if (Float.compare(this.lineHeight, textOptions.lineHeight) != 0) {
            return false;
        }
        if (this.fontWeight != textOptions.fontWeight) {
            return false;
        }
        if (this.color != textOptions.color) {
            return false;
        }
        if (Float.compare(this.letterSpacing, textOptions.letterSpacing) != 0) {
            return false;
        }
        // Enum constants are singletons, so identity comparison is enough.
        if (this.align != textOptions.align) {
            return false;
        }
        return Float.compare(this.maxWidth, textOptions.maxWidth) == 0;
    }

    public int hashCode() {
        int result = Float.hashCode(this.fontSize);
        return (((((((((((result * 31) + Float.hashCode(this.lineHeight)) * 31) + Integer.hashCode(this.fontWeight)) * 31) + Integer.hashCode(this.color)) * 31) + Float.hashCode(this.letterSpacing)) * 31) + this.align.hashCode()) * 31) + Float.hashCode(this.maxWidth);
    }

    public String toString() {
        return "TextOpt(fontSize=" + this.fontSize + ", lineHeight=" + this.lineHeight + ", fontWeight=" + this.fontWeight + ", color=" + this.color + ", letterSpacing=" + this.letterSpacing + ", align=" + this.align + ", maxWidth=" + this.maxWidth + ")";
    }
}
