/*
 * View overlay whose lengths are designed for a 1080-pixel-tall screen and scaled by the actual
 * height, so the frame keeps its proportions at any resolution. All drawing happens in onDraw with
 * one stroke Paint, whose color and width are reset before each group of lines.
 */
package app.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import cn.zenledor.landpixel.tv.MainActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Draws thin light brackets inside each corner, a red accent on the top-left
 * corner and small ruler ticks along the top and bottom edges.
 */
public final class CornerFrameView extends View {
    /**
     * Created once and reused by every onDraw; color and width are set there before each use, so
     * values from an earlier frame never carry over.
     */
    public final Paint strokePaint;

    public CornerFrameView(MainActivity activity) {
        super(activity, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        this.strokePaint = paint;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float height = (float) getHeight();
        float width = (float) getWidth();
        // A zero height would give a zero scale and invisible lines, so drawing is skipped until
        // the view has been laid out.
        if (height <= ((float) 0)) return;
        // Example: a 720-pixel-tall view gives scale 0.667, inset 22.7 and arm 20. Width only
        // places the right-edge lines and ticks; it does not affect size.
        float scale = height / ((float) 1080);
        float inset = ((float) 34) * scale;
        float arm = ((float) 30) * scale;
        Paint paint = this.strokePaint;
        paint.setStrokeWidth(((float) 1.2d) * scale);
        paint.setColor(Color.argb(58, 255, 255, 255));

        // Top-left bracket
        canvas.drawLine(inset, inset, inset + arm, inset, paint);
        canvas.drawLine(inset, inset, inset, inset + arm, paint);
        // Top-right bracket
        canvas.drawLine(width - inset - arm, inset, width - inset, inset, paint);
        canvas.drawLine(width - inset, inset, width - inset, inset + arm, paint);
        // Bottom-left bracket
        canvas.drawLine(inset, height - inset - arm, inset, height - inset, paint);
        canvas.drawLine(inset, height - inset, inset + arm, height - inset, paint);
        // Bottom-right bracket
        canvas.drawLine(width - inset, height - inset - arm, width - inset, height - inset, paint);
        canvas.drawLine(width - inset - arm, height - inset, width - inset, height - inset, paint);

        // Red accent on the top-left corner only.
        paint.setColor(Color.argb(170, 255, 59, 48));
        // Overdraws the first 55% of the top-left horizontal arm, 16.5 pixels at 1080 height.
        canvas.drawLine(inset, inset, inset + arm * ((float) 0.55d), inset, paint);

        // Five ruler ticks along the top and bottom edges.
        paint.setColor(Color.argb(28, 255, 255, 255));
        paint.setStrokeWidth(((float) 1) * scale);
        float tickHalf = ((float) 4) * scale;
        for (int i = 1; i < 6; i++) {
            // Ticks sit at one to five sixths of the width (320, 640, 960, 1280 and 1600 for
            // 1920), each spanning tickHalf either side of the inset line.
            float x = (((float) i) * width) / ((float) 6);
            canvas.drawLine(x, inset - tickHalf, x, inset + tickHalf, paint);
            canvas.drawLine(x, height - inset - tickHalf, x, height - inset + tickHalf, paint);
        }
    }
}
