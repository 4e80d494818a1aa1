/*
 * Main-thread half of a content-source switch, posted by FavoritesLoader with the favorites list,
 * a favorites-mode flag, and Ref holders for the repository result and error text. It applies
 * exactly one of three outcomes: show favorites, apply the loaded wallpapers, or restore the
 * previous source and year with an error toast. Each outcome ends by rescheduling auto-advance.
 */
package animation;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.dump.ContentLoadResult;
import app.layout.ContentSource;
import cn.zenledor.landpixel.tv.MainActivity;
import cn.zenledor.landpixel.tv.R;
import kotlin.jvm.internal.Ref;

import java.util.List;

public final class SourceSwitchTask implements Runnable {
    public final MainActivity activity;
    public final int generation;
    public final Object result;
    public final boolean favoritesMode;
    public final Ref.ObjectRef repoResult;
    public final ContentSource source;
    public final ContentSource fallbackSource;
    public final int fallbackYear;
    public final Ref.ObjectRef errorHolder;

    public SourceSwitchTask(MainActivity activity, int generation, List result, boolean favoritesMode, Ref.ObjectRef repoResult, ContentSource source, ContentSource fallbackSource, int fallbackYear, Ref.ObjectRef errorHolder) {
        this.activity = activity;
        this.generation = generation;
        this.result = result;
        this.favoritesMode = favoritesMode;
        this.repoResult = repoResult;
        this.source = source;
        this.fallbackSource = fallbackSource;
        this.fallbackYear = fallbackYear;
        this.errorHolder = errorHolder;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        int generation = this.generation;
        Object result = this.result;
        boolean favoritesMode = this.favoritesMode;
        Ref.ObjectRef repoResult = this.repoResult;
        ContentSource source = this.source;
        ContentSource fallbackSource = this.fallbackSource;
        int fallbackYear = this.fallbackYear;
        Ref.ObjectRef errorHolder = this.errorHolder;
        // A result is dropped when the activity is gone, finishing or destroyed, or when
        // loadGeneration has moved on, as when generation 3 arrives after a newer switch made it
        // 4. In that case nothing below runs, including the auto-advance scheduling.
        if (!activity.alive || generation != activity.loadGeneration || activity.isFinishing() || activity.isDestroyed()) return;
                activity.loadingInProgress = false;
                // The favorites list is stored on every path, even when wallpapers are applied or
                // the fallback is restored.
                activity.favorites = (List) result;
                if (favoritesMode) {
                    activity.showFavorites((List) result, true);
                    Toast.makeText(activity, activity.getString(R.string.source_favorites_toast, Integer.valueOf(((List) result).size())),
                            Toast.LENGTH_SHORT).show();
                } else if (repoResult.element != null) {
                    // Getting a repository result while favorites was requested means the
                    // favorites list was empty. The source is therefore switched to year, saved
                    // under content_source, and the user is told with a long toast.
                    if (source == ContentSource.FAVORITES) {
                        activity.contentSource = ContentSource.YEAR;
                        SharedPreferences sp = activity.getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
                        sp.edit().putString("content_source", "year").apply();
                        Toast.makeText(activity, activity.getString(R.string.favorites_empty_fallback), Toast.LENGTH_LONG).show();
                    }
                    activity.onYearsLoaded((ContentLoadResult) repoResult.element);
                    // This toast reads currentYear only after onYearsLoaded has run, so it shows
                    // whatever value that call left there.
                    if (source != ContentSource.FAVORITES) {
                        Toast.makeText(activity, activity.getString(R.string.source_year_toast, Integer.valueOf(activity.currentYear)),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On failure the source and contentYear go back to the values the caller
                    // passed in.
                    activity.contentSource = fallbackSource;
                    activity.contentYear = fallbackYear;
                    activity.showStatus("");
                    // When no error text was recorded, an empty string is shown in the failure
                    // toast.
                    String msg = (String) errorHolder.element;
                    Toast.makeText(activity, activity.getString(R.string.source_switch_failed, msg != null ? msg : ""),
                            Toast.LENGTH_LONG).show();
                }
                activity.scheduleAutoAdvance();
    }
}
