/*
 * Holds a parsed content catalog of themes and series, where each series carries wallpaper
 * collections, and answers year lookups over it. allCollections flattens every series into one
 * list. findCollectionByYear and the static collectionYear both take a collection's year from its
 * showName or, failing that, from the first yearPattern match in its name. equals and hashCode
 * cover all five fields, so two catalogs built from the same values compare equal.
 */
package app.dump;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 内容目录：主题和系列，缓存为 summary.json。
 */
public final class Catalog {

    public final long generatedAt;

    public final String catalogVersion;

    public final CatalogSource source;

    public final ArrayList<Theme> themes;

    public final ArrayList<Series> series;

    public Catalog(long generatedAt, String catalogVersion, CatalogSource source, ArrayList<Theme> themes, ArrayList<Series> series) {
        this.generatedAt = generatedAt;
        this.catalogVersion = catalogVersion;
        this.source = source;
        this.themes = themes;
        this.series = series;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Catalog)) {
            return false;
        }

        Catalog catalog = (Catalog)obj;
        if (this.generatedAt != catalog.generatedAt) {
            return false;
        }
        if (!this.catalogVersion.equals(catalog.catalogVersion)) {
            return false;
        }
        if (this.source != catalog.source) {
            return false;
        }
        if (!this.themes.equals(catalog.themes)) {
            return false;
        }
        if (!this.series.equals(catalog.series)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result;
        long l2 = this.generatedAt;
        // The long generatedAt is folded to an int by XOR-ing its high and low halves, the same
        // folding Long.hashCode uses, then multiplied by 31 before catalogVersion is combined in.
        result = Hashing.combine(this.catalogVersion, (int)(l2 ^ l2 >>> 32) * 31, 31);
        result = (result + this.source.hashCode()) * 31;
        result = (result + this.themes.hashCode()) * 31;
        result = result + this.series.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "Catalog(generatedAt=" + this.generatedAt + ", catalogVersion=" + this.catalogVersion + ", source=" + this.source + ", themes=" + this.themes + ", series=" + this.series + ")";
    }

    /** 所有系列里的所有合集 */
    public final ArrayList<WallpaperCollection> allCollections() {
        // Built fresh on each call, ordered by series and then by each series' own collection
        // order.
        ArrayList<WallpaperCollection> result = new ArrayList<>();
        Iterator<Series> it = this.series.iterator();

        while (it.hasNext()) {
            CollectionsKt.addAll(result, it.next().collections);
        }

        return result;
    }

    /** 从名字里找出年份 */
    public static final Pattern yearPattern = Pattern.compile("(20\\d{2})");

    /** 拿到合集的年份：优先用 showName，拿不到再从 name 里抠 */
    public static final Integer collectionYear(WallpaperCollection collection) {
        Intrinsics.checkNotNullParameter(collection, "collection");
        // A showName that parses as a whole integer wins outright, e.g. "2024" gives 2024; a
        // showName like "Year 2024" fails here and falls through to the name.
        Integer fromShow = StringsKt.toIntOrNull(collection.showName);
        if (fromShow != null) {
            return fromShow;
        }

        Matcher match = yearPattern.matcher(collection.name);
        if (match.find()) {
            String group = match.group();
            Intrinsics.checkNotNullExpressionValue(group, "group(...)");
            Integer fromName = StringsKt.toIntOrNull(group);
            if (fromName != null) {
                return fromName;
            }
        }

        // Null when neither source yields a year; pickCollection scores that as 0.
        return null;
    }

    /** 拿指定年份的合集 */
    public final WallpaperCollection findCollectionByYear(int year) {
        // Returns the first match in allCollections order, or null when none matches.
        String yearText = String.valueOf(year);
        Iterator<WallpaperCollection> it = this.allCollections().iterator();

        while (it.hasNext()) {
            WallpaperCollection collection = it.next();
            boolean matchesYear;
            // Compared as text, so showName must equal the decimal year exactly; for year 2024
            // only "2024" matches here.
            if (collection.showName.equals(yearText)) {
                matchesYear = true;
            }
            else {
                Matcher match = yearPattern.matcher(collection.name);
                if (!match.find()) {
                    matchesYear = false;
                } else {
                    String group = match.group();
                    Intrinsics.checkNotNullExpressionValue(group, "group(...)");
                    // Only the first pattern match in the name counts: a name holding "2023-2024"
                    // matches 2023 and never 2024.
                    matchesYear = group.equals(yearText);
                }
            }

            if (matchesYear) {
                return collection;
            }
        }

        return null;
    }
}
