/*
 * Draws wallpaper card scenes onto the Canvas held in a RenderContext, choosing one of seven
 * layouts by the ordinal of a CardKind. Each layout clears to black, places the photo (centre
 * crop, contain fit, blurred backdrop, slanted panels, rounded box or white frame), then draws the
 * two logos and, for some layouts, text. Geometry comes from pure helpers (resolveDimensions,
 * buildLayout, buildLogoLayout, buildPanelLayout) that return value objects. The glass layouts
 * then rescale that geometry around the screen centre by a pull factor taken from ctx.glassScale,
 * using lerpX, lerpY, scaleRect and scaleInsets. Logo bitmaps are loaded lazily and cached in
 * static fields of PosterRenderer, which every call shares, and all text goes through
 * drawTextLayer.
 */
package app.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import app.dump.Wallpaper;
import app.image.Photo;
import kotlin.NoWhenBranchMatchedException;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Every member is static. The only state shared between calls is PosterRenderer's static fields:
 * the cached logo bitmaps, which drawLogos writes, and the typeface, which several methods read.
 */
public final class CardRenderer {
    /**
     * Distance in scene pixels, before scaling, from the bottom edge to the logo centre in layout
     * 1. At 3840x2160 the scene scale is 1, so the logo centre sits at y = 2160 - 300 = 1860.
     */
    private static final int TITLE_BLOCK_HEIGHT = 300;


    /**
     * Dispatches on kind.ordinal(), so reordering the CardKind constants changes which layout each
     * kind gets. Ordinals 0 to 6 are handled and any other throws. Layouts 4 to 6 read
     * ctx.glassScale and, for the glass pull, treat values that are not finite and positive as 1.
     */
    public static void renderScene(CardKind kind, RenderContext ctx) {
        // Passed as the explicit scale to resolveDimensions in layouts 4 to 6, so glass paddings
        // do not follow the screen width. For example, the top padding becomes max(110 * 0.7, 40)
        // = 77 on any screen.
        Double glassSceneScale = 0.7;
        TextAlign alignRight = TextAlign.RIGHT;
        TextAlign alignLeft = TextAlign.LEFT;
        switch (kind.ordinal()) {
            // Full-bleed photo with a dark bottom gradient, a logo pair in the top-right corner
            // and, when requested, the poster title block.
            case 0: {
                Canvas canvas = ctx.canvas;
                // The black fill is the only background when ctx.photo is null; the gradient and
                // logos are still drawn over it.
                canvas.drawColor(Color.BLACK);
                int targetWidth = ctx.width;
                int targetHeight = ctx.height;
                Photo photo = ctx.photo;
                if (photo != null) {
                    // The screen's orientation, together with the photo's orientation and
                    // ctx.wallpaper.vertical, selects one of four photo placements below.
                    boolean isPortrait = targetHeight > targetWidth;
                    int srcW = photo.width;
                    Bitmap bitmap = photo.bitmap;
                    int srcH = photo.height;
                    if (isPortrait) {
                        Paint paint = new Paint();
                        paint.setFilterBitmap(true);
                        paint.setAntiAlias(true);
                        if (srcH > srcW) {
                            // Portrait photo: fill the screen with a centered crop
                            TextRendererKt.drawBitmapCenterCrop(canvas, bitmap, targetWidth, targetHeight);
                        } else {
                            // Landscape photo: blurred backdrop with the full-width photo centered on it
                            float blurRadius = PosterRenderer.blurRadiusForWidth(targetWidth) * 0.7f;
                            // The blurred copy is requested at the target size and stretched over
                            // the whole screen. The recycle guard skips the case where the
                            // returned bitmap is the source itself, because that bitmap is still
                            // drawn right after.
                            Bitmap blurred = PosterRenderer.createBlurredBitmap(bitmap, blurRadius, targetWidth, targetHeight);
                            canvas.drawBitmap(blurred, null, new RectF(0, 0, targetWidth, targetHeight), paint);
                            if (blurred != bitmap) blurred.recycle();
                            // A zero source height falls back to a ratio of 1. The photo is drawn
                            // at full screen width and centred vertically; for example, 4000x3000
                            // on a 1080x1920 screen gives ar 1.333, displayH 810 and dy 555.
                            float ar = srcH > 0 ? (float) srcW / srcH : 1f;
                            float displayH = targetWidth / ar;
                            float dy = (targetHeight - displayH) / 2f;
                            canvas.drawBitmap(bitmap, null, new RectF(0, dy, targetWidth, dy + displayH), paint);
                        }
                    } else if (ctx.wallpaper.vertical) {
                        // Blurred background + centered sharp photo.
                        // 1. Blurred background
                        float blurRadius = PosterRenderer.blurRadiusForWidth(targetWidth) * 0.7f;
                        // On a landscape screen whose wallpaper is marked vertical, the photo is
                        // shown whole over a blurred full-screen copy of itself, not cropped.
                        Bitmap blurred = PosterRenderer.createBlurredBitmap(bitmap, blurRadius, targetWidth, targetHeight);
                        float fw = targetWidth, fh = targetHeight;
                        RectF screenRect = new RectF(0, 0, fw, fh);
                        Paint bgPaint = new Paint();
                        bgPaint.setFilterBitmap(true);
                        bgPaint.setAntiAlias(true);
                        canvas.drawBitmap(blurred, null, screenRect, bgPaint);
                        if (blurred != bitmap) blurred.recycle();
                        // 2. Sharp photo — contain fit, centered
                        float sw = srcW, sh = srcH;
                        // Contain fit: the smaller ratio keeps the whole photo on screen. For a
                        // 3000x4000 photo on 1920x1080, 0.64 versus 0.27 gives 0.27, a destination
                        // of 810x1080 and x running from 555 to 1365.
                        float scale = Math.min(fw / sw, fh / sh);
                        float dw = sw * scale, dh = sh * scale;
                        RectF dst = new RectF((fw - dw) / 2f, (fh - dh) / 2f, (fw + dw) / 2f, (fh + dh) / 2f);
                        Paint photoPaint = new Paint();
                        photoPaint.setFilterBitmap(true);
                        photoPaint.setAntiAlias(true);
                        canvas.drawBitmap(bitmap, null, dst, photoPaint);
                    } else {
                        // A landscape screen with a non-vertical wallpaper falls through to a
                        // plain centre crop.
                        TextRendererKt.drawBitmapCenterCrop(canvas, bitmap, targetWidth, targetHeight);
                    }
                }
                // Darkening gradient over the bottom 34% of the screen
                float gradEnd = targetHeight;
                // Start of the gradient at 66% of the height, for example 1425.6 on a 2160 px tall
                // canvas. Colour 0 is fully transparent black, so the band fades from clear to
                // alpha 230, and CLAMP holds the end colours outside the range.
                float gradStart = gradEnd - 0.34f * gradEnd;
                Paint picGradPaint = new Paint();
                picGradPaint.setShader(new LinearGradient(0, gradStart, 0, gradEnd,
                        0, Color.argb(230, 0, 0, 0),
                        Shader.TileMode.CLAMP));
                canvas.drawRect(0, gradStart, targetWidth, gradEnd, picGradPaint);
                int displayBaseCanvas = Math.max(targetWidth, targetHeight);
                // Canvas scale relative to a 1920 px long side, multiplied by the display density.
                // On a 3840 px wide canvas with density 1 this gives 2, so the right margin is 72
                // px and the logo top is 48 px.
                float scaleCanvas = displayBaseCanvas / 1920f * ctx.context.getResources().getDisplayMetrics().density;
                // The logo side is 150 px per 3840 px of the long side. A zero size falls back to
                // 3840, giving 150.
                double logoSizePortrait = (displayBaseCanvas > 0 ? displayBaseCanvas : 3840.0) / 3840.0 * 150.0;
                float marginRightPortrait = 36f * scaleCanvas;
                float logoYPortrait = scaleCanvas * 24f;
                // The land logo starts 2.12 logo sizes left of the right margin. The lens logo
                // starts 1.12 sizes after it, which leaves a 0.12-size gap and ends the lens logo
                // exactly at the margin: with width 3840, margin 72 and size 150, land is at 3450
                // and lens at 3618, ending at 3768.
                double landXPortrait = (float) targetWidth - marginRightPortrait - 2.12 * logoSizePortrait;
                double lensXPortrait = 1.12 * logoSizePortrait + landXPortrait;
                drawLogos(ctx, landXPortrait, lensXPortrait, logoYPortrait, logoSizePortrait);
                // Drawn after the logos, so the title block lies on top of everything else in this
                // layout.
                boolean drawSimpleText = ctx.drawSimpleText;
                if (drawSimpleText) {
                    PosterRenderer.drawTitleBlock(ctx);
                }
                break;
            }
            // Photo placed by orientation, with the logo pair centred horizontally near the
            // bottom. The logo geometry is computed first from scene sizes only.
            case 1: {
                int targetWidth = ctx.width;
                int targetHeight = ctx.height;
                // Non-positive canvas sizes fall back to 3840x2160 for layout maths only; the
                // photo drawing below still uses the raw ctx width and height.
                double sceneWidth = targetWidth > 0 ? targetWidth : DEFAULT_WIDTH;
                double sceneHeight = targetHeight > 0 ? targetHeight : DEFAULT_HEIGHT;
                // The scene scale is relative to a 3840 px long side. A positive ctx.scale
                // overrides it only for the logo layout, while its vertical position still
                // uses the scene scale.
                double sceneScale = positiveOr(Math.max(sceneWidth, sceneHeight), 3840.0) / 3840.0;
                double effectiveScale = positiveOr(ctx.scale, sceneScale);
                // For a 1920x1080 canvas with no ctx.scale, sceneScale is 0.5, so the logo size is
                // 100 and the centre is (960, 930). The top is then 880, land is at 835 and lens
                // at 985.
                LogoLayout logo = buildLogoLayout(
                        effectiveScale,
                        sceneWidth / 2,
                        sceneHeight - TITLE_BLOCK_HEIGHT * sceneScale
                );
                Canvas canvas = ctx.canvas;
                canvas.drawColor(Color.BLACK);
                Photo photo = ctx.photo;
                if (photo != null) {
                    // On a portrait screen the photo is centre-cropped, whether or not the
                    // wallpaper is vertical.
                    if (targetHeight > targetWidth) {
                        TextRendererKt.drawBitmapCenterCrop(canvas, photo.bitmap, targetWidth, targetHeight);
                    } else if (ctx.wallpaper.vertical) {
                        // The scene scale is passed as imageScale, and the sidebar and logo
                        // options are null. Of the returned triptych only the panel list is used
                        // here; the logos come from the layout computed above.
                        drawClippedPanels(ctx, buildPanelLayout(new PortraitOptions(
                                targetWidth, targetHeight,
                                photo.width, photo.height,
                                sceneScale, null, null, null, null
                        )).panels);
                    } else {
                        Bitmap bmp = photo.bitmap;
                        int bw = bmp.getWidth();
                        int bh = bmp.getHeight();
                        // The bitmap's pixel size only guards against an empty bitmap; the fit
                        // itself uses photo.getAspectRatio().
                        if (bw > 0 && bh > 0) {
                            float fw = targetWidth, fh = targetHeight;
                            float ar = photo.getAspectRatio();
                            RectF dst;
                            // Cover fit: a photo narrower than the screen fills the width and
                            // overflows top and bottom, otherwise it fills the height. For
                            // example, ar 1.5 on 1920x1080 gives dh 1280 and a top of -100, and
                            // the canvas bounds cut off the overflow.
                            if (ar <= fw / fh) {
                                float dh = fw / ar;
                                dst = new RectF(0, (fh - dh) / 2f, fw, (fh + dh) / 2f);
                            } else {
                                float dw = ar * fh;
                                dst = new RectF((fw - dw) / 2f, 0, (fw + dw) / 2f, fh);
                            }
                            Paint paint = new Paint();
                            paint.setFilterBitmap(true);
                            paint.setAntiAlias(true);
                            canvas.drawBitmap(bmp, null, dst, paint);
                        }
                    }
                }
                // Logos are drawn last so that they sit over the photo.
                drawLogos(ctx, logo.landX, logo.lensX, logo.logoY, logo.size);
                break;
            }
            // Layouts 2 and 3 are the same poster layout with the side given as a string.
            case 2:
                PosterRenderer.drawPosterLayout(ctx, "right");
                break;
            case 3:
                PosterRenderer.drawPosterLayout(ctx, "left");
                break;
            // Glass layout: a blurred cover backdrop, the photo in a rounded box fitted by
            // resolveDimensions, and the logo pair near the box's bottom edge, all pulled toward
            // or away from the screen centre.
            case 4: {
                Canvas canvas = ctx.canvas;
                canvas.drawColor(Color.BLACK);
                // Runs before the photo check because it returns on its own when there is no
                // photo; the scene is then left black.
                drawFittedBitmap(ctx);
                Photo photo = ctx.photo;
                if (photo == null) break;
                // Infoless geometry: a null row count, with the fixed 0.7 glass scale.
                GlassPhotoRect rect = resolveDimensions(new GlassOptions(
                        ctx.width, ctx.height, photo.width, photo.height,
                        glassSceneScale, null));
                // A missing, non-finite or non-positive glassScale means no pull (1.0). Values up
                // to 1 shrink the group toward the centre, and larger values widen the box.
                double pull = positiveOr(ctx.glassScale, 1.0);
                double gbY = rect.y;
                double gbH = rect.height;
                double gbBottom = gbY + gbH;
                // The logo centre starts 70 px above the box bottom. This offset is not multiplied
                // by any scale.
                double logoBaseY = gbBottom - 70.0;
                double gbW = rect.width;
                double screenWidth = rect.screenWidth;
                PhotoBox box;
                double centerX, logoCenterY, logoSize;
                // For pull values up to 1, every position moves toward the screen centre and every
                // size is multiplied. With width 3840, rect.x 500 and pull 0.5, bx = (500 - 1920)
                // * 0.5 + 1920 = 1210.
                if (pull <= 1) {
                    double bx = lerpX(rect.x, pull, screenWidth);
                    double screenHeight = rect.screenHeight;
                    double by = lerpY(gbY, pull, screenHeight);
                    box = new PhotoBox(bx, by, gbW * pull, gbH * pull, pull * 20.0);
                    centerX = screenWidth / 2;
                    double centerY = screenHeight / 2;
                    logoCenterY = (logoBaseY - centerY) * pull + centerY;
                    logoSize = 70.0 * pull;
                } else {
                    double boxW = gbW * pull;
                    box = new PhotoBox((screenWidth - boxW) / 2, gbY, boxW, gbH, pull * 20.0);
                    logoSize = pull * 70.0;
                    centerX = screenWidth / 2;
                    logoCenterY = gbBottom - logoSize;
                }
                // The pair is symmetric about centreX: land covers centre - 1.25s to centre -
                // 0.25s and lens covers centre + 0.25s to centre + 1.25s, a gap of half a logo.
                // With s = 70 at centre 1920, land starts at 1832.5 and lens at 1937.5.
                double logoY = logoCenterY - logoSize / 2;
                double logoLx = centerX - 1.25 * logoSize;
                double logoLensX = centerX + 0.25 * logoSize;
                // Both branches set the radius to pull * 20, so the 20 fallback only applies if a
                // PhotoBox arrives without one.
                Double boxRadius = box.radius;
                drawRoundedBitmap(canvas, photo, box, boxRadius != null ? boxRadius : 20.0);
                drawLogos(ctx, logoLx, logoLensX, logoY, logoSize);
                break;
            }
            // Glass info card: the photo box with a text block under it (title, wrapped
            // description, avatar, author and exposure line). The text colour is chosen from the
            // photo's brightness.
            case 5: {
                Canvas canvas = ctx.canvas;
                canvas.drawColor(Color.BLACK);
                drawFittedBitmap(ctx);
                Photo photo = ctx.photo;
                if (photo == null) break;
                Wallpaper wallpaper = ctx.wallpaper;
                String glassDesc = wallpaper.info;
                // A null description becomes empty, so line splitting and drawing both receive a
                // string.
                if (glassDesc == null) glassDesc = "";
                // The description is capped at 250 characters plus "...", for 253 at most. The cut
                // never splits a surrogate pair.
                if (glassDesc.length() > 250) {
                    // If char 249 is a high surrogate, its low half is char 250, so the cut moves
                    // to 249 and the pair is not split.
                    String prefix = glassDesc.substring(0, Character.isHighSurrogate(glassDesc.charAt(249)) ? 249 : 250);
                    glassDesc = prefix.concat("...");
                }
                // First pass, with no row count, to obtain the info font size and wrap width for
                // measuring. The line count from the wrap then goes into the second GlassOptions.
                GlassInfoTextStyle pre = buildLayout(new GlassOptions(
                        ctx.width, ctx.height, photo.width, photo.height,
                        glassSceneScale, null));
                Paint measurePaint = new Paint();
                measurePaint.setAntiAlias(true);
                // Falls back to the platform sans-serif face when PosterRenderer has no typeface
                // loaded. The same choice is repeated at draw time so that measured and drawn
                // widths agree.
                measurePaint.setTypeface(
                        PosterRenderer.sansTypeface == null
                                ? Typeface.create("sans-serif", Typeface.NORMAL)
                                : PosterRenderer.sansTypeface);
                measurePaint.setTextSize((float) pre.fonts.infoSize);
                // At pull 1 the size and width measured here equal the ones drawn below, because
                // both layouts come from the same rect.
                List<String> lines = TextRendererKt.splitIntoLines(measurePaint, glassDesc, (float) pre.infoMaxWidth, 100, (float) pre.fonts.infoSize);
                GlassOptions options = new GlassOptions(
                        ctx.width, ctx.height, photo.width, photo.height,
                        glassSceneScale, lines.size());
                GlassInfoTextStyle layout = buildLayout(options);
                GlassPhotoRect rect = layout.target;
                double screenWidth = rect.screenWidth;
                // The row count is read back from options here; resolveDimensions itself uses only
                // sizes and scale, so both buildLayout passes return the same rect.
                Integer lineCount = options.infoRowCount;
                int infoRows = Math.max(0, lineCount != null ? lineCount : 0);
                // Height of the content band under the photo, in block units: at least 119,
                // otherwise rows * 28 + 61, plus 8. For example, 3 rows give 153, while 0 or 1
                // rows give 127.
                double contentH = Math.max(119.0, infoRows != 0 ? infoRows * 28 + 61 : 0) + 8;
                double blockScale = layout.blockScale;
                // The photo gives up the content band's height inside the fitted rect, with a
                // floor of 1. With rect height 1860, blockScale is 1, so photoH is 1860 - 127 =
                // 1733. The width follows the image ratio and is centred, so the photo is narrower
                // than the rect.
                double photoH = Math.max(1.0, rect.height - contentH * blockScale);
                double ratio = layout.ratio;
                double photoW = photoH * ratio;
                double photoX = (screenWidth - photoW) / 2;
                double photoY = rect.y;
                double photoBottom = photoY + photoH;
                PhotoBox photoBox = new PhotoBox(photoX, photoY, photoW, photoH, 20.0);
                double blockH = rect.height;
                // The block keeps the full rect height but the photo's narrower width and left
                // edge; the pull branches rescale it.
                Box block = new Box(photoX, photoY, photoW, blockH);
                double avatarSize = 50 * blockScale;
                double titleY = photoBottom + avatarSize;
                PointF titlePos = new PointF(photoX, titleY);
                double infoOffset = 52 * blockScale;
                double infoY = infoOffset + photoBottom;
                double infoMaxWidth = layout.infoMaxWidth;
                TextSpot infoBlock = new TextSpot(photoX, infoY, infoMaxWidth);
                double photoRight = photoX + photoW;
                double avatarX = photoRight - avatarSize;
                double avatarOffset = 30 * blockScale;
                double avatarY = avatarOffset + photoBottom;
                AvatarSpot avatar = new AvatarSpot(avatarX, avatarY, avatarSize);
                double authorOffsetX = 60 * blockScale;
                double authorX = photoRight - authorOffsetX;
                double authorOffsetY = 55 * blockScale;
                double authorY = authorOffsetY + photoBottom;
                PointF authorPos = new PointF(authorX, authorY);
                double exifOffset = 110 * blockScale;
                double exifY = exifOffset + photoBottom;
                PointF exifPos = new PointF(photoRight, exifY);
                InfoTextLayout text = new InfoTextLayout(titlePos, infoBlock, avatar, authorPos, exifPos);
                // Logos are 100 units square, with their top 150 units above the photo bottom, so
                // they sit inside the photo. logoCenterX is the left edge of one centred logo;
                // shifting it by 70 either way leaves a 40-unit gap (land 1800 to 1900 and lens
                // from 1940 at width 3840).
                double logoSize = 100 * blockScale;
                double logoOffset = 150 * blockScale;
                double logoY = photoBottom - logoOffset;
                double logoCenterX = (screenWidth - logoSize) / 2;
                double logoHalfGap = 70 * blockScale;
                double landX = logoCenterX - logoHalfGap;
                double lensX = logoCenterX + logoHalfGap;
                LogosGeometry logos = new LogosGeometry(logoSize, logoY, landX, lensX);
                FontSet fonts = layout.fonts;
                // Unpulled geometry, kept inside each pulled result as its base.
                GlassInfoLayout glassLayout = new GlassInfoLayout(rect, blockScale, ratio, infoMaxWidth, fonts, photoBox, block, text, logos);
                double pull = positiveOr(ctx.glassScale, 1.0);
                double pullWidth = rect.screenWidth;
                GlassInfoAtScale pulled;
                // For pull up to 1, each point is mapped toward the screen centre with lerpX and
                // lerpY and each size is multiplied, which is the same transform scaleRect applies
                // to boxes.
                if (pull <= 1.0) {
                    double bx = lerpX(photoX, pull, pullWidth);
                    double screenHeight = rect.screenHeight;
                    double by = lerpY(photoY, pull, screenHeight);
                    PhotoBox pulledBox = new PhotoBox(bx, by, photoW * pull, photoH * pull, 20.0 * pull);
                    PointF pulledTitle = new PointF(lerpX(photoX, pull, pullWidth), lerpY(titleY, pull, screenHeight));
                    TextSpot pulledInfo = new TextSpot(lerpX(photoX, pull, pullWidth), lerpY(infoY, pull, screenHeight), infoMaxWidth * pull);
                    AvatarSpot pulledAvatar = new AvatarSpot(lerpX(avatarX, pull, pullWidth), lerpY(avatarY, pull, screenHeight), avatarSize * pull);
                    PointF pulledAuthor = new PointF(lerpX(authorX, pull, pullWidth), lerpY(authorY, pull, screenHeight));
                    PointF pulledExif = new PointF(lerpX(photoRight, pull, pullWidth), lerpY(exifY, pull, screenHeight));
                    InfoTextLayout pulledText = new InfoTextLayout(pulledTitle, pulledInfo, pulledAvatar, pulledAuthor, pulledExif);
                    double pulledLogoY = lerpY(logoY, pull, screenHeight);
                    double pulledLandX = lerpX(landX, pull, pullWidth);
                    double pulledLensX = lerpX(lensX, pull, pullWidth);
                    LogosGeometry pulledLogos = new LogosGeometry(logoSize * pull, pulledLogoY, pulledLandX, pulledLensX);
                    FontSet pulledFonts = scaleInsets(fonts, pull);
                    Box pulledBlock = scaleRect(block, pull, pullWidth, screenHeight);
                    pulled = new GlassInfoAtScale(glassLayout, pull, pulledBox, pulledText, pulledLogos, pulledFonts, pulledBlock);
                } else {
                    double pulledW = photoW * pull;
                    double pulledX = (pullWidth - pulledW) / 2;
                    // For example, blockH 1860, photoH 1733 and pull 1.2 give a band of 127 * 1.2
                    // = 152.4 and a photo of 1707.6. The floor of 1 applies once pull makes the
                    // band taller than the block.
                    double pulledH = Math.max(1.0, blockH - (blockH - photoH) * pull);
                    double pulledBottom = photoY + pulledH;
                    FontSet pulledFonts = scaleInsets(fonts, pull);
                    double pulledAvatarSize = avatarSize * pull;
                    PointF pulledTitle = new PointF(pulledX, pulledBottom + pulledAvatarSize);
                    TextSpot pulledInfo = new TextSpot(pulledX, infoOffset * pull + pulledBottom, infoMaxWidth * pull);
                    double pulledRight = pulledX + pulledW;
                    AvatarSpot pulledAvatar = new AvatarSpot(pulledRight - pulledAvatarSize, avatarOffset * pull + pulledBottom, pulledAvatarSize);
                    PointF pulledAuthor = new PointF(pulledRight - authorOffsetX * pull, authorOffsetY * pull + pulledBottom);
                    PointF pulledExif = new PointF(pulledRight, exifOffset * pull + pulledBottom);
                    InfoTextLayout pulledText = new InfoTextLayout(pulledTitle, pulledInfo, pulledAvatar, pulledAuthor, pulledExif);
                    double pulledLogoSize = logoSize * pull;
                    double pulledLogoX = (pullWidth - pulledLogoSize) / 2;
                    double pulledHalfGap = logoHalfGap * pull;
                    LogosGeometry pulledLogos = new LogosGeometry(pulledLogoSize, pulledBottom - logoOffset * pull,
                            pulledLogoX - pulledHalfGap, pulledLogoX + pulledHalfGap);
                    PhotoBox pulledBox = new PhotoBox(pulledX, photoY, pulledW, pulledH, pull * 20.0);
                    Box pulledBlock = new Box(pulledX, photoY, pulledW, blockH);
                    pulled = new GlassInfoAtScale(glassLayout, pull, pulledBox, pulledText, pulledLogos, pulledFonts, pulledBlock);
                }
                // Everything from here on draws only the pulled geometry; glassLayout is carried
                // along but not read.
                FontSet drawFonts = pulled.fonts;
                InfoTextLayout positions = pulled.text;
                PhotoBox drawBox = pulled.photo;
                Double drawRadius = drawBox.radius;
                double radius;
                if (drawRadius != null) {
                    radius = drawRadius;
                } else {
                    radius = 20.0;
                }
                // The rounded photo goes first, so the logos placed inside it are drawn on top.
                drawRoundedBitmap(canvas, photo, drawBox, radius);
                LogosGeometry logoRow = pulled.logos;
                drawLogos(ctx, logoRow.landX, logoRow.lensX, logoRow.y, logoRow.size);

                // Average luminance of the lower part of the photo picks the text color
                double brightness;
                Photo samplePhoto = ctx.photo;
                if (samplePhoto != null) {
                    Bitmap sampleBitmap = samplePhoto.bitmap;
                    int bitmapWidth = sampleBitmap.getWidth();
                    int bitmapHeight = sampleBitmap.getHeight();
                    if (bitmapWidth > 0 && bitmapHeight > 0) {
                        float fh = bitmapHeight;
                        // Rows from 55% of the bitmap height to the bottom. The clamps keep at
                        // least one row even for a 1 px tall bitmap.
                        int startY = Math.max(0, Math.min(bitmapHeight - 1, (int) (0.55f * fh)));
                        int endY = Math.max(startY + 1, Math.min(bitmapHeight, (int) (fh * 1.0f)));
                        // Steps give a grid of about 48 columns by 24 rows, whatever the bitmap
                        // size. A 4000x3000 bitmap samples rows 1650 to 2999 every 56 px and
                        // columns every 83 px.
                        int sx = Math.max(1, bitmapWidth / 48);
                        int sy = Math.max(1, (endY - startY) / 24);
                        double totalBrightness = 0;
                        int sampleCount = 0;
                        for (int y = startY; y < endY; y += sy) {
                            for (int x = 0; x < bitmapWidth; x += sx) {
                                int pixel = sampleBitmap.getPixel(x, y);
                                // Luma from the standard 0.299/0.587/0.114 weights, divided by 255
                                // so that each sample lies between 0 and 1.
                                totalBrightness += ((0.299 * Color.red(pixel)) + (0.587 * Color.green(pixel)) + (0.114 * Color.blue(pixel))) / 255.0;
                                sampleCount++;
                            }
                        }
                        // Source pixels are sampled, independent of where or how large the photo
                        // is drawn on screen.
                        brightness = sampleCount != 0 ? totalBrightness / sampleCount : 0;
                    } else {
                        brightness = 0;
                    }
                } else {
                    brightness = 0;
                }
                // Brightness above 0.42 selects dark grey text, anything else white. No photo, or
                // an empty bitmap, counts as 0 and gives white.
                int textColor = brightness > 0.42 ? Color.parseColor("#333333") : Color.WHITE;
                String titleStr = wallpaper.title;
                PointF title = positions.title;
                // Of the bits drawText tests, 3840 sets only 1024, which clears the gradient, so
                // the colour and alignment pass through unchanged.
                drawText(ctx, titleStr, title.x, title.y, (float) drawFonts.titleSize, 500, textColor, alignLeft, null, 3840);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Typeface sans = PosterRenderer.sansTypeface == null ? Typeface.create("sans-serif", Typeface.NORMAL) : PosterRenderer.sansTypeface;
                paint.setTypeface(sans);
                paint.setTextSize((float) drawFonts.infoSize);
                paint.setColor(textColor);
                TextSpot info = positions.info;
                // lineHeight is the title size, which matches the 28 units per row used for
                // contentH above.
                TextRendererKt.drawCenteredLines(canvas, paint, glassDesc, (float) info.x, (float) info.y, (float) drawFonts.lineHeight, (float) info.maxWidth, 100);
                Bitmap bitmap = ctx.avatar;
                if (bitmap != null) {
                    AvatarSpot avatarSlot = positions.avatar;
                    TextRendererKt.drawCircularBitmap(canvas, bitmap, (float) avatarSlot.x, (float) avatarSlot.y, (float) avatarSlot.size);
                }
                PointF author = positions.author;
                // Right-aligned at a point 60 units in from the photo's right edge; drawLabel
                // treats y as the text's vertical centre.
                drawLabel(ctx, wallpaper.author, author.x, author.y, (float) drawFonts.authorSize, 300, textColor, alignRight);
                PointF exif = positions.exif;
                // One line holding aperture, shutter and ISO, right-aligned to the photo's right
                // edge.
                drawLabel(ctx, "F" + wallpaper.aperture + "  /  "
                                + wallpaper.shutter + "s  /  iso"
                                + wallpaper.iso, exif.x, exif.y, (float) drawFonts.exifSize, 100, textColor, alignRight
                );
                break;
            }
            // Framed layout: a white frame holding a rectangular photo, with avatar and author
            // above it, the wrapped description and title below, and three right-aligned detail
            // labels, all in dark grey.
            case 6: {
                Canvas canvas = ctx.canvas;
                canvas.drawColor(Color.BLACK);
                drawFittedBitmap(ctx);
                Photo photo = ctx.photo;
                if (photo == null) break;
                Wallpaper wallpaper = ctx.wallpaper;
                String frameDesc = wallpaper.info;
                if (frameDesc == null) frameDesc = "";
                if (frameDesc.length() > 250) {
                    String prefix = frameDesc.substring(0, Character.isHighSurrogate(frameDesc.charAt(249)) ? 249 : 250);
                    frameDesc = prefix.concat("...");
                }
                // First pass, used only to size the measuring font and wrap width before the line
                // count is known.
                GlassPhotoRect preRect = resolveDimensions(new GlassOptions(
                        ctx.width, ctx.height, photo.width, photo.height,
                        glassSceneScale, null));
                // preScale maps the rect to a 1820-unit design height. preRatio is the image's
                // aspect ratio.
                double preScale = preRect.height / 1820.0;
                double preRatio = preRect.imageWidth / preRect.imageHeight;
                double framePhotoBase = 1560;
                double maxInfoWidth = 900;
                // Wrap width: the smaller of 900 units and 60% of a 1560-unit-tall photo's width.
                // For rect height 1820 and ratio 1.5 that is min(900, 1404) = 900.
                double measureWidth = Math.min(maxInfoWidth * preScale, preRatio * framePhotoBase * preScale * 0.6);
                double infoFontBase = 18;
                double preInfoSize = preScale * infoFontBase;
                double titleFontBase = 28;
                double authorFontBase = 22;
                double avatarBase = 50;
                Paint measurePaint = new Paint();
                measurePaint.setAntiAlias(true);
                measurePaint.setTypeface(
                        PosterRenderer.sansTypeface == null
                                ? Typeface.create("sans-serif", Typeface.NORMAL)
                                : PosterRenderer.sansTypeface);
                float measureSize = (float) preInfoSize;
                measurePaint.setTextSize(measureSize);
                // The same 200 is passed to drawCenteredLines below, so measuring and drawing
                // share that argument.
                List<String> lines = TextRendererKt.splitIntoLines(measurePaint, frameDesc, (float) measureWidth, 200, measureSize);
                GlassOptions options = new GlassOptions(
                        ctx.width, ctx.height, photo.width, photo.height,
                        glassSceneScale, lines.size());
                GlassPhotoRect rect = resolveDimensions(options);
                double ratio = rect.imageWidth / rect.imageHeight;
                Integer lineCount = options.infoRowCount;
                int infoRows = Math.max(0, lineCount != null ? lineCount : 0);
                // Band height in units: the larger of 129 and rows * 28 + 61, plus 12, never under
                // 180. Zero rows give 180 and five rows give 213.
                double contentH = Math.max(180.0, Math.max((double) 129, (double) (infoRows != 0 ? infoRows * 28 + 61 : 0)) + 12);
                double rectHeight = rect.height;
                // The rect is cut into an 80-unit top inset, a 1560-unit photo and the content
                // band, so 1640 + contentH units fill it. A band of 180 in an 1820 px rect gives a
                // unit of 1.
                double unit = rectHeight / (1640 + contentH);
                double photoH = framePhotoBase * unit;
                double photoW = photoH * ratio;
                // The frame is 40 units wider than the photo, so photoX is 20 units in from frameX
                // on each side.
                double sideGap = 40 * unit;
                double frameW = photoW + sideGap;
                double screenWidth = rect.screenWidth;
                double frameX = (screenWidth - frameW) / 2;
                double photoX = 20 * unit + frameX;
                double frameY = rect.y;
                double photoY = 80 * unit + frameY;
                double photoBottom = photoY + photoH;
                double titleSize = titleFontBase * unit;
                double infoSize = infoFontBase * unit;
                double avatarSize = avatarBase * unit;
                // Slot order matches scaleInsets: title 28, info 18, line height 28 (the title
                // size), author 22, the detail-label slot at the info size, and the last slot at
                // the avatar size.
                FontSet fonts = new FontSet(titleSize, infoSize, titleSize, authorFontBase * unit, infoSize, avatarSize);
                Box frame = new Box(frameX, frameY, frameW, rectHeight);
                Box photoBox = new Box(photoX, photoY, photoW, photoH);
                double titleY = photoBottom + avatarSize;
                PointF titlePos = new PointF(photoX, titleY);
                double infoOffset = 52 * unit;
                double infoY = infoOffset + photoBottom;
                // Same form as measureWidth, with unit in place of preScale and the actual photo
                // width in place of the design width.
                double infoMaxWidth = Math.min(maxInfoWidth * unit, photoW * 0.6);
                TextSpot infoBlock = new TextSpot(photoX, infoY, infoMaxWidth);
                // Avatar and author sit above the photo: the avatar's top is 60 units above the
                // photo at its left edge, and the author is 60 units to the right of that, 35
                // units above the photo.
                double avatarOffset = 60 * unit;
                double avatarY = photoY - avatarOffset;
                AvatarSpot avatar = new AvatarSpot(photoX, avatarY, avatarSize);
                double authorX = photoX + avatarOffset;
                double authorOffsetY = 35 * unit;
                double authorY = photoY - authorOffsetY;
                PointF authorPos = new PointF(authorX, authorY);
                double photoRight = photoW + photoX;
                // The three detail labels sit 40, 95 and 120 units below the photo, all at its
                // right edge.
                double firstDetailY = photoBottom + sideGap;
                PointF firstDetail = new PointF(photoRight, firstDetailY);
                double secondDetailOffset = 95 * unit;
                double secondDetailY = secondDetailOffset + photoBottom;
                PointF secondDetail = new PointF(photoRight, secondDetailY);
                double thirdDetailOffset = 120 * unit;
                double thirdDetailY = thirdDetailOffset + photoBottom;
                PointF thirdDetail = new PointF(photoRight, thirdDetailY);
                FrameTextLayout text = new FrameTextLayout(titlePos, infoBlock, avatar, authorPos, firstDetail, secondDetail, thirdDetail);
                // Same logo rule as layout 5, with unit as the scale: 100 square, top 150 above
                // the photo bottom, and a 70 shift either side of centre.
                double logoSize = 100 * unit;
                double logoOffset = 150 * unit;
                double logoY = photoBottom - logoOffset;
                double logoCenterX = (screenWidth - logoSize) / 2;
                double logoHalfGap = 70 * unit;
                double landX = logoCenterX - logoHalfGap;
                double lensX = logoCenterX + logoHalfGap;
                LogosGeometry logos = new LogosGeometry(logoSize, logoY, landX, lensX);
                // contentH is stored in pixels (multiplied by unit), unlike the unit values used
                // above.
                GlassFrameLayout frameLayout = new GlassFrameLayout(rect, unit, ratio, fonts, frame, photoBox, text, logos, contentH * unit);
                double pull = positiveOr(ctx.glassScale, 1.0);
                double pullWidth = rect.screenWidth;
                GlassFrameAtScale pulled;
                // For pull up to 1, the frame and photo boxes go through scaleRect, and each text
                // point is lerped toward the screen centre.
                if (pull <= 1.0) {
                    double screenHeight = rect.screenHeight;
                    Box pulledFrame = scaleRect(frame, pull, pullWidth, screenHeight);
                    Box pulledPhoto = scaleRect(photoBox, pull, pullWidth, screenHeight);
                    PointF pulledTitle = new PointF(lerpX(photoX, pull, pullWidth), lerpY(titleY, pull, screenHeight));
                    TextSpot pulledInfo = new TextSpot(lerpX(photoX, pull, pullWidth), lerpY(infoY, pull, screenHeight), infoMaxWidth * pull);
                    AvatarSpot pulledAvatar = new AvatarSpot(lerpX(photoX, pull, pullWidth), lerpY(avatarY, pull, screenHeight), avatarSize * pull);
                    PointF pulledAuthor = new PointF(lerpX(authorX, pull, pullWidth), lerpY(authorY, pull, screenHeight));
                    PointF pulledFirst = new PointF(lerpX(photoRight, pull, pullWidth), lerpY(firstDetailY, pull, screenHeight));
                    PointF pulledSecond = new PointF(lerpX(photoRight, pull, pullWidth), lerpY(secondDetailY, pull, screenHeight));
                    PointF pulledThird = new PointF(lerpX(photoRight, pull, pullWidth), lerpY(thirdDetailY, pull, screenHeight));
                    FrameTextLayout pulledText = new FrameTextLayout(pulledTitle, pulledInfo, pulledAvatar, pulledAuthor, pulledFirst, pulledSecond, pulledThird);
                    double pulledLogoY = lerpY(logoY, pull, screenHeight);
                    double pulledLandX = lerpX(landX, pull, pullWidth);
                    double pulledLensX = lerpX(lensX, pull, pullWidth);
                    LogosGeometry pulledLogos = new LogosGeometry(logoSize * pull, pulledLogoY, pulledLandX, pulledLensX);
                    FontSet pulledFonts = scaleInsets(fonts, pull);
                    pulled = new GlassFrameAtScale(frameLayout, pull, pulledFrame, pulledPhoto, pulledText, pulledLogos, pulledFonts);
                } else {
                    // For pull above 1, the frame widens about the screen centre, keeping its top
                    // and height, and the photo's side and top insets grow by pull.
                    double pulledFrameW = frameW * pull;
                    double pulledFrameX = (pullWidth - pulledFrameW) / 2;
                    double photoTopInset = photoY - frameY;
                    double pulledTopInset = photoTopInset * pull;
                    double pulledSideInset = (photoX - frameX) * pull;
                    double pulledPhotoX = pulledFrameX + pulledSideInset;
                    double pulledPhotoY = frameY + pulledTopInset;
                    double pulledPhotoW = Math.max(1.0, pulledFrameW - pulledSideInset * 2);
                    // The photo shrinks by both the grown top inset and the grown band below it.
                    // With unit 1, rect 1820, photo 1560, inset 80 and pull 1.25, this gives 1820
                    // - 100 - 225 = 1495.
                    double pulledPhotoH = Math.max(1.0, rectHeight - pulledTopInset - (rectHeight - photoTopInset - photoH) * pull);
                    double pulledBottom = pulledPhotoY + pulledPhotoH;
                    FontSet pulledFonts = scaleInsets(fonts, pull);
                    double pulledAvatarSize = avatarSize * pull;
                    PointF pulledTitle = new PointF(pulledPhotoX, pulledBottom + pulledAvatarSize);
                    TextSpot pulledInfo = new TextSpot(pulledPhotoX, infoOffset * pull + pulledBottom, infoMaxWidth * pull);
                    double pulledAvatarOffset = avatarOffset * pull;
                    AvatarSpot pulledAvatar = new AvatarSpot(pulledPhotoX, pulledPhotoY - pulledAvatarOffset, pulledAvatarSize);
                    PointF pulledAuthor = new PointF(pulledAvatarOffset + pulledPhotoX, pulledPhotoY - authorOffsetY * pull);
                    double pulledRight = pulledPhotoX + pulledPhotoW;
                    PointF pulledFirst = new PointF(pulledRight, sideGap * pull + pulledBottom);
                    PointF pulledSecond = new PointF(pulledRight, secondDetailOffset * pull + pulledBottom);
                    PointF pulledThird = new PointF(pulledRight, thirdDetailOffset * pull + pulledBottom);
                    FrameTextLayout pulledText = new FrameTextLayout(pulledTitle, pulledInfo, pulledAvatar, pulledAuthor, pulledFirst, pulledSecond, pulledThird);
                    double pulledLogoSize = logoSize * pull;
                    double pulledLogoX = (pullWidth - pulledLogoSize) / 2;
                    double pulledHalfGap = logoHalfGap * pull;
                    LogosGeometry pulledLogos = new LogosGeometry(pulledLogoSize, pulledBottom - logoOffset * pull,
                            pulledLogoX - pulledHalfGap, pulledLogoX + pulledHalfGap);
                    Box pulledFrame = new Box(pulledFrameX, frameY, pulledFrameW, rectHeight);
                    Box pulledPhoto = new Box(pulledPhotoX, pulledPhotoY, pulledPhotoW, pulledPhotoH);
                    pulled = new GlassFrameAtScale(frameLayout, pull, pulledFrame, pulledPhoto, pulledText, pulledLogos, pulledFonts);
                }
                FontSet drawFonts = pulled.fonts;
                FrameTextLayout positions = pulled.text;
                // The frame is painted opaque white first, which is why all text in this layout
                // uses a fixed dark grey.
                Paint framePaint = new Paint();
                framePaint.setColor(Color.WHITE);
                Box frameRect = pulled.frame;
                double frameLeft = frameRect.x;
                double frameTop = frameRect.y;
                canvas.drawRect((float) frameLeft, (float) frameTop, (float) (frameLeft + frameRect.width), (float) (frameTop + frameRect.height), framePaint);
                Box photoRect = pulled.photo;
                Bitmap bitmap = photo.bitmap;
                // Clip to the photo box, cover-draw inside it, then restore to the saved count so
                // the clip does not limit the logos and text.
                Path path = new Path();
                float left = (float) photoRect.x;
                float top = (float) photoRect.y;
                float width = (float) photoRect.width;
                float height = (float) photoRect.height;
                path.addRect(new RectF(left, top, left + width, top + height), Path.Direction.CW);
                int save = canvas.save();
                canvas.clipPath(path);
                drawCoverBitmap(canvas, bitmap, photo.getAspectRatio(), left, top, width, height);
                canvas.restoreToCount(save);
                LogosGeometry logoRow = pulled.logos;
                drawLogos(ctx, logoRow.landX, logoRow.lensX, logoRow.y, logoRow.size);
                PointF title = positions.title;
                // Same flag value as layout 5, so only the gradient bit is set.
                drawText(ctx, wallpaper.title, title.x, title.y, (float) drawFonts.titleSize, 500, Color.parseColor("#333333"), alignLeft, null, 3840);
                Paint infoPaint = new Paint();
                infoPaint.setAntiAlias(true);
                Typeface sans = PosterRenderer.sansTypeface == null ? Typeface.create("sans-serif", Typeface.NORMAL) : PosterRenderer.sansTypeface;
                infoPaint.setTypeface(sans);
                infoPaint.setTextSize((float) drawFonts.infoSize);
                TextSpot info = positions.info;
                TextRendererKt.drawCenteredLines(canvas, infoPaint, frameDesc, (float) info.x, (float) info.y, (float) drawFonts.lineHeight, (float) info.maxWidth, 200);
                Bitmap avatarBitmap = ctx.avatar;
                if (avatarBitmap != null) {
                    AvatarSpot avatarSlot = positions.avatar;
                    TextRendererKt.drawCircularBitmap(canvas, avatarBitmap, (float) avatarSlot.x, (float) avatarSlot.y, (float) avatarSlot.size);
                }
                PointF author = positions.author;
                drawLabel(ctx, wallpaper.author, author.x, author.y, (float) drawFonts.authorSize, 300, Color.parseColor("#333333"), alignLeft);
                int detailColor = Color.parseColor("#333333");
                // Every branch above places all three detail points at the photo's right edge, so
                // right alignment lines their ends up with it.
                PointF first = positions.location;
                drawLabel(ctx, wallpaper.location, first.x, first.y, (float) drawFonts.exifSize, 200, detailColor, alignRight);
                PointF second = positions.camera;
                drawLabel(ctx, wallpaper.camera, second.x, second.y, (float) drawFonts.exifSize, 200, detailColor, alignRight);
                PointF third = positions.lens;
                drawLabel(ctx, wallpaper.lens, third.x, third.y, (float) drawFonts.exifSize, 200, detailColor, alignRight);
                break;
            }
            // Ordinals outside 0 to 6 throw.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }


    /**
     * Cover-fits the photo to the canvas (see layout 1 for the fit maths) and draws a blurred copy
     * sized to that fitted rect. Nothing is drawn when there is no photo. The full blur radius is
     * used here, while layout 0 uses 0.7 of it.
     */
    public static void drawFittedBitmap(RenderContext ctx) {
        Photo photo = ctx.photo;
        if (photo == null) return;
        float fw = ctx.width, fh = ctx.height;
        float ar = photo.getAspectRatio();
        RectF photoRect;
        if (ar <= fw / fh) {
            float dh = fw / ar;
            photoRect = new RectF(0, (fh - dh) / 2f, fw, (fh + dh) / 2f);
        } else {
            float dw = ar * fh;
            photoRect = new RectF((fw - dw) / 2f, 0, (fw + dw) / 2f, fh);
        }
        // Blurred background
        float blurRadius = PosterRenderer.blurRadiusForWidth(ctx.width);
        // Truncated to whole pixels for the blur request; the draw still uses the exact float
        // rect.
        int dw = (int) photoRect.width(), dh = (int) photoRect.height();
        Bitmap blurred = PosterRenderer.createBlurredBitmap(photo.bitmap, blurRadius, dw, dh);
        Paint p = createPaint();
        ctx.canvas.drawBitmap(blurred, null, photoRect, p);
        // Recycles only a distinct blurred bitmap, never the photo's own bitmap.
        if (blurred != photo.bitmap) blurred.recycle();
    }

    /**
     * A new Paint on every call, so callers can change it freely. Filtering smooths scaled bitmaps
     * and anti-aliasing softens clipped edges.
     */
    public static Paint createPaint() {
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Rounds to one decimal and clamps to the range 0.5 to 2.0. Infinite, NaN or non-positive
     * values give 1.0, and a null argument throws on unboxing. For example, 1.234 gives 1.2, 0.3
     * gives 0.5 and 3.0 gives 2.0.
     */
    public static double normalizeScale(Double value) {
        double doubleValue = value;
        return !Double.isInfinite(doubleValue) && !Double.isNaN(doubleValue) && !(doubleValue <= 0.0)
                ? Math.min(2.0, Math.max(0.5, Math.round(doubleValue * 10) / 10.0)) : 1.0;
    }

    /**
     * Draws the bitmap so it covers the box, centred, with overflow on one axis. It sets no clip
     * itself; drawRoundedBitmap and layout 6 clip to the box before calling it.
     */
    public static void drawCoverBitmap(Canvas canvas,
                                       Bitmap bitmap,
                                       float ratio,
                                       float boxX,
                                       float boxY,
                                       float boxWidth,
                                       float boxHeight) {
        // A zero-sized box or a non-positive ratio draws nothing, which also avoids dividing by
        // zero below.
        if (boxWidth <= 0f || boxHeight <= 0f || ratio <= 0f) return;

        float boxRatio = boxWidth / boxHeight;
        // A wider image fills the box height and overflows sideways; otherwise it fills the width.
        // A 1000x500 box with ratio 1.5 gives 1000x666.7, starting 83.3 px above the box.
        float drawWidth = ratio > boxRatio ? boxHeight * ratio : boxWidth;
        float drawHeight = ratio > boxRatio ? boxHeight : boxWidth / ratio;
        canvas.drawBitmap(bitmap, null, new RectF(
                (boxWidth - drawWidth) / 2f + boxX,
                (boxHeight - drawHeight) / 2f + boxY,
                (boxWidth + drawWidth) / 2f + boxX,
                (boxHeight + drawHeight) / 2f + boxY), createPaint());
    }

    /**
     * Clips to a rounded rectangle at the box, cover-draws the photo inside, then restores the
     * canvas. A null photo draws nothing.
     */
    public static void drawRoundedBitmap(Canvas canvas, Photo photo, PhotoBox box, double cornerRadius) {
        if (photo == null) return;
        Bitmap bitmap = photo.bitmap;
        Path path = new Path();
        float left = (float) box.x;
        float top = (float) box.y;
        float width = (float) box.width;
        float height = (float) box.height;
        float radius = (float) cornerRadius;
        path.addRoundRect(
                new RectF(left, top, left + width, top + height),
                radius, radius,
                Path.Direction.CW
        );
        // Saving before clipPath and restoring to that count afterwards keeps the rounded clip
        // from leaking into later drawing.
        int save = canvas.save();
        canvas.clipPath(path);
        drawCoverBitmap(canvas, bitmap, photo.getAspectRatio(), left, top, width, height);
        canvas.restoreToCount(save);
    }

    /**
     * Draws the photo once per panel, clipped to that panel's polygon, with each panel's save and
     * restore confined to one loop iteration.
     */
    public static void drawClippedPanels(RenderContext ctx, List<Panel> panels) {
        Photo photo = ctx.photo;
        if (photo == null) return;
        Bitmap bitmap = photo.bitmap;
        for (Panel panel : panels) {
            // A clip needs at least three points to enclose an area; shorter lists are skipped.
            if (panel.clip.size() < 3) continue;
            Path path = new Path();
            List<PointF> clip = panel.clip;
            PointF first = clip.get(0);
            path.moveTo((float) first.x, (float) first.y);
            for (int i = 1, n = clip.size(); i < n; i++) {
                path.lineTo((float) clip.get(i).x, (float) clip.get(i).y);
            }
            path.close();
            Canvas canvas = ctx.canvas;
            int save = canvas.save();
            canvas.clipPath(path);
            // The middle panel is drawn unscaled. Side panels are magnified 2x after clipping, so
            // the clip stays in screen coordinates and only the bitmap grows.
            if (!panel.name.equals("middle")) {
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                // Side panels are zoomed around their outer corner
                float anchorX;
                float anchorY;
                if (panel.corner.equals("top-right")) {
                    anchorX = bounds.right;
                    anchorY = bounds.top;
                } else if (panel.corner.equals("bottom-left")) {
                    anchorX = bounds.left;
                    anchorY = bounds.bottom;
                } else {
                    anchorX = bounds.centerX();
                    anchorY = bounds.centerY();
                }
                // The anchor is a fixed point of the scale. buildPanelLayout puts the left panel's
                // image top-right and the right panel's image bottom-left exactly at these bound
                // corners, so each image grows away from its corner. Any other corner name scales
                // about the panel's centre.
                canvas.scale(2f, 2f, anchorX, anchorY);
            }
            // The image box comes from the panel and is not fitted to the clip; the clip decides
            // what shows.
            Box image = panel.image;
            RectF dst = new RectF(
                    (float) image.x, (float) image.y,
                    (float) (image.x + image.width),
                    (float) (image.y + image.height));
            canvas.drawBitmap(bitmap, null, dst, createPaint());
            canvas.restoreToCount(save);
        }
    }

    /**
     * Fallback scene size for layout 1 and the triptych when a dimension is missing or
     * non-positive.
     */
    private static final double DEFAULT_WIDTH = 3840;

    private static final int DEFAULT_HEIGHT = 2160;

    /**
     * Null or non-positive values give the fallback; the Integer is widened to double.
     */
    public static double positiveOrDefault(Integer value, double fallback) {
        return value == null || value <= 0 ? fallback : value;
    }

    /**
     * Returns the value only when it is finite and above zero, otherwise the fallback. Primitive
     * doubles passed here are boxed, so NaN and infinity are screened the same way.
     */
    public static double positiveOr(Double value, double fallback) {
        if (value != null) {
            double doubleValue = value;
            if (!Double.isInfinite(doubleValue) && !Double.isNaN(doubleValue) && value > 0.0) {
                fallback = value;
            }
        }
        return fallback;
    }


    /**
     * Draws the land and lens logos as squares of side size, with their top-left corners at
     * (landX, y) and (lensX, y).
     */
    public static void drawLogos(RenderContext ctx, double landX, double lensX, double y, double size) {
        Context context = ctx.context;
        Bitmap bitmap = PosterRenderer.landLogo;
        // Loaded once into PosterRenderer's static field. If loading returns null, the field stays
        // null, the load is tried again on the next call, and that logo is skipped this time.
        if (bitmap == null) {
            bitmap = PosterRenderer.loadBitmapAsset(context, "logo-land.png");
            PosterRenderer.landLogo = bitmap;
        }
        Context context2 = ctx.context;
        Bitmap bitmap2 = PosterRenderer.lensLogo;
        if (bitmap2 == null) {
            bitmap2 = PosterRenderer.loadBitmapAsset(context2, "logo-lens.png");
            PosterRenderer.lensLogo = bitmap2;
        }
        // Each logo is drawn independently, so one missing asset does not stop the other.
        if (bitmap != null) {
            ctx.canvas.drawBitmap(bitmap, null, new RectF(
                            (float) landX,
                            (float) y,
                            (float) (landX + size),
                            (float) (y + size)),
                    createPaint()
            );
        }
        if (bitmap2 != null) {
            ctx.canvas.drawBitmap(bitmap2, null, new RectF(
                            (float) lensX,
                            (float) y,
                            (float) (lensX + size),
                            (float) (y + size)),
                    createPaint()
            );
        }
    }

    /**
     * Flag bits: 64 forces white, 128 forces left alignment and 1024 drops the gradient. The text
     * is drawn with no shadow and no letter spacing, and y is converted to a baseline through the
     * font metrics.
     */
    public static void drawText(RenderContext ctx, String text, double x, double y, float textSize, int fontWeight, int color, TextAlign align, LinearGradient gradient, int flags) {
        // For example, flags 3840 have bits 256 to 2048 set; of the three tested, only 1024 is
        // present.
        int color2 = (flags & 64) != 0 ? Color.WHITE : color;
        TextAlign actualAlign = (flags & 128) != 0 ? TextAlign.LEFT : align;
        Typeface baseTypeface = PosterRenderer.sansTypeface != null ? PosterRenderer.sansTypeface
                : Typeface.create("sans-serif", Typeface.NORMAL);
        if ((flags & 1024) != 0) {
            gradient = null;
        }
        drawTextLayer(ctx, text, x, y, textSize, fontWeight, color2, actualAlign, baseTypeface, false, 0, gradient, false);
    }

    /**
     * Labels pass halfSizeOffset, so y is treated as the text's vertical center: the text's top
     * goes half the text size above it, and drawTextWithOptions puts the baseline below that top.
     */
    public static void drawLabel(RenderContext ctx, String text, double x, double y, float textSize, int fontWeight, int color, TextAlign align) {
        // The same typeface fallback as drawText.
        Typeface baseTypeface = PosterRenderer.sansTypeface != null ? PosterRenderer.sansTypeface
                : Typeface.create("sans-serif", Typeface.NORMAL);
        // Labels never get a gradient, shadow or letter spacing; only the half-size centring
        // differs from drawText.
        drawTextLayer(ctx, text, x, y, textSize, fontWeight, color, align, baseTypeface, true, 0, null, false);
    }

    /**
     * Builds a fresh anti-aliased Paint, derives the y to draw at from the given y, and hands the
     * text to drawTextWithOptions.
     */
    public static void drawTextLayer(RenderContext ctx, String text, double x, double y, float textSize, int fontWeight, int color, TextAlign align, Typeface baseTypeface, boolean halfSizeOffset, float letterSpacing, Shader gradient, boolean withShadow) {
        // Null or empty text draws nothing.
        if (text == null || text.length() == 0) return;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(baseTypeface);
        paint.setTextSize(textSize);
        if (gradient != null) paint.setShader(gradient);
        // Shadow blur is 5% of the text size and its drop is 2%, in black at alpha 140.
        if (withShadow) paint.setShadowLayer(textSize * 0.05f, 0f, textSize * 0.02f, Color.argb(128 + 12, 0, 0, 0));

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float axisCenterY = (float) y;
        // For labels the offset is half the text size; size 40 at y 1000 passes 980. Otherwise it
        // comes from the font metrics.
        float centerAdjust = halfSizeOffset
                ? textSize / 2f
                : TextRendererKt.getBaselineOffset(textSize, fontMetrics);
        float baselineY = axisCenterY - centerAdjust;

        TextOptions options = new TextOptions(textSize, textSize, fontWeight, color, letterSpacing, align, 64);

        TextRendererKt.drawTextWithOptions(ctx.canvas, paint, text, (float) x, baselineY, options);
    }


    // ── Glass layout ──────────────────────────────────────────────────────────
    private static final double GLASS_WIDTH = 3840.0;
    /**
     * Reference scene for glass layouts; sceneScale is the width divided by 3840.
     */
    private static final double GLASS_HEIGHT = 2160.0;

    /**
     * Contain-fits the image inside the scene minus the paddings, centred horizontally and centred
     * vertically within the space between the paddings. The last two values are the space above
     * and below the fitted box.
     */
    public static GlassPhotoRect resolveDimensions(GlassOptions options) {
        double sceneWidth = positiveOrDefault(options.screenWidth, GLASS_WIDTH);
        double sceneHeight = positiveOrDefault(options.screenHeight, GLASS_HEIGHT);
        double imageWidth = positiveOrDefault(options.imageWidth, 1);
        double imageHeight = positiveOrDefault(options.imageHeight, 1);
        // Only the width feeds the scene scale, and an explicit positive scale in the options
        // replaces it.
        double sceneScale = positiveOr(sceneWidth, GLASS_WIDTH) / GLASS_WIDTH;
        double scale = positiveOr(options.scale, sceneScale);
        // Paddings are 110 above, 190 below and 150 on each side, all scaled, with the top and
        // bottom floored at 40 px. Heights and widths have a floor of 1 so the fit never divides
        // by zero.
        double topPadding = Math.max(110 * scale, 40);
        double bottomPadding = Math.max(190 * scale, 40);
        double availableH = Math.max(1, sceneHeight - topPadding - bottomPadding);
        double availableW = Math.max(1, sceneWidth - 300 * scale);
        double fitScale = Math.min(availableH / imageHeight, availableW / imageWidth);
        double boxWidth = imageWidth * fitScale;
        double boxHeight = fitScale * imageHeight;
        double x = (sceneWidth - boxWidth) / 2;
        // For example, 4000x3000 in 3840x2160 at scale 0.7 gives an available 3630x1950, a fit
        // scale of 0.65, a 2600x1950 box and position (620, 77).
        double y = topPadding + Math.max(0, (availableH - boxHeight) / 2);
        return new GlassPhotoRect(
                x,
                y,
                boxWidth,
                boxHeight,
                fitScale,
                imageWidth / imageHeight,
                scale,
                imageWidth,
                imageHeight,
                sceneWidth,
                sceneHeight,
                topPadding,
                bottomPadding,
                y,
                sceneHeight - (y + boxHeight)
        );
    }

    /**
     * Design values for the glass info block at a block scale of 1; buildLayout multiplies each by
     * the block scale.
     */
    private static final double GLASS_MAX_BLOCK_WIDTH = 900;
    private static final double GLASS_FONT_SIZE = 28;
    private static final double GLASS_INFO_FONT_SIZE = 18;

    public static GlassInfoTextStyle buildLayout(GlassOptions options) {
        GlassPhotoRect target = resolveDimensions(options);
        // The fitted height is mapped to a 1860-unit design height. The wrap width is the smaller
        // of 900 units and half of a 1740-unit-tall photo's width; ratio 1.333 gives min(900,
        // 1160) = 900.
        double blockScale = target.height / 1860.0;
        double ratio = target.imageWidth / target.imageHeight;
        double infoMaxWidth = Math.min(GLASS_MAX_BLOCK_WIDTH,
                ((1740 * ratio) / 2)) * blockScale;
        double titleSize = GLASS_FONT_SIZE * blockScale;
        double infoSize = GLASS_INFO_FONT_SIZE * blockScale;
        double authorSize = 22 * blockScale;
        double exifSize = 50 * blockScale;
        // Slot order: title 28, info 18, line height 28, author 22, then the info size in the
        // detail slot, and the 50-unit value held in the local named exifSize in the last slot.
        return new GlassInfoTextStyle(
                target,
                blockScale,
                ratio,
                infoMaxWidth,
                new FontSet(titleSize, infoSize, titleSize, authorSize, infoSize, exifSize)
        );
    }

    // ── Logo placement ───────────────────────────────────────────────────────
    public static LogoLayout buildLogoLayout(double scale, double centerX, double centerY) {
        // The logo side is 200 * scale, and both logos share a top at centreY - size / 2. The pair
        // is symmetric about centreX with half a logo between them; scale 0.5 at (960, 930) gives
        // size 100, top 880, land 835 and lens 985.
        double size = 200 * scale;
        return new LogoLayout(
                size,
                centerX,
                centerY,
                centerY - size / 2,
                centerX - 1.25 * size,
                0.25 * size + centerX
        );
    }

    // ── Portrait triptych layout ─────────────────────────────────────────────
    public static PortraitTriptychLayout buildPanelLayout(PortraitOptions options) {
        // Splits the scene into three slanted panels (left, middle and right) separated by gaps,
        // with an optional sidebar added to one outer panel, plus an optional logo layout.
        double sceneWidth = positiveOrDefault(options.screenWidth, DEFAULT_WIDTH);
        double sceneHeight = positiveOrDefault(options.screenHeight, DEFAULT_HEIGHT);
        double imageWidth = positiveOrDefault(options.imageWidth, 1);
        double imageHeight = positiveOrDefault(options.imageHeight, 1);
        double sceneScale = positiveOr(sceneWidth, DEFAULT_WIDTH) / DEFAULT_WIDTH;
        double scale = positiveOr(options.imageScale, sceneScale);
        Double rawSidebarWidth = options.sidebarWidth;
        double finiteSidebarWidth;
        // A non-finite or missing sidebar width counts as 0, and a negative one is raised to 0.
        if (rawSidebarWidth != null && !Double.isInfinite(rawSidebarWidth) && !Double.isNaN(rawSidebarWidth)) {
            finiteSidebarWidth = rawSidebarWidth;
        } else {
            finiteSidebarWidth = 0.0;
        }
        double sidebarWidth = Math.max(0, finiteSidebarWidth);
        // Any side other than exactly "left" or "right" becomes null, meaning no sidebar.
        String sidebarSide = Objects.equals(options.sidebarSide, "left")
                ? "left"
                : (Objects.equals(options.sidebarSide, "right") ? "right" : null);
        double aspect = imageWidth / imageHeight;
        // For example, 1920x1080 with a 3000x4000 image and scale 0.5 gives a gap of 12, an
        // available width of 1896 and a side width of 632.
        double gap = scale * 24.0;
        double widthWithoutSidebar = sceneWidth - sidebarWidth;
        double availableWidth = Math.max(0, widthWithoutSidebar) - 2 * gap;
        double sideWidth = Math.max(0, availableWidth / 3);
        // The middle photo's natural width at full scene height; in the example, 1080 * 0.75 =
        // 810.
        double middleWidth = sceneHeight * aspect;
        // The middle panel is capped at a third of the available width, 632 in the example, so the
        // outer panels take the remainder equally: (1896 - 632) / 2 = 632 each.
        double middleBudget = Math.min(sideWidth, middleWidth);
        double leftMargin = Math.max(0, (availableWidth - middleBudget) / 2);
        // The sidebar width widens only the outer panel on its own side.
        double leftWidth = leftMargin + (Objects.equals(sidebarSide, "left") ? sidebarWidth : 0);
        double rightWidth = leftMargin + (Objects.equals(sidebarSide, "right") ? sidebarWidth : 0);
        double middleLeft = leftWidth + gap;
        double middleRight = middleLeft + middleBudget;
        double cornerImageWidth = imageWidth * scale;
        double cornerImageHeight = imageHeight * scale;
        // Adding half the 100 px slant puts this at the horizontal centre of the slanted middle
        // panel: 50 + 316 + 644 = 1010 in the example.
        double middleCenterX = 100.0 / 2 + (middleBudget / 2 + middleLeft);
        double rightLeft = middleRight + gap;
        // Panels are slanted: each top edge is shifted 100px right of its bottom edge
        double leftSlant = leftWidth + 100.0;
        // Clip points run top-left, bottom-left, bottom-right, top-right. Each side image is
        // scaled by the image scale and placed with one corner on the panel's outer corner, which
        // is what drawClippedPanels zooms around.
        List<Panel> panels = Arrays.asList(
                new Panel(
                        "left",
                        "top-right",
                        Arrays.asList(
                                new PointF(0.0, 0.0),
                                new PointF(0.0, sceneHeight),
                                new PointF(leftWidth, sceneHeight),
                                new PointF(leftSlant, 0.0)
                        ),
                        new Box(leftSlant - cornerImageWidth, 0.0, cornerImageWidth, cornerImageHeight)
                ),
                new Panel(
                        "middle",
                        "center",
                        Arrays.asList(
                                new PointF(middleLeft + 100.0, 0.0),
                                new PointF(middleLeft, sceneHeight),
                                new PointF(middleRight, sceneHeight),
                                new PointF(middleRight + 100.0, 0.0)
                        ),
                        new Box(middleCenterX - middleWidth / 2, 0.0, middleWidth, sceneHeight)
                ),
                new Panel(
                        "right",
                        "bottom-left",
                        Arrays.asList(
                                new PointF(rightLeft + 100.0, 0.0),
                                new PointF(rightLeft, sceneHeight),
                                new PointF(sceneWidth, sceneHeight),
                                new PointF(sceneWidth, 0.0)
                        ),
                        new Box(rightLeft, sceneHeight - cornerImageHeight, cornerImageWidth, cornerImageHeight)
                )
        );
        // Centres the logo in the scene area outside the sidebar, or the whole scene when there is
        // none.
        double logoCenterX;
        if (Objects.equals(sidebarSide, "left")) {
            logoCenterX = (sceneWidth + sidebarWidth) / 2;
        } else if (Objects.equals(sidebarSide, "right")) {
            logoCenterX = widthWithoutSidebar / 2;
        } else {
            logoCenterX = sceneWidth / 2;
        }
        // Without a positive logoScale no logo layout is built and the layout's logo is null.
        double logoScale = positiveOr(options.logoScale, 0.0);
        // The default logo centre is 300 scaled px above the bottom. A finite requested value
        // replaces it.
        double logoCenterY = sceneHeight - 300 * scale;
        Double requestedLogoY = options.logoCenterY;
        if (requestedLogoY != null) {
            double requested = requestedLogoY;
            if (!Double.isInfinite(requested) && !Double.isNaN(requested)) {
                logoCenterY = requestedLogoY;
            }
        }
        // Built only for a positive logo scale.
        LogoLayout logo = logoScale > 0.0 ? buildLogoLayout(logoScale, logoCenterX, logoCenterY) : null;
        // The panel widths report the left and right totals, including any sidebar, with the
        // middle at its capped width.
        return new PortraitTriptychLayout(
                sceneWidth,
                sceneHeight,
                imageWidth,
                imageHeight,
                scale,
                sidebarWidth,
                sidebarSide,
                gap,
                sideWidth,
                new PanelWidths(leftWidth, middleBudget, rightWidth),
                cornerImageWidth,
                cornerImageHeight,
                middleWidth,
                sceneHeight,
                middleCenterX,
                logoCenterX,
                panels,
                logo
        );
    }


    /**
     * Scales a box about the screen centre: its corner is lerped and its size multiplied. With
     * pull 0.5 on 3840x2160, the full-screen box becomes (960, 540, 1920, 1080).
     */
    public static Box scaleRect(Box box, double pull, double screenWidth, double screenHeight) {
        return new Box(
                lerpX(box.x, pull, screenWidth),
                lerpY(box.y, pull, screenHeight),
                box.width * pull,
                box.height * pull
        );
    }

    /**
     * Multiplies all six sizes by pull, keeping their slot order unchanged.
     */
    public static FontSet scaleInsets(FontSet insets, double pull) {
        return new FontSet(
                insets.titleSize * pull,
                insets.infoSize * pull,
                insets.lineHeight * pull,
                insets.authorSize * pull,
                insets.exifSize * pull,
                insets.captionSize * pull
        );
    }

    /**
     * Moves a coordinate toward the horizontal centre for pull below 1 and away from it for pull
     * above 1; pull 1 returns it unchanged. For example, x 0 at width 3840 with pull 0.5 becomes
     * 960.
     */
    public static double lerpX(double value, double pull, double screenWidth) {
        double center = screenWidth / 2;
        return (value - center) * pull + center;
    }

    /**
     * The vertical counterpart of lerpX, centred on half the screen height.
     */
    public static double lerpY(double value, double pull, double screenHeight) {
        double center = screenHeight / 2;
        return (value - center) * pull + center;
    }

}
