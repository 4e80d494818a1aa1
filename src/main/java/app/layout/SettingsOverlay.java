/*
 * SettingsOverlay builds and drives a two-level TV settings panel. The constructor stacks a
 * background image, a dark scrim, the category pager and a hidden detail panel in the overlay,
 * later children drawing on top. setVisible fades the whole layer, and handleKey routes keys by
 * panelState, moving categoryIndex in the list or itemIndex over the rows of the open category.
 * openCategory rebuilds those rows from the PosterRenderer settings, each row holding a callback
 * that applies its choice, and updateSelectionStates then repaints highlights, label colours and
 * cards. refreshCategoryLabels shows each category's current value, and loadBackground swaps the
 * blurred backdrop.
 */
package app.layout;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import animation.MainTask;
import animation.SettingsTask;

import cn.zenledor.landpixel.tv.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The settings panel on the settings_overlay layer: the category list (a WallpaperPagerView) on the
 * left and, once a category is open, its options in a detail panel to the right of it. panelState
 * is 1 while the category list has the keys and 2 while a category is open. Sizes are design px
 * at 1080p and are multiplied by uiScale.
 */
public final class SettingsOverlay {
    /**
     * The top byte of each colour is alpha: 0x66 is 40 %, 0x99 is 60 % and 0x40 is 25 %.
     */
    public static final int SCRIM_COLOR = 0x66000000;
    public static final int DIM_COLOR = 0x99000000;
    public static final int ACCENT_SHADE_COLOR = 0x40FF3B30;

    /**
     * The white text colours go from full alpha down through 80 %, 60 % and 40 %. Focused rows use
     * primary, enabled rows secondary, and disabled rows hint.
     */
    public final int primaryTextColor = 0xFFFFFFFF;
    public final int secondaryTextColor = 0xCCFFFFFF;
    public final int tertiaryTextColor = 0x99FFFFFF;
    public final int hintTextColor = 0x66FFFFFF;
    public final int faintWhiteColor = 0x1FFFFFFF;
    /**
     * The accent red comes at full alpha, 60 % and 20 %. The faint one fills the highlight of list
     * rows.
     */
    public final int accentColor = 0xFFFF3B30;
    public final int accentSoftColor = 0x99FF3B30;
    public final int accentFaintColor = 0x33FF3B30;

    /**
     * panelWidth sets the width of the category list and is also part of the detail panel's left
     * offset (96 + 600 + 48).
     */
    public final float panelWidth = 600f;
    public final float padding = 0f;
    public final float headerHeight = 40f;
    public final float headerGap = 36f;
    public final float rowHeight = 76f;
    /**
     * uiScale is read once in the constructor. Views built there keep that scale, while
     * createLabel, openCategory and layoutDetailPanel read the field again on each call.
     */
    public float uiScale;

    public final MainActivity activity;
    public final FrameLayout overlay;
    // Setting changes go to MainTask 7.
    public final Function1<Object, Object> settingChangeListener;
    // Bytes held by the image cache (MainTask 9).
    public final Function0<Object> cacheSizeSupplier;
    // The playlist suppliers (MainTask 10 and 0); no page needs them.
    public final Function0<Object> playlistSupplier;
    public final Function0<Object> readyPlaylistSupplier;
    /**
     * Its result is joined into the favorites row text as it is, so whatever it returns is
     * printed.
     */
    public final Function0<Object> favoritesCountSupplier;
    // The years the content page offers (List<Integer>).
    public final Function0<Object> yearsSupplier;
    // Set by MainActivity after construction.
    public Function0<Object> bitmapSupplier;
    /**
     * The listener may be null. It is called with TRUE each time the panel opens.
     */
    public MainTask visibilityListener;
    /**
     * loadBackground makes a blurred copy only while this is set; otherwise the backdrop is
     * cleared.
     */
    public boolean captureEnabled;
    /**
     * isHiding is set when the fade-out starts and cleared by setVisible(true). While it is set,
     * isVisible reports false even though the layer is still on screen.
     */
    public boolean isHiding;

    public int panelState = 1;
    /**
     * categoryIndex is an index into PageItem.PAGES. Opening the panel does not reset it, so the
     * list reopens on the last category.
     */
    public int categoryIndex;
    /**
     * itemIndex is an index into rows. openCategory resets it to the marked row.
     */
    public int itemIndex;
    /**
     * A row's position here is the index its RowClickListener was given in addRow.
     */
    public List<ItemRow> rows = new ArrayList<>();

    public final WallpaperPagerView carousel;
    public final LinearLayout detailPanel;
    public TextView hintView;
    public final OverlayAction hideAction;

    private final ImageView backgroundView;
    private final TextView titleView;
    private final ScrollView detailScroll;
    private final LinearLayout rowList;
    /**
     * cards holds the ModelCards of the template grid. It is cleared on each openCategory, so list
     * pages leave it empty.
     */
    private final List<ModelCard> cards = new ArrayList<>();
    /**
     * background is the bitmap on screen now. This class owns it and recycles it when a new one
     * replaces it.
     */
    private Bitmap background;
    /**
     * columns is the number of cells on one line of the open page. It is 1 for list pages, where
     * UP and DOWN step one row and LEFT always goes back.
     */
    private int columns = 1;
    /**
     * detailWidth is set by layoutDetailPanel and read by the template page to count its columns.
     */
    private int detailWidth;

    public SettingsOverlay(MainActivity activity, FrameLayout overlay, Function1<Object, Object> settingChangeListener,
                           Function0<Object> cacheSizeSupplier, Function0<Object> playlistSupplier, Function0<Object> readyPlaylistSupplier,
                           Function0<Object> favoritesCountSupplier, Function0<Object> yearsSupplier) {
        this.activity = activity;
        this.overlay = overlay;
        this.settingChangeListener = settingChangeListener;
        this.cacheSizeSupplier = cacheSizeSupplier;
        this.playlistSupplier = playlistSupplier;
        this.readyPlaylistSupplier = readyPlaylistSupplier;
        this.favoritesCountSupplier = favoritesCountSupplier;
        this.yearsSupplier = yearsSupplier;
        // The scale comes from PosterRenderer, and every design px size below is multiplied by it.
        this.uiScale = PosterRenderer.getScale(activity);
        this.hideAction = new OverlayAction(this, 1);
        float s = uiScale;
        // The list draws its accent bar left of its own bounds.
        overlay.setClipChildren(false);
        // A tap that no child takes goes back to the list, or closes the panel.
        overlay.setOnClickListener(new ModeClickListener(this, 1));
        overlay.setOnTouchListener(new TouchFeedbackListener(0));

        backgroundView = new ImageView(activity);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // -1 is MATCH_PARENT, so the backdrop and the scrim fill the whole overlay.
        overlay.addView(backgroundView, new FrameLayout.LayoutParams(-1, -1));
        View scrim = new View(activity);
        // 0xB3 is about 70 % black, dimming the blurred picture under the text.
        scrim.setBackgroundColor(0xB3000000);
        overlay.addView(scrim, new FrameLayout.LayoutParams(-1, -1));

        carousel = new WallpaperPagerView(this, activity);
        carousel.selectListener = new ContentSourceCallback(this, 0);
        carousel.dismissListener = new ContentSourceCallback(this, 1);
        // At scale 1 the list is 600 px wide and 40 + 36 + 76 × 6 = 532 px high.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (s * panelWidth),
                (int) (computePanelHeight() * s), Gravity.START | Gravity.CENTER_VERTICAL);
        // The 96 px left margin is the same 96 that layoutDetailPanel adds before the list width.
        lp.leftMargin = (int) (s * 96f);
        overlay.addView(carousel, lp);

        detailPanel = new LinearLayout(activity);
        detailPanel.setOrientation(LinearLayout.VERTICAL);
        // The 28 px padding on each side is subtracted again when the template page counts its
        // columns.
        int pad = (int) (28f * s);
        detailPanel.setPadding(pad, pad, pad, pad);
        GradientDrawable panelBackground = new GradientDrawable();
        panelBackground.setColor(0xE6141414);
        panelBackground.setCornerRadius(12f * s);
        detailPanel.setBackground(panelBackground);
        // Clickable, so a tap on the panel itself is not taken as a tap outside.
        detailPanel.setClickable(true);
        detailPanel.setOnTouchListener(new TouchFeedbackListener(1));
        // The panel stays GONE until openCategory shows it.
        detailPanel.setVisibility(View.GONE);
        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = createLabel("‹ 返回", 18f, tertiaryTextColor, 400);
        back.setPadding(0, (int) (8f * s), (int) (16f * s), (int) (8f * s));
        back.setOnClickListener(new ModeClickListener(this, 0));
        header.addView(back);
        // The title text is empty here; openCategory sets it to the label of the page it opens.
        titleView = createLabel("", 26f, primaryTextColor, 500);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
        titleParams.leftMargin = (int) (16f * s);
        header.addView(titleView, titleParams);
        detailPanel.addView(header);
        // The rows sit in a ScrollView, so a long page such as the sixteen scale steps can scroll,
        // and scrollToFocused keeps the focused row in view.
        detailScroll = new ScrollView(activity);
        detailScroll.setVerticalScrollBarEnabled(false);
        rowList = new LinearLayout(activity);
        rowList.setOrientation(LinearLayout.VERTICAL);
        detailScroll.addView(rowList, new FrameLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, -2);
        scrollParams.topMargin = (int) (20f * s);
        detailPanel.addView(detailScroll, scrollParams);
        overlay.addView(detailPanel);
        // This must come after detailPanel is built, because it sets the panel's layout params.
        layoutDetailPanel();
    }

    /** Open and not hiding. */
    public boolean isVisible() {
        return overlay.getVisibility() == View.VISIBLE && !isHiding;
    }

    /** Opens with a fade; closing fades out and finishes in OverlayAction 0. Closing a closed panel does nothing. */
    public void setVisible(boolean visible) {
        if (visible) {
            if (isVisible()) return;
            // Cancelling stops a running fade-out before its end action runs, so reopening during
            // a close does not finish that close.
            overlay.animate().cancel();
            // Alpha is reset only when the layer is fully hidden; a reopen during a fade-out
            // starts from the alpha reached so far.
            if (overlay.getVisibility() != View.VISIBLE) overlay.setAlpha(0f);
            isHiding = false;
            overlay.setVisibility(View.VISIBLE);
            overlay.animate().alpha(1f).setDuration(220L)
                    .setInterpolator(Interpolators.standardInterpolator).start();
            // Each opening starts on the category list, but categoryIndex is kept.
            panelState = 1;
            refreshCategoryLabels();
            overlay.post(new OverlayAction(this, 2));
            if (visibilityListener != null) visibilityListener.invoke(Boolean.TRUE);
        } else {
            // The check returns when the panel is already closed or already fading out, so
            // repeated closes start only one fade.
            if (!isVisible()) return;
            isHiding = true;
            overlay.animate().cancel();
            overlay.animate().alpha(0f).setDuration(180L)
                    .setInterpolator(Interpolators.standardInterpolator)
                    .withEndAction(new OverlayAction(this, 0)).start();
        }
    }

    /** Key downs routed by MainActivity while the panel is open. */
    public void handleKey(int keyCode) {
        if (panelState != 2) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // The list does not wrap. At index 0 UP gives -1 and at index 5 DOWN gives 6,
                    // and the range check ignores both.
                    int next = categoryIndex + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
                    if (next >= 0 && next < PageItem.PAGES.size()) {
                        categoryIndex = next;
                        carousel.setSelectedIndex(next);
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    openCategory(PageItem.PAGES.get(categoryIndex));
                    break;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU:
                // From the category list LEFT, BACK and MENU all close the whole panel.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    setVisible(false);
                    break;
                default:
                    break;
            }
            return;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // UP and DOWN jump a whole line of the grid. With 3 columns, itemIndex 4 goes up
                // to 1.
                moveItem(-columns);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveItem(columns);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // On the template grid LEFT moves within the line; from its first column it goes back.
                if (itemIndex % columns > 0) {
                    moveItem(-1);
                } else {
                    returnToCategories(true);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // RIGHT stops at the last column. Past the last card of a short line, moveItem's
                // bound check ignores the move.
                if (itemIndex % columns < columns - 1) moveItem(1);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                // This guards against a page with no rows, where itemIndex 0 has no row.
                if (itemIndex >= rows.size()) break;
                ItemRow row = rows.get(itemIndex);
                // primaryAction is used first and fallbackAction second. A row with neither just
                // goes back to the list.
                Function0<Object> action = row.primaryAction != null ? row.primaryAction : row.fallbackAction;
                if (action != null) {
                    action.invoke();
                } else {
                    returnToCategories(true);
                }
                break;
            }
            case KeyEvent.KEYCODE_BACK:
                returnToCategories(true);
                break;
            // MENU closes the whole panel from either level.
            case KeyEvent.KEYCODE_MENU:
                setVisible(false);
                break;
            default:
                break;
        }
    }

    private void moveItem(int delta) {
        int next = itemIndex + delta;
        // Moves outside the rows are dropped, so the selection never wraps.
        if (next < 0 || next >= rows.size()) return;
        itemIndex = next;
        updateSelectionStates();
        scrollToFocused();
    }

    private void scrollToFocused() {
        if (itemIndex >= rows.size()) return;
        View view = rows.get(itemIndex).container;
        // The rectangle is in the row's own coordinates, and the request goes up to the
        // ScrollView, which scrolls just enough to show the row.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), false);
    }

    /** Closes the open category (fading it out when animate) and gives the keys back to the list. */
    public void returnToCategories(boolean animate) {
        panelState = 1;
        // Clearing dismissed gives taps on the list back their normal handling.
        carousel.dismissed = false;
        detailPanel.animate().cancel();
        // The panel fades only when it is on screen; otherwise it is hidden at once.
        if (animate && detailPanel.getVisibility() == View.VISIBLE) {
            detailPanel.animate().alpha(0f).setDuration(160L)
                    .setInterpolator(Interpolators.standardInterpolator)
                    .withEndAction(new OverlayAction(this, 4)).start();
        } else {
            detailPanel.setVisibility(View.GONE);
        }
        // The labels are refreshed so the list shows any value changed while the category was
        // open.
        refreshCategoryLabels();
    }

    /** Builds the rows of one category in the detail panel and moves the keys there. */
    public void openCategory(PageItem page) {
        // The layout runs first so detailWidth matches the current orientation before the template
        // page counts its columns.
        layoutDetailPanel();
        float s = uiScale;
        titleView.setText(page.label);
        rowList.removeAllViews();
        rows = new ArrayList<>();
        cards.clear();
        // columns is reset to 1 here, and only the template page changes it.
        columns = 1;
        switch (page) {
            case TEMPLATE: {
                boolean rotated = PosterRenderer.getScreenOrientation(activity).isRotated();
                CardKind current = PosterRenderer.getTemplate(activity);
                int cardWidth = (int) (280f * s);
                int gap = (int) (24f * s);
                int inner = detailWidth - detailPanel.getPaddingLeft() - detailPanel.getPaddingRight();
                // For a 1920 px wide screen at scale 1, inner is 1080 − 56 = 1024 and columns is
                // (1024 + 24) / (280 + 24) = 3. Math.max keeps it at 1 or more, which protects
                // every % columns.
                columns = Math.max(1, (inner + gap) / (cardWidth + gap));
                LinearLayout line = null;
                for (CardKind kind : CardKind.entries) {
                    // Classic templates need a landscape screen.
                    boolean available = !(rotated && (kind == CardKind.CLASSIC_LEFT || kind == CardKind.CLASSIC_RIGHT));
                    ModelCard card = new ModelCard(this, kind, available);
                    cards.add(card);
                    ItemRow row = new ItemRow(card.container, cardWidth, -2, card.label, null, null, null,
                            kind == current, available, new TemplateCallback(this, kind, available), 0x70);
                    // A new line starts every columns cards. With 3 columns the seven templates
                    // fill lines of 3, 3 and 1.
                    if (rows.size() % columns == 0) {
                        line = new LinearLayout(activity);
                        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-2, -2);
                        // Every line but the first gets a top gap, and every card but the first on
                        // its line gets a left gap.
                        if (!rows.isEmpty()) lineParams.topMargin = gap;
                        rowList.addView(line, lineParams);
                    }
                    LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(row.width, row.height);
                    if (rows.size() % columns != 0) cardParams.leftMargin = gap;
                    // rows.size() is read before addRow, so the two checks above use this card's
                    // own index.
                    addRow(row, line, cardParams);
                }
                break;
            }
            case CONTENT: {
                int thisYear = Calendar.getInstance().get(Calendar.YEAR);
                boolean favorites = PosterRenderer.getContentSource(activity) == ContentSource.FAVORITES;
                int year = PosterRenderer.getContentYear(activity);
                // A stored year of 0 means the current year, so that year's row is marked.
                if (year == 0) year = thisYear;
                for (Object item : (List<?>) yearsSupplier.invoke()) {
                    int y = (Integer) item;
                    // A year row is marked only while favorites is not the source, so at most one
                    // row on this page carries the dot.
                    addListRow(y + " 年", !favorites && y == year, new YearSourceCallback(this, y, thisYear));
                }
                addListRow("收藏夹（" + favoritesCountSupplier.invoke() + "）", favorites, new ContentSourceCallback(this, 2));
                break;
            }
            case DWELL: {
                // Only the interval equal to the stored value is marked. A stored value not in
                // REFRESH_INTERVALS_MS marks no row, and focus then starts on the first one.
                int dwell = currentDwellMs();
                for (int ms : PosterRenderer.REFRESH_INTERVALS_MS) {
                    addListRow(ms / 1000 + " 秒", ms == dwell, new DwellSettingCallback(this, ms));
                }
                break;
            }
            case SCALE: {
                boolean auto = PosterRenderer.isScaleAuto(activity);
                float saved = PosterRenderer.getSavedScale(activity);
                addListRow("自动（跟随屏幕）", auto, new ContentSourceCallback(this, 4));
                // 0.5× to 2.0×, the range CardRenderer.normalizeScale keeps.
                for (int tenths = 5; tenths <= 20; tenths++) {
                    addListRow(String.format(Locale.US, "%.1f×", tenths / 10.0),
                            !auto && Math.round(saved * 10f) == tenths, new ScaleSettingCallback(this, tenths / 10.0));
                }
                break;
            }
            case ORIENTATION: {
                ScreenOrientation current = PosterRenderer.getScreenOrientation(activity);
                for (ScreenOrientation orientation : ScreenOrientation.entries) {
                    addListRow(orientation.name, orientation == current, new SettingsTask(this, orientation, 1));
                }
                break;
            }
            // The default branch is the cache page: a single row showing the cache size, never
            // marked.
            default:
                addListRow("清除缓存（" + cacheMegabytes() + " MB）", false, new ContentSourceCallback(this, 3));
                break;
        }
        // Focus starts on the marked row, or on the first row when none is marked.
        itemIndex = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).selected) {
                itemIndex = i;
                break;
            }
        }
        panelState = 2;
        // A tap on the list now goes back through its dismissListener.
        carousel.dismissed = true;
        updateSelectionStates();
        // Cancelling also drops a pending fade-out end action from returnToCategories, so it
        // cannot hide the panel that is opening now.
        detailPanel.animate().cancel();
        // As in setVisible, alpha goes to 0 only when the panel was hidden, so a reopen during a
        // fade continues from its current alpha.
        if (detailPanel.getVisibility() != View.VISIBLE) detailPanel.setAlpha(0f);
        detailPanel.setVisibility(View.VISIBLE);
        detailPanel.animate().alpha(1f).setDuration(200L)
                .setInterpolator(Interpolators.standardInterpolator).start();
        detailScroll.scrollTo(0, 0);
        // Rows have no size until layout, so the scroll to the focused row is posted to run after
        // it.
        detailScroll.post(this::scrollToFocused);
    }

    private void addListRow(String text, boolean selected, Function0<Object> action) {
        float s = uiScale;
        LinearLayout view = new LinearLayout(activity);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int side = (int) (20f * s);
        view.setPadding(side, 0, side, 0);
        GradientDrawable highlight = new GradientDrawable();
        highlight.setColor(accentFaintColor);
        highlight.setCornerRadius(8f * s);
        // The highlight starts fully transparent, and fadeBackground raises it to 255 when the row
        // gets focus.
        highlight.setAlpha(0);
        view.setBackground(highlight);
        TextView label = createLabel(text, 22f, secondaryTextColor, 400);
        // With weight 1 the label takes the free width and pushes the dot to the right edge.
        view.addView(label, new LinearLayout.LayoutParams(0, -2, 1f));
        // The dot marks the value in use.
        View badge = new View(activity);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(accentColor);
        badge.setBackground(dot);
        int size = (int) (10f * s);
        view.addView(badge, new LinearLayout.LayoutParams(size, size));
        ItemRow row = new ItemRow(view, -1, (int) (64f * s), label, null, badge, highlight, selected, true, action, 0x10);
        addRow(row, rowList, new LinearLayout.LayoutParams(row.width, row.height));
    }

    private void addRow(ItemRow row, LinearLayout parent, LinearLayout.LayoutParams params) {
        // rows.size() before the add is the index this row will have, and the click listener keeps
        // it.
        row.container.setOnClickListener(new RowClickListener(this, rows.size(), row));
        rows.add(row);
        parent.addView(row.container, params);
    }

    /** Shows which row has the keys: highlight and label colour of list rows, border and fill of cards. */
    public void updateSelectionStates() {
        for (int i = 0; i < rows.size(); i++) {
            ItemRow row = rows.get(i);
            boolean focused = i == itemIndex;
            // The dot follows selected, the value in use, not focus. INVISIBLE keeps its space so
            // the labels do not move.
            if (row.badge != null) row.badge.setVisibility(row.selected ? View.VISIBLE : View.INVISIBLE);
            // Only list rows have a background drawable. Cards pass null here and repaint
            // themselves in updateState.
            if (row.background != null) {
                fadeBackground(row.background, focused ? 255 : 0);
                if (row.label != null) {
                    Interpolators.applyTextColor(row.label, focused ? primaryTextColor
                            : (row.enabled ? secondaryTextColor : hintTextColor));
                }
            }
        }
        for (ModelCard card : cards) {
            card.updateState();
        }
    }

    private void fadeBackground(GradientDrawable drawable, int alpha) {
        ValueAnimator running = Interpolators.backgroundAnimators.get(drawable);
        // Any earlier fade of this drawable is cancelled first, so two animators never write its
        // alpha at once.
        if (running != null) running.cancel();
        if (drawable.getAlpha() == alpha) return;
        // The fade starts from the current alpha, so an interrupted fade carries on smoothly.
        ObjectAnimator va = ObjectAnimator.ofInt(drawable, "alpha", drawable.getAlpha(), alpha);
        va.setDuration(200L);
        va.setInterpolator(Interpolators.standardInterpolator);
        va.addListener(new AnimationCleanupListener(0, drawable));
        // The animator is stored so the next call can cancel it, and AnimationCleanupListener 0
        // removes it when it ends.
        Interpolators.backgroundAnimators.put(drawable, va);
        va.start();
    }

    /** Category names and the value each one has now; also moves the list highlight to categoryIndex. */
    public void refreshCategoryLabels() {
        // The two lists are filled in PageItem.PAGES order, so index i of each belongs to the same
        // category.
        List<String> labels = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (PageItem page : PageItem.PAGES) {
            labels.add(page.label);
            values.add(currentValue(page));
        }
        carousel.labels = labels;
        carousel.values = values;
        carousel.setSelectedIndex(categoryIndex);
        carousel.invalidate();
    }

    private String currentValue(PageItem page) {
        switch (page) {
            case TEMPLATE:
                return PosterRenderer.getTemplate(activity).label;
            case CONTENT: {
                if (PosterRenderer.getContentSource(activity) == ContentSource.FAVORITES) return "收藏夹";
                int year = PosterRenderer.getContentYear(activity);
                // 0 stands for the calendar year.
                return (year == 0 ? Calendar.getInstance().get(Calendar.YEAR) : year) + " 年";
            }
            case DWELL:
                return currentDwellMs() / 1000 + " 秒";
            case SCALE:
                return PosterRenderer.isScaleAuto(activity) ? "自动"
                        : String.format(Locale.US, "%.1f×", PosterRenderer.getSavedScale(activity));
            case ORIENTATION:
                return PosterRenderer.getScreenOrientation(activity).name;
            default:
                return cacheMegabytes() + " MB";
        }
    }

    private int currentDwellMs() {
        // The default is used when no interval has been saved yet, narrowed to int to match the
        // stored value.
        return PosterRenderer.getSettingsPrefs(activity).getInt("dwell_ms", (int) MainActivity.DWELL_DEFAULT_MS);
    }

    private long cacheMegabytes() {
        // Integer division rounds down: 5,000,000 bytes gives 4882 KB and then 4 MB, and anything
        // under 1 MiB shows 0.
        return ((Number) cacheSizeSupplier.invoke()).longValue() / 1024 / 1024;
    }

    /** Design px: the list's title baseline, the gap to the rows and the rows. */
    public float computePanelHeight() {
        // With six categories this is 40 + 36 + 76 × 6 = 532.
        return headerHeight + headerGap + rowHeight * PageItem.PAGES.size();
    }

    /**
     * Puts the detail panel right of the list, 96 px from the right edge. Where that leaves it
     * too narrow (portrait) it covers the list instead.
     */
    public void layoutDetailPanel() {
        float s = uiScale;
        int width = PosterRenderer.getOrientedWidth(activity);
        int left = (int) ((96f + panelWidth + 48f) * s);
        // At scale 1 a 1920 px wide screen gives left 744 and a width of 1920 − 744 − 96 = 1080.
        int w = width - left - (int) (96f * s);
        // A 1080 px wide portrait screen would leave 240 px, which is under 400, so the panel
        // moves to 48 px and takes 1080 − 96 = 984 px.
        if (w < (int) (400f * s)) {
            left = (int) (48f * s);
            w = width - 2 * left;
        }
        detailWidth = w;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, -2, Gravity.START | Gravity.CENTER_VERTICAL);
        lp.leftMargin = left;
        lp.topMargin = (int) (64f * s);
        lp.bottomMargin = (int) (64f * s);
        detailPanel.setLayoutParams(lp);
    }

    /** A panel text: size in design px, in the face of its weight tier (medium from 500). */
    public TextView createLabel(String text, float size, int color, int weight) {
        TextView view = new TextView(activity);
        view.setText(text);
        // The size is set in raw pixels after scaling, so system font scaling does not change it.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * uiScale);
        view.setTextColor(color);
        view.setTypeface(TextRendererKt.resolveTypeface(null, weight));
        // Without font padding the view's height follows the text itself, which keeps the design
        // px spacing exact.
        view.setIncludeFontPadding(false);
        return view;
    }

    /** Shows the current picture blurred behind the panel, or only the scrim when there is none. */
    public void loadBackground() {
        Bitmap blurred = null;
        if (captureEnabled && bitmapSupplier != null) {
            // Without capture or a supplier, blurred stays null and the view shows only the scrim.
            blurred = activity.createBlurredCopy((Bitmap) bitmapSupplier.invoke());
        }
        Bitmap old = background;
        background = blurred;
        backgroundView.setImageBitmap(blurred);
        // The old bitmap is recycled only after the view holds the new one, and never when it is
        // the same object.
        if (old != null && old != blurred) old.recycle();
    }
}
