/*
 * Horizontal anchor for drawTextWithOptions, which branches on ordinal, so order matters.
 */
package app.layout;

public enum TextAlign {
    LEFT,
    CENTER,
    RIGHT
}
