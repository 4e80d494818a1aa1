/*
 * Draws poster-style wallpaper layouts onto a Canvas and holds the helpers those layouts need. It
 * reads display settings from one SharedPreferences file and maps the screen size and a chosen
 * rotation to layout sizes. It also blurs bitmaps and lazily loads asset fonts and icons into
 * static volatile fields that later calls reuse. drawPosterLayout paints a full-screen photo or
 * portrait panels, then a sidebar whose text blocks stack downward through a running y value and
 * end in a date footer near the bottom. drawTitleBlock stacks an overlay upward from the
 * lower-left corner. The setting getters fall back to defaults for missing or unknown values, and
 * the scale getters run migrateScaleSettings first so older stored values are converted before
 * they are read.
 */
package app.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import app.calendar.LunarCalendar;
import app.calendar.LunarDate;
import app.dump.DevRenderDump;
import app.dump.Wallpaper;
import app.image.Photo;
import app.tuple.KeyValue;

import cn.zenledor.landpixel.tv.MainActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Every member shown is static, and the abstract modifier keeps the class itself from being
 * instantiated.
 */
public abstract class PosterRenderer {

    // ---- User preference keys ----
    private static final String PREFS_NAME = "landpixel_settings";
    private static final String KEY_SCALE = "scale";
    private static final String KEY_SCALE_AUTO = "scale_auto";
    /**
     * The card mode is stored under the key "template". getTemplate reads it and
     * resetClassicTemplate overwrites it.
     */
    private static final String KEY_CARD_MODE = "template";
    private static final String KEY_CONTENT_SOURCE = "content_source";
    private static final String KEY_CONTENT_YEAR = "content_year";
    private static final String KEY_SCREEN_ORIENTATION = "screen_orientation";
    /**
     * Holds the scale-format version. migrateScaleSettings does nothing once the stored value
     * reaches DEFAULT_SCREEN_SCALE_VERSION.
     */
    private static final String KEY_SCREEN_SCALE_VERSION = "scale_version";
    private static final int DEFAULT_SCREEN_SCALE_VERSION = 2;

    /**
     * Candidate refresh intervals in milliseconds, running from 8 s to 60 s.
     */
    public static final int[] REFRESH_INTERVALS_MS = {8000, 12000, 20000, 30000, 60000};

    /**
     * These are caches filled on first use. volatile makes a stored value visible to other
     * threads, but two threads can each load before either one stores. getDefaultTypeface reads
     * sansTypeface, and drawPosterLayout fills kaiTypeface and digitsTypeface.
     */
    public static volatile Typeface sansTypeface;
    public static volatile Typeface mediumTypeface;
    public static volatile Typeface boldTypeface;
    public static volatile Typeface extraBoldTypeface;
    public static volatile Typeface kaiTypeface;
    public static volatile Typeface digitsTypeface;
    public static volatile Bitmap landLogo;
    public static volatile Bitmap lensLogo;
    /**
     * drawPosterLayout fills this on first use. If the asset fails to load it stays null, so the
     * load is tried again on the next draw.
     */
    public static volatile Bitmap locationIcon;

    /**
     * Indexed by month minus one. drawPosterLayout uses getOrNull, so a month outside 1..12 yields
     * an empty name rather than an exception.
     */
    public static final String[] CHINESE_MONTH_NAMES = new String[]{
            "一月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "十一月", "十二月"
    };

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one. Calendar numbers Sunday as 1, so Sunday maps to
     * index 0.
     */
    public static final String[] CHINESE_WEEKDAY_NAMES = new String[]{
            "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"
    };

    /**
     * Takes the shorter oriented side over 1080 and clamps it to [1, 2]. For example, 3840x2160
     * gives 2.0, and 1280x720 gives 0.667, which is raised to 1.0. Rotation only swaps width and
     * height, so the minimum is the same with or without it.
     */
    public static float getScale(MainActivity activity) {
        return DevRenderDump.coerceInFloat(Math.min(getOrientedWidth(activity), getOrientedHeight(activity)) / 1080.0F, 1.0F, 2.0F);
    }

    /**
     * When the stored orientation is rotated, the display's height acts as the layout width.
     */
    public static int getOrientedWidth(Context context) {
        return getScreenOrientation(context).isRotated() ? getScreenHeight(context) : getScreenWidth(context);
    }

    /**
     * Sizes and rotates the root view so that the rotated content fills the physical screen. It
     * also turns off clipping in the parent so that parts of the rotated view outside the parent's
     * bounds still draw.
     */
    public static void applyOrientedLayout(View root, Context context) {
        ScreenOrientation orientation = getScreenOrientation(context);
        int width = getScreenWidth(context);
        int height = getScreenHeight(context);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        // Views that have no layout params yet get MATCH_PARENT defaults, so the code below always
        // has an object to edit.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // A rotated view gets swapped dimensions. On a 1920x1080 display it becomes 1080 wide and
        // 1920 tall, and after a quarter turn it covers 1920x1080 again.
        if (orientation.isRotated()) {
            params.width = height;
            params.height = width;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Centering in a FrameLayout places the view's center, and therefore its rotation pivot,
        // at the screen center.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
        }
        root.setLayoutParams(params);
        // View.setRotation takes degrees and turns the view about its pivot, which defaults to the
        // view's center.
        root.setRotation(orientation.rotation);
        ViewParent parent = root.getParent();
        // Without this, a rotated view that is taller than its parent would be cut off at the
        // parent's edges.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
            ((ViewGroup) parent).setClipToPadding(false);
        }
        // Requests a new layout so the new size is applied, then redraws with the new rotation.
        root.requestLayout();
        root.invalidate();
    }

    /**
     * Scales the radius to 40 at 1920 px wide and clamps it to [24, 120]. For example, 3840 gives
     * 80, 1280 gives 26.7, and 640 gives 13.3, which is raised to 24. A width of zero or less is
     * treated as 1920, giving 40.
     */
    public static float blurRadiusForWidth(int width) {
        float baseWidth = width > 0 ? width : 1920f;
        float scale = baseWidth * 40f / 1920f;
        return DevRenderDump.coerceInFloat(scale, 24f, 120f);
    }

    /**
     * Returns a new blurred bitmap, or the same source object if the source is empty or any step
     * throws. A width or height of zero or less means the source's own size is used. The source is
     * never recycled here.
     */
    public static Bitmap createBlurredBitmap(Bitmap source, float radius, int width, int height) {
        if (source.getWidth() > 0 && source.getHeight() > 0) {
            if (width <= 0) {
                width = source.getWidth();
            }
            if (height <= 0) {
                height = source.getHeight();
            }
            try {
                // Blur a copy whose long side is about 480 px, then scale the radius to match.
                int longSide = Math.max(width, height);
                // For a 1920x1080 target the factor is 4. That gives a 480x270 working copy when
                // the source is at least that large, and a radius of 40 becomes 10. A long side
                // under 960 gives a factor of 1, so no shrinking happens.
                int factor = Math.max(1, (longSide < 1 ? 1 : longSide) / 480);
                int sourceWidth = source.getWidth();
                // The working size is capped at the source's size, so the copy is never enlarged
                // beyond the source.
                int targetWidth = RangesKt.coerceIn(width / factor, 1, sourceWidth < 1 ? 1 : sourceWidth);
                int sourceHeight = source.getHeight();
                int targetHeight = RangesKt.coerceIn(height / factor, 1, sourceHeight < 1 ? 1 : sourceHeight);
                Bitmap scaled = scaleDownBitmap(source, targetWidth, targetHeight);
                float scaledRadius = radius / factor;
                // A blur radius must be at least 1 pixel after the radius is divided by the
                // factor.
                if (scaledRadius < 1.0F) {
                    scaledRadius = 1.0F;
                }
                // The radius is also capped at half the shorter side. In the 480x270 example the
                // cap is 135, so a radius of 10 passes unchanged.
                float maxRadius = Math.max(1.0F, Math.min(targetWidth, targetHeight) / 2.0F);
                Bitmap blurred = boxBlur(scaled, (int) (scaledRadius > maxRadius ? maxRadius : scaledRadius));
                // Only the intermediate copy is recycled. boxBlur always builds a new bitmap, and
                // the source belongs to the caller.
                if (scaled != source && scaled != blurred) {
                    scaled.recycle();
                }
                source = blurred;
            } catch (Throwable ignored) {
            }
        }
        return source;
    }

    /**
     * Blurs with sliding-window sums, so each pixel costs constant work whatever the radius. Reads
     * past an edge are clamped to the border pixel, which repeats that pixel. The input bitmap is
     * only read, and a radius of 0 gives a window of 1 that copies the pixels unchanged.
     */
    public static Bitmap boxBlur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int count = width * height;
        int[] pixels = new int[count];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Holds each horizontal pass's output. The vertical pass reads from it and writes back
        // into pixels, so the next pass starts from the latest result.
        int[] buffer = new int[count];
        // Three box passes, each horizontal then vertical, approximate a gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            // For example, a radius of 10 gives a 21-pixel window, and every average divides by
            // this count even at the edges.
            int windowSize = radius * 2 + 1;
            for (int y = 0; y < height; y++) {
                int rowStart = y * width;
                int sumA = 0;
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                // Primes the window for x = 0. The clamped indices count the left-edge pixel
                // radius + 1 times.
                for (int k = -radius; k <= radius; k++) {
                    int pixel = pixels[RangesKt.coerceIn(k, 0, width - 1) + rowStart];
                    sumA += pixel >>> 24 & 0xff;
                    sumR += pixel >>> 16 & 0xff;
                    sumG += pixel >>> 8 & 0xff;
                    sumB += pixel & 0xff;
                }
                for (int x = 0; x < width; x++) {
                    // Integer division truncates each channel's average toward zero.
                    buffer[rowStart + x] = packArgb(sumA / windowSize, sumR / windowSize, sumG / windowSize, sumB / windowSize);
                    int last = width - 1;
                    // Slides the window one step. For a radius of 2, leaving x = 0 drops index
                    // clamp(-2) = 0 and adds index 3.
                    int removeX = RangesKt.coerceIn(x - radius, 0, last);
                    int addX = RangesKt.coerceIn(x + radius + 1, 0, last);
                    int removed = pixels[removeX + rowStart];
                    int added = pixels[addX + rowStart];
                    sumA += (added >>> 24 & 0xff) - (removed >>> 24 & 0xff);
                    sumR += (added >>> 16 & 0xff) - (removed >>> 16 & 0xff);
                    sumG += (added >>> 8 & 0xff) - (removed >>> 8 & 0xff);
                    sumB += (added & 0xff) - (removed & 0xff);
                }
            }
            // Runs column by column over the horizontal result, with the same priming and sliding
            // as the rows but stepping by width.
            for (int x = 0; x < width; x++) {
                int sumA = 0;
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                for (int k = -radius; k <= radius; k++) {
                    int pixel = buffer[RangesKt.coerceIn(k, 0, height - 1) * width + x];
                    sumA += pixel >>> 24 & 0xff;
                    sumR += pixel >>> 16 & 0xff;
                    sumG += pixel >>> 8 & 0xff;
                    sumB += pixel & 0xff;
                }
                for (int y = 0; y < height; y++) {
                    pixels[y * width + x] = packArgb(sumA / windowSize, sumR / windowSize, sumG / windowSize, sumB / windowSize);
                    int last = height - 1;
                    int removed = buffer[RangesKt.coerceIn(y - radius, 0, last) * width + x];
                    int added = buffer[RangesKt.coerceIn(y + radius + 1, 0, last) * width + x];
                    sumA += (added >>> 24 & 0xff) - (removed >>> 24 & 0xff);
                    sumR += (added >>> 16 & 0xff) - (removed >>> 16 & 0xff);
                    sumB += (added & 0xff) - (removed & 0xff);
                    sumG += (added >>> 8 & 0xff) - (removed >>> 8 & 0xff);
                }
            }
        }
        // The final vertical pass has left the result in pixels, which becomes a new ARGB_8888
        // bitmap.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Masks each channel to 8 bits before shifting. For example, (255, 16, 32, 48) packs to
     * 0xFF102030.
     */
    public static int packArgb(int alpha, int red, int green, int blue) {
        return (alpha & 0xff) << 24 | (red & 0xff) << 16 | (green & 0xff) << 8 | blue & 0xff;
    }

    /**
     * Adds up the footer heights that drawPosterLayout uses. These are the day line (200 × 0.94),
     * the weekday line (32 × 1.55), the lunar line (21 × 1.55), the 2-unit divider and the 16-unit
     * gap above the lunar text. At a scale of 1 the total is 288.15.
     */
    public static float computeFooterHeight(float scale) {
        return 16 * scale + (2 * scale + (200 * scale * 0.94F + 32 * scale * 1.55F)) + 21 * scale * 1.55F;
    }

    /**
     * panelOverride must be non-null, because equals is called on it. "left" puts the sidebar on
     * the left, and any other value puts it on the right. Drawing order matters: dark fill, photo,
     * sidebar background, edge line and logos, then text blocks from top to bottom, then the
     * footer.
     */
    public static void drawPosterLayout(RenderContext ctx, String panelOverride) {
        Canvas canvas = ctx.canvas;
        int screenWidth = ctx.width;
        int screenHeight = ctx.height;
        Wallpaper wp = ctx.wallpaper;

        KeyValue[] fields = {
                new KeyValue("aperture", wp.aperture),
                new KeyValue("shutter", wp.shutter),
                new KeyValue("iso", wp.iso),
                new KeyValue("camera", wp.camera),
                new KeyValue("lens", wp.lens),
                new KeyValue("location", wp.location),
                new KeyValue("person_title", wp.personTitle),
                new KeyValue("title", wp.title),
                new KeyValue("info", wp.info),
                new KeyValue("author", wp.author),
                new KeyValue("social1", wp.social1),
                new KeyValue("social2", wp.social2),
                new KeyValue("social3", wp.social3),
                new KeyValue("date", wp.date)
        };
        // A capacity of 19 (14 / 0.75 + 1) holds all 14 entries without rehashing. Only aperture,
        // shutter, iso and person_title are read back from this map.
        LinkedHashMap values = new LinkedHashMap<>((int) (14 / 0.75F + 1.0F));
        for (int index = 0; index < 14; index++) {
            KeyValue field = fields[index];
            values.put(field.key, field.value);
        }

        Double userScale = ctx.scale;
        // A size of zero or less falls back to 3840x2160, the size on which baseScale is based.
        double outputWidth = screenWidth > 0 ? screenWidth : 3840.0;
        double outputHeight = screenHeight > 0 ? screenHeight : 2160.0;
        double baseScale = CardRenderer.positiveOr(outputWidth, 3840.0) / 3840.0;
        // ctx.scale is passed to CardRenderer.positiveOr with baseScale as the fallback value.
        double scale = CardRenderer.positiveOr(userScale, baseScale);
        // Shrinks the layout on screens taller than 16:9.
        double layoutScale = Math.min(1.0, outputHeight / outputWidth / 0.5625) * scale;
        double textScale = 0.86 * layoutScale;
        // The sidebar width uses scale rather than layoutScale, so the aspect factor shrinks
        // padding and text but not the panel. At a scale of 1 it is 500 px.
        double sidebarWidth = 500 * scale;
        String panel = panelOverride.equals("left") ? "left" : "right";

        double sidebarLeftX = panel.equals("left") ? 0.0 : outputWidth - sidebarWidth;
        double sidebarPadding = 50 * layoutScale;
        double textLeft = sidebarLeftX + sidebarPadding;
        double textWidth = sidebarWidth - sidebarPadding * 2.0;
        double sidebarCenterX = sidebarWidth / 2.0 + sidebarLeftX;

        // The logo's center x is the middle of the photo area beside the sidebar. For 3840 px wide
        // with a 500 px right sidebar, this is 1670. Its y is 300 × baseScale above the bottom.
        LogoLayout logo = CardRenderer.buildLogoLayout(scale,
                (panel.equals("left") ? outputWidth + sidebarWidth : outputWidth - sidebarWidth) / 2.0,
                outputHeight - 300.0 * baseScale);
        float unit = (float) layoutScale;
        float textUnit = (float) textScale;

        // Fills the canvas first so that anything the photo or portrait panels leave uncovered
        // shows dark grey.
        canvas.drawColor(Color.parseColor("#111111"));

        Photo photo = ctx.photo;
        int photoWidth = photo != null ? photo.width : 0;
        int photoHeight = photo != null ? photo.height : 0;
        PortraitTriptychLayout portrait;
        // Portrait panels are built only for vertical wallpapers whose photo size is known. Their
        // layout may also supply a logo position, which is used below.
        if (wp.vertical && photoWidth > 0 && photoHeight > 0) {
            portrait = CardRenderer.buildPanelLayout(new PortraitOptions(screenWidth, screenHeight, photoWidth, photoHeight,
                    baseScale, sidebarWidth, panel, scale, logo.centerY));
        } else {
            portrait = null;
        }

        if (photo != null && photoWidth > 0 && photoHeight > 0) {
            if (portrait != null) {
                CardRenderer.drawClippedPanels(ctx, portrait.panels);
            } else {
                TextRendererKt.drawBitmapCenterCrop(canvas, photo.bitmap, screenWidth, screenHeight);
            }
        }

        float sideWidth = (float) sidebarWidth;
        float bgLeft = (float) sidebarLeftX;
        float sideLeft = (float) textLeft;
        float sideTextWidth = (float) textWidth;
        float canvasHeight = screenHeight;

        // Sidebar background
        LinearGradient bgGradient = new LinearGradient(
                0.0F, 0.0F, 0.0F, canvasHeight,
                Color.argb(122, 0, 0, 0), Color.argb(163, 0, 0, 0),
                Shader.TileMode.CLAMP
        );
        Paint bgPaint = new Paint();
        bgPaint.setShader(bgGradient);
        float bgRight = bgLeft + sideWidth;
        canvas.drawRect(bgLeft, 0.0F, bgRight, canvasHeight, bgPaint);

        // Edge line on the side facing the photo
        float divX = bgLeft;
        // A right sidebar draws the 1-unit line at its left edge. A left sidebar draws it ending
        // at its right edge, so the line always sits inside the sidebar.
        if (!panel.equals("right")) {
            divX = bgRight - unit;
        }
        Paint divPaint = new Paint();
        divPaint.setColor(Color.argb(26, 255, 255, 255));
        canvas.drawRect(divX, 0.0F, divX + unit, canvasHeight, divPaint);

        if (portrait != null) {
            LogoLayout portraitLogo = portrait.logo;
            if (portraitLogo != null) {
                logo = portraitLogo;
            }
        }
        CardRenderer.drawLogos(ctx, logo.landX, logo.lensX, logo.logoY, logo.size);

        float dotSize = 8 * textUnit;
        float iconSize = 16 * textUnit;
        // The left indent for text that follows a hexagon marker. At a textUnit of 1 it is 8 ×
        // 1.732 + 16 = 29.86 px.
        float iconGap = (float) Math.sqrt(3.0) * dotSize + iconSize;

        // One paint is shared by the sidebar blocks. Each block sets its own text size before it
        // measures or draws.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(getDefaultTypeface());

        // Title
        float currentY = 100 * textUnit;
        float titleFontSize = 44 * textUnit;
        paint.setTextSize(titleFontSize);
        List titleLines;
        if (wp.title.length() > 0) {
            titleLines = TextRendererKt.wrapText(paint, wp.title, sideTextWidth);
        } else {
            titleLines = Collections.emptyList();
        }
        Collection shownTitle;
        // A title that wraps past two lines keeps its first two lines. The second line is passed
        // through ellipsize at the text width.
        if (titleLines.size() > 2) {
            List firstTwo = CollectionsKt.take(titleLines, 2);
            ArrayList trimmed = new ArrayList<>(firstTwo);
            trimmed.set(1, TextRendererKt.ellipsize(paint, (String) trimmed.get(1), sideTextWidth));
            shownTitle = trimmed;
        } else {
            shownTitle = titleLines;
        }
        if (!shownTitle.isEmpty()) {
            // The value returned by drawMultilineText is used as the height of the block.
            currentY = currentY + TextRendererKt.drawMultilineText(canvas, paint, (List) shownTitle, sideLeft, currentY,
                    new TextOptions(titleFontSize, titleFontSize * 1.3F, 400, -1, 0.0F, null, 112)) + 38 * textUnit;
        }

        // Location
        float locationFontSize = 25 * textUnit;
        float locationLineHeight = locationFontSize * 1.45F;
        float locationIconSize = 28 * textUnit;
        paint.setTextSize(locationFontSize);
        Context context = ctx.context;
        // If the asset cannot be loaded, no icon is drawn, and the location text starts at the
        // sidebar's text edge.
        Bitmap icon = locationIcon;
        if (icon == null) {
            icon = loadBitmapAsset(context, "location.png");
            locationIcon = icon;
        }
        if (icon != null) {
            // Centers the icon vertically within the location line's height.
            float iconY = (locationLineHeight - locationIconSize) / 2.0F + currentY;
            RectF rect = new RectF(sideLeft, iconY, sideLeft + locationIconSize, iconY + locationIconSize);
            Paint iconPaint = new Paint();
            iconPaint.setFilterBitmap(true);
            iconPaint.setAntiAlias(true);
            canvas.drawBitmap(icon, null, rect, iconPaint);
        }
        float locationStartX = sideLeft + (icon != null ? 10 * textUnit + locationIconSize : 0.0F);
        // The location is limited to one line and cut to the width left after the icon.
        String locationText = TextRendererKt.ellipsizeWith(new TextWidthMeasurer(paint, 1), wp.location,
                sideLeft + sideTextWidth - locationStartX);
        TextRendererKt.drawTextWithOptions(canvas, paint, locationText, locationStartX, currentY,
                new TextOptions(locationFontSize, locationLineHeight, 400, ColorPalette.FAINT_TEXT_ALT, 0.0F, null, 112));
        // This advance happens even when the location is empty, so the next block always starts
        // below a blank location row.
        currentY = currentY + (46 * textUnit + locationLineHeight);

        // Description
        float infoFontSize = 24 * textUnit;
        float infoLineHeight = infoFontSize * 1.95F;
        float infoLeft = sideLeft + iconGap;
        float infoWidth = sideTextWidth - iconGap;
        paint.setTextSize(infoFontSize);
        // Unlike the title, description lines have no line cap.
        ArrayList infoLines = TextRendererKt.wrapText(paint, wp.info, infoWidth);
        if (!infoLines.isEmpty()) {
            // The marker is centered on the first description line.
            TextRendererKt.drawHexagon(canvas, sideLeft, infoLineHeight / 2.0F + currentY, dotSize, ColorPalette.MUTED_WHITE);
            currentY = currentY + TextRendererKt.drawMultilineText(canvas, paint, infoLines, infoLeft, currentY,
                    new TextOptions(infoFontSize, infoLineHeight, 300, ColorPalette.PRIMARY_WHITE, 0.0F, null, 112)) + 48 * textUnit;
        }

        // Camera, lens and exposure
        float detailLineHeight = infoFontSize * 1.7F;
        paint.setTextSize(infoFontSize);
        String aperture = (String) values.get("aperture");
        String lunarText = "";
        // Missing map values become empty strings before trimming, so the checks below only see
        // non-null text.
        String apertureText = StringsKt.trim(aperture == null ? "" : aperture).toString();
        String shutter = (String) values.get("shutter");
        String shutterText = StringsKt.trim(shutter == null ? "" : shutter).toString();
        String iso = (String) values.get("iso");
        String isoText = StringsKt.trim(iso == null ? "" : iso).toString();

        ArrayList paramsList = new ArrayList<>(3);
        // Units are added only to values that isNumber accepts. For example, aperture 2.8 and ISO
        // 100 become f/2.8 and iso100, which join as "f/2.8 · iso100" when the shutter is empty.
        if (apertureText.length() > 0) {
            paramsList.add(TextRendererKt.isNumber(apertureText) ? "f/" + apertureText : apertureText);
        }
        if (shutterText.length() > 0) {
            paramsList.add(TextRendererKt.isNumber(shutterText) ? shutterText + "s" : shutterText);
        }
        if (isoText.length() > 0) {
            paramsList.add(TextRendererKt.isNumber(isoText) ? "iso" + isoText : isoText);
        }
        // A limit of -1 means nothing is cut from the joined parameters.
        String paramsLine = CollectionsKt.joinToString(paramsList, " · ", "", "", -1, "...", null);
        // The whole block, marker included, is skipped only when the camera, the lens and the
        // parameters are all empty.
        if (wp.camera.length() > 0 || wp.lens.length() > 0 || paramsLine.length() > 0) {
            TextRendererKt.drawHexagon(canvas, sideLeft, detailLineHeight / 2.0F + currentY, dotSize, ColorPalette.MUTED_WHITE);
            if (wp.camera.length() > 0) {
                TextRendererKt.drawTextWithOptions(canvas, paint, wp.camera, infoLeft, currentY,
                        new TextOptions(infoFontSize, detailLineHeight, 500, ColorPalette.SOFT_WHITE, 0.0F, null, 112));
                currentY += detailLineHeight;
            }
            if (wp.lens.length() > 0) {
                // Lens and exposure lines follow the same two-line cap as the title, with the
                // second line passed through ellipsize.
                ArrayList lensLines = TextRendererKt.wrapText(paint, wp.lens, infoWidth);
                if (lensLines.size() > 2) {
                    List firstTwo = CollectionsKt.take(lensLines, 2);
                    lensLines = new ArrayList<>(firstTwo);
                    lensLines.set(1, TextRendererKt.ellipsize(paint, (String) lensLines.get(1), infoWidth));
                }
                currentY += TextRendererKt.drawMultilineText(canvas, paint, lensLines, infoLeft, currentY,
                        new TextOptions(infoFontSize, detailLineHeight, 400, ColorPalette.FAINT_TEXT, 0.0F, null, 112));
            }
            if (paramsLine.length() > 0) {
                paint.setTextSize(infoFontSize);
                ArrayList exifLines = TextRendererKt.wrapText(paint, paramsLine, infoWidth);
                if (exifLines.size() > 2) {
                    List firstTwo = CollectionsKt.take(exifLines, 2);
                    exifLines = new ArrayList<>(firstTwo);
                    exifLines.set(1, TextRendererKt.ellipsize(paint, (String) exifLines.get(1), infoWidth));
                }
                currentY += TextRendererKt.drawMultilineText(canvas, paint, exifLines, infoLeft, currentY,
                        new TextOptions(infoFontSize, detailLineHeight, 400, ColorPalette.DIM_TEXT, 0.0F, null, 112));
            }
            // The block ends with a gap equal to the title's font size.
            currentY += titleFontSize;
        }

        // Author profile
        float avatarSize = 120 * textUnit;
        float authorFontSize = 32 * textUnit;
        float socialFontSize = 21 * textUnit;
        float personLineHeight = 1.7F * socialFontSize;
        String personTitle = (String) values.get("person_title");
        // Splits the person title on newlines, trims each part and drops blank parts.
        Iterable titleParts = StringsKt.split(personTitle == null ? "" : personTitle, new String[]{"\n"}, false, 0);
        ArrayList trimmedParts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(titleParts, 10));
        for (String part : (Iterable<String>) titleParts) {
            trimmedParts.add(StringsKt.trim(part).toString());
        }
        ArrayList personLines = new ArrayList<>();
        for (Object part : trimmedParts) {
            if (((String) part).length() > 0) {
                personLines.add(part);
            }
        }
        paint.setTextSize(authorFontSize);
        // The block shows when any of the avatar field, the author or the person lines is
        // non-empty. If ctx.avatar holds no bitmap, a translucent circle stands in for it.
        if (wp.avatar.length() > 0 || wp.author.length() > 0 || !personLines.isEmpty()) {
            float avatarRadius = avatarSize / 2.0F;
            float avatarCenterY = currentY + avatarRadius;
            TextRendererKt.drawHexagon(canvas, sideLeft, avatarCenterY, dotSize, ColorPalette.MUTED_WHITE);
            Bitmap avatar = ctx.avatar;
            if (avatar != null) {
                TextRendererKt.drawCircularBitmap(canvas, avatar, infoLeft, currentY, avatarSize);
            } else {
                Paint placeholderPaint = new Paint();
                placeholderPaint.setColor(Color.argb(46, 255, 255, 255));
                canvas.drawCircle(infoLeft + avatarRadius, avatarCenterY, avatarRadius, placeholderPaint);
            }
            // The author and person lines start 20 units below the bottom of the avatar.
            float profileY = currentY + (20 * textUnit + avatarSize);
            if (wp.author.length() > 0) {
                float authorLineHeight = authorFontSize * 1.4F;
                TextRendererKt.drawTextWithOptions(canvas, paint, wp.author, infoLeft, profileY,
                        new TextOptions(authorFontSize, authorLineHeight, 600, ColorPalette.ACCENT_WHITE, 0.0F, null, 112));
                profileY += authorLineHeight;
            }
            if (!personLines.isEmpty()) {
                paint.setTextSize(socialFontSize);
                // The kept lines are joined again and wrapped, then capped at two lines like the
                // other blocks.
                ArrayList wrapped = TextRendererKt.wrapText(paint,
                        CollectionsKt.joinToString(personLines, "\n", "", "", -1, "...", null), sideTextWidth);
                if (wrapped.size() > 2) {
                    List firstTwo = CollectionsKt.take(wrapped, 2);
                    wrapped = new ArrayList<>(firstTwo);
                    wrapped.set(1, TextRendererKt.ellipsize(paint, (String) wrapped.get(1), sideTextWidth));
                }
                profileY += TextRendererKt.drawMultilineText(canvas, paint, wrapped, infoLeft, profileY,
                        new TextOptions(socialFontSize, personLineHeight, 400, ColorPalette.SUBTLE_TEXT, 0.0F, null, 112));
            }
            // The next block starts 38 units below the profile.
            currentY = profileY + 38 * textUnit;
        }

        // Social links
        float socialLineHeight = socialFontSize * 1.72F;
        paint.setTextSize(socialFontSize);
        // Trims the three social fields, drops blank ones, and draws each kept field on its own
        // line, cut to the indented width.
        Iterable socials = CollectionsKt.listOf(new String[]{wp.social1, wp.social2, wp.social3});
        ArrayList trimmedSocials = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(socials, 10));
        for (String social : (Iterable<String>) socials) {
            trimmedSocials.add(StringsKt.trim(social).toString());
        }
        ArrayList socialLines = new ArrayList<>();
        for (Object social : trimmedSocials) {
            if (((String) social).length() > 0) {
                socialLines.add(social);
            }
        }
        for (String link : (List<String>) CollectionsKt.take(socialLines, 3)) {
            String linkText = TextRendererKt.ellipsizeWith(new TextWidthMeasurer(paint, 1), link, infoWidth);
            TextRendererKt.drawTextWithOptions(canvas, paint, linkText, infoLeft, currentY,
                    new TextOptions(socialFontSize, socialLineHeight, 400, ColorPalette.WHITE_ALPHA_199, 0.0F, null, 112));
            currentY += socialLineHeight;
        }

        // Footer: day of month, month and weekday, lunar date
        float footerBottom = Math.max(canvasHeight - 175 * textUnit, 34 * textUnit + currentY + computeFooterHeight(textUnit));
        Canvas footerCanvas = ctx.canvas;
        float daySize = 200 * textUnit;
        float dayLineHeight = 0.94F * daySize;
        float weekdayLineHeight = authorFontSize * 1.55F;
        float lunarLineHeight = 1.55F * socialFontSize;
        // A date counts only when its first three dash-separated parts all parse as integers.
        // Otherwise the day, month, weekday and lunar text stay empty.
        List dateParts = StringsKt.split(wp.date, new String[]{"-"}, false, 0);
        boolean hasDate = false;
        String yearPart = (String) CollectionsKt.getOrNull(dateParts, 0);
        Integer year;
        if (yearPart != null) {
            year = StringsKt.toIntOrNull(yearPart);
        } else {
            year = null;
        }
        String monthPart = (String) CollectionsKt.getOrNull(dateParts, 1);
        Integer month;
        if (monthPart != null) {
            month = StringsKt.toIntOrNull(monthPart);
        } else {
            month = null;
        }
        String dayPart = (String) CollectionsKt.getOrNull(dateParts, 2);
        Integer day;
        if (dayPart != null) {
            day = StringsKt.toIntOrNull(dayPart);
        } else {
            day = null;
        }
        if (year != null && month != null && day != null) {
            hasDate = true;
        }
        String dayText = hasDate ? day.toString() : "";
        String monthName;
        if (hasDate) {
            monthName = (String) ArraysKt.getOrNull(CHINESE_MONTH_NAMES, month.intValue() - 1);
            if (monthName == null) {
                monthName = "";
            }
        } else {
            monthName = "";
        }
        String weekdayName;
        if (hasDate) {
            // Clearing resets leftover time fields first. Calendar is lenient by default, so an
            // out-of-range day rolls over into the following month when the weekday is computed.
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month - 1, day.intValue());
            weekdayName = (String) ArraysKt.getOrNull(CHINESE_WEEKDAY_NAMES, calendar.get(Calendar.DAY_OF_WEEK) - 1);
            if (weekdayName == null) {
                weekdayName = "";
            }
        } else {
            weekdayName = "";
        }
        String dateLine;
        if (hasDate) {
            dateLine = monthName + " · " + weekdayName;
        } else {
            dateLine = "";
        }
        if (hasDate) {
            // Any failure in the lunar conversion is swallowed and leaves the lunar line empty.
            try {
                LunarDate lunar = LunarCalendar.fromSolar(year, month, day);
                if (lunar != null) {
                    lunarText = LunarCalendar.format(lunar);
                }
            } catch (Throwable ignored) {
            }
        }

        float weekdaySpacing = 3 * textUnit;
        float lunarSpacing = 4 * textUnit;
        // Loads the calendar fonts once and caches them. loadTypefaceAsset falls back to a serif
        // family when an asset fails to load.
        Typeface kai = kaiTypeface;
        if (kai == null) {
            kai = loadTypefaceAsset(context, "fonts/LPCalendarKai-Regular.ttf", "serif");
            kaiTypeface = kai;
        }
        Typeface digits = digitsTypeface;
        if (digits == null) {
            digits = loadTypefaceAsset(context, "fonts/LPCalendarDigits-Regular.ttf", "serif");
            digitsTypeface = digits;
        }
        // The divider's width is whichever is wider: the month and weekday line or the lunar line,
        // each measured with its letter spacing.
        Paint measurePaint = new Paint();
        measurePaint.setTypeface(kai);
        measurePaint.setAntiAlias(true);
        measurePaint.setTextSize(authorFontSize);
        float dateLineWidth = TextRendererKt.measureTextWidth(measurePaint, dateLine, weekdaySpacing);
        measurePaint.setTextSize(socialFontSize);
        float dividerWidth = Math.max(dateLineWidth, TextRendererKt.measureTextWidth(measurePaint, lunarText, lunarSpacing));
        // Starting the day number this far up makes the footer stack end exactly at footerBottom.
        float dayTop = footerBottom - computeFooterHeight(textUnit);

        Paint dayPaint = new Paint();
        dayPaint.setAntiAlias(true);
        dayPaint.setTypeface(digits);
        float centerX = (float) sidebarCenterX;
        TextAlign center = TextAlign.CENTER;
        // All footer lines are centered on the sidebar's middle.
        TextRendererKt.drawTextWithOptions(footerCanvas, dayPaint, dayText, centerX, dayTop,
                new TextOptions(daySize, dayLineHeight, 400, ColorPalette.WHITE, 0.0F, center, 80));
        float dateLineTop = dayTop + dayLineHeight;
        Paint kaiPaint = new Paint();
        kaiPaint.setAntiAlias(true);
        kaiPaint.setTypeface(kai);
        TextRendererKt.drawTextWithOptions(footerCanvas, kaiPaint, dateLine, centerX, dateLineTop,
                new TextOptions(authorFontSize, weekdayLineHeight, 400, ColorPalette.WHITE_ALPHA_209, weekdaySpacing, center, 64));
        float dividerTop = dateLineTop + weekdayLineHeight;
        Paint dividerPaint = new Paint();
        dividerPaint.setColor(Color.argb(115, 255, 255, 255));
        double halfDivider = dividerWidth / 2.0F;
        float dividerHeight = 2 * textUnit;
        footerCanvas.drawRect((float) (sidebarCenterX - halfDivider), dividerTop, (float) (sidebarCenterX + halfDivider),
                dividerTop + dividerHeight, dividerPaint);
        // The lunar text starts after the divider plus a 16-unit gap, which matches the 16 added
        // in computeFooterHeight.
        TextRendererKt.drawTextWithOptions(footerCanvas, kaiPaint, lunarText, centerX, dividerTop + (iconSize + dividerHeight),
                new TextOptions(socialFontSize, lunarLineHeight, 400, ColorPalette.WHITE_ALPHA_189, lunarSpacing, center, 64));
    }

    /**
     * Stacks an overlay upward from the lower-left corner: author, title, camera and lens line,
     * then location. Every line except the title is optional.
     */
    public static void drawTitleBlock(RenderContext ctx) {

        int screenWidth = ctx.width;
        int screenHeight = ctx.height;
        Wallpaper wp = ctx.wallpaper;

        float screenDensity = ctx.context.getResources().getDisplayMetrics().density;
        // Combines the longer side over 1920 with the display density. For example, 1920x1080 at a
        // density of 2 gives 2.0.
        float screenScale = Math.max(screenWidth, screenHeight) / 1920f * screenDensity;

        Double guideScaleValue = ctx.glassScale;
        // A missing glass scale counts as 1, and the value is then clamped to [0.5, 2].
        double guideScale = guideScaleValue != null ? guideScaleValue.doubleValue() : 1.0;
        float guideScaleFloat = DevRenderDump.coerceInFloat((float) guideScale, 0.5f, 2f);
        boolean isPortraitScreen = screenHeight > screenWidth;
        // A portrait screen halves every size below.
        float widthRatio = isPortraitScreen ? 0.5f : 1f;

        float margin = 54.0f * screenScale * guideScaleFloat * widthRatio;
        float scale = 0.648f * screenScale * guideScaleFloat * widthRatio;
        float left = screenScale * 4.0f * guideScaleFloat * widthRatio + margin;
        // With a screenScale of 1, a guide scale of 1 and a landscape screen, this gives a margin
        // of 54, a scale of 0.648, a left edge of 58 and a text width of 1808. The title uses the
        // margin, and the other lines use left.
        float textWidth = Math.max(1f, screenWidth - margin - left);

        String location = StringsKt.trim(wp.location).toString();
        float labelSize = scale * 12f;
        String locationLine;
        if (location.length() == 0) {
            locationLine = "";
        } else {
            Paint locationPaint = new Paint();
            locationPaint.setAntiAlias(true);
            locationPaint.setTypeface(getDefaultTypeface());
            locationPaint.setTextSize(labelSize);
            locationLine = fitText(locationPaint, location, textWidth);
        }

        Paint labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTypeface(getDefaultTypeface());
        labelPaint.setTextSize(labelSize);

        // Camera and lens values treated as missing by normalizeValue are dropped before joining,
        // so a single value shows without a separator.
        Iterable specCandidates = CollectionsKt.listOf(new String[]{normalizeValue(wp.camera), normalizeValue(wp.lens)});
        ArrayList specParts = new ArrayList<>();
        for (Object part : specCandidates) {
            if (((String) part).length() > 0) specParts.add(part);
        }
        String specs = CollectionsKt.joinToString(specParts, " · ", "", "", -1, "...", null);
        String specLine;
        if (specs.length() == 0) {
            specLine = "";
        } else {
            specLine = fitText(labelPaint, specs, textWidth);
        }

        String author = StringsKt.trim(wp.author).toString();
        float mainSize = scale * 68f;
        float titleY = screenHeight - margin;
        Float authorY;
        // An author takes the bottom slot, and the title moves up by 38 × scale.
        if (author.length() > 0) {
            authorY = titleY;
            titleY -= 38f * scale;
        } else {
            authorY = null;
        }
        // The camera and lens line sits 72 × scale above the title. The location goes 18 × scale
        // above that line, or takes its slot when that line is empty.
        float specY = titleY - 72f * scale;
        float locationY = specLine.length() > 0 ? specY - 18f * scale : specY;

        if (locationLine.length() > 0) {
            CardRenderer.drawText(
                    ctx,
                    locationLine,
                    left,
                    locationY,
                    labelSize,
                    400,
                    Color.argb(128, 255, 255, 255),
                    null,
                    null,
                    3968
            );
        }

        if (specLine.length() > 0) {
            CardRenderer.drawText(
                    ctx,
                    specLine,
                    left,
                    specY,
                    labelSize,
                    300,
                    Color.argb(128, 255, 255, 255),
                    null,
                    null,
                    3968
            );
        }

        String title = wp.title;
        // The gradient runs from 0.82 font sizes above titleY to 0.12 below it. It goes from
        // opaque white (-1 is 0xFFFFFFFF) to white at alpha 100.
        LinearGradient gradient = new LinearGradient(
                0f,
                titleY - 0.82f * mainSize,
                0f,
                0.12f * mainSize + titleY,
                -1,
                Color.argb(100, 255, 255, 255),
                Shader.TileMode.CLAMP
        );

        CardRenderer.drawText(
                ctx,
                title.length() == 0 ? "风光Pixel" : title,
                margin,
                titleY,
                mainSize,
                900,
                0,
                null,
                gradient,
                3008
        );

        if (authorY != null) {
            CardRenderer.drawText(
                    ctx,
                    author,
                    left,
                    authorY.floatValue(),
                    scale * 17.5f,
                    400,
                    Color.argb(230, 255, 255, 255),
                    null,
                    null,
                    3968
            );
        }
    }

    /**
     * Changes the setting only when the screen is rotated and a classic left or right template is
     * stored. In that case it writes "simple" and returns true. Otherwise it writes nothing and
     * returns false.
     */
    public static boolean resetClassicTemplate(Context context) {
        if (!getScreenOrientation(context).isRotated()) return false;
        CardKind template = getTemplate(context);
        if (template != CardKind.CLASSIC_LEFT && template != CardKind.CLASSIC_RIGHT) return false;
        // Even if no CardKind key equals "simple", getTemplate falls back to SIMPLE, so a later
        // read still gets that mode.
        getSettingsPrefs(context).edit().putString(KEY_CARD_MODE, "simple").apply();
        return true;
    }

    public static String fitText(
            Paint paint,
            String text,
            float maxWidth
    ) {
        // Empty text, or a width of zero or less, returns the text unchanged. Otherwise the text
        // is passed to ellipsize only when it is wider than maxWidth.
        if (text.length() == 0 || maxWidth <= 0f) return text;
        return TextRendererKt.measureTextWidth(paint, text, 0f) > maxWidth ? TextRendererKt.ellipsize(paint, text, maxWidth) : text;
    }

    // Treats blanks, "无", "N/A" and dash-only values as missing.
    public static final String normalizeValue(String value) {
        String text = StringsKt.trim(value).toString();
        if (text.length() == 0 || text.equals("无")) return "";
        if (text.equalsIgnoreCase("N/A")) return "";

        boolean allDashes = true;
        for (int i = 0, len = text.length(); i < len; i++) {
            char ch = text.charAt(i);
            // Checks for the hyphen, em dash, en dash and fullwidth hyphen. For example, "--"
            // becomes empty, while "-5" is kept.
            boolean isDash = ch == '-' || ch == '—' || ch == '–' || ch == '－';
            if (!isDash) {
                allDashes = false;
                break;
            }
        }
        if (allDashes) return "";
        return text;
    }

    /**
     * A missing or unknown stored key matches no entry, because equals with null is false, so the
     * result falls back to YEAR.
     */
    public static ContentSource getContentSource(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        Object found = null;
        String stored = prefs.getString(KEY_CONTENT_SOURCE, null);
        Iterator iterator = ContentSource.entries.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (((ContentSource) next).key.equals(stored)) {
                found = next;
                break;
            }
        }
        ContentSource source = (ContentSource) found;
        return source != null ? source : ContentSource.YEAR;
    }

    /**
     * Returns 0 when no year has been stored.
     */
    public static int getContentYear(Context context) {
        return getSettingsPrefs(context).getInt(KEY_CONTENT_YEAR, 0);
    }

    /**
     * Falls back to the system sans-serif typeface when the cache is empty, without storing it.
     */
    public static Typeface getDefaultTypeface() {
        Typeface typeface = sansTypeface;
        if (typeface == null) {
            typeface = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return typeface;
    }

    /**
     * Runs the migration first, so a scale saved in the old format is converted before it is read.
     */
    public static float getSavedScale(MainActivity activity) {
        SharedPreferences prefs = getSettingsPrefs(activity);
        migrateScaleSettings(prefs);
        return prefs.getFloat(KEY_SCALE, 1f);
    }

    /**
     * Auto scale defaults to on when no flag has been stored.
     */
    public static boolean isScaleAuto(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        migrateScaleSettings(prefs);
        return prefs.getBoolean(KEY_SCALE_AUTO, true);
    }

    /**
     * A missing or unknown stored key falls back to UP.
     */
    public static ScreenOrientation getScreenOrientation(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        Object found = null;
        String stored = prefs.getString(KEY_SCREEN_ORIENTATION, null);
        Iterator iterator = ScreenOrientation.entries.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (((ScreenOrientation) next).key.equals(stored)) {
                found = next;
                break;
            }
        }
        ScreenOrientation orientation = (ScreenOrientation) found;
        return orientation != null ? orientation : ScreenOrientation.UP;
    }

    /**
     * A missing or unknown stored key falls back to SIMPLE.
     */
    public static CardKind getTemplate(Context context) {
        SharedPreferences prefs = getSettingsPrefs(context);
        Object found = null;
        String prefValue = prefs.getString(KEY_CARD_MODE, null);
        Iterator iterator = CardKind.entries.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (((CardKind) next).key.equals(prefValue)) {
                found = next;
                break;
            }
        }
        CardKind mode = (CardKind) found;
        return mode != null ? mode : CardKind.SIMPLE;
    }

    public static int getOrientedHeight(Context context) {
        return getScreenOrientation(context).isRotated() ? getScreenWidth(context) : getScreenHeight(context);
    }

    /**
     * Closes the stream on both paths, rethrowing a decode error after closing. Any failure is
     * logged and returns null, and decodeStream itself can return null for data it cannot decode.
     */
    public static Bitmap loadBitmapAsset(Context context, String assetName) {
        try {
            InputStream stream = context.getAssets().open(assetName);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Throwable decodeError) {
                DevRenderDump.closeWithSuppressed(stream, decodeError);
                throw decodeError;
            }
            DevRenderDump.closeWithSuppressed(stream, null);
            return bitmap;
        } catch (Throwable error) {
            Log.w("TemplateAssets", "模板资源加载失败：" + assetName, error);
            return null;
        }
    }

    /**
     * Never throws. A failed asset load is logged and replaced by the named system family.
     */
    public static Typeface loadTypefaceAsset(
            Context context,
            String assetName,
            String fallbackFamily
    ) {
        try {
            return Typeface.createFromAsset(context.getAssets(), assetName);
        } catch (Throwable error) {
            Log.w("TemplateAssets", "字体加载失败，回退 " + fallbackFamily + "：" + assetName, error);
            return Typeface.create(fallbackFamily, Typeface.NORMAL);
        }
    }

    // Version 2 stores the user scale relative to 0.7 and adds the auto flag.
    public static void migrateScaleSettings(SharedPreferences prefs) {
        // Runs only while the stored version is below 2, and writes version 2 at the end so it
        // runs once. A stored scale of about 1 turns auto on and keeps 1. Other values are divided
        // by 0.7 and passed to normalizeScale, so 0.84 becomes 1.2 before that call. Infinite, NaN
        // or non-positive values give 1.
        if (prefs.getInt(KEY_SCREEN_SCALE_VERSION, 0) >= DEFAULT_SCREEN_SCALE_VERSION) return;
        float scale = prefs.getFloat(KEY_SCALE, 1f);
        boolean followScreen = Math.abs(scale - 1f) < 0.001f;
        double migratedScale = 1.0;
        if (!followScreen) {
            double savedScale = scale;
            if (!Double.isInfinite(savedScale) && !Double.isNaN(savedScale) && !(savedScale <= 0.0)) {
                migratedScale = CardRenderer.normalizeScale(savedScale / 0.7);
            }
        }
        // apply updates the in-memory preferences at once, so the getter that called this reads
        // the migrated values.
        prefs.edit()
                .putBoolean(KEY_SCALE_AUTO, followScreen)
                .putFloat(KEY_SCALE, (float) migratedScale)
                .putInt(KEY_SCREEN_SCALE_VERSION, DEFAULT_SCREEN_SCALE_VERSION)
                .apply();
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A height of zero or less reported by the display falls back to 1080.
        Integer height = metrics.heightPixels > 0 ? metrics.heightPixels : null;
        return height != null ? height : 1080;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A width of zero or less reported by the display falls back to 1920.
        Integer width = metrics.widthPixels > 0 ? metrics.widthPixels : null;
        return width != null ? width : 1920;
    }

    public static SharedPreferences getSettingsPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Halves the bitmap while it stays at least the target size, then scales to the exact size.
    public static Bitmap scaleDownBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        // Returns the same object when it already has the target size, so the caller must check
        // identity before recycling.
        if (bitmap.getWidth() == targetWidth && bitmap.getHeight() == targetHeight) {
            return bitmap;
        }
        // Halving with filtering while both halves stay at or above the target keeps a large
        // reduction smooth. For example, 1920x1080 to 480x270 goes to 960x540, then 480x270, and
        // that result is returned as is.
        while (bitmap.getWidth() / 2 >= targetWidth && bitmap.getHeight() / 2 >= targetHeight
                && bitmap.getWidth() / 2 > 0 && bitmap.getHeight() / 2 > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        }
        // A target larger than the bitmap skips the halving loop and is scaled up in one step.
        return bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight
                ? Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
                : bitmap;
    }

}
