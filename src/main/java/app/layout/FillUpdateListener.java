package app.layout;

import android.animation.ValueAnimator;

/** Moves a card's label fill between two colours; the shown colour is kept in startFillColor. */
public final class FillUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ModelCard card;
    public final int fromColor;
    public final int toColor;
    // 1 = the label fill, the only kind ModelCard uses.
    public final int kind;

    public FillUpdateListener(ModelCard card, int fromColor, int toColor, int kind) {
        this.card = card;
        this.fromColor = fromColor;
        this.toColor = toColor;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int color = Interpolators.blend(fromColor, toColor, (Float) animation.getAnimatedValue());
        card.fillDrawable.setColor(color);
        card.startFillColor = color;
    }
}
