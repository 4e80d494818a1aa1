/*
 * Draws the title text of one wallpaper over an image page by passing the wallpaper, view size and
 * scale factor to PosterRenderer.drawTitleBlock on each draw. Both setters redraw only when the
 * value changes, and a size change also forces a redraw. The view never takes clicks or focus.
 */
package cn.zenledor.landpixel.tv.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.dump.Wallpaper;

import app.layout.PosterRenderer;
import app.layout.RenderContext;

/**
 * 简单图片页叠加层：不可点击、不可获取焦点，复用 PosterRenderer.drawTitleBlock 绘制当前壁纸的文案。
 */
public final class SimpleTextOverlay extends View {

    public Wallpaper wallpaper;
    public float scaleFactor = 1f;

    public SimpleTextOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
        setFocusable(false);
    }

    public final void setWallpaper(Wallpaper w) {
        // Compared by reference, so a different but equal wallpaper object still triggers a
        // redraw.
        if (wallpaper == w) return;
        wallpaper = w;
        invalidate();
    }

    public final void setScaleFactor(float s) {
        if (scaleFactor == s) return;
        scaleFactor = s;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Wallpaper w = wallpaper;
        // With no wallpaper set, the view stays empty.
        if (w == null) return;

        // 尚未布局时退回到屏幕尺寸
        int viewW = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int viewH = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        // Drawing is skipped if even the display size is not positive.
        if (viewW <= 0 || viewH <= 0) return;

        Context ctx = getContext();
        // A new RenderContext is built on every draw, so it always carries the current size and
        // scale factor.
        RenderContext drawCtx = new RenderContext(ctx, canvas, w, null, null, viewW, viewH, null, (double) scaleFactor, 640);
        PosterRenderer.drawTitleBlock(drawCtx);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }
}
