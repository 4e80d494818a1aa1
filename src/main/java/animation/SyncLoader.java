/*
 * Startup loader that reads favorites and posts one main-thread task. It posts UiTask type 1 when
 * the favorites source is chosen and favorites exist, and otherwise a mode-1 ResultTask carrying
 * the network result. It does not try the cache; a null result leaves the cache load to
 * ResultTask.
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

import java.util.Collection;

public final class SyncLoader implements Function0<Object> {
    public final MainActivity activity;
    public final ContentSource source;
    public final int channelId;

    public SyncLoader(MainActivity activity, ContentSource source, int channelId) {
        this.activity = activity;
        this.source = source;
        this.channelId = channelId;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        Collection favorites;
        try {
            FavoritesStore favoritesStore = activity.favoritesStore;
            favorites = favoritesStore.loadFavorites();
        } catch (Throwable t) {
            Log.w("LandPixelTV", "启动读取收藏夹失败", t);
            favorites = Collections.emptyList();
        }
        ContentSource source = this.source;
        // An empty favorites list, including one produced by a failed read, sends a favorites
        // selection down the network path too.
        if (source != ContentSource.FAVORITES || favorites.isEmpty()) {
                    ContentLoadResult repoResult = null;
                    try {
                        ContentRepository contentRepository = activity.wallpaperRepository;
                        int channel = this.channelId;
                        Integer channelId = channel == 0 ? null : Integer.valueOf(channel);
                        repoResult = contentRepository.fetchFromNetwork(channelId);
                    } catch (Throwable t) {
                        Log.w("LandPixelTV", "启动同步失败", t);
                        String errorMsg = activity.errorMessage(t);
                        // The error text is stored on the activity before the post, so UiTask type
                        // 2 can show it if the later cache load also yields nothing.
                        activity.splashErrorMessage = errorMsg;
                    }
                    activity.mainHandler.post(new ResultTask(activity, favorites, source, repoResult, 1));
        } else {
                    activity.mainHandler.post(new UiTask(activity, favorites, 1));
        }
        return Unit.INSTANCE;
    }
}
