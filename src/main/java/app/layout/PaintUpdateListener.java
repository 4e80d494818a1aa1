package app.layout;

import android.animation.ValueAnimator;

/**
 * Moves a card's border from one colour and width to another. The shown values are kept in
 * startStrokeColor/baseStrokeWidth, where the next animation starts from.
 */
public final class PaintUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ModelCard card;
    public final int fromColor;
    public final int toColor;
    public final int fromWidth;
    public final int toWidth;

    public PaintUpdateListener(ModelCard card, int fromColor, int toColor, int fromWidth, int toWidth) {
        this.card = card;
        this.fromColor = fromColor;
        this.toColor = toColor;
        this.fromWidth = fromWidth;
        this.toWidth = toWidth;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        int color = Interpolators.blend(fromColor, toColor, progress);
        int width = Math.round(fromWidth + (toWidth - fromWidth) * progress);
        card.borderDrawable.setStroke(width, color);
        card.startStrokeColor = color;
        card.baseStrokeWidth = width;
    }
}
