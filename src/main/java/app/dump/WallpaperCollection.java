/*
 * WallpaperCollection is a value holder for one collection with its month groups and wallpapers.
 * The constructor only stores the thirteen fields and checks none of them, so any string may be
 * null. equals compares the fields one by one and stops at the first difference. hashCode folds
 * the same fields in the same order into a 31-based running total. toString prints every field,
 * the two lists included.
 */
package app.dump;

import java.util.List;
import java.util.Objects;

/**
 * 合集，带按月分组的壁纸。
 */
public final class WallpaperCollection {

    /**
     * All thirteen fields, including both lists, take part in equals and hashCode.
     */
    public final long collectionId;

    public final String name;

    public final String showName;

    public final String intro;

    public final String cover;

    public final String background;

    public final int type;

    public final int order;

    public final String version;

    public final int days;

    public final boolean loaded;

    public final List<Month> months;

    public final List<Wallpaper> items;

    public WallpaperCollection(
            long collectionId,
            String name,
            String showName,
            String intro,
            String cover,
            String background,
            int type,
            int order,
            String version,
            int days,
            boolean loaded,
            List<Month> months,
            List<Wallpaper> items
    ) {
        // The lists are stored as given, not copied.
        this.collectionId = collectionId;
        this.name = name;
        this.showName = showName;
        this.intro = intro;
        this.cover = cover;
        this.background = background;
        this.type = type;
        this.order = order;
        this.version = version;
        this.days = days;
        this.loaded = loaded;
        this.months = months;
        this.items = items;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so a null argument returns false here before the cast
        // below.
        if (!(obj instanceof WallpaperCollection)) {
            return false;
        }

        WallpaperCollection collection = (WallpaperCollection)obj;
        // The primitive id is compared first, so a different id returns at once before any string
        // or list is touched.
        if (this.collectionId != collection.collectionId) {
            return false;
        }
        if (!Objects.equals(this.name, collection.name)) {
            return false;
        }
        if (!Objects.equals(this.showName, collection.showName)) {
            return false;
        }
        if (!Objects.equals(this.intro, collection.intro)) {
            return false;
        }
        if (!Objects.equals(this.cover, collection.cover)) {
            return false;
        }
        if (!Objects.equals(this.background, collection.background)) {
            return false;
        }
        if (this.type != collection.type) {
            return false;
        }
        if (this.order != collection.order) {
            return false;
        }
        if (!Objects.equals(this.version, collection.version)) {
            return false;
        }
        if (this.days != collection.days) {
            return false;
        }
        if (this.loaded != collection.loaded) {
            return false;
        }
        // Objects.equals hands the lists to List.equals, which matches elements pairwise in order,
        // so the same wallpapers in another order are not equal.
        if (!Objects.equals(this.months, collection.months)) {
            return false;
        }
        if (!Objects.equals(this.items, collection.items)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result;
        long l = this.collectionId;
        // XOR of the high and low 32 bits folds the long id into an int, as Long.hashCode does.
        // For id 5 the fold is 5, times 31 gives 155, and a null name then gives (155 + 0) * 31 =
        // 4805.
        result = Hashing.combine(this.name, (int)(l ^ l >>> 32) * 31, 31);
        result = Hashing.combine(this.showName, result, 31);
        result = Hashing.combine(this.intro, result, 31);
        result = Hashing.combine(this.cover, result, 31);
        result = Hashing.combine(this.background, result, 31);
        // An int field adds its own value, which is its hash, so it skips Hashing.combine and uses
        // the same add-then-multiply step.
        result = (result + this.type) * 31;
        result = (result + this.order) * 31;
        result = Hashing.combine(this.version, result, 31);
        result = (result + this.days) * 31;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = result + (this.loaded ? 1231 : 1237);
        // The list hashes depend on every element, so hashing a collection with many wallpapers
        // walks all of them.
        result = result * 31 + this.months.hashCode();
        // The last step adds and does not multiply, so the result ends on the items hash rather
        // than on a factor of 31.
        result = result * 31 + this.items.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        // The lists print through their own toString, so each month and wallpaper is printed in
        // full.
        return "Collection(id=" + this.collectionId + ", name=" + this.name + ", showName=" + this.showName + ", intro=" + this.intro + ", cover=" + this.cover + ", background=" + this.background + ", type=" + this.type + ", order=" + this.order + ", version=" + this.version + ", days=" + this.days + ", loaded=" + this.loaded + ", months=" + this.months + ", items=" + this.items + ")";
    }
}
