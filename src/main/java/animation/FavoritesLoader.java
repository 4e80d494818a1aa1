/*
 * Function0 loader for a content-source switch. It reads favorites and, unless the favorites
 * source is chosen with a non-empty list, fetches wallpapers from the network with a cache
 * fallback. It does no UI work itself. Every outcome, including failure, is posted to the main
 * handler as a SourceSwitchTask together with the generation, so the main thread can drop results
 * from an older switch and restore fallbackSource and fallbackYear when nothing loaded.
 */
package animation;

import android.util.Log;

import app.dump.ContentLoadResult;
import app.dump.ContentRepository;
import app.dump.FavoritesStore;
import app.layout.ContentSource;
import cn.zenledor.landpixel.tv.MainActivity;
import java.util.Collections;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;

import java.util.List;

public final class FavoritesLoader implements Function0<Object> {
    public final MainActivity activity;
    public final ContentSource source;
    public final int channelId;
    public final int generation;
    public final ContentSource fallbackSource;
    public final int fallbackYear;

    public FavoritesLoader(MainActivity activity, ContentSource source, int channelId, int generation, ContentSource fallbackSource, int fallbackYear) {
        this.activity = activity;
        this.source = source;
        this.channelId = channelId;
        this.generation = generation;
        this.fallbackSource = fallbackSource;
        this.fallbackYear = fallbackYear;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        ContentLoadResult contentLoadResult = null;
        List favorites;
        try {
            FavoritesStore favoritesStore = activity.favoritesStore;
            favorites = favoritesStore.loadFavorites();
        } catch (Throwable t) {
            favorites = Collections.emptyList();
        }
        ContentSource source = this.source;
        // Favorites are shown only when that source is chosen and at least one favorite exists; an
        // empty favorites list loads wallpapers instead.
        boolean showingFavorites = source == ContentSource.FAVORITES && !favorites.isEmpty();
        // These Ref holders carry the repository result and the error text into SourceSwitchTask,
        // which reads them on the main thread.
        Ref.ObjectRef repoResult = new Ref.ObjectRef();
        Ref.ObjectRef errorHolder = new Ref.ObjectRef();
        if (!showingFavorites) {
                    int channel = this.channelId;
                    // A channelId of 0 is passed to the repository as null; any other value is
                    // boxed, so 3 becomes Integer 3.
                    Integer channelId = channel == 0 ? null : Integer.valueOf(channel);
                    try {
                        ContentRepository contentRepository = activity.wallpaperRepository;
                        contentLoadResult = contentRepository.fetchFromNetwork(channelId);
                    } catch (Throwable t) {
                        Log.w("LandPixelTV", "切换内容失败，尝试缓存", t);
                        // The network error text is kept even if the cache load below succeeds. If
                        // the cache also fails, the result stays null and SourceSwitchTask takes
                        // its failure branch.
                        errorHolder.element = activity.errorMessage(t);
                        try {
                            ContentRepository contentRepository = activity.wallpaperRepository;
                            contentLoadResult = contentRepository.loadCachedYear(channelId);
                        } catch (Throwable th) {
                        }
                    }
                    repoResult.element = contentLoadResult;
        }
        activity.mainHandler.post(new SourceSwitchTask(activity, generation, favorites, showingFavorites, repoResult, source, fallbackSource, fallbackYear, errorHolder));
        return Unit.INSTANCE;
    }
}
