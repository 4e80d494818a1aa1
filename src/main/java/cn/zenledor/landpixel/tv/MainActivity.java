/*
 * Runs a full-screen wallpaper slideshow for a TV-style remote, with a built-in animated splash
 * screen, touch input and a settings panel. Background loaders run on ioExecutor and hand a
 * wallpaper list to onYearsLoaded or showFavorites. Those pick a start index and call
 * showWallpaper, which queues an image task for that index. showImage then takes the decoded
 * bitmap, swaps it between frameA and frameB, remembers it as last shown for its group, prefetches
 * the neighbours and reschedules the auto-advance runnable. The list, currentIndex, pendingIndex,
 * the generation counters and the splash flags are shared by all these methods and are read and
 * written on the main thread. onCreate must build the views, image pipeline and repository before
 * the first loader runs, and onDestroy clears alive so runIo and runSplashIo drop any later work.
 */
package cn.zenledor.landpixel.tv;

import animation.AlphaUpdateListener;
import animation.BackCallbackHelper;
import animation.BackInvokedListener;
import animation.ClickListener;
import animation.CrossfadeListener;
import animation.DeferredAction;
import animation.DelayedAction;
import animation.FavoritesLoader;
import animation.GestureHandler;
import animation.ImageLoadTask;
import animation.ItemOrderComparator;
import animation.MainTask;
import animation.SettingsTask;
import animation.SettingsTouchListener;
import animation.SimpleOverlayListener;
import animation.SyncLoader;
import animation.TransitionFadeListener;
import animation.UiTask;
import animation.ViewFadeInTask;
import animation.WallpaperBlurTask;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dump.Catalog;
import app.dump.WallpaperCollection;
import app.dump.ContentLoadResult;
import app.dump.ContentRepository;
import app.dump.DevRenderDump;
import app.dump.FavoritesStore;
import app.dump.Wallpaper;

import cn.zenledor.landpixel.tv.ui.SimpleTextOverlay;

import app.image.Photo;
import app.image.ImageCache;
import app.image.PrefetchTask;
import app.image.WallpaperLoader;

import app.layout.AutoHideController;
import app.layout.CardKind;
import app.layout.CardRenderer;
import app.layout.ContentSource;
import app.layout.CornerFrameView;
import app.layout.CrossfadeView;
import app.layout.Interpolators;
import app.layout.PosterRenderer;
import app.layout.RenderContext;
import app.layout.SettingsOverlay;

import app.calendar.ApiClient;

import font.FontSpec;

import kotlin.collections.CollectionsKt;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONObject;

import app.security.RandomHolder;

import kotlin.text.StringsKt;

import kotlin.jvm.functions.Function0;

public final class MainActivity extends Activity {

    /**
     * Default time between automatic advances. scheduleAutoAdvance uses it when the "dwell_ms"
     * preference is missing, casting it to int, which is fine for 12000.
     */
    public static final long DWELL_DEFAULT_MS = 12_000L;

    /**
     * How long the confirm key must stay down before the long-press runnable fires.
     * dispatchKeyEvent posts it on the first ACTION_DOWN and removes it on ACTION_UP, or when the
     * system's long-press flag arrives first.
     */
    private static final long LONG_PRESS_MS = 650L;

    /**
     * Private preference file shared by several keys: the start-index memory ("last_shown_" plus a
     * group), the cached year list ("known_years"), the content source and the dwell time.
     */
    private static final String PREFS = "landpixel_settings";

    /**
     * Second preference file, consulted only when the application info carries the debuggable
     * flag. It holds the base-address override, so non-debuggable builds always use
     * DEFAULT_BASE_URL.
     */
    private static final String DEV_PREFS = "landpixel_dev";

    private static final String KEY_BASE_URL = "base_url";

    private static final String DEFAULT_BASE_URL = "https://gallery.example/api";

    /**
     * Window in which a second back press finishes the activity, measured from firstBackPressTime
     * in handleBack.
     */
    private static final int EXIT_DOUBLE_TAP_WINDOW_MS = 3000;

    /**
     * Delay before the exit-hint runnable runs. Each first back press removes and reposts it, so
     * the hint lasts this long after the most recent press.
     */
    private static final long HIDE_EXIT_HINT_MS = 2600L;

    /**
     * Immersive fullscreen flags. They are applied in onCreate and applied again in onResume and
     * whenever the window regains focus, so the bars are hidden again after other windows were
     * shown.
     */
    private static final int UI_FLAGS =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    /**
     * Set by reloadWallpapers. While it is true, scheduleAutoAdvance posts nothing, so the
     * slideshow cannot advance during a load.
     */
    public boolean loadingInProgress;

    /**
     * The frame holding the image now on screen. showImage points it at frameB,
     * resetTransitionViews restores its alpha to 1, and pickReusableBitmap looks at it together
     * with both frames.
     */
    public ImageView currentFrame;

    /**
     * Bitmap shown by the latest successful showImage. The next showImage moves it into frameA as
     * the outgoing picture.
     */
    public Bitmap currentBitmap;

    /**
     * Bitmap that showImage keeps from one call to the next. The old value is handed to the
     * crossfade or recycled on the direct path, and onDestroy recycles whatever is left.
     */
    public Bitmap previousBitmap;

    /**
     * Main two-second transition animator. It is kept so resetTransitionViews and onDestroy can
     * cancel it mid-run.
     */
    public ValueAnimator transitionAnimator;

    /**
     * Shorter overlay animator started alongside the transition. It is cancelled in the same
     * places.
     */
    public ValueAnimator fadeAnimator;

    /**
     * Raised by resetTransitionViews and once more in showImage. The value captured in showImage
     * goes to CrossfadeListener, and any later reset raises the field past it.
     */
    public int transitionGeneration;

    /**
     * Image layer that receives the old snapshot during an animated transition. It is cleared and
     * made transparent on reset.
     */
    public ImageView transitionBlur;

    /**
     * Layer whose alpha is driven during transitions. resetTransitionViews returns it to alpha 0.
     */
    public View transitionBlack;

    /**
     * Caption view used only by the SIMPLE template. For every other template updateOverlay
     * empties it and hides it.
     */
    public SimpleTextOverlay simpleTextOverlay;

    public FrameLayout splashView;

    public CrossfadeView splashRenderer;

    public FrameLayout splashGradientLayer;

    public LinearLayout splashContentLayout;

    /**
     * Fade-out task built from the splash content views in onCreate. dismissSplash prefers it over
     * a plain fade of splashContentLayout.
     */
    public ViewFadeInTask splashFadeIn;

    public FrameLayout splashFooterLayout;

    public TextView splashLoadingText;

    public View splashProgressDot;

    public ValueAnimator splashPulseAnimator;

    public TextView splashBottomText;

    public TextView splashErrorText;

    public String splashErrorMessage;

    public boolean startupLoadDone;

    public ImageView frameA;

    public boolean cacheLoadRunning;

    public ImageView frameB;

    /**
     * Last bitmap sent to the splash blur. blurForSplash and showImage skip a bitmap identical to
     * it, and it is reset to null whenever a new list is installed so the first image of that list
     * is blurred again.
     */
    public Bitmap lastBlurredBitmap;

    public FrameLayout settingsRoot;

    /**
     * Raised on each blur request and passed to WallpaperBlurTask with the request.
     */
    public int blurGeneration;

    public FrameLayout rootView;

    public boolean firstFrameShown;

    public View gearView;

    /**
     * True from onCreate until the splash is taken down. While it is true, navigation keys are
     * swallowed, auto-advance is not scheduled, and images are also blurred for the splash
     * backdrop.
     */
    public boolean splashActive;

    public TextView favoriteButton;

    /**
     * Guards dismissSplash so its fades and crossfade start only once per splash.
     */
    public boolean splashDismissed;

    public TextView hintView;

    /**
     * Set only by onSplashReady, even when the splash is no longer active.
     */
    public boolean splashReady;

    public TextView statusView;

    /**
     * Uptime when the splash was created. onSplashReady dismisses straight away only once 5000 ms
     * have passed since then.
     */
    public long splashStartTime;

    public long lastMiddleTapTime;

    /**
     * Uptime of the back press that showed the exit hint. A later press within
     * EXIT_DOUBLE_TAP_WINDOW_MS finishes the activity.
     */
    public long firstBackPressTime;

    /**
     * Uptime of the last back event that handleBack accepted. Events within 80 ms of it are
     * ignored.
     */
    public long lastBackEventTime;

    /**
     * Volatile so a write from one thread is seen by the others. Set in onResume and cleared in
     * onPause, and scheduleAutoAdvance posts only while it is true.
     */
    public volatile boolean resumed;

    public TextView exitHintView;

    public ContentRepository wallpaperRepository;

    public ImageCache imageCache;

    public WallpaperLoader pipeline;

    /**
     * Becomes true once a held confirm key has toggled the favourite. This stops the long-press
     * flag on repeated ACTION_DOWN events from toggling again before the key is released.
     */
    public boolean dpadHeld;

    public SettingsOverlay settingsPanel;

    public FavoritesStore favoritesStore;

    /**
     * Year chosen in the settings. reloadWallpapers and onCreate read it from PosterRenderer and
     * pass it to the loaders together with contentSource.
     */
    public int contentYear;

    /**
     * True only when the last year list came from the network and contained at least one year.
     */
    public boolean freshData;

    /**
     * Raised by each reloadWallpapers. The new value goes to FavoritesLoader with that request.
     */
    public int loadGeneration;

    /**
     * Single-threaded, so content loads and image tasks queued with runIo run one at a time in
     * submission order.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

    /**
     * Separate single thread for splash blur work, so a blur never waits behind a content load on
     * ioExecutor.
     */
    public final ExecutorService splashExecutor = Executors.newSingleThreadExecutor();

    /**
     * Main-thread handler for every delayed UI action. onDestroy removes all of its callbacks at
     * once.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cleared first thing in onDestroy. runIo and runSplashIo check it and drop new tasks once the
     * activity is going away.
     */
    public volatile boolean alive = true;

    public ContentSource contentSource = ContentSource.YEAR;

    /**
     * Years offered by the content. onCreate restores them from "known_years", onYearsLoaded
     * replaces them, and a one-element list holding currentYear is the fallback when nothing is
     * known.
     */
    public List<Integer> availableYears = Collections.emptyList();

    public int currentYear = Calendar.getInstance().get(Calendar.YEAR);

    public List<Wallpaper> favorites = Collections.emptyList();

    /**
     * Suffix of the "last_shown_" preference key: "year:" plus the collection id, or "favorites".
     * An empty group stops showImage from saving a position.
     */
    public String currentGroup = "";

    public List<Wallpaper> wallpapers = Collections.emptyList();

    /**
     * Index of the image on screen, or -1 when a fresh list has just been installed.
     */
    public int currentIndex = -1;

    /**
     * Index already requested from the IO queue but not yet shown. showWallpaper skips a target
     * equal to it, so repeated key presses do not queue the same load twice.
     */
    public int pendingIndex = -1;

    /**
     * Date string last stamped into a rendered template by renderTemplate.
     */
    public String currentDate = "";

    /**
     * Posted on mainHandler HIDE_EXIT_HINT_MS after a first back press. It is removed when the
     * menu key opens settings.
     */
    public final DelayedAction hideExitHintRunnable = new DelayedAction(this, 3);

    /**
     * Posted by scheduleAutoAdvance after the dwell time. It is removed on pause, on reload and
     * before every reschedule.
     */
    public final DelayedAction autoAdvanceRunnable = new DelayedAction(this, 6);

    /**
     * Posted LONG_PRESS_MS after the confirm key goes down. It is removed on key up, on pause, or
     * when the system long-press flag toggles the favourite first.
     */
    public final DelayedAction favoriteLongPressRunnable = new DelayedAction(this, 7);

    public static String currentDateString() {
        // Locale.US keeps the digits ASCII whatever the device language, so the date reads, for
        // example, "2024-03-09" with zero padding.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Walks the view tree recursively and gives every TextView the shared sans typeface.
     * ViewGroups are descended, and any other view is left as it is.
     */
    public static void applyTypeface(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface typeface = PosterRenderer.sansTypeface;
            if (typeface == null) {
                // The static typeface stays null until onCreate loads the font asset, so callers
                // before that get the system sans-serif instead.
                typeface = Typeface.create("sans-serif", Typeface.NORMAL);
            }
            textView.setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                applyTypeface(group.getChildAt(i));
            }
        }
    }

    /** defaultsMask 的 8 位表示 scaleX 取默认值 1，0x10 位表示 pinRight 取默认值 false。 */
    public static void fadeOutUp(View view, float distance, long startDelay, float scaleX, boolean pinRight,
            int defaultsMask) {
        // Bit 8 discards the scaleX argument and uses 1, so the view fades and rises without
        // shrinking.
        if ((defaultsMask & 8) != 0) {
            scaleX = 1.0f;
        }
        boolean pin = (defaultsMask & 0x10) != 0 ? false : pinRight;
        // Cancelling first stops an earlier fade on the same view from fighting this one.
        view.animate().cancel();
        if (pin) {
            // Pinning the pivot to the right edge makes any scaleX below 1 shrink the view toward
            // its right side. Without the pin the default pivot, the centre, applies.
            view.setPivotX(view.getWidth());
        }
        view.animate()
                .alpha(0.0f)
                .translationYBy(-distance)
                .scaleX(scaleX)
                .setStartDelay(startDelay)
                .setDuration(520L)
                .setInterpolator(Interpolators.standardInterpolator)
                .start();
    }

    public static final FrameLayout.LayoutParams matchParentParams() {
        // -1 is MATCH_PARENT for both width and height.
        return new FrameLayout.LayoutParams(-1, -1);
    }

    public final void updateOverlay(Wallpaper wallpaper, boolean animate, float alpha) {
        // Only the SIMPLE template draws its caption through simpleTextOverlay; renderTemplate
        // leaves the text out of the bitmap for that template.
        if (PosterRenderer.getTemplate(this) == CardKind.SIMPLE) {
            SimpleTextOverlay simple = simpleTextOverlay;
            // With auto scale the overlay uses factor 1. Otherwise it uses the saved scale after
            // CardRenderer.normalizeScale, the same normalised value renderTemplate passes as the
            // overlay scale.
            simple.setScaleFactor(PosterRenderer.isScaleAuto(this)
                    ? 1.0f
                    : (float) CardRenderer.normalizeScale(Double.valueOf(PosterRenderer.getSavedScale(this))));
            simpleTextOverlay.setWallpaper(wallpaper);
            // When animate is true the caption starts 7% of the screen height lower, for example
            // 75.6 px on a 1080-pixel height, so a later animation can slide it into place.
            simpleTextOverlay.setTranslationY(
                    animate ? PosterRenderer.getOrientedHeight(this) * 0.07f : 0.0f);
            simpleTextOverlay.setAlpha(alpha);
        } else {
            // For the other templates the overlay is emptied, reset and made fully transparent.
            simpleTextOverlay.setWallpaper(null);
            simpleTextOverlay.setTranslationY(0.0f);
            simpleTextOverlay.setAlpha(0.0f);
        }
    }

    public final void showStatus(String message) {
        // An empty message hides the status line (GONE) rather than showing an empty box.
        if (message.length() == 0) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setText(message);
            statusView.setVisibility(View.VISIBLE);
        }
    }

    public final void showWallpaper(int index, boolean animate) {
        // With no list there is nothing to wrap against, so the call is ignored.
        if (wallpapers.isEmpty()) {
            return;
        }

        int size = wallpapers.size();
        // Wraps any index into range in both directions. For a size of 5, -1 becomes (-1 + 5) % 5
        // = 4 and 5 becomes 0, which lets left and right keys cycle endlessly.
        int target = ((index % size) + size) % size;
        // Skips the target that is already on screen or already queued. Callers that install a new
        // list reset both indices to -1 first so the start image is never skipped.
        if (target != currentIndex && target != pendingIndex) {
            pendingIndex = target;
            Wallpaper wp = wallpapers.get(target);
            // Uptime of the request, passed to the task with the index.
            long seq = SystemClock.uptimeMillis();
            // Loading runs on ioExecutor. pendingIndex stays set until a later call replaces it.
            runIo(new ImageLoadTask(this, wp, target, animate, seq));
        }
    }

    public final void setSplashBottomVisible(boolean visible) {
        TextView view = splashBottomText;
        if (view == null) {
            return;
        }
        // Cancelling keeps a quick show-then-hide from ending at the wrong alpha.
        view.animate().cancel();
        view.animate()
                .alpha(visible ? 1f : 0f)
                .setDuration(220L)
                .start();
    }

    /**
     * Returns the index after the last image shown for this group, so a restart continues the
     * sequence. With no saved match it returns a random index.
     */
    public final int findStartIndex(List<Wallpaper> list, String group) {
        if (list.isEmpty()) {
            return 0;
        }
        // Reads the key that showImage writes. Both build it as "id:" plus the id when the id is
        // positive, otherwise "url:" plus the url, so the two must stay in step.
        SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
        String lastKey = sp.getString("last_shown_" + group, null);
        int found = -1;
        if (lastKey != null && lastKey.length() != 0) {
            int i = 0;
            for (Wallpaper wp : list) {
                long id = wp.id;
                String key = id > 0L ? "id:" + id : "url:" + wp.url;
                if (Objects.equals(key, lastKey)) {
                    found = i;
                    break;
                }
                i++;
            }
        }
        if (found >= 0) {
            // Steps past the saved image and wraps. For a saved match at index 4 of 5 the result
            // is (4 + 1) % 5 = 0.
            return (found + 1) % list.size();
        }
        int count = list.size();
        // Happens when the group has no saved key or the saved image is no longer in the list.
        // nextInt needs a positive count, which the empty check above guarantees.
        return RandomHolder.random.nextInt(count);
    }

    /**
     * Favorites are matched by photoKey, not by object identity. The in-memory list and the
     * button change before the file write, so a failed write still leaves the UI toggled, as the
     * second log line says.
     */
    public final void toggleFavorite() {
        // getOrNull yields null for currentIndex -1 or for an index beyond the list, so the toggle
        // does nothing before the first image is shown.
        Wallpaper current = CollectionsKt.getOrNull(wallpapers, currentIndex);
        if (current == null) {
            return;
        }
        List<Wallpaper> items = favorites;
        String key = DevRenderDump.photoKey(current);
        boolean wasFavorite = false;
        for (Wallpaper item : items) {
            if (Objects.equals(DevRenderDump.photoKey(item), key)) {
                wasFavorite = true;
                break;
            }
        }
        List<Wallpaper> updated;
        if (wasFavorite) {
            // Removing drops every entry with the same photo key, duplicates included, and keeps
            // the order of the rest.
            updated = new ArrayList<>();
            for (Wallpaper item : items) {
                if (!Objects.equals(DevRenderDump.photoKey(item), key)) {
                    updated.add(item);
                }
            }
        } else {
            // Adding puts the current wallpaper at the front and cuts the list to MAX_FAVORITES,
            // so the oldest entry falls off when the list is full.
            updated = CollectionsKt.take(
                    CollectionsKt.plus(CollectionsKt.listOf(current), items), FavoritesStore.MAX_FAVORITES);
        }
        favorites = updated;
        updateFavoriteButton();
        FavoritesStore store = favoritesStore;
        File directory = store.directory;
        // The file is a JSON object with "version" 1 and an "items" array of at most MAX_FAVORITES
        // entries. It is written to a temporary file and renamed over the target, which avoids
        // leaving a half-written favourites file if the write stops partway.
        try {
            directory.mkdirs();
            JSONArray array = new JSONArray();
            for (Wallpaper item : CollectionsKt.take(updated, FavoritesStore.MAX_FAVORITES)) {
                array.put(FavoritesStore.wallpaperToJson(item));
            }
            JSONObject object = new JSONObject();
            object.put("version", 1);
            object.put("items", array);
            String json = object.toString();
            File tmp = new File(directory, "favorites.json.tmp");
            DevRenderDump.writeText(tmp, json);
            File target = store.favoritesFile;
            // 先写临时文件再改名；改名失败时直接写目标文件
            if (!tmp.renameTo(target)) {
                DevRenderDump.writeText(target, json);
                tmp.delete();
            }
        } catch (Throwable e) {
            Log.w("FavoritesStore", "写入收藏夹失败", e);
            Log.w("LandPixelTV", "收藏夹写盘失败（内存状态仍已更新）");
        }
        // The toast and the log report the in-memory change even when the catch above has logged a
        // failed write.
        Toast.makeText(this,
                        getString(!wasFavorite ? R.string.favorite_added : R.string.favorite_removed),
                        Toast.LENGTH_SHORT)
                .show();
        Log.i("LandPixelTV",
                "收藏 " + (!wasFavorite ? "+" : "-") + " " + current.title + " 共 " + updated.size() + " 张");

        // Nothing more is needed unless the slideshow is showing the favourites themselves.
        if (contentSource != ContentSource.FAVORITES) {
            return;
        }
        // When the last favourite is removed there is nothing left to show, so the source falls
        // back to year mode, which is saved in the preferences, and the year content is loaded.
        if (updated.isEmpty()) {
            contentSource = ContentSource.YEAR;
            SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
            sp.edit().putString("content_source", "year").apply();
            reloadWallpapers();
            return;
        }
        // After a removal the list on screen is replaced by the shorter one, and the same position
        // is shown again, clamped to the new last index. For example, removing the last of 4 items
        // at index 3 shows index 2. An addition leaves the running list unchanged.
        if (wasFavorite) {
            int keepIndex = currentIndex;
            wallpapers = updated;
            // Both indices are cleared so showWallpaper cannot skip the target as already current.
            currentIndex = -1;
            pendingIndex = -1;
            int last = updated.size() - 1;
            showWallpaper(keepIndex > last ? last : keepIndex, true);
            scheduleAutoAdvance();
        }
    }

    public final void updateFavoriteButton() {
        // The button is looked up in onCreate, so calls made before that point do nothing.
        if (favoriteButton == null) {
            return;
        }
        Wallpaper current = CollectionsKt.getOrNull(wallpapers, currentIndex);
        boolean favored = false;
        if (current != null) {
            for (Wallpaper item : favorites) {
                // Comparison is by photo key, the same rule toggleFavorite uses, so a reloaded
                // wallpaper object still counts as a favourite.
                if (Objects.equals(DevRenderDump.photoKey(item), DevRenderDump.photoKey(current))) {
                    favored = true;
                    break;
                }
            }
        }
        favoriteButton.setText(favored ? "★" : "☆");
        favoriteButton.setTextColor(Color.parseColor(favored ? "#FFB400" : "#E6FFFFFF"));
        favoriteButton.setContentDescription(getString(
                favored ? R.string.favorite_remove_current : R.string.favorite_add_current));
        // Alpha is only changed while the auto-hide controls are visible; otherwise the button
        // keeps its hidden alpha. 0.9 and 0.42 match the values setOverlayButtonVisible fades to.
        if (AutoHideController.visible) {
            favoriteButton.setAlpha(favored ? 0.9f : 0.42f);
        }
    }

    public final void onYearsLoaded(ContentLoadResult result) {
        // An empty result leaves the current list, index and status untouched.
        if (result.wallpapers.isEmpty()) {
            return;
        }
        wallpapers = result.wallpapers;
        WallpaperCollection collection = result.collection;
        Integer year = Catalog.collectionYear(collection);
        // The collection's own year wins when it has one; otherwise the previous currentYear is
        // kept.
        currentYear = year != null ? year.intValue() : currentYear;
        List<Integer> years = result.availableYears;
        boolean fresh = false;
        if (!years.isEmpty()) {
            availableYears = years;
            SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
            // Stores the years deduplicated, sorted and joined with commas, for example [2023,
            // 2021, 2023] becomes "2021,2023". onCreate parses this string back at the next start.
            prefs.edit().putString("known_years",
                            CollectionsKt.joinToString(
                                    CollectionsKt.sorted(CollectionsKt.distinct(years)),
                                    ",", "", "", -1, "...", null))
                    .apply();
        }
        // With no years from this result or from earlier, the picker still gets the current year
        // as its only option.
        if (availableYears.isEmpty()) {
            availableYears = CollectionsKt.listOf(currentYear);
        }
        boolean isFresh = result.fromNetwork;
        if (isFresh && !years.isEmpty()) {
            fresh = true;
        }
        freshData = fresh;
        Log.i("LandPixelTV", "可用年份：" + years + "（fresh=" + fresh + "）");
        // The group is per collection id, so each collection remembers its own last shown image.
        String group = currentGroup = "year:" + collection.collectionId;
        currentIndex = -1;
        pendingIndex = -1;
        // Clearing the indices and the blur marker makes the start image load and blur even if it
        // matches what was shown before. The first image shows without animation while the splash
        // is up.
        lastBlurredBitmap = null;
        showWallpaper(findStartIndex(wallpapers, group), !splashActive);
        // Results that did not come from the network show the offline status; network results
        // clear the status line.
        showStatus(isFresh ? "" : getString(R.string.status_offline));
    }

    public final void showFavorites(List<Wallpaper> list, boolean animate) {
        // An empty list is ignored, leaving whatever was on screen.
        if (list.isEmpty()) {
            return;
        }
        wallpapers = list;
        currentGroup = "favorites";
        currentIndex = -1;
        pendingIndex = -1;
        lastBlurredBitmap = null;
        // Favourites share one group key, so their position is remembered apart from any year
        // collection.
        showWallpaper(findStartIndex(list, "favorites"), animate);
        showStatus("");
    }

    public final void setOverlayButtonVisible(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
            view.setClickable(true);
            TextView button = favoriteButton;
            // Only the favourite button with a filled star fades to 0.9; every other button, or an
            // empty star, fades to 0.42.
            float alpha = view == button && Objects.equals(button.getText(), "★") ? 0.9f : 0.42f;
            view.animate().alpha(alpha).setDuration(220L).start();
        } else {
            // The view stops taking clicks at once, before its 220 ms fade finishes.
            view.setClickable(false);
            view.animate().alpha(0.0f).setDuration(220L).withEndAction(new DeferredAction(2, view)).start();
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Any key press cancels the pending auto-hide and hides the overlay controls at once if
        // they are visible.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            AutoHideController.handler.removeCallbacks(AutoHideController.hideTask);
            if (AutoHideController.visible) {
                AutoHideController.setVisible(false);
            }
        }
        SettingsOverlay panel = settingsPanel;
        boolean panelOpen = panel != null && panel.isVisible();
        // 确认键：短按不处理，长按切换收藏
        if (!splashActive && !panelOpen
                && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                // Only the first ACTION_DOWN arms the long-press timer; key repeats leave the
                // timer already posted.
                if (event.getRepeatCount() == 0) {
                    dpadHeld = false;
                    mainHandler.removeCallbacks(favoriteLongPressRunnable);
                    mainHandler.postDelayed(favoriteLongPressRunnable, LONG_PRESS_MS);
                }
                // If the system marks the event as a long press before the timer fires, the
                // favourite is toggled here instead and the timer is removed, so it cannot toggle
                // a second time.
                if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0 && !dpadHeld) {
                    dpadHeld = true;
                    mainHandler.removeCallbacks(favoriteLongPressRunnable);
                    toggleFavorite();
                }
                // Both down and up of the confirm key are consumed, so a short press does nothing
                // and onKeyDown never sees these keys in this state.
                return true;
            }
            if (action == KeyEvent.ACTION_UP) {
                mainHandler.removeCallbacks(favoriteLongPressRunnable);
                dpadHeld = false;
                return true;
            }
        }
        // While the splash is up, confirm, menu, media and directional keys are swallowed. Back
        // and every other key pass through, so back can still reach handleBack.
        if (splashActive) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    return true;
                default:
                    break;
            }
        }
        // With the settings panel open, back, confirm, menu and directional keys go to the panel
        // on ACTION_DOWN only. Their ACTION_UP events are consumed so nothing else reacts to them.
        if (settingsPanel != null && settingsPanel.isVisible()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    break;
                default:
                    return super.dispatchKeyEvent(event);
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                settingsPanel.handleKey(event.getKeyCode());
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public final void resetTransitionViews() {
        // Raising the counter marks every transition started earlier as outdated before its
        // animators are cancelled.
        transitionGeneration++;
        if (transitionAnimator != null) {
            transitionAnimator.cancel();
        }
        transitionAnimator = null;
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        fadeAnimator = null;

        // View animations on the overlay layers are cancelled as well, so their end actions cannot
        // change alpha after the reset.
        transitionBlur.animate().cancel();
        transitionBlack.animate().cancel();
        simpleTextOverlay.animate().cancel();

        transitionBlack.setAlpha(0f);
        transitionBlur.setAlpha(0f);
        // Dropping the drawable releases the blur layer's reference to the old snapshot.
        transitionBlur.setImageDrawable(null);

        if (currentFrame != null) {
            currentFrame.setAlpha(1f);
        }
        simpleTextOverlay.setTranslationY(0f);

        boolean isSimple = PosterRenderer.getTemplate(this) == CardKind.SIMPLE;
        // Leaves the caption visible at rest only for the SIMPLE template, matching updateOverlay.
        simpleTextOverlay.setAlpha(isSimple ? 1f : 0f);
    }

    /**
     * Finds a live bitmap already on screen for the splash backdrop, looking at currentFrame,
     * frameA and frameB and skipping null, non-bitmap and recycled drawables. Returns null when
     * none qualifies.
     */
    public final Bitmap pickReusableBitmap() {
        ImageView[] frames = {currentFrame, frameA, frameB};
        ArrayList<ImageView> present = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ImageView frame = frames[i];
            if (frame != null) {
                present.add(frame);
            }
        }
        // distinct removes currentFrame when it is the same object as frameA or frameB. The
        // remaining frames are checked in the order ItemOrderComparator(0) gives.
        for (ImageView imageView : (List<ImageView>) CollectionsKt.sortedWith(
                CollectionsKt.distinct(present), new ItemOrderComparator(0))) {
            Drawable d = imageView.getDrawable();
            BitmapDrawable bd = d instanceof BitmapDrawable ? (BitmapDrawable) d : null;
            Bitmap bitmap = bd != null ? bd.getBitmap() : null;
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        }
        return null;
    }

    public final String errorMessage(Throwable t) {
        // Known network failures map to their own localized splash messages, checked by exception
        // type in this order.
        if (t instanceof UnknownHostException) {
            return getString(R.string.splash_error_dns);
        }
        if (t instanceof SocketTimeoutException) {
            return getString(R.string.splash_error_timeout);
        }
        if (t instanceof SSLException) {
            return getString(R.string.splash_error_ssl);
        }
        if (t instanceof ConnectException) {
            return getString(R.string.splash_error_connect);
        }
        // Any other exception uses its own message when that message has at least one character
        // that is neither whitespace nor a space character. The message is returned unchanged, so
        // " timeout " keeps its spaces. A blank or null message gives the generic unknown-error
        // text.
        String msg = t.getMessage();
        if (msg != null) {
            String trimmed = null;
            int i = 0;
            while (true) {
                if (i >= msg.length()) {
                    break;
                }
                char c = msg.charAt(i);
                if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                    trimmed = msg;
                    break;
                }
                i++;
            }
            if (trimmed != null) {
                return trimmed;
            }
        }
        return getString(R.string.splash_error_unknown);
    }

    public final int dp(float value) {
        // Truncates toward zero. At density 1.5, dp(22) is 33 px and dp(10.5) is 15 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public final void hideSplash() {
        // Only runs while the splash is active. The end action of the 2-second fade is the only
        // step here that can go further.
        if (!splashActive) {
            return;
        }
        View splash = splashView;
        if (splash != null) {
            splash.animate().cancel();
            splashView.animate()
                    .alpha(0f)
                    .setDuration(2000L)
                    .setInterpolator(Interpolators.emphasizedInterpolator)
                    .withEndAction(new DelayedAction(this, 4))
                    .start();
        }
    }

    public final void dismissSplash() {
        // The two flags make a second call a no-op, so the splash fades cannot start twice.
        if (!splashActive || splashDismissed) {
            return;
        }
        splashDismissed = true;
        ValueAnimator pulse = splashPulseAnimator;
        if (pulse != null) {
            pulse.cancel();
        }
        splashPulseAnimator = null;

        // The prepared fade-in task is used when present; otherwise the content column simply
        // fades out over 300 ms.
        ViewFadeInTask fadeIn = splashFadeIn;
        if (fadeIn != null) {
            fadeIn.invoke();
        } else {
            View content = splashContentLayout;
            if (content != null) {
                ViewPropertyAnimator va = content.animate();
                if (va != null) {
                    ViewPropertyAnimator alpha = va.alpha(0f);
                    if (alpha != null) {
                        ViewPropertyAnimator dur = alpha.setDuration(300L);
                        if (dur != null) {
                            dur.start();
                        }
                    }
                }
            }
        }

        View footer = splashFooterLayout;
        if (footer != null) {
            ViewPropertyAnimator va = footer.animate();
            if (va != null) {
                ViewPropertyAnimator a2 = va.alpha(0f);
                if (a2 != null) {
                    ViewPropertyAnimator dur = a2.setDuration(520L);
                    if (dur != null) {
                        dur.start();
                    }
                }
            }
        }
        hideSplashHints();
        // The gradient fades over 2000 ms, the same length as the backdrop crossfade and the
        // splash fade, so the three move in step.
        View gradient = splashGradientLayer;
        if (gradient != null) {
            ViewPropertyAnimator va = gradient.animate();
            if (va != null) {
                ViewPropertyAnimator a2 = va.alpha(0f);
                if (a2 != null) {
                    ViewPropertyAnimator dur = a2.setDuration(2000L);
                    if (dur != null) {
                        dur.start();
                    }
                }
            }
        }

        CrossfadeView renderer = splashRenderer;
        // When a wallpaper is already on screen it is crossfaded into the splash backdrop over 2
        // s, and the next step is posted 2 s later. Without one the splash fades out at once
        // through hideSplash.
        Bitmap backdrop = pickReusableBitmap();
        if (renderer != null && backdrop != null) {
            renderer.showBitmap(backdrop, 2000L, new LinearInterpolator());
            long dur = 2000L;
            mainHandler.postDelayed(new DelayedAction(this, 2), dur);
            return;
        }
        hideSplash();
    }

    /** 设置面板打开时交给面板关闭；否则 80ms 内的重复事件忽略，3 秒内第二次返回退出。 */
    public final void handleBack() {
        // An open settings panel takes back as a key of its own, and the exit sequence is not
        // started.
        if (settingsPanel != null && settingsPanel.isVisible()) {
            settingsPanel.handleKey(KeyEvent.KEYCODE_BACK);
            return;
        }
        long now = SystemClock.uptimeMillis();
        // A single press can reach this method through several paths (onBackPressed, onKeyDown and
        // the API 33 callback), so events within 80 ms of the last accepted one are dropped.
        if (now - lastBackEventTime <= 80L) {
            return;
        }
        lastBackEventTime = now;
        // A second accepted press within 3000 ms of the first finishes the activity, whether or
        // not the splash is still showing.
        if (now - firstBackPressTime <= EXIT_DOUBLE_TAP_WINDOW_MS) {
            Log.i("LandPixelTV", "返回：双击退出（splash=" + splashActive + "）");
            finish();
            return;
        }
        Log.i("LandPixelTV", "返回：第一次，提示「再按一次返回退出」（splash=" + splashActive + "）");
        firstBackPressTime = now;
        TextView hint = exitHintView;
        // The hint view is built lazily on the first back press and kept for reuse. It starts at
        // alpha 0 and GONE so it can fade in.
        if (hint == null) {
            hint = new TextView(this);
            hint.setText(R.string.exit_hint);
            hint.setTextColor(Color.WHITE);
            hint.setTextSize(18.0f);
            Typeface typeface = PosterRenderer.sansTypeface;
            if (typeface == null) {
                typeface = Typeface.create("sans-serif", Typeface.NORMAL);
            }
            hint.setTypeface(typeface);
            hint.setGravity(Gravity.CENTER);
            hint.setIncludeFontPadding(false);
            hint.setPadding(dp(22.0f), dp(12.0f), dp(22.0f), dp(12.0f));
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(10.0f));
            background.setColor(Color.parseColor("#73000000"));
            hint.setBackground(background);
            hint.setAlpha(0.0f);
            hint.setVisibility(View.GONE);
            FrameLayout.LayoutParams hintParams =
                    new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            hintParams.bottomMargin = dp(72.0f);
            rootView.addView(hint, hintParams);
            exitHintView = hint;
        }
        int height = PosterRenderer.getOrientedHeight(this);
        ViewGroup.LayoutParams layoutParams = hint.getLayoutParams();
        FrameLayout.LayoutParams params = null;
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            params = (FrameLayout.LayoutParams) layoutParams;
        }
        if (params != null) {
            // The bottom margin follows the screen height: 3% while the splash is showing, 8%
            // otherwise. On a 1080-pixel height that is 32 px or 86 px, and layout is requested
            // only when the value changes.
            int margin = (int) (height * (splashActive ? 0.03f : 0.08f));
            if (params.bottomMargin != margin) {
                params.bottomMargin = margin;
                hint.setLayoutParams(params);
            }
        }
        mainHandler.removeCallbacks(hideExitHintRunnable);
        hint.setVisibility(View.VISIBLE);
        hint.animate().cancel();
        hint.animate().alpha(1.0f).setDuration(160L).start();
        // Removing and reposting the runnable restarts the 2.6-second timer on every first press.
        mainHandler.postDelayed(hideExitHintRunnable, HIDE_EXIT_HINT_MS);
    }

    /**
     * Cancels any running fade on the bottom and error texts first, so an animation still in
     * progress cannot raise their alpha after this sets it to 0.
     */
    public final void hideSplashHints() {
        TextView bottom = splashBottomText;
        if (bottom != null) {
            ViewPropertyAnimator va = bottom.animate();
            if (va != null) {
                va.cancel();
            }
        }
        TextView bottom2 = splashBottomText;
        if (bottom2 != null) {
            bottom2.setAlpha(0f);
        }
        TextView error = splashErrorText;
        if (error != null) {
            ViewPropertyAnimator va = error.animate();
            if (va != null) {
                va.cancel();
            }
        }
        TextView error2 = splashErrorText;
        if (error2 != null) {
            error2.setAlpha(0f);
        }
    }

    /** 返回按屏幕尺寸模糊后的新图；失败或未生成新图时返回 null。 */
    public final Bitmap createBlurredCopy(Bitmap source) {
        // Returns a new bitmap only when the renderer produced a different object. An unchanged
        // source, a null or recycled source, or any exception during blurring gives null.
        Bitmap blurred = null;
        if (source != null && !source.isRecycled()) {
            try {
                int width = PosterRenderer.getOrientedWidth(this);
                int height = PosterRenderer.getOrientedHeight(this);
                // The blur radius comes from the oriented width, and the output is sized to the
                // oriented screen.
                Bitmap result = PosterRenderer.createBlurredBitmap(source, PosterRenderer.blurRadiusForWidth(width), width, height);
                if (result != source) {
                    blurred = result;
                }
            } catch (Throwable e) {
                Log.w("LandPixelTV", "切图模糊失败", e);
            }
        }
        return blurred;
    }

    @Override
    public final void onBackPressed() {
        // Routes the legacy back path into the same debounced exit logic as the other back paths.
        handleBack();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The typefaces are static, so they are loaded from assets only once per process. Later
        // activities reuse them, and each load falls back to the named system family.
        if (PosterRenderer.sansTypeface == null) {
            Context applicationContext = getApplicationContext();
            PosterRenderer.sansTypeface = PosterRenderer.loadTypefaceAsset(
                    applicationContext,
                    "fonts/AlibabaPuHuiTi-3-55-Regular.ttf",
                    "sans-serif");
            PosterRenderer.mediumTypeface = PosterRenderer.loadTypefaceAsset(
                    applicationContext,
                    "fonts/AlibabaPuHuiTi-3-65-Medium.ttf",
                    "sans-serif-medium");
            PosterRenderer.boldTypeface = PosterRenderer.loadTypefaceAsset(
                    applicationContext,
                    "fonts/AlibabaPuHuiTi-3-85-Bold.ttf",
                    "sans-serif");
            PosterRenderer.extraBoldTypeface = PosterRenderer.loadTypefaceAsset(
                    applicationContext,
                    "fonts/AlibabaPuHuiTi-3-95-ExtraBold.ttf",
                    "sans-serif");
            Log.i("TemplateAssets",
                    "正文/UI 字体：阿里巴巴普惠体 3.0（Regular / Medium / Bold / ExtraBold）");
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(UI_FLAGS);
        int sdkInt = Build.VERSION.SDK_INT;
        // From API 33 back is also delivered through the OnBackInvokedDispatcher callback. The
        // debounce in handleBack merges this with the key events.
        if (sdkInt >= 33) {
            BackCallbackHelper.registerBackCallback(getOnBackInvokedDispatcher(), new BackInvokedListener(this));
            Log.i("LandPixelTV", "系统返回回调已注册（API " + sdkInt + "）");
        }
        this.frameA = (ImageView) findViewById(R.id.frame_a);
        this.frameB = (ImageView) findViewById(R.id.frame_b);
        this.transitionBlur = (ImageView) findViewById(R.id.transition_blur);
        this.transitionBlack = findViewById(R.id.transition_black);
        this.simpleTextOverlay = (SimpleTextOverlay) findViewById(R.id.simple_text_overlay);
        this.settingsRoot = (FrameLayout) findViewById(R.id.settings_overlay);
        this.hintView = (TextView) findViewById(R.id.hint);
        this.statusView = (TextView) findViewById(R.id.status);
        this.rootView = (FrameLayout) findViewById(R.id.root);
        hintView.setTypeface(PosterRenderer.getDefaultTypeface());
        statusView.setTypeface(PosterRenderer.getDefaultTypeface());
        simpleTextOverlay.setAlpha(0.0f);
        // Layout orientation and the classic template are set up before the image pipeline reads
        // the oriented width and height.
        PosterRenderer.applyOrientedLayout(rootView, this);
        PosterRenderer.resetClassicTemplate(this);
        ImageCache cache = this.imageCache = new ImageCache(this);
        int width = PosterRenderer.getOrientedWidth(this);
        int height = PosterRenderer.getOrientedHeight(this);
        this.pipeline = new WallpaperLoader(this, cache, width, height);
        // Flag value 2 is ApplicationInfo.FLAG_DEBUGGABLE, so the dump and override extras below
        // are honoured only in debuggable builds.
        if ((getApplicationInfo().flags & 2) != 0) {
            Intent intent = getIntent();
            if (intent != null) {
                String dumpDir = intent.getStringExtra("dumpDir");
                if (dumpDir != null) {
                    // An empty dumpDir extra is treated like a missing one, and startup goes on
                    // normally.
                    if (dumpDir.length() <= 0) {
                        dumpDir = null;
                    }
                    if (dumpDir != null) {
                        String photoPath = getIntent().getStringExtra("dumpPhoto");
                        if (photoPath == null) {
                            photoPath = "";
                        }
                        String avatarPath = getIntent().getStringExtra("dumpAvatar");
                        if (avatarPath == null) {
                            avatarPath = "";
                        }
                        boolean vertical = getIntent().getBooleanExtra("dumpVertical", false);
                        int dumpWidth = getIntent().getIntExtra("dumpWidth", 0);
                        int dumpHeight = getIntent().getIntExtra("dumpHeight", 0);
                        float dumpDensity = getIntent().getFloatExtra("dumpDensity", 0.0f);
                        // The digit and calendar typefaces are loaded on demand into the same
                        // static cache the renderer uses.
                        Typeface digits = PosterRenderer.digitsTypeface;
                        if (digits == null) {
                            digits = PosterRenderer.loadTypefaceAsset(this, "fonts/LPCalendarDigits-Regular.ttf", "serif");
                            PosterRenderer.digitsTypeface = digits;
                        }
                        FontSpec digitsSpec = new FontSpec("Jomolhari", digits, "20");
                        Typeface kai = PosterRenderer.kaiTypeface;
                        if (kai == null) {
                            kai = PosterRenderer.loadTypefaceAsset(this, "fonts/LPCalendarKai-Regular.ttf", "serif");
                            PosterRenderer.kaiTypeface = kai;
                        }
                        FontSpec kaiSpec = new FontSpec("LXGWWenKai", kai, "十月 · 星期三");
                        Typeface sans = PosterRenderer.getDefaultTypeface();
                        // For each sample font, the metrics and ink bounds of its sample text at
                        // 100 px are logged, so vertical alignment can be compared between fonts.
                        for (FontSpec spec : Arrays.asList(new FontSpec[]{digitsSpec, kaiSpec,
                                new FontSpec("SANS", sans, "风起麦浪")})) {
                            String fontName = spec.name;
                            Typeface typeface = spec.typeface;
                            String sample = spec.sample;
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setTypeface(typeface);
                            paint.setTextSize(100.0f);
                            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                            Rect rect = new Rect();
                            paint.getTextBounds(sample, 0, sample.length(), rect);
                            Log.i("DevRenderDump",
                                    "font=" + fontName + " ascent=" + fontMetrics.ascent + " descent=" + fontMetrics.descent
                                    + " top=" + fontMetrics.top + " bottom=" + fontMetrics.bottom + " inkTop="
                                    + rect.top + " inkBottom=" + rect.bottom);
                        }
                        // Relative dump and photo paths resolve against the app's external files
                        // directory, or against internal storage when external storage is
                        // unavailable. An empty avatar path stays empty and means no avatar.
                        File baseDir = getExternalFilesDir(null);
                        if (baseDir == null) {
                            baseDir = getFilesDir();
                        }
                        File outDir = dumpDir.startsWith("/") ? new File(dumpDir) : new File(baseDir, dumpDir);
                        if (!photoPath.startsWith("/")) {
                            photoPath = new File(baseDir, photoPath).getAbsolutePath();
                        }
                        if (avatarPath.length() == 0) {
                            avatarPath = "";
                        } else if (!avatarPath.startsWith("/")) {
                            avatarPath = new File(baseDir, avatarPath).getAbsolutePath();
                        }
                        // The process-wide display metrics are overridden only for the values
                        // given as positive extras. densityDpi follows density at 160 dpi per 1.0,
                        // so 2.0 gives 320.
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        int origW = dm.widthPixels;
                        int origH = dm.heightPixels;
                        float origD = dm.density;
                        int origDpi = dm.densityDpi;
                        if (dumpWidth > 0) {
                            dm.widthPixels = dumpWidth;
                        }
                        if (dumpHeight > 0) {
                            dm.heightPixels = dumpHeight;
                        }
                        if (dumpDensity > 0.0f) {
                            dm.density = dumpDensity;
                            dm.densityDpi = (int) (dumpDensity * 160.0f);
                        }
                        try {
                            DevRenderDump.renderAll(this, outDir, photoPath, avatarPath, vertical);
                        } finally {
                            dm.widthPixels = origW;
                            dm.heightPixels = origH;
                            dm.density = origD;
                            dm.densityDpi = origDpi;
                        }
                        // A dump run ends onCreate here. The repository, favourites, settings
                        // panel and splash are never built, so this activity is only used for the
                        // dump.
                        return;
                    }
                }
            }
            Intent apiIntent = getIntent();
            if (apiIntent != null) {
                String overrideUrl = apiIntent.getStringExtra("baseUrl");
                if (overrideUrl != null) {
                    // A baseUrl extra is saved trimmed into the debug preferences and so persists
                    // for later starts. It is read back just below.
                    if ((getApplicationInfo().flags & 2) != 0) {
                        getSharedPreferences(DEV_PREFS, MODE_PRIVATE)
                                .edit()
                                .putString(KEY_BASE_URL, StringsKt.trim(overrideUrl).toString())
                                .apply();
                    }
                    Log.i("LandPixelTV", "接口地址覆盖为：" + overrideUrl);
                }
            }
        }
        boolean debuggable = (getApplicationInfo().flags & 2) != 0;
        String baseUrl = DEFAULT_BASE_URL;
        if (debuggable) {
            String saved = getSharedPreferences(DEV_PREFS, MODE_PRIVATE).getString(KEY_BASE_URL, "");
            // A blank or missing saved value leaves the default address in place.
            String trimmed = saved != null ? StringsKt.trim(saved).toString() : null;
            if (trimmed == null) {
                trimmed = "";
            }
            if (trimmed.length() != 0) {
                baseUrl = trimmed;
            }
        }
        ApiClient apiClient = new ApiClient(baseUrl);
        this.wallpaperRepository = new ContentRepository(this, apiClient);
        this.favoritesStore = new FavoritesStore(this);
        this.contentSource = PosterRenderer.getContentSource(this);
        this.contentYear = PosterRenderer.getContentYear(this);
        String raw = PosterRenderer.getSettingsPrefs(this).getString("known_years", "");
        // Parses the cached "known_years" string, keeping only parts that are integers after
        // trimming.
        Iterable parts = StringsKt.split(raw == null ? "" : raw, new char[]{','}, false, 0);
        List<Integer> list = new ArrayList<>();
        for (String part : (Iterable<String>) parts) {
            Integer n = StringsKt.toIntOrNull(StringsKt.trim(part).toString());
            if (n != null) {
                list.add(n);
            }
        }
        List<Integer> list2 = new ArrayList<>();
        for (Integer n : list) {
            int value = n.intValue();
            // Keeps years from 1900 to 2100 inclusive. For example, "2023, 2021,abc,1800,2023"
            // becomes [2021, 2023] after the distinct and sorted steps below.
            if (1900 <= value && value < 2101) {
                list2.add(n);
            }
        }
        availableYears = CollectionsKt.sorted(CollectionsKt.distinct(list2));
        // Resets currentYear to today's year regardless of the cache. onYearsLoaded later replaces
        // it with the collection's year when that has one.
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        SettingsOverlay settings = new SettingsOverlay(this, settingsRoot,
                new MainTask(this, 7),
                new MainTask(this, 9),
                new MainTask(this, 10),
                new MainTask(this, 0),
                new MainTask(this, 1),
                new MainTask(this, 2));
        settingsPanel = settings;
        settings.bitmapSupplier = new MainTask(this, 3);
        settings.captureEnabled = true;
        settings.visibilityListener = new MainTask(this, 4);
        // The panel starts hidden, and the MainTask callbacks above connect its actions back to
        // this activity.
        settings.setVisible(false);
        GestureDetector gd = new GestureDetector(this, new GestureHandler(this));
        // Every tap must reach onSingleTapUp, which pairs middle taps itself (a detected double tap would swallow the second).
        gd.setOnDoubleTapListener(null);
        // Touches on the root go through SettingsTouchListener with the gesture detector, which is
        // why the double-tap listener above is cleared.
        rootView.setOnTouchListener(new SettingsTouchListener(this, gd));
        this.gearView = findViewById(R.id.settings_button);
        // Both overlay buttons start invisible and unclickable. setOverlayButtonVisible and the
        // auto-hide listener bring them back.
        gearView.setAlpha(0.0f);
        gearView.setVisibility(View.INVISIBLE);
        gearView.setClickable(false);
        gearView.setOnClickListener(new ClickListener(this, 0));
        this.favoriteButton = (TextView) findViewById(R.id.favorite_button);
        favoriteButton.setAlpha(0.0f);
        favoriteButton.setVisibility(View.INVISIBLE);
        favoriteButton.setClickable(false);
        favoriteButton.setOnClickListener(new ClickListener(this, 1));
        updateFavoriteButton();
        (AutoHideController.listener = new MainTask(this, 8)).invoke(AutoHideController.visible);
        // The hint fades out after 9 s; in debuggable builds it shows screen metrics and the scale
        // setting instead of its layout text.
        hintView.animate().alpha(0.0f).setStartDelay(9000L).setDuration(1200L).start();
        if ((getApplicationInfo().flags & 2) != 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            hintView.setTextSize(11.0f);
            hintView.setText(getString(R.string.debug_metrics,
                    Integer.valueOf(PosterRenderer.getOrientedWidth(this)),
                    Integer.valueOf(PosterRenderer.getOrientedHeight(this)),
                    Integer.valueOf(metrics.densityDpi),
                    PosterRenderer.isScaleAuto(this)
                            ? "auto"
                            : String.format("%.1f", Float.valueOf(PosterRenderer.getSavedScale(this)))));
        }

        FrameLayout splash = new FrameLayout(this);
        splash.setBackgroundColor(Color.BLACK);
        splash.setClickable(true);
        this.splashView = splash;
        // The splash is laid out in pixels scaled by the poster scale, never below 1. With a scale
        // of 1.5, for example, the title is 60 px and the gallery label 21 px.
        float scale = PosterRenderer.getScale(this);
        if (scale < 1.0f) {
            scale = 1.0f;
        }
        CrossfadeView renderer = this.splashRenderer = new CrossfadeView(this);
        splashView.addView(renderer, matchParentParams());

        FrameLayout gradientLayer = new FrameLayout(this);
        View horizontalShade = new View(this);
        horizontalShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{-654311424, 1929379840, 771751936}));
        gradientLayer.addView(horizontalShade, matchParentParams());
        View verticalShade = new View(this);
        verticalShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{-1946157056, 335544320, -1728053248}));
        gradientLayer.addView(verticalShade, matchParentParams());
        this.splashGradientLayer = gradientLayer;
        splashView.addView(gradientLayer, matchParentParams());

        TextView galleryLabel = new TextView(this);
        galleryLabel.setText("LANDSCAPE PIXEL / IMAGE GALLERY");
        galleryLabel.setTextColor(Color.parseColor("#66FFFFFF"));
        galleryLabel.setLetterSpacing(0.36f);
        galleryLabel.setIncludeFontPadding(false);
        galleryLabel.setAlpha(0.0f);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so these sizes are raw pixels that already include
        // the scale.
        galleryLabel.setTextSize(0, 14.0f * scale);

        View topRule = new View(this);
        topRule.setBackgroundColor(Color.parseColor("#1FFFFFFF"));
        topRule.setAlpha(0.0f);
        // Rules and bars start collapsed with a pivot at their left edge, so their later scaleX
        // animation grows them from left to right.
        topRule.setScaleX(0.0f);
        topRule.setPivotX(0.0f);

        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.logo_hex);
        logo.setAlpha(0.0f);
        logo.setScaleX(1.08f);
        logo.setScaleY(1.08f);

        TextView title = new TextView(this);
        title.setText("风光PIXEL");
        title.setTextColor(Color.parseColor("#F2F2F2"));
        Typeface titleTypeface = PosterRenderer.mediumTypeface;
        if (titleTypeface == null) {
            titleTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        title.setTypeface(titleTypeface);
        title.setLetterSpacing(0.06f);
        title.setIncludeFontPadding(false);
        title.setAlpha(0.0f);
        float titleOffset = 12.0f * scale;
        title.setTranslationY(titleOffset);
        float titleSize = 40.0f * scale;
        title.setTextSize(0, titleSize);

        TextView subtitle = new TextView(this);
        subtitle.setText("影 像 画 廊");
        subtitle.setTextColor(Color.parseColor("#B8FFFFFF"));
        subtitle.setLetterSpacing(0.32f);
        subtitle.setIncludeFontPadding(false);
        subtitle.setAlpha(0.0f);
        float subtitleOffset = 10.0f * scale;
        subtitle.setTranslationY(subtitleOffset);
        subtitle.setTextSize(0, 24.0f * scale);

        View accentBar = new View(this);
        accentBar.setBackgroundColor(Color.parseColor("#FF3B30"));
        accentBar.setAlpha(0.0f);
        accentBar.setScaleX(0.0f);
        accentBar.setPivotX(0.0f);

        View dot = new View(this);
        GradientDrawable dotShape = new GradientDrawable();
        dotShape.setShape(GradientDrawable.OVAL);
        dotShape.setColor(Color.parseColor("#FF3B30"));
        dot.setBackground(dotShape);
        dot.setAlpha(0.35f);
        this.splashProgressDot = dot;

        TextView loadingLabel = new TextView(this);
        loadingLabel.setText(getString(R.string.splash_loading));
        loadingLabel.setTextColor(Color.parseColor("#B3FFFFFF"));
        loadingLabel.setLetterSpacing(0.16f);
        loadingLabel.setIncludeFontPadding(false);
        float loadingSize = 15.0f * scale;
        loadingLabel.setTextSize(0, loadingSize);
        this.splashLoadingText = loadingLabel;

        LinearLayout statusRow = new LinearLayout(this);
        statusRow.setOrientation(LinearLayout.HORIZONTAL);
        statusRow.setGravity(Gravity.CENTER_VERTICAL);
        statusRow.setAlpha(0.0f);
        int dotSize = (int) (6.0f * scale);
        statusRow.addView(dot, new LinearLayout.LayoutParams(dotSize, dotSize));
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(-2, -2);
        // Several derived sizes are reused for other dimensions to keep spacing in proportion.
        // titleOffset (12 × scale) sets this gap, the top rule margin and the version text size.
        // titleSize is reused as the title column's left margin, and dotSize as the subtitle's top
        // margin.
        int gap = loadingParams.leftMargin = (int) titleOffset;
        statusRow.addView(loadingLabel, loadingParams);
        // A zero-width spacer with weight 1 pushes the credit text to the right end of the status
        // row.
        statusRow.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1.0f));
        TextView credit = new TextView(this);
        credit.setText("DESIGN · PRODUCE: @lp_designer");
        credit.setTextColor(Color.parseColor("#73FFFFFF"));
        credit.setLetterSpacing(0.18f);
        credit.setIncludeFontPadding(false);
        credit.setTextSize(0, 13.0f * scale);
        statusRow.addView(credit, new LinearLayout.LayoutParams(-2, -2));

        View bottomRule = new View(this);
        bottomRule.setBackgroundColor(Color.parseColor("#1AFFFFFF"));
        bottomRule.setAlpha(0.0f);

        LinearLayout titleColumn = new LinearLayout(this);
        titleColumn.setOrientation(LinearLayout.VERTICAL);
        titleColumn.setGravity(Gravity.CENTER_VERTICAL);
        titleColumn.addView(title, new LinearLayout.LayoutParams(-2, -2));
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-2, -2);
        subtitleParams.topMargin = dotSize;
        titleColumn.addView(subtitle, subtitleParams);
        LinearLayout.LayoutParams barParams =
                new LinearLayout.LayoutParams((int) (120.0f * scale), (int) (2.0f * scale));
        barParams.topMargin = (int) (20.0f * scale);
        titleColumn.addView(accentBar, barParams);

        LinearLayout brandRow = new LinearLayout(this);
        brandRow.setOrientation(LinearLayout.HORIZONTAL);
        brandRow.setGravity(Gravity.CENTER_VERTICAL);
        brandRow.addView(logo, new LinearLayout.LayoutParams((int) (138.0f * scale), (int) (158.0f * scale)));
        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(-2, -2);
        columnParams.leftMargin = (int) titleSize;
        brandRow.addView(titleColumn, columnParams);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.START);
        content.addView(galleryLabel);
        int hairline = (int) (1.0f * scale);
        LinearLayout.LayoutParams topRuleParams = new LinearLayout.LayoutParams((int) (360.0f * scale), hairline);
        topRuleParams.topMargin = gap;
        content.addView(topRule, topRuleParams);
        LinearLayout.LayoutParams brandParams = new LinearLayout.LayoutParams(-2, -2);
        brandParams.topMargin = (int) (30.0f * scale);
        content.addView(brandRow, brandParams);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-1, -2);
        statusParams.topMargin = (int) (44.0f * scale);
        content.addView(statusRow, statusParams);
        LinearLayout.LayoutParams bottomRuleParams = new LinearLayout.LayoutParams(-1, hairline);
        bottomRuleParams.topMargin = (int) subtitleOffset;
        content.addView(bottomRule, bottomRuleParams);
        this.splashContentLayout = content;

        // The content column spans the oriented width minus 96 × scale on each side, with a floor
        // of 320 × scale. On a 1920-pixel width at scale 1 it is 1728 px.
        int contentWidth = PosterRenderer.getOrientedWidth(this) - (int) (192.0f * scale);
        int minWidth = (int) (320.0f * scale);
        if (contentWidth < minWidth) {
            contentWidth = minWidth;
        }
        FrameLayout.LayoutParams contentParams =
                new FrameLayout.LayoutParams(contentWidth, -2, Gravity.START | Gravity.CENTER_VERTICAL);
        int sideMargin = (int) (96.0f * scale);
        contentParams.leftMargin = sideMargin;
        splashView.addView(content, contentParams);

        FrameLayout footer = new FrameLayout(this);
        footer.setClickable(false);
        footer.addView(new CornerFrameView(this), matchParentParams());
        String versionName = "";
        // When the package version cannot be read, the label shows "v" with nothing after it.
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (name != null) {
                versionName = name;
            }
        } catch (Throwable ignored) {
            // 取不到版本号时保持为空
        }
        TextView versionLabel = new TextView(this);
        versionLabel.setText("LP//TV · v" + versionName);
        versionLabel.setTextColor(Color.parseColor("#4DFFFFFF"));
        versionLabel.setLetterSpacing(0.3f);
        versionLabel.setIncludeFontPadding(false);
        versionLabel.setAlpha(0.0f);
        versionLabel.setTextSize(0, titleOffset);
        FrameLayout.LayoutParams versionParams =
                new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.BOTTOM);
        versionParams.leftMargin = sideMargin;
        // The same bottom margin is given to the error text below, so the version label and any
        // error message sit on one baseline row at opposite corners.
        int footerBottom = versionParams.bottomMargin = (int) (64.0f * scale);
        footer.addView(versionLabel, versionParams);
        this.splashFooterLayout = footer;
        splashView.addView(footer, matchParentParams());

        TextView bottomText = new TextView(this);
        bottomText.setText(getString(R.string.splash_loading_bottom));
        bottomText.setTextColor(Color.parseColor("#B3FFFFFF"));
        bottomText.setLetterSpacing(0.12f);
        bottomText.setIncludeFontPadding(false);
        bottomText.setAlpha(0.0f);
        bottomText.setTextSize(0, 16.0f * scale);
        this.splashBottomText = bottomText;
        FrameLayout.LayoutParams bottomParams =
                new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        bottomParams.bottomMargin = (int) (72.0f * scale);
        splashView.addView(bottomText, bottomParams);

        TextView errorText = new TextView(this);
        errorText.setTextColor(Color.parseColor("#FF8A80"));
        errorText.setLetterSpacing(0.04f);
        errorText.setIncludeFontPadding(false);
        errorText.setAlpha(0.0f);
        errorText.setTextSize(0, loadingSize);
        this.splashErrorText = errorText;
        FrameLayout.LayoutParams errorParams =
                new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.BOTTOM);
        errorParams.rightMargin = sideMargin;
        errorParams.bottomMargin = footerBottom;
        splashView.addView(errorText, errorParams);

        // applyTypeface sets every text in the splash to the sans face, including the title, so
        // the title's medium face has to be applied again afterwards.
        applyTypeface(splashView);
        Typeface mediumTypeface = PosterRenderer.mediumTypeface;
        if (mediumTypeface == null) {
            mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        title.setTypeface(mediumTypeface);
        rootView.addView(splashView, new FrameLayout.LayoutParams(-1, -1));

        // Splash state is reset here before any loader runs, because showImage and the splash
        // callbacks read these flags.
        this.splashActive = true;
        this.splashDismissed = false;
        this.splashReady = false;
        this.lastBlurredBitmap = null;
        this.firstFrameShown = false;
        this.splashStartTime = SystemClock.uptimeMillis();
        // The splash elements fade in with staggered start delays from 260 ms to 1520 ms, all on
        // the emphasized curve.
        ViewPropertyAnimator labelAnimator =
                galleryLabel.animate().alpha(1.0f).setDuration(500L).setStartDelay(260L);
        PathInterpolator emphasized = Interpolators.emphasizedInterpolator;
        labelAnimator.setInterpolator(emphasized).start();
        topRule.animate().alpha(1.0f).scaleX(1.0f).setDuration(520L).setStartDelay(380L)
                .setInterpolator(emphasized).start();
        logo.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(900L).setStartDelay(560L)
                .setInterpolator(emphasized).start();
        title.animate().alpha(1.0f).translationY(0.0f).setDuration(700L).setStartDelay(820L)
                .setInterpolator(emphasized).start();
        subtitle.animate().alpha(1.0f).translationY(0.0f).setDuration(700L).setStartDelay(940L)
                .setInterpolator(emphasized).start();
        accentBar.animate().alpha(1.0f).scaleX(1.0f).setDuration(620L).setStartDelay(1080L)
                .setInterpolator(emphasized).start();
        statusRow.animate().alpha(1.0f).setDuration(520L).setStartDelay(1280L)
                .setInterpolator(emphasized).start();
        bottomRule.animate().alpha(1.0f).setDuration(700L).setStartDelay(980L)
                .setInterpolator(emphasized).start();
        versionLabel.animate().alpha(1.0f).setDuration(520L).setStartDelay(1520L)
                .setInterpolator(emphasized).start();
        this.splashFadeIn = new ViewFadeInTask(versionLabel, statusRow, bottomRule, accentBar, subtitle, title,
                logo, topRule, galleryLabel, scale);

        // The progress dot pulses its alpha between 0.3 and 1 every second, reversing forever,
        // until prepareSplashReveal or dismissSplash cancels it.
        ValueAnimator pulse = ValueAnimator.ofFloat(0.3f, 1.0f);
        pulse.setDuration(1000L);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setInterpolator(Interpolators.standardInterpolator);
        pulse.addUpdateListener(new AlphaUpdateListener(0, dot));
        pulse.start();
        this.splashPulseAnimator = pulse;

        splashView.post(new DelayedAction(this, 0));
        splashView.post(new UiTask(titleColumn, logo, 0));
        // A delayed action 5 s after start, the same span onSplashReady waits before dismissing.
        mainHandler.postDelayed(new DelayedAction(this, 1), 5000L);
        ContentSource source = this.contentSource;
        int version = this.contentYear;
        // The first content load starts last, after every view it might update exists.
        runIo(new SyncLoader(this, source, version));
    }

    @Override
    public final void onDestroy() {
        // alive is cleared before anything else, so tasks finishing during teardown cannot queue
        // more work through runIo or runSplashIo.
        alive = false;
        super.onDestroy();
        ValueAnimator transitionAnim = this.transitionAnimator;
        if (transitionAnim != null) {
            transitionAnim.cancel();
        }
        this.transitionAnimator = null;
        ValueAnimator fadeAnim = this.fadeAnimator;
        if (fadeAnim != null) {
            fadeAnim.cancel();
        }
        this.fadeAnimator = null;
        Bitmap prevBmp = this.previousBitmap;
        if (prevBmp != null) {
            prevBmp.recycle();
        }
        this.previousBitmap = null;
        AutoHideController.handler.removeCallbacks(AutoHideController.hideTask);
        // The controller is static, so its handler callback and listener are cleared here to stop
        // them calling into a destroyed activity.
        AutoHideController.listener = null;
        ValueAnimator pulse = this.splashPulseAnimator;
        if (pulse != null) {
            pulse.cancel();
        }
        this.splashPulseAnimator = null;
        this.mainHandler.removeCallbacksAndMessages(null);
        // shutdownNow interrupts running tasks and discards queued ones on all three executors,
        // including the pipeline's prefetch executor.
        this.ioExecutor.shutdownNow();
        this.splashExecutor.shutdownNow();
        this.pipeline.executor.shutdownNow();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            // Only the first event of a held back or escape key triggers handleBack. Auto-repeats
            // are consumed without effect.
            if (event == null || event.getRepeatCount() == 0) {
                handleBack();
            }
            return true;
        }

        // Confirm keys are consumed here because dispatchKeyEvent handles them as the long-press
        // favourite gesture.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SETTINGS) {
            // The exit hint is removed at once so it does not sit over the settings panel.
            mainHandler.removeCallbacks(hideExitHintRunnable);

            TextView hint = exitHintView;
            if (hint != null) {
                hint.animate().cancel();
                hint.setAlpha(0f);
                hint.setVisibility(View.GONE);
            }

            SettingsOverlay settings = settingsPanel;
            if (settings != null) settings.setVisible(!settings.isVisible());
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Previous and next rely on the wrapping in showWallpaper, so moving left from index 0
            // goes to the last image. Every manual move restarts the dwell timer.
            showWallpaper(currentIndex - 1, true);
            scheduleAutoAdvance();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            showWallpaper(currentIndex + 1, true);
            scheduleAutoAdvance();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.resumed = false;
        // Pending auto-advance and long-press actions are dropped so neither fires while the
        // activity is in the background.
        this.mainHandler.removeCallbacks(this.autoAdvanceRunnable);
        this.mainHandler.removeCallbacks(this.favoriteLongPressRunnable);
        // Any transition still running is cut short and the views are left in their resting state.
        if (this.transitionBlack != null) {
            resetTransitionViews();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.resumed = true;
        getWindow().getDecorView().setSystemUiVisibility(UI_FLAGS);
        // Resuming restarts the dwell timer from zero. scheduleAutoAdvance still refuses while the
        // splash, settings panel or a load is active.
        scheduleAutoAdvance();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(UI_FLAGS);
        }
    }

    public final void onSplashReady() {
        splashReady = true;
        // Readiness is recorded even after the splash is gone, but the reveal work needs an active
        // splash.
        if (!splashActive) {
            return;
        }
        prepareSplashReveal();

        long elapsed = SystemClock.uptimeMillis() - splashStartTime;
        // Before 5 s have passed the splash stays up, showing the ready state, and is dismissed by
        // a later call instead.
        if (elapsed >= 5000L) {
            dismissSplash();
        }
    }

    /**
     * Shows the splash as ready without dismissing it or setting splashReady: the hints hide, the
     * pulse stops, the dot stays fully opaque, and the loading text turns into the ready text.
     */
    public final void prepareSplashReveal() {
        hideSplashHints();
        ValueAnimator pulse = splashPulseAnimator;
        if (pulse != null) {
            pulse.cancel();
        }
        splashPulseAnimator = null;

        View dot = splashProgressDot;
        if (dot != null) {
            ViewPropertyAnimator va = dot.animate();
            if (va != null) {
                va.cancel();
            }
        }
        View progressDot = splashProgressDot;
        if (progressDot != null) {
            progressDot.setAlpha(1f);
        }

        TextView loading = splashLoadingText;
        if (loading != null) {
            String ready = getString(R.string.splash_ready);
            // The text changes only if it differs from the ready string. It fades out over 140 ms
            // and the end action swaps in the ready text, so repeated calls do not restart the
            // fade.
            if (!Objects.equals(loading.getText().toString(), ready)) {
                loading.animate().cancel();
                loading.animate()
                        .alpha(0f)
                        .setDuration(140L)
                        .withEndAction(new UiTask(loading, ready, 3))
                        .start();
            }
        }
    }

    public final void openSettingsFromTouch() {
        Log.i("LandPixelTV", "触屏/鼠标打开设置");
        settingsPanel.setVisible(true);
    }

    /**
     * Warms the cache for the next and previous images around index on the pipeline's executor.
     */
    public final void prefetchNeighbors(int index) {
        WallpaperLoader loader = pipeline;
        List<Wallpaper> list = wallpapers;
        int kind = PosterRenderer.getTemplate(this).code;
        int size = list.size();
        // Lists of 0 or 1 have no neighbours, and an index outside the list is ignored.
        if (size >= 2 && index >= 0 && index < list.size()) {
            // Each call raises the loader's prefetch generation and gives the new value to its
            // tasks.
            loader.prefetchGeneration++;
            int generation = loader.prefetchGeneration;
            HashSet<Integer> seen = new HashSet<>(2);
            int[] offsets = {1, -1};
            for (int i = 0; i < 2; i++) {
                int offset = offsets[i];
                // Neighbours wrap like showWallpaper. In a list of 2 at index 0 both offsets reach
                // index 1, and the seen set keeps it to a single prefetch.
                int neighbor = ((index + offset) % size + size) % size;
                if (seen.add(neighbor)) {
                    Wallpaper wp = list.get(neighbor);
                    String localPath = wp.assetPath;
                    // Local files and images already cached for this template code are skipped.
                    // pending drops a key that is already queued, even from an earlier call.
                    if ((localPath == null || localPath.length() == 0) && loader.getCachedFile(wp, kind) == null) {
                        // The key is the template-specific URL from resolveUrl. An empty key means
                        // there is nothing to download.
                        String key = loader.resolveUrl(wp, kind);
                        if (key.length() != 0 && loader.pending.add(key)) {
                            String label = offset > 0 ? "下一张" : "上一张";
                            loader.executor.execute(new PrefetchTask(generation, loader, label, wp, key));
                        }
                    }
                }
            }
        }
    }

    public final void showImage(int index, Bitmap bitmap, Bitmap previousBmp, boolean animate) {
        // currentIndex is updated even when the bitmap failed, so left and right keys still step
        // from this position.
        currentIndex = index;
        Wallpaper activeWp = CollectionsKt.getOrNull(wallpapers, index);
        if (activeWp != null) {
            String group = currentGroup;
            long id = activeWp.id;
            // Saves the same id-or-url key findStartIndex looks for, under the current group, so
            // the next start continues after this image.
            String key = id > 0L ? "id:" + id : "url:" + activeWp.url;
            if (group.length() != 0 && key.length() != 0) {
                SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
                sp.edit().putString("last_shown_" + group, key).apply();
            }
        }
        updateFavoriteButton();

        if (bitmap == null) {
            // On a failed decode the snapshot handed in for the transition is recycled at once,
            // and the status line reports the failure without touching the frames.
            if (previousBmp != null) {
                previousBmp.recycle();
            }
            showStatus(getString(R.string.status_image_failed));
            return;
        }

        // Resetting first stops any running transition, and the further increment gives this
        // transition a generation no earlier callback holds.
        resetTransitionViews();
        final int gen = ++transitionGeneration;

        // frameB always receives the incoming bitmap and frameA the outgoing one, so both roles
        // are fixed and the old picture is redrawn in frameA on each call.
        ImageView newFrame = frameB;
        ImageView oldFrame = frameA;
        // The snapshot from the previous call is taken out of the field before it is replaced. It
        // is handed to the transition below or recycled on the direct path.
        Bitmap oldSnapshot = previousBitmap;
        previousBitmap = previousBmp;
        Bitmap directSnapshot = currentBitmap;

        oldFrame.setImageBitmap(directSnapshot);
        oldFrame.setAlpha(1f);
        newFrame.setImageBitmap(bitmap);
        newFrame.setAlpha(0f);
        currentFrame = newFrame;
        currentBitmap = bitmap;

        Wallpaper wp = CollectionsKt.getOrNull(wallpapers, index);
        if (wp == null) return;
        // The template gets the wallpaper stamped with today's date for the overlay.
        final Wallpaper template = Wallpaper.withDate(wp, currentDateString());

        // Animation runs only when asked for and when there was an earlier bitmap to fade from;
        // the first image always appears directly.
        if (animate && directSnapshot != null) {
            transitionBlack.setAlpha(0f);
            transitionBlur.setAlpha(0f);
            transitionBlur.setImageBitmap(oldSnapshot);

            if (PosterRenderer.getTemplate(this) == CardKind.SIMPLE) {
                simpleTextOverlay.setAlpha(1f);
            }
            // Caption slide distance: 7% of the screen height, the same offset updateOverlay uses.
            final float sceneH = PosterRenderer.getOrientedHeight(this) * 0.07f;
            final CardKind table = PosterRenderer.getTemplate(this);

            // A 1 s overlay animation runs next to the 2 s crossfade, both on the standard curve.
            ValueAnimator ow = ValueAnimator.ofFloat(0f, 1f);
            ow.setDuration(1000L);
            PathInterpolator standard = Interpolators.standardInterpolator;
            ow.setInterpolator(standard);
            ow.addUpdateListener(new SimpleOverlayListener(table, this, sceneH, 0));
            this.fadeAnimator = ow;
            ow.start();

            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
            anim.setDuration(2000L);
            anim.setInterpolator(standard);

            anim.addUpdateListener(new TransitionFadeListener(this, 0));

            // The crossfade listener gets the generation captured above, the new frame, the
            // snapshot for this call and the outgoing snapshot, so the end of the transition can
            // release what this call handed over.
            anim.addListener(new CrossfadeListener(gen, this,
                    newFrame, previousBmp, template, table, sceneH, oldFrame, oldSnapshot));

            this.transitionAnimator = anim;
            anim.start();

            if (splashActive && bitmap != lastBlurredBitmap) {
                blurForSplash(bitmap, 900L);
            }
            // The animated path returns without scheduling auto-advance here, unlike the direct
            // path below.
            prefetchNeighbors(index);
            return;
        }
        newFrame.setAlpha(1f);
        oldFrame.setImageDrawable(null);
        transitionBlack.setAlpha(0f);
        transitionBlur.setAlpha(0f);
        transitionBlur.setImageDrawable(null);
        updateOverlay(template, false, 1f);

        // The direct path recycles the old snapshot itself, unless it is the same object now kept
        // in previousBitmap or already recycled.
        if (oldSnapshot != null && oldSnapshot != previousBmp && !oldSnapshot.isRecycled()) {
            oldSnapshot.recycle();
        }
        // While the splash is up, each new image is also blurred into the splash backdrop over 900
        // ms, once per distinct bitmap.
        if (splashActive && bitmap != lastBlurredBitmap) {
            blurForSplash(bitmap, 900L);
        }
        prefetchNeighbors(index);
        scheduleAutoAdvance();
    }

    public final void reloadCurrent() {
        Wallpaper wp = CollectionsKt.getOrNull(wallpapers, currentIndex);
        if (wp == null) {
            return;
        }
        // Clearing pendingIndex lets a later showWallpaper queue any index again. The reload
        // itself goes through the IO queue.
        pendingIndex = -1;
        runIo(new SettingsTask(this, wp, 0));
    }

    public final void blurForSplash(Bitmap source, long durationMs) {
        if (source == null || !splashActive) {
            return;
        }
        // Repeating the blur for the bitmap already sent is skipped.
        if (source == lastBlurredBitmap) {
            return;
        }
        CrossfadeView renderer = splashRenderer;
        if (renderer == null) {
            return;
        }

        int gen = ++blurGeneration;
        int w = PosterRenderer.getOrientedWidth(this);
        int h = PosterRenderer.getOrientedHeight(this);
        float radius = 40f;
        float screenW = w > 0 ? w : 1920f;
        // The radius scales with screen width from 40 at 1920 px and is clamped to 24–120. For
        // example, 3840 px gives 80, 1280 px gives about 26.7, and 960 px would give 20 and is
        // raised to 24. A width of 0 or less is treated as 1920.
        radius = DevRenderDump.coerceInFloat(radius * screenW / 1920f, 24f, 120f);

        runSplashIo(new WallpaperBlurTask(
                source, radius, w, h, this, gen, renderer, durationMs));
    }

    public final void reloadWallpapers() {
        // The previous source and year are captured before the new ones are read, and both pairs
        // go to FavoritesLoader.
        ContentSource previousSource = contentSource;
        int previousVersion = contentYear;
        contentSource = PosterRenderer.getContentSource(this);
        int targetVersion = contentYear = PosterRenderer.getContentYear(this);
        ContentSource targetSource = contentSource;
        int generation = ++loadGeneration;
        // Auto-advance is blocked and its pending run removed for the whole load. The settings
        // panel closes and the status line shows the loading text.
        loadingInProgress = true;
        mainHandler.removeCallbacks(autoAdvanceRunnable);
        SettingsOverlay panel = settingsPanel;
        if (panel != null) {
            panel.setVisible(false);
        }
        String loadingText = getString(R.string.status_loading);
        showStatus(loadingText);
        runIo(new FavoritesLoader(this,
                targetSource, targetVersion, generation, previousSource, previousVersion));
    }

    /**
     * Draws the chosen template into a new screen-sized ARGB_8888 bitmap. Returns null if any step
     * throws, including running out of memory for the bitmap.
     */
    public final Bitmap renderTemplate(Wallpaper wallpaper, Photo image) {
        int width = PosterRenderer.getOrientedWidth(this);
        int height = PosterRenderer.getOrientedHeight(this);
        boolean scaleAuto = PosterRenderer.isScaleAuto(this);
        double savedScale = PosterRenderer.getSavedScale(this);
        CardKind kind = PosterRenderer.getTemplate(this);
        // As a side effect currentDate records the date that was stamped into this render.
        Wallpaper dated = Wallpaper.withDate(wallpaper, currentDate = currentDateString());
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            WallpaperLoader loader = this.pipeline;
            String avatarUrl = wallpaper.avatar;
            Bitmap avatar;
            // The avatar comes from the cache or is downloaded, then decoded with a limit of 128
            // passed to decodeSampled. A missing url, failed download or failed decode means no
            // avatar.
            if (avatarUrl.length() != 0) {
                File file = loader.cache.getCachedFile(avatarUrl);
                if (file == null && (file = loader.download(avatarUrl)) == null) {
                    avatar = null;
                } else {
                    Photo decoded = loader.decodeSampled(file, 128);
                    avatar = decoded != null ? decoded.bitmap : null;
                }
            } else {
                avatar = null;
            }
            // With auto scale the text scale is left null for the renderer to choose. Otherwise it
            // is the normalised saved scale times 0.7, for example 0.7 for a normalised 1.0, while
            // the overlay scale uses the normalised value unchanged.
            Double textScale = scaleAuto ? null : Double.valueOf(CardRenderer.normalizeScale(Double.valueOf(savedScale)) * 0.7);
            Double overlayScale = scaleAuto ? 1.0 : CardRenderer.normalizeScale(Double.valueOf(savedScale));
            // For SIMPLE the text is not drawn into the bitmap, because simpleTextOverlay shows it
            // as a view.
            boolean drawText = kind != CardKind.SIMPLE;
            CardRenderer.renderScene(kind, new RenderContext(this, canvas, dated, image, avatar, width, height,
                    textScale, overlayScale, drawText));
        } catch (Throwable e) {
            Log.e("LandPixelTV", "模板渲染失败", e);
            bitmap = null;
        }
        return bitmap;
    }

    public final void runIo(Function0<Object> task) {
        // After onDestroy clears alive, new tasks are dropped quietly.
        if (!alive) {
            return;
        }
        try {
            ioExecutor.execute(new DeferredAction(0, task));
        } catch (RejectedExecutionException e) {
            Log.w("LandPixelTV", "io 已关闭，丢弃后台任务", e);
        }
    }

    /**
     * Same rules as runIo, but on the splash executor so blur work runs separately from content
     * loads.
     */
    public final void runSplashIo(Function0<Object> task) {
        if (!alive) {
            return;
        }
        try {
            splashExecutor.execute(new DeferredAction(1, task));
        } catch (RejectedExecutionException e) {
            Log.w("LandPixelTV", "splashIo 已关闭，丢弃后台任务", e);
        }
    }

    public final void scheduleAutoAdvance() {
        // The pending run is always removed first, so each call leaves at most one auto-advance
        // queued and restarts the full dwell.
        mainHandler.removeCallbacks(autoAdvanceRunnable);
        if (alive && resumed) {
            // The splash, an open settings panel or a load in progress each stop the timer from
            // being posted. The next call to this method starts it again.
            if (splashActive) {
                return;
            }
            SettingsOverlay panel = settingsPanel;
            if (panel != null && panel.isVisible()) {
                return;
            }
            if (loadingInProgress) {
                return;
            }
            SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
            // The dwell comes from the "dwell_ms" preference, with 12000 ms when unset.
            mainHandler.postDelayed(autoAdvanceRunnable, sp.getInt("dwell_ms", (int) DWELL_DEFAULT_MS));
        }
    }
}
