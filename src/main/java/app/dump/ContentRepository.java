/*
 * Loads one wallpaper collection either from local cache files or from two network calls, and
 * keeps that cache on disk. Both paths run the same steps: parse the catalog text, pick a
 * collection with pickCollection, then turn that collection's year data into a ContentLoadResult
 * with parseYearResult. The network path writes summary.json and a years file named by
 * collectionFileName only after both texts parse, so loadCachedYear can later find the same pair.
 * The constructor first moves cache files from an older cache-directory location.
 */
package app.dump;

import android.util.Log;

import animation.ItemOrderComparator;

import app.calendar.ApiClient;

import cn.zenledor.landpixel.tv.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 壁纸数据仓库：从接口拉目录和年份数据，解析后写进本地缓存；也能只从缓存加载。
 */
public final class ContentRepository {

    public final ApiClient apiClient;
    public final File summaryFile;
    public final File yearsDir;

    private static final String TAG = "ContentRepository";

    /**
     * Builds a result purely from disk and returns null at the first missing, empty, unreadable or
     * unparseable step instead of throwing. A null or non-positive year leaves the choice to
     * pickCollection's defaults.
     */
    public final ContentLoadResult loadCachedYear(Integer year) {
        String summaryText;

        // 1. 读缓存的目录
        if (summaryFile.exists() && summaryFile.length() != 0L) {
            try {
                summaryText = FilesKt.readText(summaryFile, StandardCharsets.UTF_8);
            } catch (Throwable t) {
                summaryText = null;
            }
        }
        else {
            summaryText = null;
        }

        if (summaryText == null) {
            return null;
        }

        Catalog catalog = parseCatalog(summaryText);
        if (catalog == null) {
            return null;
        }

        // 1.1 挑要加载的合集
        WallpaperCollection picked = pickCollection(catalog, year);
        if (picked == null) {
            return null;
        }

        // 2. 读这个合集的年份数据
        String versionName = picked.version;
        // Uses the version recorded in the cached catalog, the same version fetchFromNetwork used
        // when naming the file, so a matching pair is tried first.
        File yearFile = new File(yearsDir, collectionFileName(picked.collectionId, versionName));
        String yearText;

        // 2.1 先找版本号对得上的文件
        // 2.2 没有就用同一合集其他版本的缓存
        if (yearFile.exists() && yearFile.length() != 0L) {
            try {
                yearText = FilesKt.readText(yearFile, StandardCharsets.UTF_8);
            } catch (Throwable t) {
                yearText = null;
            }
        }
        else {
            // The trailing dash keeps collection 12 from matching files of collection 123, since
            // "123-v1.json" does not start with "12-".
            String prefix = picked.collectionId + "-";
            // listFiles returns null when the directory is missing, and its order is unspecified,
            // so when several old versions are cached any one of them may be picked.
            File[] yearFiles = yearsDir.listFiles();
            File existing = null;
            if (yearFiles != null) {
                for (File file : yearFiles) {
                    String name = file.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    Intrinsics.checkNotNullParameter(prefix, "prefix");
                    if (name.startsWith(prefix)) {
                        name = file.getName();
                        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                        // Requiring the .json suffix skips the .json.tmp files left by
                        // writeAtomically; a file named with an empty version, such as "12.json",
                        // has no dash and is not found by this scan.
                        if (name.endsWith(".json") && file.length() > 0L) {
                            existing = file;
                            break;
                        }
                    }
                }
            }

            if (existing != null) {
                try {
                    yearText = FilesKt.readText(existing, StandardCharsets.UTF_8);
                } catch (Throwable t) {
                    yearText = null;
                }
            }
            else {
                yearText = null;
            }
        }

        if (yearText == null) {
            return null;
        }

        // 3. 解析
        return parseYearResult(catalog, picked, yearText, false);
    }

    /**
     * Fetches the catalog, then the chosen collection's year data, and returns the parsed result;
     * unlike loadCachedYear it fails by throwing rather than returning null. Any throwable raised
     * inside, including the IllegalStateExceptions thrown here, leaves unchanged through
     * rethrowUnchecked.
     */
    public final ContentLoadResult fetchFromNetwork(Integer year) {

        Catalog catalog;
        try {
            // 1. 拉目录
            JSONObject summaryRequest = (new JSONObject()).put("mode", "summary");
            Intrinsics.checkNotNullExpressionValue(summaryRequest, "put(...)");
            String summaryJsonString = apiClient.post(
                    "/landpixel/posts/getBootstrap",
                    summaryRequest
            ).toString();
            Intrinsics.checkNotNullExpressionValue(summaryJsonString, "toString(...)");
            catalog = parseCatalog(summaryJsonString);
            if (catalog == null) {
                throw new IllegalStateException("目录解析失败");
            }
            else {
                // 2. 挑合集，再拉这一年的数据
                WallpaperCollection picked = pickCollection(catalog, year);
                if (picked == null) {
                    // Also reached when year is positive but no collection matches it, because
                    // pickCollection does not fall back for an explicit year.
                    String yearLabel = year == null ? "可用" : String.valueOf(year);
                    throw new IllegalStateException(("目录里没有 " + yearLabel + " 年的合集").toString());
                }
                else {
                    JSONObject yearRequest = (new JSONObject()).put("collectionId", picked.collectionId);
                    Intrinsics.checkNotNullExpressionValue(yearRequest, "put(...)");
                    String yearJsonString = apiClient.post(
                            "/landpixel/posts/getYearBootstrap",
                            yearRequest
                    ).toString();
                    Intrinsics.checkNotNullExpressionValue(yearJsonString, "toString(...)");
                    ContentLoadResult result = parseYearResult(catalog, picked, yearJsonString, true);
                    if (result == null) {
                        throw new IllegalStateException("年份数据解析失败");
                    }
                    else {
                        // 3. 都解析成功了才写缓存
                        writeAtomically(summaryFile, summaryJsonString);
                        // Named with the catalog's version rather than any collectionVersion from
                        // the year data, which matches the name loadCachedYear looks up.
                        writeAtomically(new File(yearsDir, collectionFileName(picked.collectionId, picked.version)), yearJsonString);
                        return result;
                    }
                }
            }
        }
        catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    public ContentRepository(MainActivity activity, ApiClient apiClient) {
        this.apiClient = apiClient;

        // -----------------------------------------------------------------------------------------
        // 把旧的 cache 目录里的缓存挪到 files 目录
        // -----------------------------------------------------------------------------------------
        File landpixelDir = new File(activity.getFilesDir(), "landpixel");
        this.summaryFile = new File(landpixelDir, "summary.json");
        this.yearsDir = new File(landpixelDir, "years");

        File legacyDir = new File(activity.getCacheDir(), "landpixel");
        if (legacyDir.exists()) {
            landpixelDir.mkdirs();

            // 新位置还没有目录缓存时才挪
            File oldSummary = new File(legacyDir, "summary.json");
            if (oldSummary.exists() && !this.summaryFile.exists()) {
                // The rename result is ignored; if it fails, the old file stays put and
                // summaryFile is still absent, so loads simply find no cache.
                oldSummary.renameTo(this.summaryFile);
            }

            // 新位置还没有年份目录时才挪
            File oldYears = new File(legacyDir, "years");
            if (oldYears.isDirectory() && !this.yearsDir.exists()) {
                // Moves the whole years directory in one rename; otherwise yearsDir is not created
                // here but by writeAtomically when a year file is first written.
                oldYears.renameTo(this.yearsDir);
            }
        }
    }

    /** 挑要加载的合集：指定了年份就用它，否则今年，再否则年份最大的年份合集 */
    public static final WallpaperCollection pickCollection(Catalog catalog, Integer year) {
        boolean hasYear;
        if (year != null) {
            hasYear = year > 0;
        } else {
            hasYear = false;
        }

        if (hasYear) {
            // An explicit year that matches nothing returns null here, with no fallback to other
            // years.
            return catalog.findCollectionByYear(year);
        }

        // 没指定年份：先找今年的合集
        String todayYearStr = DateUtils.todayDate().substring(0, 4);
        Intrinsics.checkNotNullExpressionValue(todayYearStr, "substring(...)");
        Integer thisYearParsed = StringsKt.toIntOrNull(todayYearStr);
        // The first four characters of todayDate are the year; the Calendar value is only a
        // backstop if they fail to parse.
        int resolvedYear = thisYearParsed != null ? thisYearParsed.intValue() : Calendar.getInstance().get(Calendar.YEAR);

        WallpaperCollection thisYear = catalog.findCollectionByYear(resolvedYear);
        if (thisYear != null) {
            return thisYear;
        }

        // 今年没有：在 type 为 1 的合集里挑年份最大的
        List<WallpaperCollection> allCollections = catalog.allCollections();
        ArrayList yearCollections = new ArrayList();

        for (Object element : (Iterable) allCollections) {
            // Only type 1 collections take part in the latest-year fallback, the same filter
            // parseYearResult uses for availableYears.
            if (((WallpaperCollection) element).type == 1) {
                yearCollections.add(element);
            }
        }

        Iterator iterator = yearCollections.iterator();
        WallpaperCollection latestYear = null;

        if (iterator.hasNext()) {
            latestYear = (WallpaperCollection) iterator.next();

            if (iterator.hasNext()) {
                Integer latestYearParsed = Catalog.collectionYear(latestYear);
                // A collection with no derivable year scores 0, so it stays chosen only when it
                // comes first and no later type 1 collection has a year.
                int latestYearResolved = latestYearParsed != null ? latestYearParsed.intValue() : 0;

                do {
                    Object candidate = iterator.next();
                    Integer candidateYearParsed = Catalog.collectionYear((WallpaperCollection) candidate);
                    int candidateYearResolved = candidateYearParsed != null ? candidateYearParsed.intValue() : 0;

                    // Strict comparison keeps the earliest of tied collections; e.g. years 2022,
                    // 2024, 2024 pick the first 2024 entry.
                    if (latestYearResolved < candidateYearResolved) {
                        latestYearResolved = candidateYearResolved;
                        latestYear = (WallpaperCollection) candidate;
                    }
                } while (iterator.hasNext());
            }
        }

        return latestYear;
    }

    /** 解析一年的数据，并定位今天的壁纸 */
    public static final ContentLoadResult parseYearResult(
            Catalog catalog,
            WallpaperCollection fallbackCollection,
            String yearText,
            boolean fromNetwork
    ) {
        JSONObject yearJson = null;
        try {
            yearJson = new JSONObject(yearText);
        }
        catch (Throwable t) {
            Log.e(TAG, "年份数据不是合法 JSON", t);
        }

        if (yearJson == null) {
            return null;
        }

        JSONObject collectionJson = yearJson.optJSONObject("collection");
        if (collectionJson == null) {
            Log.e(TAG, "年份数据缺少 collection 字段");
            return null;
        }

        WallpaperCollection parsedCollection;
        try {
            parsedCollection = DevRenderDump.parseCollection(collectionJson, true, false);
        }
        catch (Throwable t) {
            Log.e(TAG, "年份数据解析失败", t);
            parsedCollection = null;
        }

        if (parsedCollection == null) {
            return null;
        }

        // 年份数据带了 collectionVersion 就用它，否则沿用合集自己的版本
        String version = yearJson.optString("collectionVersion");
        if (version.length() == 0) {
            version = parsedCollection.version;
        }

        if (version.length() != 0) {
            // Rebuilds the collection with every field copied and only version replaced; when the
            // version came from the collection itself, the copy holds the same values as before.
            parsedCollection = new WallpaperCollection(
                    parsedCollection.collectionId,
                    parsedCollection.name,
                    parsedCollection.showName,
                    parsedCollection.intro,
                    parsedCollection.cover,
                    parsedCollection.background,
                    parsedCollection.type,
                    parsedCollection.order,
                    version,
                    parsedCollection.days,
                    parsedCollection.loaded,
                    parsedCollection.months,
                    parsedCollection.items
            );
        }

        // 把每个月的壁纸铺平，结合 items 后排序
        List<Wallpaper> allPhotos = new ArrayList();
        Iterator months = parsedCollection.months.iterator();

        while (months.hasNext()) {
            CollectionsKt.addAll(allPhotos, ((Month) months.next()).days);
        }

        // Monthly day entries and the collection's items are merged before a single sort, so both
        // end up interleaved in the comparator's order.
        List sorted = CollectionsKt.sortedWith(CollectionsKt.plus(allPhotos, parsedCollection.items), new ItemOrderComparator(4));

        if (sorted.isEmpty()) {
            Log.w(TAG, "年份 " + fallbackCollection.showName + " 没有壁纸");
            return null;
        }

        // 找今天的壁纸；今天没有就回退到之前最近的一天，再没有就用之后最近的一天
        String today = DateUtils.todayDate();
        Intrinsics.checkNotNullParameter(today, "today");
        int index = -1;
        if (!sorted.isEmpty()) {
            Iterator iterator = sorted.iterator();
            int idx = 0;

            while (true) {
                int i = idx;
                if (!iterator.hasNext()) {
                    index = -1;
                    break;
                }

                if (Objects.equals(((Wallpaper) iterator.next()).date, today)) {
                    index = i;
                    break;
                }

                idx = i + 1;
            }

            if (index < 0) {
                Integer lastOld;
                // Second pass scans from the end and takes the last entry in list order whose date
                // sorts before today; string order equals date order when entry dates use the same
                // zero-padded yyyy-MM-dd form as today. Example: dates 2024-01-01 and 2024-01-03
                // with today 2024-01-02 pick index 0.
                ListIterator ite = sorted.listIterator(sorted.size());

                while (true) {
                    if (!ite.hasPrevious()) {
                        lastOld = null;
                        break;
                    }

                    if (((Wallpaper) ite.previous()).date.compareTo(today) < 0) {
                        // After previous(), nextIndex() is the index of the element just returned.
                        lastOld = Integer.valueOf(ite.nextIndex());
                        break;
                    }
                }

                if (lastOld != null) {
                    index = lastOld.intValue();
                    Log.i(TAG, "今天 " + today + " 没有对应壁纸，回退到 " + ((Wallpaper) sorted.get(index)).date);
                }
                else {
                    Iterator ite2 = sorted.iterator();
                    idx = 0;

                    while (true) {
                        int i = idx;
                        if (!ite2.hasNext()) {
                            index = -1;
                            break;
                        }

                        // Third pass, reached only when no date precedes today: takes the first
                        // entry dated after today, e.g. today 2024-01-02 with dates 2024-01-05 and
                        // 2024-01-09 picks index 0.
                        if (((Wallpaper) ite2.next()).date.compareTo(today) > 0) {
                            index = i;
                            break;
                        }

                        idx = i + 1;
                    }

                    if (index >= 0) {
                        Log.i(TAG, "今天 " + today + " 没有对应壁纸，回退到 " + ((Wallpaper) sorted.get(index)).date);
                    }
                }
            }
        }

        if (index < 0) {
            Log.w(TAG, "年份 " + fallbackCollection.showName + " 里找不到 " + today);
            return null;
        }
        else {
            List collections = catalog.allCollections();
            ArrayList annualFilter = new ArrayList();

            for (Object obj : collections) {
                if (((WallpaperCollection) obj).type == 1) {
                    annualFilter.add(obj);
                }
            }

            // Years come from the whole catalog, not from the loaded collection; type 1
            // collections without a derivable year are dropped.
            ArrayList yearNumbers = new ArrayList();
            for (WallpaperCollection c : (ArrayList<WallpaperCollection>) annualFilter) {
                Integer y = Catalog.collectionYear(c);
                if (y != null) {
                    yearNumbers.add(y);
                }
            }

            // availableYears is made distinct and then sorted ascending, e.g. 2024, 2023, 2024
            // becomes 2023, 2024.
            return new ContentLoadResult(
                    catalog,
                    parsedCollection,
                    sorted,
                    index,
                    today,
                    fromNetwork,
                    CollectionsKt.sorted(CollectionsKt.distinct(yearNumbers))
            );
        }
    }

    /**
     * Returns null instead of throwing on invalid JSON or any catalog parse failure, after logging
     * it.
     */
    public static final Catalog parseCatalog(String text) {
        Catalog catalog = null;
        try {
            catalog = DevRenderDump.parseCatalog(new JSONObject(text));
        }
        catch (Throwable t) {
            Log.e(TAG, "目录解析失败", t);
        }
        return catalog;
    }

    public static final String collectionFileName(long collectionId, String version) {
        // Example: id 42 with version "v3" gives "42-v3.json"; an empty version gives "42.json".
        return version.length() == 0 ? (collectionId + ".json") : (collectionId + "-" + version + ".json");
    }

    /**
     * Writes text to a sibling .tmp file, syncs it to storage, then renames it over target, so a
     * successful rename replaces the old content in one step. Failures are not thrown: any error
     * deletes the temporary file and is logged as a warning.
     */
    public static final void writeAtomically(File target, String text) {
        File tmp = new File(target.getParentFile(), target.getName() + ".tmp");

        Throwable failure;
        try {
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }

            FileOutputStream output = new FileOutputStream(tmp);
            Throwable writeError = null;
            try {
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                output.write(bytes);
                output.flush();
                output.getFD().sync();
            }
            catch (Throwable t) {
                writeError = t;
                throw t;
            }
            finally {
                DevRenderDump.closeWithSuppressed(output, writeError);
            }

            if (!tmp.renameTo(target)) {
                // If renaming fails, the text is written straight to target instead, and the
                // temporary copy is removed.
                DevRenderDump.writeText(target, text);
                tmp.delete();
            }
            return;
        }
        catch (Throwable t) {
            failure = t;
        }

        tmp.delete();
        Log.w(TAG, "缓存写入失败：" + target.getName(), failure);
    }

    /** 不包装，原样抛出受检异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so checked throwables pass the
        // compiler without being declared or wrapped; the cast is erased, so the original
        // throwable is thrown as is.
        throw (T) thrown;
    }
}
