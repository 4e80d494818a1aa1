/*
 * Draws the settings panel as a custom view and can cover it with a sequence of full-screen bitmap
 * pages. When fewer than two pages are set, or their progress is near 0, onDraw paints the title
 * and a numbered row list from labels and values. In that list the selected row is highlighted,
 * and colors follow the animated selectProgress and expandProgress. Otherwise onDraw cross-fades
 * neighbouring pages by pageProgress. On touch, a press shows the auto-hidden UI; a release either
 * notifies the dismiss listener or maps its y position to a row and notifies the select listener.
 */
package app.layout;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import cn.zenledor.landpixel.tv.MainActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public final class WallpaperPagerView extends View {
    private static final String TITLE = "SETTINGS / \u8bbe\u7f6e";
    public final SettingsOverlay config;
    /**
     * labels, values and pages are held as Object and cast to List where used; values may be
     * shorter than labels.
     */
    public Object labels = Collections.emptyList();
    public Object values = Collections.emptyList();
    public final Paint titlePaint;
    public final Paint indexPaint;
    public final Paint selectedPaint;
    public final Paint subtitlePaint;
    public final Paint dividerAccentPaint;
    public final Paint gradientPaint;
    public final Paint separatorPaint;
    public Object pages = Collections.emptyList();
    /**
     * A fraction from 0 to 1 across the pages: near 0 the settings list shows, and at or above
     * 0.998 only the last page shows.
     */
    public float pageProgress;
    public ValueAnimator pageAnimator;
    public ContentSourceCallback dismissListener;
    public ContentSourceCallback selectListener;
    /**
     * When set, a tap release goes to dismissListener instead of row selection.
     */
    public boolean dismissed;
    /**
     * selectedIndex, previousIndex and selectProgress drive the highlight hand-off: the new row
     * fades in while the old one fades out.
     */
    public int selectedIndex;
    public float selectProgress = 1.0f;
    public int previousIndex = -1;
    public ValueAnimator selectAnimator;
    /**
     * A fraction from 0 to 1 toward the expanded state; it fades out the row highlight and blends
     * text colors toward white.
     */
    public float expandProgress;
    public boolean expanded;
    public ValueAnimator expandAnimator;
    public final Paint bitmapPaint;
    public final int subtitleColor;
    public final int dividerColor;
    /**
     * Supplies the row highlight gradient, built on first use and then reused for every row and
     * frame.
     */
    public final Lazy shaderProvider;

    public WallpaperPagerView(SettingsOverlay settings, MainActivity activity) {
        super(activity);
        this.config = settings;
        {
            // Flag 1 enables anti-aliasing; each text paint uses the shared sans typeface, or the
            // system sans-serif when that is null.
            Paint p = new Paint(1);
            Typeface tf = PosterRenderer.sansTypeface;
            if (tf == null) {
                Typeface create = Typeface.create("sans-serif", 0);
                Intrinsics.checkNotNullExpressionValue(create, "create(...)");
                tf = create;
            }
            p.setTypeface(tf);
            p.setTextSize(15.0f * settings.uiScale);
            p.setColor(settings.tertiaryTextColor);
            this.titlePaint = p;
        }
        {
            Paint p2 = new Paint(1);
            Typeface tf2 = PosterRenderer.sansTypeface;
            if (tf2 == null) {
                Typeface create2 = Typeface.create("sans-serif", 0);
                Intrinsics.checkNotNullExpressionValue(create2, "create(...)");
                tf2 = create2;
            }
            p2.setTypeface(tf2);
            p2.setTextSize(13.0f * settings.uiScale);
            p2.setColor(settings.hintTextColor);
            this.indexPaint = p2;
        }
        {
            Paint p3 = new Paint(1);
            Typeface tf3 = PosterRenderer.sansTypeface;
            if (tf3 == null) {
                Typeface create3 = Typeface.create("sans-serif", 0);
                Intrinsics.checkNotNullExpressionValue(create3, "create(...)");
                tf3 = create3;
            }
            p3.setTypeface(tf3);
            p3.setTextSize(31.0f * settings.uiScale);
            // No color is set here because drawSettings sets one for each row before drawing.
            this.selectedPaint = p3;
        }
        {
            Paint p4 = new Paint(1);
            Typeface tf4 = PosterRenderer.sansTypeface;
            if (tf4 == null) {
                Typeface create4 = Typeface.create("sans-serif", 0);
                Intrinsics.checkNotNullExpressionValue(create4, "create(...)");
                tf4 = create4;
            }
            p4.setTypeface(tf4);
            p4.setTextSize(17.0f * settings.uiScale);
            p4.setColor(settings.tertiaryTextColor);
            this.subtitlePaint = p4;
        }
        Paint p5 = new Paint(1);
        p5.setColor(settings.accentColor);
        this.dividerAccentPaint = p5;
        this.gradientPaint = new Paint(1);
        Paint p6 = new Paint(1);
        p6.setColor(settings.faintWhiteColor);
        this.separatorPaint = p6;
        this.pages = Collections.emptyList();
        // Flag 2 enables bitmap filtering for the scaled page draws.
        this.bitmapPaint = new Paint(2);
        this.subtitleColor = Color.parseColor("#40FFFFFF");
        this.dividerColor = Color.parseColor("#33FF3B30");
        this.shaderProvider = LazyKt.lazy(new ContentSourceCallback(settings, 5));
    }

    public final void animatePages(float f, long j) {
        // Page fading needs at least two pages; with fewer, progress snaps to 0 and the settings
        // list shows.
        if (((List) this.pages).size() < 2) {
            this.pageProgress = 0.0f;
            invalidate();
            return;
        }
        ValueAnimator currentAnimator = this.pageAnimator;
        if (currentAnimator != null) currentAnimator.cancel();
        // Animating from the current progress means a reversal mid-fade continues from where it
        // is.
        if (this.pageProgress != f) {
            ValueAnimator va = ValueAnimator.ofFloat(this.pageProgress, f);
            va.setDuration(j);
            va.setInterpolator(Interpolators.standardInterpolator);
            va.addUpdateListener(new PageUpdateListener(this, 0));
            va.addListener(new AlphaEndListener(f, this));
            va.start();
            this.pageAnimator = va;
        } else if (f <= 0.0f) {
            ValueAnimator currentAnimator2 = this.pageAnimator;
            if (currentAnimator2 != null) currentAnimator2.cancel();
            this.pageProgress = 0.0f;
            recyclePages();
            invalidate();
        }
    }

    public final void drawSettings(Canvas canvas) {
        SettingsOverlay settings = this.config;
        float uiScale = settings.uiScale;
        float originX = (int) (0.0f * uiScale);
        float rawPadding = settings.padding;
        float panelPadding = uiScale * rawPadding;
        // Text starts at the scaled panel padding; startY is the title baseline at the scaled
        // header height.
        float startX = panelPadding + originX;
        float startY = settings.headerHeight * uiScale;
        float ls = 3.6f * uiScale;
        float x = startX;
        int i = 0;
        String title = TITLE;
        // Draw the title code point by code point with extra letter spacing
        while (i < 13) {
            int len = Character.charCount(title.codePointAt(i)) + i;
            String substring = title.substring(i, len);
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
            canvas.drawText(substring, x, startY, this.titlePaint);
            x += this.titlePaint.measureText(substring) + ls;
            i = len;
        }
        float uiScale2 = settings.uiScale;
        float headerGap = settings.headerGap;
        // Rows start headerGap below the title baseline; onTouchEvent uses the same offset to map
        // taps to rows.
        float listStartY = startY + (headerGap * uiScale2);
        float rowHeight = settings.rowHeight * uiScale2;
        Iterator it = ((Iterable) this.labels).iterator();
        int rowIndex = 0;
        while (it.hasNext()) {
            Object item = it.next();
            int rowIdxPlus1 = rowIndex + 1;
            // Guards against the row counter wrapping past Integer.MAX_VALUE.
            if (rowIndex < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            String label = (String) item;
            float rowTop = listStartY + (rowIndex * rowHeight);
            float f = rowHeight / 2.0f;
            // textY is the vertical middle of the row and anchors the index, label and subtitle
            // baselines.
            float textY = rowTop + f;
            float selectionProgress = this.selectProgress;
            // Highlight amount for this row. Once selection settles, only the selected row is 1.
            // Mid-animation the new row gets selectProgress and the old one its complement; for
            // example, at 0.25 the new row is 0.25 and the old one 0.75.
            float appearProgress = selectionProgress >= 1.0f
                    ? (rowIndex == this.selectedIndex ? 1.0f : 0.0f)
                    : (rowIndex == this.selectedIndex ? selectionProgress :
                       (rowIndex == this.previousIndex ? 1.0f - selectionProgress : 0.0f));
            // Expansion fades the highlight: with appearProgress 1 and expandProgress 0.5, the
            // alpha is 0.5.
            float rowBgAlpha = (1.0f - this.expandProgress) * appearProgress;
            // Skips a highlight too faint to see.
            if (rowBgAlpha > 0.002f) {
                LinearGradient gradient = (LinearGradient) this.shaderProvider.getValue();
                this.gradientPaint.setShader(gradient);
                this.gradientPaint.setAlpha((int) (rowBgAlpha * 255.0f));
                float f2 = settings.panelWidth;
                float f3 = settings.uiScale;
                float f4 = 6.0f * f3;
                // The highlight band starts 18 scaled units left of the text origin and is inset 6
                // units from the row's top and bottom.
                canvas.drawRect(originX - (18.0f * f3), f4 + rowTop, originX + ((f2 - 40.0f) * f3), (rowTop + rowHeight) - f4, this.gradientPaint);
                this.dividerAccentPaint.setAlpha((int) (rowBgAlpha * 255.0f));
                float f5 = settings.uiScale;
                float barHalf = 15.0f * f5;
                float barX = originX - (20.0f * f5);
                // A narrow accent bar, 3 scaled units wide and 30 tall and centred on the text
                // line, marks the highlighted row.
                canvas.drawRect(barX, textY - barHalf, originX - (17.0f * f5), textY + barHalf, this.dividerAccentPaint);
                // These paints are shared by every row, so their alpha goes back to opaque for
                // later draws.
                this.dividerAccentPaint.setAlpha(255);
                this.gradientPaint.setAlpha(255);
            }
            // The index color moves from hint to accent with appearProgress, then toward white
            // (-1) with expandProgress.
            this.indexPaint.setColor(Interpolators.blend(Interpolators.blend(settings.hintTextColor, settings.accentColor, appearProgress), -1, this.expandProgress));
            float f6 = settings.uiScale;
            // Row numbers are 1-based and padded to two digits: row 0 shows 01 and row 9 shows 10.
            canvas.drawText(StringsKt.padStart(String.valueOf(rowIdxPlus1), 2, '0'), startX, textY + (5.0f * f6), this.indexPaint);
            this.selectedPaint.setColor(Interpolators.blend(Interpolators.blend(settings.hintTextColor, settings.primaryTextColor, appearProgress), -1, this.expandProgress));
            Typeface labelTypeface;
            // The medium face takes over once a row is at least half highlighted, so during a
            // hand-off the weight flips at the midpoint.
            if (appearProgress >= 0.5f) {
                labelTypeface = PosterRenderer.mediumTypeface;
                if (labelTypeface == null) {
                    labelTypeface = Typeface.create("sans-serif-medium", 0);
                    Intrinsics.checkNotNullExpressionValue(labelTypeface, "create(...)");
                }
            } else {
                labelTypeface = PosterRenderer.sansTypeface;
                if (labelTypeface == null) {
                    labelTypeface = Typeface.create("sans-serif", 0);
                    Intrinsics.checkNotNullExpressionValue(labelTypeface, "create(...)");
                }
            }
            this.selectedPaint.setTypeface(labelTypeface);
            float f7 = settings.uiScale;
            canvas.drawText(label, startX + (42.0f * f7), textY + (11.0f * f7), this.selectedPaint);
            int rowIndex2 = rowIndex;
            // A missing or empty value draws no subtitle.
            String subtitle = (String) CollectionsKt.getOrNull((List) this.values, rowIndex2);
            if (subtitle == null) subtitle = "";
            if (subtitle.length() > 0) {
                int subAlpha = (this.subtitleColor);
                this.subtitlePaint.setColor(Interpolators.blend(Interpolators.blend(subAlpha, settings.secondaryTextColor, appearProgress), -1, this.expandProgress));
                float textWidth = this.subtitlePaint.measureText(subtitle);
                float f9 = settings.panelWidth;
                float f10 = settings.uiScale;
                // The subtitle is right-aligned, ending 6 scaled units before the right edge at
                // panelWidth times uiScale.
                canvas.drawText(subtitle, (originX + (f9 * f10)) - textWidth - (6.0f * f10), textY + (6.0f * f10), this.subtitlePaint);
            }
            // Every row but the last gets a one-unit separator along its bottom edge, tinted
            // toward dividerColor as that row's highlight grows.
            if (rowIndex2 < ((List) this.labels).size() - 1) {
                this.separatorPaint.setColor(Interpolators.blend(settings.faintWhiteColor, this.dividerColor, rowBgAlpha));
                float f11 = settings.uiScale;
                canvas.drawRect(originX - (20.0f * f11), (rowTop + rowHeight) - (1.0f * f11), originX + (settings.panelWidth * f11), rowTop + rowHeight, this.separatorPaint);
            }
            rowIndex = rowIdxPlus1;
        }
    }

    public final void recyclePages() {
        // The same bitmap may appear more than once; recycle each instance only once
        Set<Bitmap> uniqueBitmapSet = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Bitmap page : (Iterable<? extends Bitmap>) this.pages) {
            // isRecycled skips bitmaps already freed elsewhere.
            if (uniqueBitmapSet.add(page) && !page.isRecycled()) {
                page.recycle();
            }
        }
        // With pages emptied, onDraw falls back to the settings list.
        this.pages = Collections.emptyList();
    }

    public final void setSelectedIndex(int index) {
        // Reselecting the same row returns early so an ongoing hand-off is not restarted.
        if (this.selectedIndex == index) return;
        int oldIndex = this.selectedIndex;
        this.selectedIndex = index;
        ValueAnimator currentAnimator = this.selectAnimator;
        if (currentAnimator != null) currentAnimator.cancel();
        // The old index fades out while selectProgress runs from 0 to 1 over 180 ms; an
        // interrupted hand-off restarts from the most recent old index.
        this.previousIndex = oldIndex;
        this.selectProgress = 0.0f;
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        va.setDuration(180L);
        va.setInterpolator(Interpolators.standardInterpolator);
        va.addUpdateListener(new PageUpdateListener(this, 1));
        va.addListener(new AnimationCleanupListener(2, this));
        va.start();
        this.selectAnimator = va;
    }

    public final void setExpanded(boolean value) {
        if (this.expanded == value) return;
        this.expanded = value;
        float target = value ? 1.0f : 0.0f;
        ValueAnimator currentAnimator = this.expandAnimator;
        if (currentAnimator != null) currentAnimator.cancel();
        // Starting from the current expandProgress makes a toggle mid-animation reverse smoothly.
        ValueAnimator va = ValueAnimator.ofFloat(this.expandProgress, target);
        va.setDuration(240L);
        va.setInterpolator(Interpolators.standardInterpolator);
        va.addUpdateListener(new PageUpdateListener(this, 2));
        va.start();
        this.expandAnimator = va;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Object pagesList = this.pages;
        float progress = this.pageProgress;
        // The 0.002 threshold treats near-zero progress as no pages.
        if (((List) pagesList).size() < 2 || progress <= 0.002f) {
            drawSettings(canvas);
            return;
        }
        RectF destRect = new RectF(0.0f, 0.0f, getWidth(), getHeight());
        Paint activePaint = this.bitmapPaint;
        // Near the end only the last page is drawn, with no blend.
        if (progress >= 0.998f) {
            if (((List) pagesList).isEmpty()) throw new NoSuchElementException("List is empty.");
            canvas.drawBitmap((Bitmap) ((List) pagesList).get(((List) pagesList).size() - 1), null, destRect, activePaint);
            return;
        }
        // Cross-fade between the two pages around the current progress
        float scroll = progress * (((List) pagesList).size() - 1);
        // Clamping to size minus 2 keeps fromIndex + 1 in range. With 3 pages at progress 0.6,
        // scroll is 1.2, so page 1 draws at alpha 204 and page 2 at 51.
        int fromIndex = (int) scroll;
        int maxFrom = ((List) pagesList).size() - 2;
        if (fromIndex > maxFrom) fromIndex = maxFrom;
        float blend = scroll - fromIndex;
        activePaint.setAlpha((int) ((1.0f - blend) * 255.0f));
        canvas.drawBitmap((Bitmap) ((List) pagesList).get(fromIndex), null, destRect, activePaint);
        activePaint.setAlpha((int) (blend * 255.0f));
        canvas.drawBitmap((Bitmap) ((List) pagesList).get(fromIndex + 1), null, destRect, activePaint);
        // Restores full alpha for later single-page draws.
        activePaint.setAlpha(255);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        int action = event.getActionMasked();
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP. A press briefly shows the auto-hidden UI and
        // is consumed, so the matching release also arrives here.
        if (action != 0) {
            if (action == 1) {
                if (this.dismissed) {
                    ContentSourceCallback dismissCb = this.dismissListener;
                    if (dismissCb != null) dismissCb.invoke();
                    return true;
                }
                float y = event.getY();
                SettingsOverlay settings = this.config;
                // Removes the header and gap, matching where drawSettings starts the rows.
                float adjustedY = y - ((settings.headerHeight + settings.headerGap) * settings.uiScale);
                int clickedIndex = -1;
                if (!(adjustedY < 0.0f)) {
                    // Dividing by the scaled row height and truncating gives the row. For example,
                    // uiScale 1, header 100, gap 40, rowHeight 60 and y 250 give 110 / 60, which
                    // is row 1.
                    int idx = (int) (adjustedY / (settings.rowHeight * settings.uiScale));
                    if (idx >= 0 && idx < ((Collection) this.labels).size()) {
                        clickedIndex = idx;
                    }
                }
                // Taps above the list or below its last row fall through to default handling.
                if (clickedIndex >= 0) {
                    ContentSourceCallback selectCb = this.selectListener;
                    if (selectCb != null) selectCb.invoke(clickedIndex);
                    return true;
                }
            }
        } else {
            AutoHideController.showTemporarily();
            return true;
        }
        // Other actions, such as moves and cancels, get the default View handling.
        return super.onTouchEvent(event);
    }
}
