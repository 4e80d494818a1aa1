/*
 * Reads saved favorite wallpapers from favorites.json in the same landpixel files directory that
 * ContentRepository uses. loadFavorites parses the items array entry by entry, drops bad entries
 * and duplicates, stops at MAX_FAVORITES, and turns any whole-file failure into an empty list.
 * wallpaperToJson turns one wallpaper into a JSON object with keys such as depth_url and
 * collection_id.
 */
package app.dump;

import android.util.Log;

import cn.zenledor.landpixel.tv.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.io.FilesKt;

/**
 * 收藏夹：从 favorites.json 读取收藏的壁纸。
 */
public final class FavoritesStore {
    public final File favoritesFile;

    public final File directory;

    /**
     * Upper bound on entries loaded; entries past it in file order are ignored.
     */
    public static final int MAX_FAVORITES = 500;

    /**
     * Never throws. A missing or empty file gives the immutable Collections.emptyList, a missing
     * items array gives an empty mutable list, and a read or JSON failure is logged and also gives
     * the immutable empty list.
     */
    public List<Wallpaper> loadFavorites() {

        List empty = Collections.emptyList();
        if (!this.favoritesFile.exists() || this.favoritesFile.length() == 0L) {
            return empty;
        }

        List<Wallpaper> result;
        try {
            JSONObject json = new JSONObject(FilesKt.readText(this.favoritesFile, StandardCharsets.UTF_8));
            JSONArray items = json.optJSONArray("items");
            if (items == null) {
                items = new JSONArray();
            }

            result = new ArrayList<Wallpaper>(items.length());
            Set<String> seen = new HashSet<String>();
            int length = items.length();

            for (int index = 0; index < length; ++index) {
                Wallpaper wallpaper;
                // optJSONObject returns null for entries that are not objects, and those entries
                // are skipped.
                JSONObject item = items.optJSONObject(index);
                if (item != null) {
                    try {
                        wallpaper = DevRenderDump.parsePhoto(item);
                    }
                    catch (Throwable ex) {
                        // A single entry that fails to parse is skipped without aborting the rest.
                        wallpaper = null;
                    }

                    if (wallpaper != null) {
                        String key = DevRenderDump.photoKey(wallpaper);
                        // Set.add returns false for a key already seen, so the first occurrence of
                        // each photoKey is kept and later duplicates are dropped.
                        if (seen.add(key)) {
                            result.add(wallpaper);
                            // The cap counts unique entries only; with 600 distinct items, 500 are
                            // returned.
                            if (result.size() >= MAX_FAVORITES) {
                                break;
                            }
                        }
                    }
                }
            }

            return result;
        }
        catch (Throwable ex) {
            String tag = "FavoritesStore";
            String msg = "读取收藏夹失败，按空收藏处理";
            Log.w(tag, msg, ex);
            result = empty;
        }

        return result;
    }

    /**
     * JSONObject.put declares the checked JSONException, which is rethrown unchanged through
     * rethrowUnchecked instead of being wrapped.
     */
    public static final JSONObject wallpaperToJson(Wallpaper wallpaper) {
        try {
            JSONObject wallpaperObj = (new JSONObject())
                    .put("id", wallpaper.id)
                    .put("date", wallpaper.date)
                    .put("url", wallpaper.url)
                    .put("thumb", wallpaper.thumb)
                    .put("preview", wallpaper.preview);

            // vertical is stored as the integer 1 or 0, not as a JSON boolean.
            wallpaperObj.put("vertical", wallpaper.vertical ? 1 : 0);

            wallpaperObj.put("avatar", wallpaper.avatar);
            // depth_url is only added when a depth URL exists.
            if (wallpaper.depthUrl != null) {
                wallpaperObj.put("depth_url", wallpaper.depthUrl);
            }

            wallpaperObj.put("title", wallpaper.title)
                    .put("info", wallpaper.info)
                    .put("author", wallpaper.author)
                    .put("user_city", wallpaper.userCity)
                    .put("aperture", wallpaper.aperture)
                    .put("shutter", wallpaper.shutter)
                    .put("iso", wallpaper.iso)
                    .put("camera", wallpaper.camera)
                    .put("lens", wallpaper.lens)
                    .put("location", wallpaper.location)
                    .put("person_title", wallpaper.personTitle)
                    .put("social1", wallpaper.social1)
                    .put("social2", wallpaper.social2)
                    .put("social3", wallpaper.social3)
                    .put("collection_id", wallpaper.collectionId);

            return wallpaperObj;
        }
        catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public FavoritesStore(MainActivity activity) {
        this.directory = new File(activity.getFilesDir(), "landpixel");
        this.favoritesFile = new File(this.directory, "favorites.json");
    }

    /** 不包装，原样抛出受检异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
