/*
 * On every frame the animator's float goes into one of three progress fields of
 * WallpaperPagerView, chosen by kind, and invalidate makes the pager redraw from it.
 */
package app.layout;

import android.animation.ValueAnimator;

/** Writes an animated progress into the pager: kind 0 page, 1 selection, 2 expansion. */
public final class PageUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final WallpaperPagerView view;
    public final int kind;

    public PageUpdateListener(WallpaperPagerView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        if (kind == 0) {
            view.pageProgress = progress;
        } else if (kind == 1) {
            view.selectProgress = progress;
        } else {
            view.expandProgress = progress;
        }
        view.invalidate();
    }
}
