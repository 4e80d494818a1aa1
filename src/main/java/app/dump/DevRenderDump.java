/*
 * Turns catalog JSON into theme, series, collection, month and wallpaper objects, renders a fixed
 * set of card layouts for one sample photo into PNG files, and writes text files as UTF-8.
 * parseCatalog calls parseCollection for each collection, parseCollection calls parsePhoto for
 * each day and item, and all three read their arrays through toJsonObjects, which drops non-object
 * entries. renderAll decodes the sample, draws each job through CardRenderer on a full-screen
 * bitmap, saves it, posts a result message to the main looper and finishes the activity. The
 * stream helpers close streams with suppressed-exception handling and rethrow checked exceptions
 * unchecked through sneakyThrow.
 */
package app.dump;

import animation.ItemOrderComparator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import animation.UiTask;

import app.image.Photo;

import app.layout.CardRenderer;
import app.layout.RenderContext;
import app.layout.CardKind;

import app.render.Job;

import cn.zenledor.landpixel.tv.MainActivity;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members and is never instantiated here; it has no instance state, so the
 * methods share nothing but their arguments.
 */
public abstract class DevRenderDump {
  /**
   * The length check runs first, so a size mismatch returns false before any array access; the
   * caller must keep offset plus length inside the array. Elements match with Objects.equals, so
   * null equals null: slice [null, "a"] against list [null, "a"] gives true.
   */
  public static final boolean rangeEquals(Object[] array, int offset, int length, List other) {
    int size = other.size();
    if (length != size) {
        return false;
    }
    for (int i = 0; i < length; i++) {
        if (!Objects.equals(array[offset + i], other.get(i))) {
            return false;
        }
    }
    return true;
}

  /**
   * Renders the slice as "[a, b, c]". An element that is the same object as thisCollection prints
   * as "(this Collection)" instead of calling its toString, which would recurse into the
   * collection itself. The capacity length*3+2 is only a starting size, and the builder grows past
   * it.
   */
  public static final String arrayToString(Object[] array, int offset, int length, java.util.Collection thisCollection) {
    StringBuilder buffer = new StringBuilder(length * 3 + 2);
    buffer.append("[");
    for (int i = 0; i < length; i++) {
        if (i > 0) {
            buffer.append(", ");
        }
        Object element = array[offset + i];
        if (element == thisCollection) {
            buffer.append("(this Collection)");
        } else {
            buffer.append(element);
        }
    }
    buffer.append("]");
    return buffer.toString();
}

  /**
   * The order of checks sets which exception a caller sees: (-1, 3, 5) or (0, 6, 5) throws
   * IndexOutOfBoundsException, and only an in-range but inverted pair such as (3, 2, 5) throws
   * IllegalArgumentException. Equal indices, such as (2, 2, 5), pass as an empty range.
   */
  public static void checkRangeBounds(int startIndex, int endIndex, int size) {
    if (startIndex < 0 || endIndex > size) {
        throw new IndexOutOfBoundsException("fromIndex: " + startIndex + ", toIndex: " + endIndex + ", size: " + size);
    }
    if (startIndex <= endIndex) {
        return;
    }
    throw new IllegalArgumentException("fromIndex: " + startIndex + " > toIndex: " + endIndex);
}

  /**
   * Matches try-with-resources: with no pending exception, a close failure propagates itself; with
   * one, the close failure is attached to it as suppressed, unless it is that same object, and the
   * caller then rethrows the original. A null closeable does nothing.
   */
  public static final void closeWithSuppressed(Closeable closeable, Throwable exception) {
    try {
        if (closeable != null) {
            if (exception == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable suppressed) {
                if (exception != suppressed) {
                    exception.addSuppressed(suppressed);
                }
            }
        }
    } catch (Throwable error) {
        // Close failures leave unchecked, with their checked type kept.
        throw sneakyThrow(error);
    }
}

  /**
   * An inverted range throws before any comparison. For example, (5, 0, 3) returns 3 and (-1, 0,
   * 3) returns 0. A NaN value fails both comparisons and comes back as the maximum.
   */
  public static float coerceInFloat(float value, float minimumValue, float maximumValue) {
    if (minimumValue > maximumValue) {
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
    }
    if (value < minimumValue) {
        return minimumValue;
    }
    if (value <= maximumValue) {
        return value;
    }
    return maximumValue;
}

  /**
   * toIndex equal to size passes and only a larger value throws, so (5, 5) is accepted and (6, 5)
   * is not.
   */
  public static final void checkToIndex(int toIndex, int size) {
    if (toIndex <= size) {
        return;
    }
    throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
}

  /**
   * A positive id gives a key such as "id:42"; an id of zero or below, which is also what
   * parsePhoto reads when the field is missing, falls back to "url:" plus the url.
   */
  public static String photoKey(Wallpaper wp) {
    long id = wp.id;
    return id > 0L ? "id:" + id : "url:" + wp.url;
}

  public static WallpaperCollection parseCollection(JSONObject raw, boolean loaded, boolean keepEmptyMonths) {
    // A missing "months" array becomes an empty list, so a collection may consist of items alone.
    Iterable monthObjects = toJsonObjects(raw.optJSONArray("months"));
    ArrayList parsedMonths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(monthObjects, 10));
    for (Object monthElement : monthObjects) {
        JSONObject monthRaw = (JSONObject) monthElement;
        Month month = null;
        String key = monthRaw.optString("key");
        // A month with an empty key stays null in parsedMonths and is filtered out after the loop.
        if (key.length() != 0) {
            Iterable dayObjects = toJsonObjects(monthRaw.optJSONArray("days"));
            ArrayList parsedDays = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dayObjects, 10));
            for (Object dayElement : dayObjects) {
                parsedDays.add(parsePhoto((JSONObject) dayElement));
            }
            // Days that parsePhoto rejected, for having no url, are dropped here, so a month may
            // end up with no days.
            ArrayList days = CollectionsKt.filterNotNullTo(parsedDays, new ArrayList());
            // parseCatalog passes true here, which keeps months whose days were all rejected, with
            // dayCount defaulting to 0.
            if (!days.isEmpty() || keepEmptyMonths) {
                List sortedDays = CollectionsKt.sortedWith(days, new ItemOrderComparator(2));
                // firstDay is taken after sorting, so the firstDate and thumb fallbacks below come
                // from the first day in comparator order, not the first day in the JSON.
                Wallpaper firstDay = (Wallpaper) CollectionsKt.firstOrNull(sortedDays);
                // Year and month fall back to the first two '-'-separated parts of the key
                List keyParts = StringsKt.split(key, new char[]{'-'}, false, 0);
                // A key "12-3" gives defaults 12 and 3, while a key "abc" gives 0 and 0, because a
                // part that is missing or not numeric falls back to zero.
                String yearPart = (String) CollectionsKt.getOrNull(keyParts, 0);
                Integer parsedYear;
                int defaultYear;
                if (yearPart != null && (parsedYear = StringsKt.toIntOrNull(yearPart)) != null) {
                    defaultYear = parsedYear;
                } else {
                    defaultYear = 0;
                }
                String monthPart = (String) CollectionsKt.getOrNull(keyParts, 1);
                Integer parsedMonth;
                int defaultMonth;
                if (monthPart != null && (parsedMonth = StringsKt.toIntOrNull(monthPart)) != null) {
                    defaultMonth = parsedMonth;
                } else {
                    defaultMonth = 0;
                }
                // Explicit "year" and "month" fields win over the values taken from the key.
                int year = monthRaw.optInt("year", defaultYear);
                int monthNumber = monthRaw.optInt("month", defaultMonth);
                String firstDate = monthRaw.optString("firstDate");
                if (firstDate.length() == 0) {
                    firstDate = firstDay != null ? firstDay.date : null;
                    if (firstDate == null) {
                        firstDate = "";
                    }
                }
                // Without an explicit "dayCount", this counts the parsed days that survived
                // filtering.
                int dayCount = monthRaw.optInt("dayCount", sortedDays.size());
                String thumb = monthRaw.optString("thumb");
                if (thumb.length() == 0) {
                    thumb = firstDay != null ? firstDay.thumb : null;
                    if (thumb == null) {
                        thumb = "";
                    }
                }
                month = new Month(key, year, monthNumber, firstDate, dayCount, thumb, sortedDays);
            }
        }
        parsedMonths.add(month);
    }
    ArrayList months = CollectionsKt.filterNotNullTo(parsedMonths, new ArrayList());
    Iterable itemObjects = toJsonObjects(raw.optJSONArray("items"));
    ArrayList parsedItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(itemObjects, 10));
    for (Object itemElement : itemObjects) {
        parsedItems.add(parsePhoto((JSONObject) itemElement));
    }
    ArrayList items = CollectionsKt.filterNotNullTo(parsedItems, new ArrayList());
    // Sums the days in all kept months to build the default total.
    int monthDays = 0;
    for (Object monthElement : months) {
        monthDays += ((Month) monthElement).days.size();
    }
    // An explicit "days" field wins; otherwise the total is items plus month days. For example, 3
    // items and months with 2 and 4 days give 9.
    int dayCount = raw.has("days") ? raw.optInt("days", items.size() + monthDays) : items.size() + monthDays;
    // Returns null only when all three are empty. A collection with no content but an explicit
    // "days": 5 is still built.
    if (months.isEmpty() && items.isEmpty() && dayCount == 0) {
        return null;
    }
    List sortedMonths = CollectionsKt.sortedWith(months, new ItemOrderComparator(1));
    Month firstMonth = (Month) CollectionsKt.firstOrNull(sortedMonths);
    Wallpaper cover;
    // The cover is the first day of the first sorted month; when there is no month or that month
    // has no days, the first item is used, and cover may still be null.
    if (firstMonth == null || (cover = (Wallpaper) CollectionsKt.firstOrNull(firstMonth.days)) == null) {
        cover = (Wallpaper) CollectionsKt.firstOrNull(items);
    }
    String fallbackBackground = "";
    // This is the same month as firstMonth. Its thumb may be empty, since the month-level fallback
    // yields "" without days, and then the cover's thumb is used. That thumb is non-empty, because
    // parsePhoto defaults it to the url.
    Month latestMonth = (Month) CollectionsKt.firstOrNull(sortedMonths);
    if (latestMonth != null && latestMonth.thumb.length() > 0) {
        fallbackBackground = latestMonth.thumb;
    } else if (cover != null && cover.thumb != null) {
        fallbackBackground = cover.thumb;
    }
    long id = raw.optLong("id");
    String name = raw.optString("name");
    String showName = raw.optString("showname");
    // An empty "showname" falls back to "name".
    if (showName.length() == 0) {
        showName = raw.optString("name");
    }
    String intro = raw.optString("intro");
    String coverUrl = raw.optString("cover");
    String background = raw.optString("background");
    if (background.length() == 0) {
        background = fallbackBackground;
    }
    // A missing "type" defaults to 1 and a missing "order" to 0.
    return new WallpaperCollection(id, name, showName, intro, coverUrl, background, raw.optInt("type", 1), raw.optInt("order", 0), raw.optString("version"), dayCount, loaded, sortedMonths, items);
}

  public static Wallpaper parsePhoto(JSONObject raw) {
    if (raw.equals(JSONObject.NULL)) {
        return null;
    }
    String url = raw.optString("url");
    // A photo needs a non-empty url; every caller filters out the null this returns.
    if (url.length() == 0) {
        return null;
    }
    long id = raw.optLong("id");
    String date = raw.optString("date");
    String thumb = raw.optString("thumb");
    // Thumb and preview each default to the url when absent, so both are always non-empty on a
    // returned photo.
    if (thumb.length() == 0) {
        thumb = url;
    }
    String preview = raw.optString("preview");
    if (preview.length() == 0) {
        preview = url;
    }
    // Only an exact 1 marks the photo vertical; 0, a missing field or any other number leaves it
    // false.
    boolean vertical = raw.optInt("vertical", 0) == 1;
    String avatar = raw.optString("avatar");
    String depthUrl = raw.optString("depth_url");
    String title = raw.optString("title");
    String info = raw.optString("info");
    String author = raw.optString("author");
    String userCity = raw.optString("user_city");
    String aperture = raw.optString("aperture");
    String shutter = raw.optString("shutter");
    String iso = raw.optString("iso");
    String camera = raw.optString("camera");
    String lens = raw.optString("lens");
    String location = raw.optString("location");
    String personTitle = raw.optString("person_title");
    String social1 = raw.optString("social1");
    String social2 = raw.optString("social2");
    String social3 = raw.optString("social3");
    // A missing "collection_id" reads as 0, and the last constructor argument is always the empty
    // string here.
    long collectionId = raw.optLong("collection_id");
    return new Wallpaper(id, date, url, thumb, preview, vertical, avatar, depthUrl, title, info, author, userCity, aperture, shutter, iso, camera, lens, location, personTitle, social1, social2, social3, collectionId, "");
}

  /**
   * A null array gives an empty list. Entries that are not objects, such as numbers, strings or
   * JSON null, are skipped, so positions in the result need not match positions in the source
   * array.
   */
  public static List toJsonObjects(JSONArray array) {
    if (array == null) {
        return Collections.emptyList();
    }
    ArrayList result = new ArrayList<>(array.length());
    int length = array.length();
    for (int i = 0; i < length; i++) {
        JSONObject object = array.optJSONObject(i);
        if (object != null) {
            result.add(object);
        }
    }
    return result;
}

  public static Catalog parseCatalog(JSONObject raw) {
    // Every theme object is kept, and missing fields read as 0 or the empty string.
    Iterable themeObjects = toJsonObjects(raw.optJSONArray("themes"));
    ArrayList themes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(themeObjects, 10));
    for (Object themeElement : themeObjects) {
        JSONObject themeRaw = (JSONObject) themeElement;
        long id = themeRaw.optLong("id");
        String name = themeRaw.optString("name");
        String nameEn = themeRaw.optString("name_en");
        String intro = themeRaw.optString("intro");
        themes.add(new Theme(id, name, nameEn, intro));
    }
    Iterable seriesObjects = toJsonObjects(raw.optJSONArray("series"));
    ArrayList parsedSeries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(seriesObjects, 10));
    for (Object seriesElement : seriesObjects) {
        JSONObject seriesRaw = (JSONObject) seriesElement;
        Iterable collectionObjects = toJsonObjects(seriesRaw.optJSONArray("collections"));
        ArrayList parsedCollections = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(collectionObjects, 10));
        for (Object collectionElement : collectionObjects) {
            // Collections here are parsed as not loaded and keep empty months, and any collection
            // parseCollection returns null for is dropped next.
            parsedCollections.add(parseCollection((JSONObject) collectionElement, false, true));
        }
        ArrayList collections = CollectionsKt.filterNotNullTo(parsedCollections, new ArrayList());
        Series series;
        // A series with no surviving collection becomes null and is filtered out, so an empty
        // series never reaches the catalog.
        if (!collections.isEmpty()) {
            List sortedCollections = CollectionsKt.sortedWith(collections, new ItemOrderComparator(3));
            WallpaperCollection withBackground = null;
            // Scans in sorted order and stops at the first collection whose background is
            // non-empty.
            for (Object candidate : sortedCollections) {
                if (((WallpaperCollection) candidate).background.length() > 0) {
                    withBackground = (WallpaperCollection) candidate;
                    break;
                }
            }
            long id = seriesRaw.optLong("id");
            String name = seriesRaw.optString("name");
            String nameEn = seriesRaw.optString("name_en");
            String intro = seriesRaw.optString("intro");
            String background = seriesRaw.optString("background");
            // The series background is the explicit field if present, else the found collection's
            // background, else the empty string.
            if (background.length() == 0) {
                background = withBackground != null ? withBackground.background : null;
                if (background == null) {
                    background = "";
                }
            }
            series = new Series(id, name, nameEn, intro, background, sortedCollections);
        } else {
            series = null;
        }
        parsedSeries.add(series);
    }
    ArrayList seriesList = CollectionsKt.filterNotNullTo(parsedSeries, new ArrayList());
    // A missing "generatedAt" takes the current clock time, and detail is always SUMMARY here.
    long generatedAt = raw.optLong("generatedAt", System.currentTimeMillis());
    String catalogVersion = raw.optString("catalogVersion");
    CatalogSource detail = CatalogSource.SUMMARY;
    return new Catalog(generatedAt, catalogVersion, detail, themes, seriesList);
}

  public static void renderAll(MainActivity act, File outDir, String samplePath, String avatarPath, boolean isPortrait) {
    int widthPixels = act.getResources().getDisplayMetrics().widthPixels;
    // Metrics reporting zero or less fall back to 1920 by 1080, so createBitmap below never gets a
    // zero size.
    int displayWidth = widthPixels > 0 ? widthPixels : 1920;
    int heightPixels = act.getResources().getDisplayMetrics().heightPixels;
    int displayHeight = heightPixels > 0 ? heightPixels : 1080;
    Photo photo = null;
    if (samplePath.length() != 0 && new File(samplePath).exists()) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This first pass only reads the image dimensions into bounds, without allocating pixels.
        BitmapFactory.decodeFile(samplePath, bounds);
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            // Keep doubling the sample size while the longer side stays at least 1920 px
            int sampleSize = 1;
            while (true) {
                // For an 8000 by 6000 image: 8000/2 is 4000, so the size becomes 2; 8000/4 is
                // 2000, so it becomes 4; 8000/8 is 1000, below 1920, so it stops at 4. Images
                // already under 3840 px keep a sample size of 1.
                int longerSide = Math.max(bounds.outWidth, bounds.outHeight);
                int nextSize = sampleSize * 2;
                if (longerSide / nextSize < 1920) {
                    break;
                }
                sampleSize = nextSize;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap decoded = BitmapFactory.decodeFile(samplePath, options);
            if (decoded != null) {
                // Photo receives the original dimensions from bounds, not the smaller decoded
                // size.
                photo = new Photo(decoded, bounds.outWidth, bounds.outHeight);
            }
        }
    }
    if (photo == null) {
        Log.e("DevRenderDump", "样张读取失败：".concat(samplePath));
        // On a failed decode the message is posted to the main looper and the activity finishes,
        // so no jobs run.
        new Handler(Looper.getMainLooper()).post(new UiTask(act, "样张读取失败", 4));
        act.finish();
        return;
    }
    // A missing or unreadable avatar path yields null, and every job still renders.
    Bitmap avatar = avatarPath.length() == 0 || !new File(avatarPath).exists() ? null : BitmapFactory.decodeFile(avatarPath);
    // mkdirs runs only when the directory is absent; if it fails, the method finishes without
    // rendering.
    if (!outDir.exists() && !outDir.mkdirs()) {
        Log.e("DevRenderDump", "无法创建输出目录：" + outDir);
        act.finish();
        return;
    }
    // Fifteen jobs. The second argument is the scale and the third the glass scale; a null in both
    // leaves the layout to choose.
    List jobs = Arrays.asList(new Job[]{
            new Job(CardKind.SIMPLE, null, null),
            new Job(CardKind.PURE, null, null),
            new Job(CardKind.PURE, 0.5, null),
            new Job(CardKind.PURE, 1.0, null),
            new Job(CardKind.CLASSIC_RIGHT, null, null),
            new Job(CardKind.CLASSIC_RIGHT, 0.5, null),
            new Job(CardKind.CLASSIC_RIGHT, 1.0, null),
            new Job(CardKind.CLASSIC_LEFT, null, null),
            new Job(CardKind.CLASSIC_LEFT, 1.0, null),
            new Job(CardKind.GLASS, null, 1.0),
            new Job(CardKind.GLASS, null, 1.4),
            new Job(CardKind.GLASS_INFO, null, 1.0),
            new Job(CardKind.GLASS_INFO, null, 1.4),
            new Job(CardKind.GLASS_FRAME, null, 1.0),
            new Job(CardKind.GLASS_FRAME, null, 1.4)});
    int rendered = 0;
    // A fixed sample wallpaper; only its vertical flag varies, and it follows isPortrait.
    Wallpaper sample = new Wallpaper(1L, "2027-10-20", "https://example.com/sample.jpg", "", "", isPortrait, "", "",
            "风起麦浪",
            "傍晚的坝上，风把麦浪一层层推远，远处的山脊被夕光镀成一道金边。",
            "示例作者", "", "8", "1/400", "100", "SONY ILCE-7RM5", "SONY FE 24mm F1.4 GM",
            "河北省-张家口市", "风光Pixel 摄影师",
            "微博/小红书/抖音:示例作者", "wechat:sample_photographer",
            "视觉中国签约摄影师", 0L, "");
    String orientation = isPortrait ? "portrait" : "landscape";
    for (Object jobElement : jobs) {
        Job job = (Job) jobElement;
        Double scale = job.scale;
        String scaleTag;
        // Scale 0.5 becomes 500 and is padded to "s0500", and 1.0 gives "s1000". A glass scale
        // uses "g" the same way, and neither gives "auto", so a file is named like
        // key-s0500-landscape.png.
        if (scale != null) {
            scaleTag = "s" + StringsKt.padStart(String.valueOf((int) (scale.doubleValue() * 1000)), 4, '0');
        } else {
            Double glassScale = job.glassScale;
            scaleTag = glassScale != null ? "g" + StringsKt.padStart(String.valueOf((int) (glassScale.doubleValue() * 1000)), 4, '0') : "auto";
        }
        CardKind kind = job.kind;
        String fileName = kind.key + "-" + scaleTag + "-" + orientation + ".png";
        Bitmap bitmap;
        // Each job's failure is caught and logged, so one failing layout leaves the others to
        // render.
        try {
            bitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            CardRenderer.renderScene(kind, new RenderContext(act, canvas, sample, photo, avatar, displayWidth, displayHeight, job.scale, job.glassScale, 512));
        } catch (Throwable e) {
            Log.e("DevRenderDump", "渲染失败：" + fileName, e);
            bitmap = null;
        }
        if (bitmap != null) {
            try {
                // compress, close and the count follow the try-with-resources pattern: rendered
                // rises only after the PNG is written and the stream has closed without error.
                FileOutputStream out = new FileOutputStream(new File(outDir, fileName));
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Throwable th) {
                    closeWithSuppressed(out, th);
                    throw th;
                }
                closeWithSuppressed(out, null);
                rendered++;
                Log.i("DevRenderDump", "已渲染 " + fileName + " (" + displayWidth + "x" + displayHeight + ")");
            } catch (Throwable e2) {
                Log.e("DevRenderDump", "写盘失败：" + fileName, e2);
            } finally {
                // Recycled whether the write succeeded or failed, so each full-screen bitmap is
                // freed before the next job.
                bitmap.recycle();
            }
        }
    }
    Log.i("DevRenderDump", "渲染完成：" + rendered + "/" + jobs.size() + " → " + outDir.getAbsolutePath());
    // The count shown is successful files out of all jobs, and the activity finishes after posting
    // it.
    String msg = "渲染完成 " + rendered + "/" + jobs.size() + " → " + outDir.getAbsolutePath();
    new Handler(Looper.getMainLooper()).post(new UiTask(act, msg, 4));
    act.finish();
}

  public static void writeText(File file, String text) {
    try {
        // FileOutputStream without append truncates an existing file. Any I/O failure leaves as an
        // unchecked throw with its original type.
        Charset charset = StandardCharsets.UTF_8;
        FileOutputStream stream = new FileOutputStream(file);
        try {
            writeChunked(stream, text, charset);
        } catch (Throwable th) {
            closeWithSuppressed(stream, th);
            throw th;
        }
        closeWithSuppressed(stream, null);
    } catch (Throwable error) {
        throw sneakyThrow(error);
    }
}

  public static final void writeChunked(FileOutputStream stream, String text, Charset charset) {
    try {
        // Text under 16384 chars is encoded in one call; longer text goes through fixed buffers in
        // chunks of 8192 chars.
        if (text.length() < 16384) {
            byte[] bytes = text.getBytes(charset);
            stream.write(bytes);
            return;
        }
        CharsetEncoder encoder = charset.newEncoder();
        CodingErrorAction codingErrorAction = CodingErrorAction.REPLACE;
        // REPLACE means malformed input, such as a lone surrogate at the very end, turns into
        // replacement bytes instead of an error.
        CharsetEncoder charsetEncoderOnUnmappableCharacter = encoder.onMalformedInput(codingErrorAction).onUnmappableCharacter(codingErrorAction);
        CharBuffer charBufferAllocate = CharBuffer.allocate(8192);
        // Sized so that one full char buffer always fits. For UTF-8, maxBytesPerChar is 3.0,
        // giving 24576 bytes.
        ByteBuffer byteBufferAllocate = ByteBuffer.allocate(8192 * ((int) Math.ceil(charsetEncoderOnUnmappableCharacter.maxBytesPerChar())));
        int leftover = 0;
        int strEnd;
        for (int strIdx = 0; strIdx < text.length(); strIdx = strEnd) {
            // When a char was carried over, it already sits at index 0, so one fewer char is
            // copied, starting at index 1.
            int copyLength = Math.min(8192 - leftover, text.length() - strIdx);
            strEnd = strIdx + copyLength;
            char[] chars = charBufferAllocate.array();
            text.getChars(strIdx, strEnd, chars, leftover);
            ((Buffer) charBufferAllocate).limit(copyLength + leftover);
            boolean endOfInput = strEnd == text.length();
            // Assumed to be 1 before encoding and reset to 0 below when the encoder consumed
            // everything.
            leftover = 1;
            CoderResult resultEncode = charsetEncoderOnUnmappableCharacter.encode(charBufferAllocate, byteBufferAllocate, endOfInput);
            // With the byte buffer large enough, encode must stop on underflow; any other result
            // throws.
            if (!resultEncode.isUnderflow()) {
                throw new IllegalStateException("Check failed.");
            }
            stream.write(byteBufferAllocate.array(), 0, byteBufferAllocate.position());
            // An unencoded trailing char is moved to the front for the next chunk
            if (charBufferAllocate.position() != charBufferAllocate.limit()) {
                // A high surrogate at the end of a chunk is left unconsumed until its pair
                // arrives, so it is moved to index 0. The absolute put survives the clear that
                // follows, which only resets position and limit.
                charBufferAllocate.put(0, charBufferAllocate.get());
            } else {
                leftover = 0;
            }
            ((Buffer) charBufferAllocate).clear();
            ((Buffer) byteBufferAllocate).clear();
        }
    } catch (Throwable error) {
        throw sneakyThrow(error);
    }
}

  // Rethrows any throwable without declaring checked exceptions
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable propagates as is, checked or not. The
    // RuntimeException return type only lets callers write "throw sneakyThrow(e)"; the method
    // never returns.
    throw (T) thrown;
}
}
