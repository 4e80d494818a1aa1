/*
 * Static Canvas helpers for drawing text and simple shapes. Text paths copy the caller's Paint and
 * pick a typeface by weight through resolveTypeface, which prefers PosterRenderer's static
 * typefaces. They also zero Android's em-based letter spacing, so measureTextWidth can add spacing
 * per gap between code points in canvas units. Vertical placement treats y as the top of a line
 * box and finds the baseline with getBaselineOffset. splitIntoLines breaks by character for
 * drawCenteredLines, while wrapText breaks between tokens and returns lines of the kind
 * drawMultilineText draws.
 */
package app.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TextRendererKt {
    /**
     * Breaks on LF or CR LF only; a lone CR stays inside a paragraph.
     */
    public static final Pattern newlinePattern = Pattern.compile("\\r?\\n");
    /**
     * Requires the whole string to be digits with an optional dot-and-digits fraction: "12" and
     * "3.5" match, but "-1", ".5" and "1." do not.
     */
    public static final Pattern numberPattern = Pattern.compile("^\\d+(\\.\\d+)?$");

    /**
     * Scales the whole bitmap into the square at (x, y) with side size and clips it to the
     * inscribed circle, so a non-square bitmap is stretched. A null bitmap or one with a zero
     * dimension draws nothing. restoreToCount removes the clip afterwards.
     */
    public static final void drawCircularBitmap(Canvas canvas, Bitmap bitmap, float x, float y, float size) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        float radius = size / ((float) 2);
        Path path = new Path();
        path.addCircle(x + radius, y + radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(path);
        RectF dstRect = new RectF(x, y, x + size, y + size);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, null, dstRect, paint);
        canvas.restoreToCount(save);
    }

    /**
     * Cover-fits the bitmap into the rectangle from the canvas origin to the target size: the
     * larger ratio fills both sides, and the overflow is split evenly. Example: a 1000×500 bitmap
     * into 1920×1080 takes max(1.92, 2.16) = 2.16, draws 2160×1080 and sets offsetX = -120. No
     * clip is set here.
     */
    public static final void drawBitmapCenterCrop(Canvas canvas, Bitmap bitmap, float targetWidth, float targetHeight) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float scale = Math.max(targetWidth / width, targetHeight / height);
        float drawWidth = width * scale;
        float drawHeight = height * scale;
        float offsetX = ((targetWidth - drawWidth) / ((float) 2)) + 0;
        float offsetY = ((targetHeight - drawHeight) / ((float) 2)) + 0;
        RectF dstRect = new RectF(offsetX, offsetY, offsetX + drawWidth, offsetY + drawHeight);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, null, dstRect, paint);
    }

    /**
     * Fills a hexagon with vertices straight above and below its center, at distance radius, and
     * centered on centerY. x is its left edge, not its center. Example: radius 10 gives width ≈
     * 17.32, centerX = x + 8.66, and side vertices at centerY ± 5.
     */
    public static final void drawHexagon(Canvas canvas, float x, float centerY, float radius, int color) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        double sqrt3 = Math.sqrt(((double) 3));
        float triWidth = (float) (sqrt3 * radius);
        float halfHeight = radius / ((float) 2);
        float halfBase = triWidth / ((float) 2);
        float centerX = x + halfBase;
        Path path = new Path();
        path.moveTo(centerX, centerY - radius);
        path.lineTo(centerX + halfBase, centerY - halfHeight);
        path.lineTo(centerX + halfBase, centerY + halfHeight);
        path.lineTo(centerX, centerY + radius);
        path.lineTo(centerX - halfBase, centerY + halfHeight);
        path.lineTo(centerX - halfBase, centerY - halfHeight);
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    /**
     * Centers fontSize-tall text in a line box whose top is y. Example: fontSize 20 and lineHeight
     * 0 become lineHeight 30, so top = y + 5. Depending on align, x is the left edge, center or
     * right edge of a width that includes letterSpacing.
     */
    public static final void drawTextWithOptions(Canvas canvas, Paint paint, String text, float x, float y, TextOptions textOptions) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        if (text == null || text.length() == 0) {
            return;
        }
        float fontSize = textOptions.fontSize;
        float lineHeight = textOptions.lineHeight;
        // The negated test also sends NaN to the 1.5 × fontSize fallback.
        if (!(lineHeight > 0.0f)) {
            lineHeight = fontSize * 1.5f;
        }
        // Drawing on a copy leaves the caller's paint unchanged.
        Paint paint2 = new Paint(paint);
        paint2.setTextSize(fontSize);
        paint2.setTypeface(resolveTypeface(paint.getTypeface(), textOptions.fontWeight));
        paint2.setColor(textOptions.color);
        paint2.setTextAlign(Paint.Align.LEFT);
        paint2.setLetterSpacing(0.0f);
        paint2.setAntiAlias(true);
        float letterSpacing = textOptions.letterSpacing;
        float totalWidth = measureTextWidth(paint2, text, letterSpacing);
        float startX = x;
        // Ordinals 0, 1 and 2 are LEFT, CENTER and RIGHT; LEFT keeps x as given.
        int i = textOptions.align.ordinal();
        if (i != 0) {
            if (i == 1) {
                startX -= totalWidth / ((float) 2);
            } else if (i == 2) {
                startX -= totalWidth;
            } else {
                throw new NoWhenBranchMatchedException();
            }
        }
        float top = y + ((lineHeight - fontSize) / ((float) 2));
        Paint.FontMetrics metrics = paint2.getFontMetrics();
        Intrinsics.checkNotNullExpressionValue(metrics, "getFontMetrics(...)");
        float baselineY = top + getBaselineOffset(fontSize, metrics);
        // Only an exact zero uses a single drawText call. Any other value, negative included,
        // draws each code point separately.
        if (letterSpacing == 0.0f) {
            canvas.drawText(text, startX, baselineY, paint2);
            return;
        }
        // Spaced text is drawn one code point at a time.
        float currentX = startX;
        int i2 = 0;
        while (i2 < text.length()) {
            // Steps by code point so surrogate pairs stay whole. Spacing is also added after the
            // last piece, which has no visible effect.
            int charCount = Character.charCount(text.codePointAt(i2));
            int j = i2;
            int start = j;
            String chStr = text.substring(start, j + charCount);
            Intrinsics.checkNotNullExpressionValue(chStr, "substring(...)");
            canvas.drawText(chStr, currentX, baselineY, paint2);
            currentX += paint2.measureText(chStr) + letterSpacing;
            i2 = start + charCount;
        }
    }

    /**
     * Draws each element, which must be a String, at y + index × line height and returns the block
     * height. Example: three strings with fontSize 20 and lineHeight 0 draw at y, y+30 and y+60
     * and return 90; an empty list returns 0.
     */
    public static final float drawMultilineText(Canvas canvas, Paint paint, List list, float x, float y, TextOptions textOpts) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float lineHeight = textOpts.lineHeight;
        float lineHeight2 = !(lineHeight > 0.0f) ? textOpts.fontSize * 1.5f : lineHeight;
        int i = 0;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object t = it.next();
            int index = i + 1;
            // Reached only if the counter wraps past Integer.MAX_VALUE.
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            int i2 = i;
            drawTextWithOptions(canvas, paint, (String) t, x, y + (i2 * lineHeight2), textOpts);
            i = index;
        }
        return list.size() * lineHeight2;
    }

    /**
     * Splits text by character at the paint's own text size, then draws each line left-aligned
     * from x. Indexes start at 1, so the first line sits one lineHeight below y.
     */
    public static final void drawCenteredLines(Canvas canvas, Paint paint, String text, float x, float y, float lineHeight, float maxWidth, int fontWeight) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        ArrayList lines = splitIntoLines(paint, text, maxWidth, fontWeight, paint.getTextSize());
        Paint paint2 = new Paint(paint);
        paint2.setTypeface(resolveTypeface(paint.getTypeface(), fontWeight));
        paint2.setLetterSpacing(0.0f);
        paint2.setTextAlign(Paint.Align.LEFT);
        paint2.setAntiAlias(true);
        Paint.FontMetrics fontMetricsLocal = paint2.getFontMetrics();
        int i = 0;
        Iterator it = lines.iterator();
        while (it.hasNext()) {
            Object t = it.next();
            int index = i + 1;
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            String lineText = (String) t;
            float textSize = paint2.getTextSize();
            Intrinsics.checkNotNull(fontMetricsLocal);
            float baselineOffset = getBaselineOffset(textSize, fontMetricsLocal);
            // Baseline = y + index × lineHeight + (b − (textSize − b)) / 2, where b is the
            // baseline offset. Example: textSize 20 and b 16 give a shift of 6.
            canvas.drawText(lineText, x, ((baselineOffset - (textSize - baselineOffset)) / ((float) 2)) + ((index * lineHeight) + y), paint2);
            i = index;
        }
    }

    /**
     * Tries the full prefix plus an ellipsis first. If that is too wide, ellipsizeWith returns the
     * prefix unchanged when it fits without the ellipsis, so room for "Title" but not "Title…"
     * gives "Title".
     */
    public static final String ellipsize(Paint paint, String prefix, float maxWidth) {
        TextWidthMeasurer textWidthMeasurer = new TextWidthMeasurer(paint, 0);
        if (prefix == null) {
            prefix = "";
        }
        String candidate = prefix.concat("…");
        float floatValue = ((Number) textWidthMeasurer.invoke(candidate)).floatValue();
        return floatValue <= maxWidth ? candidate : ellipsizeWith(textWidthMeasurer, prefix, maxWidth);
    }

    /**
     * Keeps adding code points while the text so far, the next code point and an ellipsis still
     * fit. If not even one fits, the result is empty, never a bare ellipsis.
     */
    public static final String ellipsizeWith(Function1<Object, Object> measurer, String text, float maxWidth) {
        String str2 = "";
        if (text == null) {
            text = str2;
        }
        float floatValue = ((Number) measurer.invoke(text)).floatValue();
        if (floatValue <= maxWidth) {
            return text;
        }
        StringBuilder truncated = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int charCount = Character.charCount(text.codePointAt(i));
            int j = i;
            int start = j;
            String chStr = text.substring(start, j + charCount);
            Intrinsics.checkNotNullExpressionValue(chStr, "substring(...)");
            if (((Number) measurer.invoke(((Object) truncated) + chStr + "…")).floatValue() > maxWidth) break;
            truncated.append(chStr);
            i = start + charCount;
        }
        return truncated.length() == 0 ? str2 : ((Object) truncated) + "…";
    }

    /**
     * An empty builder adds nothing, so no token is ever empty.
     */
    public static final void flushBuilder(StringBuilder sb, ArrayList arrayList) {
        if (sb.length() > 0) {
            String result = sb.toString();
            Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
            arrayList.add(result);
            sb.setLength(0);
        }
    }

    /**
     * Scales ascent's share of ascent plus descent to fontSize. Example: ascent -18, descent 6 and
     * fontSize 20 give 15. Non-positive metric height falls back to 0.8 × fontSize.
     */
    public static final float getBaselineOffset(float fontSize, Paint.FontMetrics fm) {
        float upAscent = -fm.ascent;
        float fontHeight = upAscent + fm.descent;
        if (fontHeight > 0.0f) {
            return (fontSize * upAscent) / fontHeight;
        }
        return fontSize * 0.8f;
    }

    public static final boolean isNumber(String input) {
        Pattern pattern = numberPattern;
        pattern.getClass();
        Intrinsics.checkNotNullParameter(input, "input");
        return pattern.matcher(input).matches();
    }

    /**
     * Takes the width without the paint's own spacing and adds letterSpacing for each gap between
     * code points. Example: "abc" measuring 30 with spacing 2 gives 34. A single code point adds
     * nothing, and null or empty text gives 0.
     */
    public static final float measureTextWidth(Paint paint, String text, float letterSpacing) {
        Intrinsics.checkNotNullParameter(paint, "paint");
        if (text == null || text.length() == 0) {
            return 0.0f;
        }
        int codeCount = text.codePointCount(0, text.length());
        float f = 0.0f;
        float floatValue = paint.getLetterSpacing();
        float baseWidth;
        if (floatValue == 0.0f) {
            baseWidth = paint.measureText(text);
        } else {
            Paint tempPaint = new Paint(paint);
            tempPaint.setLetterSpacing(f);
            baseWidth = tempPaint.measureText(text);
        }
        return baseWidth + (Math.max(0, codeCount - 1) * letterSpacing);
    }

    /**
     * Breaks by character, not by word, and ignores newlines. A line closes only once it already
     * reaches maxWidth, so with 30-wide characters and maxWidth 100 the first line is "abcd"
     * (120). A fontSize of zero or below keeps the paint's size, and null or empty text gives an
     * empty list.
     */
    public static final ArrayList splitIntoLines(Paint paint, String text, float maxWidth, int fontWeight, float fontSize) {
        Paint measurePaint = new Paint(paint);
        if (fontSize > ((float) 0)) {
            measurePaint.setTextSize(fontSize);
        }
        measurePaint.setTypeface(resolveTypeface(paint.getTypeface(), fontWeight));
        measurePaint.setLetterSpacing(0.0f);
        ArrayList lines = new ArrayList();
        if (text == null) {
            text = "";
        }
        if (text.length() == 0) {
            return lines;
        }
        StringBuilder currentLine = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            // Steps by code point so a surrogate pair is never split across two lines.
            String ch = text.substring(i, i + Character.charCount(text.codePointAt(i)));
            if (currentLine.length() > 0) {
                float lineWidth = measurePaint.measureText(currentLine.toString());
                if (lineWidth >= maxWidth) {
                    lines.add(currentLine.toString());
                    currentLine.setLength(0);
                }
            }
            currentLine.append(ch);
            i += ch.length();
        }
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }
        return lines;
    }

    /**
     * Removes only trailing characters from the set tested below; an all-whitespace string becomes
     * empty.
     */
    public static final String trimTrailingSpace(String s) {
        int end = s.length();
        while (end > 0) {
            char ch = s.charAt(end - 1);
            if (ch != ' ' && ch != '\t' && ch != '\n' && ch != 11 && ch != '\f' && ch != '\r' && ch != 160 && ch != 5760 && (8192 > ch || ch >= 8203) && ch != 8232 && ch != 8233 && ch != 8239 && ch != 8287 && ch != 12288 && ch != 65279) break;
            end--;
        }
        String substring = s.substring(0, end);
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        return substring;
    }

    /**
     * A caller typeface other than the shared sans one keeps its family and becomes bold from
     * weight 500. Otherwise weight picks a band (900+, 700+, 500+, lower), each with a system
     * fallback when the field is null. Example: a null typeface with weight 600 gives the medium
     * typeface.
     */
    public static final Typeface resolveTypeface(Typeface typeface, int weight) {
        Typeface create;
        if (typeface != null) {
            Typeface typeface2 = PosterRenderer.sansTypeface;
            if (typeface2 == null) {
                typeface2 = Typeface.create("sans-serif", 0);
                Intrinsics.checkNotNullExpressionValue(typeface2, "create(...)");
            }
            if (typeface != typeface2) {
                create = Typeface.create(typeface, weight < 500 ? 0 : 1);
                Intrinsics.checkNotNullExpressionValue(create, "create(...)");
                return create;
            }
        }
        if (weight >= 900) {
            create = PosterRenderer.extraBoldTypeface;
            if (create == null) {
                create = Typeface.create("sans-serif", 1);
                Intrinsics.checkNotNullExpressionValue(create, "create(...)");
            }
        } else if (weight >= 700) {
            create = PosterRenderer.boldTypeface;
            if (create == null) {
                create = Typeface.create("sans-serif", 1);
                Intrinsics.checkNotNullExpressionValue(create, "create(...)");
            }
        } else if (weight >= 500) {
            create = PosterRenderer.mediumTypeface;
            if (create == null) {
                create = Typeface.create("sans-serif-medium", 0);
                Intrinsics.checkNotNullExpressionValue(create, "create(...)");
            }
        } else {
            create = PosterRenderer.sansTypeface;
            if (create == null) {
                create = Typeface.create("sans-serif", 0);
                Intrinsics.checkNotNullExpressionValue(create, "create(...)");
            }
        }
        return create;
    }

    /**
     * Splits text into paragraphs, and each paragraph into tokens, then fills each line greedily
     * while it fits maxWidth. Breaks fall only between tokens, so a token wider than maxWidth
     * stays whole. Empty paragraphs become empty lines.
     */
    public static final ArrayList wrapText(Paint paint, String remaining, float maxWidth) {
        ArrayList out = new ArrayList();
        if (remaining == null) {
            remaining = "";
        }
        Pattern pattern = newlinePattern;
        pattern.getClass();
        StringsKt.requireNonNegativeLimit(0);
        List paragraphs;
        Matcher matcher = pattern.matcher(remaining);
        // The piece after the last separator is kept, so "a\n" yields "a" and "".
        if (!matcher.find()) {
            paragraphs = CollectionsKt.listOf(remaining);
        } else {
            ArrayList parts = new ArrayList(10);
            int cursor = 0;
            do {
                parts.add(remaining.subSequence(cursor, matcher.start()).toString());
                cursor = matcher.end();
            } while (matcher.find());
            parts.add(remaining.subSequence(cursor, remaining.length()).toString());
            paragraphs = parts;
        }
        Iterator paragraphIt = paragraphs.iterator();
        while (paragraphIt.hasNext()) {
            String paragraph = (String) paragraphIt.next();
            if (paragraph.length() == 0) {
                out.add("");
            } else {
                // Runs of ASCII letters, digits and URL-like symbols form a single token.
                ArrayList tokens = new ArrayList();
                StringBuilder sb = new StringBuilder();
                int cursor2 = 0;
                while (cursor2 < paragraph.length()) {
                    int charCount = Character.charCount(paragraph.codePointAt(cursor2));
                    int j = cursor2;
                    int i4 = j;
                    String token = paragraph.substring(i4, j + charCount);
                    Intrinsics.checkNotNullExpressionValue(token, "substring(...)");
                    // Space and tab both become a " " token. Every other code point outside the
                    // run set is a token of its own, so "Hi 你好" gives "Hi", " ", "你", "好".
                    if (token.equals(" ") || token.equals("\t")) {
                        flushBuilder(sb, tokens);
                        tokens.add(" ");
                    } else if (token.length() == 1) {
                        char ch = token.charAt(0);
                        if (('A' <= ch && ch < '[') || (('a' <= ch && ch < '{') || (('0' <= ch && ch < ':') || ch == '@' || ch == '#' || ch == '$' || ch == '%' || ch == '&' || ch == '*' || ch == '+' || ch == '-' || ch == '.' || ch == '/' || ch == ':' || ch == '_'))) {
                            sb.append(token);
                        } else {
                            flushBuilder(sb, tokens);
                            tokens.add(token);
                        }
                    } else {
                        flushBuilder(sb, tokens);
                        tokens.add(token);
                    }
                    cursor2 = i4 + charCount;
                }
                flushBuilder(sb, tokens);
                Iterator tokenIt = tokens.iterator();
                String line = "";
                while (tokenIt.hasNext()) {
                    String token2 = (String) tokenIt.next();
                    String candidate = line + token2;
                    // The first token of a line is always taken, however wide it is.
                    if (line.length() > 0) {
                        if (measureTextWidth(paint, candidate, 0.0f) > maxWidth) {
                            // Closing punctuation never starts a new line.
                            int punctuationIndex = StringsKt.indexOf("，。、；：！？）》」』】〕”’…·%,.!?;:)]}", token2, 0, false);
                            // An overflowing token starts the next line unless it is a space,
                            // which is dropped. Punctuation from the list is appended anyway, so
                            // such a line may exceed maxWidth.
                            if (punctuationIndex < 0) {
                                out.add(trimTrailingSpace(line));
                                if (!token2.equals(" ")) {
                                    line = token2;
                                } else {
                                    line = "";
                                }
                            } else {
                                line = candidate;
                            }
                        } else {
                            line = candidate;
                        }
                    } else {
                        line = candidate;
                    }
                }
                // The last line is added even if trimming leaves it empty.
                out.add(trimTrailingSpace(line));
            }
        }
        return out;
    }
}
