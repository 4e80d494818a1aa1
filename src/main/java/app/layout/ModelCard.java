/*
 * Builds and styles one template preview card in the settings overlay: a vertical LinearLayout
 * with a bordered preview image above a label strip. updateState finds the ItemRow whose container
 * is this card and checks whether it is the overlay's selected row. For interactive cards it also
 * checks whether the card's kind matches PosterRenderer.getTemplate, then picks border, label and
 * fill colors. animateStroke and animateFill store the requested target and run a 240 ms
 * animation, skipping requests equal to the last target and cancelling any one still running.
 */
package app.layout;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenledor.landpixel.tv.R;

import java.util.Iterator;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class ModelCard {
    public final SettingsOverlay config;
    public final CardKind kind;
    public final LinearLayout container;
    public final TextView label;
    public final GradientDrawable borderDrawable;
    public final GradientDrawable fillDrawable;
    /**
     * When false, the preview image is drawn at 24% opacity, and updateState uses only the
     * tertiary or faint border and the dim fill.
     */
    public final boolean interactive;
    /**
     * strokeColor, strokeWidth and fillColor hold the last requested targets, not the colors on
     * screen mid-animation; the animate methods compare against them to skip repeat requests.
     */
    public int strokeColor;
    public int strokeWidth;
    public int fillColor;
    /**
     * Start values passed to each new stroke or fill animation; they are set in the constructor.
     */
    public int startStrokeColor;
    public int baseStrokeWidth;
    public int startFillColor;
    public ValueAnimator strokeAnimator;
    public ValueAnimator fillAnimator;

    public ModelCard(SettingsOverlay settings, CardKind kind, boolean interactive) {
        Intrinsics.checkNotNullParameter(kind, "kind");
        this.config = settings;
        this.kind = kind;
        this.interactive = interactive;
        this.container = new LinearLayout(settings.activity);
        // Orientation 1 is vertical, which stacks the image above the label.
        this.container.setOrientation(1);
        ImageView imageView = new ImageView(settings.activity);
        TextView createLabel = settings.createLabel(kind.label, 17.0f, settings.secondaryTextColor, 400);
        this.label = createLabel;
        this.borderDrawable = new GradientDrawable();
        this.borderDrawable.setColor(SettingsOverlay.SCRIM_COLOR);
        // The border width scales with uiScale, and the int cast truncates, so a uiScale below 1
        // gives a width of 0.
        this.borderDrawable.setStroke((int) (1.0f * settings.uiScale), settings.faintWhiteColor);
        this.fillDrawable = new GradientDrawable();
        this.fillDrawable.setColor(SettingsOverlay.DIM_COLOR);
        this.startStrokeColor = settings.faintWhiteColor;
        this.baseStrokeWidth = (int) (1.0f * settings.uiScale);
        this.strokeColor = this.startStrokeColor;
        this.strokeWidth = this.baseStrokeWidth;
        this.startFillColor = SettingsOverlay.DIM_COLOR;
        this.fillColor = SettingsOverlay.DIM_COLOR;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int imageRes;
        // Maps the kind's ordinal to its preview drawable; an ordinal outside 0 to 6 throws.
        switch (kind.ordinal()) {
            case 0: imageRes = R.drawable.model_simple; break;
            case 1: imageRes = R.drawable.model_pure; break;
            case 2: imageRes = R.drawable.model_classic_right; break;
            case 3: imageRes = R.drawable.model_classic_left; break;
            case 4: imageRes = R.drawable.model_glass; break;
            case 5: imageRes = R.drawable.model_glass_info; break;
            case 6: imageRes = R.drawable.model_glass_frame; break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        imageView.setImageResource(imageRes);
        if (!interactive) {
            imageView.setAlpha(0.24f);
        }
        // The scaled one-unit padding keeps the border stroke visible around the image and label.
        int padding = (int) (1.0f * settings.uiScale);
        this.container.setPadding(padding, padding, padding, padding);
        this.container.setBackground(this.borderDrawable);
        // The image fills the width at a fixed scaled height of 158, and the label below wraps its
        // content.
        this.container.addView(imageView, new LinearLayout.LayoutParams(-1, (int) (158.0f * settings.uiScale)));
        int hPad = (int) (10.0f * settings.uiScale);
        int vPad = (int) (8.0f * settings.uiScale);
        createLabel.setPadding(hPad, vPad, hPad, vPad);
        createLabel.setBackground(this.fillDrawable);
        this.container.addView(createLabel, new LinearLayout.LayoutParams(-1, -2));
    }

    public final void animateStroke(int targetColor, int targetWidth) {
        // A repeat request for the current target returns early, so a running animation is not
        // restarted.
        if (targetColor == this.strokeColor && targetWidth == this.strokeWidth) return;
        this.strokeColor = targetColor;
        this.strokeWidth = targetWidth;
        ValueAnimator currentAnimator = this.strokeAnimator;
        if (currentAnimator != null) currentAnimator.cancel();
        // The animation always runs from the constructor's start values, not from the previous
        // target.
        int fromColor = this.startStrokeColor;
        int fromWidth = this.baseStrokeWidth;
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        va.setDuration(240L);
        va.setInterpolator(Interpolators.standardInterpolator);
        va.addUpdateListener(new PaintUpdateListener(this, fromColor, targetColor, fromWidth, targetWidth));
        va.start();
        this.strokeAnimator = va;
    }

    public final void animateFill(int targetColor) {
        if (targetColor == this.fillColor) return;
        this.fillColor = targetColor;
        ValueAnimator currentAnimator = this.fillAnimator;
        if (currentAnimator != null) currentAnimator.cancel();
        int fromColor = this.startFillColor;
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        va.setDuration(240L);
        va.setInterpolator(Interpolators.standardInterpolator);
        va.addUpdateListener(new FillUpdateListener(this, fromColor, targetColor, 1));
        va.start();
        this.fillAnimator = va;
    }

    public final void updateState() {
        ItemRow item;
        SettingsOverlay settings = this.config;
        TextView labelView = this.label;
        LinearLayout lin = this.container;
        Object obj = null;
        boolean selected;
        int labelColor;
        // Non-interactive cards change only on selection, switching between a tertiary and a faint
        // border while keeping the dim fill.
        if (!interactive) {
            // Finds the row by identity of its container; a card with no matching row is never
            // selected.
            Iterator it = ((Iterable) settings.rows).iterator();
            while (true) {
                if (!it.hasNext()) break;
                Object element = it.next();
                if (((ItemRow) element).container == lin) { obj = element; break; }
            }
            item = (ItemRow) obj;
            selected = item != null && settings.rows.indexOf(item) == settings.itemIndex;
            int borderColor = selected ? settings.tertiaryTextColor : settings.faintWhiteColor;
            int borderWidth = selected ? (int) (2.0f * settings.uiScale) : (int) (1.0f * settings.uiScale);
            animateStroke(borderColor, borderWidth);
            labelColor = selected ? settings.secondaryTextColor : settings.hintTextColor;
            Interpolators.applyTextColor(labelView, labelColor);
            this.animateFill(SettingsOverlay.DIM_COLOR);
        } else {
            Iterator it2 = ((Iterable) settings.rows).iterator();
            while (true) {
                if (!it2.hasNext()) { item = null; break; }
                Object element2 = it2.next();
                if (((ItemRow) element2).container == lin) { item = (ItemRow) element2; break; }
            }
            selected = item != null && settings.rows.indexOf(item) == settings.itemIndex;
            // isCurrent marks the card whose kind equals the template returned by
            // PosterRenderer.getTemplate.
            CardKind currentKind = PosterRenderer.getTemplate(settings.activity);
            boolean isCurrent = this.kind == currentKind;
            // Selection outranks current: a selected card gets the accent border even if it is
            // also current, and a current but unselected card gets the soft accent. Either case
            // gets the 2-unit border.
            int borderColor = selected ? settings.accentColor :
                              (isCurrent ? settings.accentSoftColor : settings.faintWhiteColor);
            int borderWidth = (selected || isCurrent) ? (int) (2.0f * settings.uiScale) : (int) (1.0f * settings.uiScale);
            animateStroke(borderColor, borderWidth);
            labelColor = (selected || isCurrent) ? settings.primaryTextColor : settings.tertiaryTextColor;
            Interpolators.applyTextColor(labelView, labelColor);
            // The accent-shade fill follows only the current template, never the selection.
            this.animateFill(isCurrent ? SettingsOverlay.ACCENT_SHADE_COLOR : SettingsOverlay.DIM_COLOR);
        }
    }
}
