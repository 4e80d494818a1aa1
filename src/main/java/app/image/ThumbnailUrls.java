/*
 * Builds resized thumbnail URLs by writing an imageMogr2 processing spec into an image URL's query
 * string, keeping any #fragment at the end. withMogrInQuery replaces the first existing imageMogr2
 * query part. withMogrSpec appends ?imageMogr2/spec only when the URL has no query at all.
 * thumbnailUrl keeps a given thumbnail URL whose width already meets the target. Otherwise it
 * rewrites that URL, or else the full one, with a webp mode sized to the target. An empty string
 * means no URL could be built.
 */
package app.image;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ThumbnailUrls {
    /**
     * Matches a query part that is exactly imageMogr2 or starts with imageMogr2/ or imageMogr2=.
     */
    public static final Pattern MOGR_PREFIX_PATTERN = Pattern.compile("^imageMogr2(?:[/=]|$)", 0);
    public static String withMogrSpec(String urlWithOptionalFragment, String modeSpec) {
        if (urlWithOptionalFragment.length() == 0 || modeSpec.length() == 0) return "";
        // Slashes are trimmed from both ends so the spec joins after imageMogr2/ without doubled
        // slashes.
        String spec = StringsKt.trim(modeSpec, new char[]{'/'});
        if (spec.length() == 0) return "";
        String inQuery = withMogrInQuery(urlWithOptionalFragment, spec);
        if (inQuery.length() > 0) return inQuery;
        String base = urlWithOptionalFragment;
        int fragIndex = base.indexOf('#');
        String fragment = fragIndex < 0 ? "" : base.substring(fragIndex);
        String withoutFragment = fragIndex < 0 ? base : base.substring(0, fragIndex);
        // A query without an imageMogr2 part yields empty rather than gaining a second parameter.
        if (withoutFragment.indexOf('?') >= 0) return "";
        // e.g. a.jpg#x with spec s gives a.jpg?imageMogr2/s#x.
        return withoutFragment + "?imageMogr2/" + spec + fragment;
    }

    public static String defaultThumbnailUrl(String thumbnailUrl, String url) {
        String thumbMode = "thumbnail/x2560/quality/90/format/webp/strip";
        // The thumbnail URL is used only when it already has an imageMogr2 part; otherwise the
        // mode is built onto url.
        if (thumbnailUrl.length() > 0) {
            String normalized = withMogrInQuery(thumbnailUrl, thumbMode);
            if (normalized.length() > 0) return normalized;
        }
        return withMogrSpec(url, thumbMode);
    }

    public static String thumbnailUrl(String thumbnailUrl, String url, boolean vertical, int targetWidth, int targetHeight) {
        int width;
        String thumbMode;
        int thumbWidth;
        int w = targetWidth < 0 ? 0 : targetWidth;
        int h = targetHeight < 0 ? 0 : targetHeight;
        String mode;
        if (vertical) {
            // Vertical images are sized by height with a floor of 2560, e.g. h 1080 gives
            // thumbnail/x2560 and h 3000 gives thumbnail/x3000.
            thumbMode = "thumbnail/x" + Math.max(h, 2560);
            mode = thumbMode + "/quality/90/format/webp/strip";
        } else {
            // Landscape mode needs a target width; with none, nothing is built.
            if (w == 0) return "";
            thumbMode = "thumbnail/" + w + "x";
            mode = thumbMode + "/quality/90/format/webp/strip";
        }
        if (mode.length() == 0) return "";
        thumbWidth = 0;
        if (thumbnailUrl.length() != 0) {
            // Only the first match is checked, and a form with a height leaves group 1 unset, so
            // thumbWidth stays 0 and the URL is rewritten.
            Matcher match = THUMBNAIL_PATTERN.matcher(thumbnailUrl);
            if (match.find()) {
                // An unmatched group reads as "", as in Kotlin's groupValues
                String widthText = match.group(1) != null ? match.group(1) : "";
                if (widthText != null) {
                    Integer parsed = StringsKt.toIntOrNull(widthText);
                    if (parsed != null && parsed > 0) thumbWidth = parsed;
                }
            }
        }

        if (thumbWidth > 0) {
            if (vertical) {
                // A vertical thumbnail is kept when its width is at least 1600, whatever the
                // target height.
                if (thumbWidth >= 1600) return thumbnailUrl;
            } else {
                width = w;
                int normalizedWidth = width == 0 ? 1 : width;
                // e.g. target 1920 keeps a thumbnail/2560x URL but rewrites a thumbnail/1280x one.
                if (thumbWidth >= normalizedWidth) return thumbnailUrl;
            }
        }
        String updated;
        // Rewriting the thumbnail URL is tried first; the full url is the fallback.
        if (thumbnailUrl.length() > 0 && (updated = withMogrInQuery(thumbnailUrl, mode)).length() > 0) return updated;
        if (url.length() > 0 && (updated = withMogrSpec(url, mode)).length() > 0) return updated;
        return "";
    }

    /**
     * Group 1 holds a width only for width-only specs such as thumbnail/1920x or imageView2/!800x;
     * thumbnail/1920x1080 matches the first branch and leaves it unset.
     */
    public static final Pattern THUMBNAIL_PATTERN = Pattern.compile("(?:thumbnail|imageView2)/(?:!?\\d*x\\d+[^/]*|!?(\\d+)x)", 0);

    public static String withMogrInQuery(String urlWithOptionalFragment, String modeSpec) {
        if (urlWithOptionalFragment.length() == 0 || modeSpec.length() == 0) return "";
        String spec = StringsKt.trim(modeSpec, new char[]{'/'});
        if (spec.length() == 0) return "";
        int fragIndex = urlWithOptionalFragment.indexOf('#');
        String fragment = fragIndex < 0 ? "" : urlWithOptionalFragment.substring(fragIndex);
        String withoutFragment = fragIndex < 0 ? urlWithOptionalFragment : urlWithOptionalFragment.substring(0, fragIndex);
        int queryIndex = withoutFragment.indexOf('?');
        if (queryIndex < 0) return "";
        String beforeQuery = withoutFragment.substring(0, queryIndex);
        String query = withoutFragment.substring(queryIndex + 1);
        // Splits on every & and keeps empty parts, so rejoining with & restores the other
        // parameters as they were.
        Object parts = StringsKt.split(query, new String[]{"&"}, false, 0);
        boolean changed = false;
        Iterable source = (Iterable)parts;
        Collection destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(source, 10));
        Iterator it = source.iterator();
        while (true) {
            if (!it.hasNext()) break;
            Object item = it.next();
            String part = (String)item;
            Object newItem = item;
            // 只替换第一个 imageMogr2 参数
            if (!changed && MOGR_PREFIX_PATTERN.matcher(part).find()) {
                // The whole part is replaced, dropping its old imageMogr2 options.
                newItem = "imageMogr2/" + spec;
                changed = true;
            }
            destination.add(newItem);
        }
        List<String> mapped = (List)destination;
        // Without an imageMogr2 part nothing is rewritten and empty signals failure.
        if (!changed) return "";
        // A limit of -1 joins every part with no truncation.
        return beforeQuery + "?" + CollectionsKt.joinToString(mapped, "&", "", "", -1, "...", null) + fragment;
    }
}
