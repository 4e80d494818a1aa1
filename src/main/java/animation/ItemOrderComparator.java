/*
 * A single comparator whose sortKey picks what is compared. Key 0 orders ImageViews by alpha,
 * descending. Key 1 orders Month by month, key 2 and any unknown key order Wallpaper by date, and
 * key 3 orders WallpaperCollection by order, all ascending.
 */
package animation;

import android.widget.ImageView;

import app.dump.Month;
import app.dump.Wallpaper;
import app.dump.WallpaperCollection;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ItemOrderComparator implements Comparator {
    public final int sortKey;

    public ItemOrderComparator(int sortKey) { this.sortKey = sortKey; }

    @Override
    public final int compare(Object first, Object second) {
        switch (sortKey) {
            // The arguments are swapped here, so a view with alpha 1.0 sorts before one with alpha
            // 0.5.
            case 0: return ComparisonsKt.compareValues(((ImageView) second).getAlpha(), ((ImageView) first).getAlpha());
            case 1: return ComparisonsKt.compareValues(((Month) first).month, ((Month) second).month);
            case 2: return ComparisonsKt.compareValues(((Wallpaper) first).date, ((Wallpaper) second).date);
            case 3: return ComparisonsKt.compareValues(((WallpaperCollection) first).order, ((WallpaperCollection) second).order);
            default: return ComparisonsKt.compareValues(((Wallpaper) first).date, ((Wallpaper) second).date);
        }
    }
}
