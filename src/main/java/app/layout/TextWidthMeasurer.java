/*
 * Wraps measureTextWidth as a Function1 for ellipsizeWith: invoke casts its argument to String and
 * returns that string's width with zero extra spacing, as a Float. Every mode value takes the same
 * branch.
 */
package app.layout;

import android.graphics.Paint;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TextWidthMeasurer implements Function1<Object, Object> {
    public final int mode;
    public final Paint paint;

    public TextWidthMeasurer(Paint paint, int mode) {
        this.mode = mode;
        this.paint = paint;
    }

    @Override
    public Object invoke(Object obj) {
        String text = (String) obj;
        switch (this.mode) {
            case 0:
            default:
                Intrinsics.checkNotNullParameter(text, "s");
                return Float.valueOf(TextRendererKt.measureTextWidth(this.paint, text, ((float) 0) * ((float) 0)));
        }
    }
}
