/*
 * Holds shared color constants, each one white at some alpha: Color.argb with red, green and blue
 * at 255, or -1, which as a packed ARGB int is fully opaque white. Several names share the same
 * value, so changing one name's value leaves the others alone.
 */
package app.layout;

import android.graphics.Color;

public abstract class ColorPalette {
    public static final int FAINT_TEXT_ALT = Color.argb(148, 255, 255, 255);
    public static final int MUTED_WHITE = Color.argb(235, 255, 255, 255);
    public static final int PRIMARY_WHITE = -1;
    public static final int SOFT_WHITE = Color.argb(235, 255, 255, 255);
    public static final int FAINT_TEXT = Color.argb(148, 255, 255, 255);
    public static final int DIM_TEXT = Color.argb(168, 255, 255, 255);
    public static final int ACCENT_WHITE = -1;
    public static final int SUBTLE_TEXT = Color.argb(168, 255, 255, 255);
    public static final int WHITE_ALPHA_199 = Color.argb(199, 255, 255, 255);
    public static final int WHITE = -1;
    public static final int WHITE_ALPHA_209 = Color.argb(209, 255, 255, 255);
    public static final int WHITE_ALPHA_189 = Color.argb(189, 255, 255, 255);
}
