/*
 * Bundles what ContentRepository returns after loading one collection: the catalog, the chosen
 * collection, its sorted wallpapers, the index of the entry shown for today, and the years on
 * offer. equals and hashCode cover every field, including fromNetwork, so a cache result and a
 * network result built from the same data never compare equal.
 */
package app.dump;

import java.util.List;

/** 载入一份合集的结果 */
public final class ContentLoadResult {

    /** 目录 */
    public final Catalog catalog;

    /** 选中的合集 */
    public final WallpaperCollection collection;

    /** 排好序的壁纸列表 */
    public final List<Wallpaper> wallpapers;

    /** 今天（或回退到的日期）在列表里的下标 */
    public final int todayIndex;

    /** 今天的日期，形如 yyyy-MM-dd */
    public final String today;

    /** 是否刚从网络拿到 */
    public final boolean fromNetwork;

    /** 目录里年份合集的年份，已去重 */
    public final List<Integer> availableYears;

    /**
     * No checks are made here; parseYearResult only builds this with a todayIndex that is a valid
     * index into wallpapers, and with availableYears already distinct and ascending.
     */
    public ContentLoadResult(
            Catalog catalog,
            WallpaperCollection collection,
            List<Wallpaper> wallpapers,
            int todayIndex,
            String today,
            boolean fromNetwork,
            List<Integer> availableYears
    ) {
        this.catalog = catalog;
        this.collection = collection;
        this.wallpapers = wallpapers;
        this.todayIndex = todayIndex;
        this.today = today;
        this.fromNetwork = fromNetwork;
        this.availableYears = availableYears;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContentLoadResult)) {
            return false;
        }

        ContentLoadResult result = (ContentLoadResult)obj;
        // Fields are compared in declaration order with equals, so the catalog and the lists
        // compare by content.
        if (!this.catalog.equals(result.catalog)) {
            return false;
        }
        if (!this.collection.equals(result.collection)) {
            return false;
        }
        if (!this.wallpapers.equals(result.wallpapers)) {
            return false;
        }
        if (this.todayIndex != result.todayIndex) {
            return false;
        }
        if (!this.today.equals(result.today)) {
            return false;
        }
        if (this.fromNetwork != result.fromNetwork) {
            return false;
        }
        if (!this.availableYears.equals(result.availableYears)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result;
        result = this.catalog.hashCode() * 31;
        result = (result + this.collection.hashCode()) * 31;
        result = (result + this.wallpapers.hashCode()) * 31;
        result = (result + this.todayIndex) * 31;
        result = Hashing.combine(this.today, result, 31);
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = result + (this.fromNetwork ? 1231 : 1237);
        result = result * 31 + this.availableYears.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "ContentLoadResult(catalog=" + this.catalog + ", collection=" + this.collection + ", wallpapers=" + this.wallpapers + ", todayIndex=" + this.todayIndex + ", today=" + this.today + ", fromNetwork=" + this.fromNetwork + ", availableYears=" + this.availableYears + ")";
    }
}
