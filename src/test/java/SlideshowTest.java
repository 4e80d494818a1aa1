/*
 * Drives MainActivity through the Launch helper, which runs scripted steps such as waits, key
 * presses, taps, holds and relaunches against a stub server, then checks the fields the activity
 * exposes. The first five tests share one path: start the app, let time pass until the splash is
 * gone and no load is pending, then act. The later tests build a bare activity with no views and
 * call findStartIndex, showWallpaper and toggleFavorite directly. In those tests, wp supplies
 * wallpapers that differ only by id, URL and title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import app.dump.FavoritesStore;
import app.dump.Wallpaper;
import app.layout.ContentSource;
import cn.zenledor.landpixel.tv.MainActivity;
import cn.zenledor.landpixel.tv.R;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Slideshow, keys, touch, favorites and exit: the app's own paths against the stub server, then the rules. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own Launch, and tearDown
     * closes it afterwards.
     */
    private final Launch app = new Launch();

    @After
    public void tearDown() {
        app.close();
    }

    /** Starts against the stub server and waits until the splash has just gone. */
    private MainActivity started() throws Exception {
        MainActivity a = app.start("wait:5");
        settle(a);
        // Callers index wallpapers with currentIndex, so a start that never chose a slide fails
        // here.
        assertTrue(a.currentIndex >= 0);
        return a;
    }

    /** Lets app time pass in half seconds (at most 20 s) until the splash is gone and no load is pending. */
    private void settle(MainActivity a) throws Exception {
        // Runs up to 40 half-second steps, which is at most 20 s of app time. The loop stops early
        // once the splash is gone and pendingIndex is below zero, and the assert after it fails if
        // the splash never cleared.
        for (int i = 0; i < 40 && (a.splashActive || a.pendingIndex >= 0); i++) app.steps("wait:0.5");
        assertFalse(a.splashActive);
    }

    private static SharedPreferences prefs(MainActivity a) {
        // This is the preferences file where the activity saves its last-shown keys and content
        // source; mode 0 is private.
        return a.getSharedPreferences("landpixel_settings", 0);
    }

    @Test
    public void autoAdvanceMovesOnAfterTheDwellAndSavesThePositionButANewDayRedraws() throws Exception {
        MainActivity a = started();
        int first = a.currentIndex;
        // The slide must not move within 11 s but must have moved by 13 s, so the advance falls
        // between those two marks after the splash clears.
        app.steps("wait:11");
        assertEquals(first, a.currentIndex);
        app.steps("wait:2");
        settle(a);
        // The advance wraps: with 5 wallpapers and first = 4, next is (4 + 1) % 5 = 0.
        int next = (first + 1) % a.wallpapers.size();
        assertEquals(next, a.currentIndex);
        // The position is saved per group under last_shown_ plus the group name, as "id:" plus the
        // wallpaper id.
        assertEquals("id:" + a.wallpapers.get(next).id, prefs(a).getString("last_shown_" + a.currentGroup, null));

        app.steps("wait:5");
        // Backdating currentDate and firing the advance runnable by hand simulates a day change.
        // The index must stay put and currentDate must be refreshed to today instead of stepping
        // on.
        a.currentDate = "2000-01-01";
        a.autoAdvanceRunnable.run();
        app.steps("wait:2");
        assertEquals(next, a.currentIndex);
        assertEquals(MainActivity.currentDateString(), a.currentDate);
    }

    @Test
    public void rightThenLeftStepAndTheSplashSwallowsThem() throws Exception {
        MainActivity a = app.start("wait:3");
        assertTrue(a.splashActive);
        int first = a.currentIndex;
        // All four keys arrive while the splash is up, so none of them may move the index, queue a
        // load (pendingIndex stays -1) or open the panel.
        app.steps("key:DPAD_RIGHT key:MEDIA_NEXT key:DPAD_LEFT key:MENU wait:1");
        assertEquals(first, a.currentIndex);
        assertEquals(-1, a.pendingIndex);
        assertFalse(a.settingsPanel.isVisible());

        settle(a);
        // Once the splash is gone, one right press steps forward by one with wrap-around, and one
        // left press returns to the start.
        app.steps("key:DPAD_RIGHT wait:0.5");
        settle(a);
        assertEquals((first + 1) % a.wallpapers.size(), a.currentIndex);
        app.steps("key:DPAD_LEFT wait:0.5");
        settle(a);
        assertEquals(first, a.currentIndex);
        // MENU toggles the panel: the first press shows it and the second hides it.
        app.steps("key:MENU");
        assertTrue(a.settingsPanel.isVisible());
        app.steps("key:MENU");
        assertFalse(a.settingsPanel.isVisible());
    }

    @Test
    public void aRightThirdTapStepsAndAMiddleDoubleTapOpensThePanel() throws Exception {
        MainActivity a = started();
        int first = a.currentIndex;
        // On a 1920-wide screen, x = 1800 lies in the right third (past 1280) and x = 960 is the
        // middle.
        app.steps("tap:1800,540 wait:0.5");
        settle(a);
        assertEquals((first + 1) % a.wallpapers.size(), a.currentIndex);
        // A step tap also brings up the gear with non-zero alpha, but it does not open the panel.
        assertEquals(View.VISIBLE, a.gearView.getVisibility());
        assertTrue(a.gearView.getAlpha() > 0f);
        assertFalse(a.settingsPanel.isVisible());
        // Two middle taps 0.2 s apart count as a double tap.
        app.steps("tap:960,540 wait:0.2 tap:960,540 wait:0.5");
        assertTrue(a.settingsPanel.isVisible());
    }

    @Test
    public void aHeldCenterAddsAFavoriteAndASecondHoldRemovesIt() throws Exception {
        MainActivity a = started();
        Wallpaper shown = a.wallpapers.get(a.currentIndex);
        // The test reads the favorites file straight from disk to check what was persisted.
        File file = new File(a.getFilesDir(), "landpixel/favorites.json");
        app.steps("hold:DPAD_CENTER");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, json.getInt("version"));
        assertEquals(1, json.getJSONArray("items").length());
        assertEquals(shown.id, json.getJSONArray("items").getJSONObject(0).getLong("id"));
        // The button shows a filled star for a favorite and a hollow one otherwise, and a toast
        // confirms each change.
        assertEquals("★", a.favoriteButton.getText().toString());
        assertEquals(a.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());

        // A short press is not a hold, so the favorite stays and the star stays filled.
        app.steps("key:DPAD_CENTER wait:1");
        assertEquals("★", a.favoriteButton.getText().toString());
        // A second hold removes the favorite: the items array empties, the star goes hollow and
        // the removal toast appears.
        app.steps("hold:DPAD_CENTER,2");
        json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(0, json.getJSONArray("items").length());
        assertEquals("☆", a.favoriteButton.getText().toString());
        assertEquals(a.getString(R.string.favorite_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoBackPressesFinishOneDoesNot() throws Exception {
        MainActivity a = started();
        // With the panel open, BACK only closes it, and exitHintView stays null because no hint
        // has been made yet.
        app.steps("key:MENU key:BACK");
        assertFalse(a.settingsPanel.isVisible());
        assertNull(a.exitHintView);

        // The first BACK on the slideshow shows the hint but does not finish.
        app.steps("key:BACK");
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, a.exitHintView.getVisibility());
        // After 3 s the hint is hidden, so the next BACK counts as a first press again.
        app.steps("wait:3");
        assertEquals(View.GONE, a.exitHintView.getVisibility());
        app.steps("key:BACK");
        assertFalse(a.isFinishing());
        // Two presses 1 s apart fall inside the window, so the activity finishes.
        app.steps("wait:1 key:BACK");
        assertTrue(a.isFinishing());
    }

    private static Wallpaper wp(long id) {
        // Every field besides id, URL and title is blank or fixed.
        return new Wallpaper(id, "2026-01-01", "http://x/" + id + ".jpg", "", "", false, "", "", "t" + id, "", "", "", "",
                "", "", "", "", "", "", "", "", "", 1L, "");
    }

    /** An activity that is attached but not created: no views, no server, and alive=false drops runIo tasks. */
    private static MainActivity bare() {
        // get() returns the activity without creating it, so each test sets the fields it needs by
        // hand.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).get();
        a.alive = false;
        return a;
    }

    @Test
    public void findStartIndexResumesAfterTheSavedKeyWrappingElseStaysInRange() {
        MainActivity a = bare();
        List<Wallpaper> list = Arrays.asList(wp(1), wp(2), wp(3), wp(0));
        // An empty list yields 0.
        assertEquals(0, a.findStartIndex(Collections.emptyList(), "g"));
        // With no saved key, the start may vary between calls (checked 20 times), but it must stay
        // within 0..3.
        for (int i = 0; i < 20; i++) {
            int start = a.findStartIndex(list, "g");
            assertTrue(start >= 0 && start < 4);
        }
        // A saved "id:2" resumes after wp(2), at index 2. A "url:" key that matches wp(0), the
        // last item, wraps to index 0.
        prefs(a).edit().putString("last_shown_g", "id:2").commit();
        assertEquals(2, a.findStartIndex(list, "g"));
        prefs(a).edit().putString("last_shown_g", "url:http://x/0.jpg").commit();
        assertEquals(0, a.findStartIndex(list, "g"));
        // An id not in the list falls back to an in-range start.
        prefs(a).edit().putString("last_shown_g", "id:99").commit();
        int start = a.findStartIndex(list, "g");
        assertTrue(start >= 0 && start < 4);
    }

    @Test
    public void showWallpaperWrapsNegativeAndPastTheEndIndexes() {
        MainActivity a = bare();
        a.wallpapers = Arrays.asList(wp(1), wp(2), wp(3), wp(4), wp(5));
        // Indexes wrap modulo the size even when negative: -1 gives 4, 5 gives 0, -7 gives 3
        // (since -7 mod 5 = 3), and 12 gives 2.
        a.showWallpaper(-1, true);
        assertEquals(4, a.pendingIndex);
        a.showWallpaper(5, true);
        assertEquals(0, a.pendingIndex);
        a.showWallpaper(-7, true);
        assertEquals(3, a.pendingIndex);
        a.showWallpaper(12, true);
        assertEquals(2, a.pendingIndex);
    }

    @Test
    public void favoritesKeepTheNewestFiveHundredWithoutDuplicates() throws Exception {
        MainActivity a = bare();
        a.favoritesStore = new FavoritesStore(a);
        List<Wallpaper> many = new ArrayList<>();
        // The favorites list starts full at 500.
        for (int i = 1; i <= 500; i++) many.add(wp(i));
        a.favorites = many;
        a.wallpapers = Collections.singletonList(wp(1000));
        a.currentIndex = 0;
        // Adding wp(1000) puts it first and drops the oldest, so the saved order is 1000 followed
        // by 1..499.
        a.toggleFavorite();
        List<Wallpaper> loaded = a.favoritesStore.loadFavorites();
        assertEquals(500, loaded.size());
        assertEquals(1000, loaded.get(0).id);
        assertEquals(499, loaded.get(499).id);

        // The file holds 502 entries with id 7 twice. Loading keeps the first 7 and drops the
        // later one, which leaves 501 entries, then caps at 500, so the list ends at id 500.
        JSONArray items = new JSONArray();
        items.put(FavoritesStore.wallpaperToJson(wp(7)));
        for (int i = 1; i <= 501; i++) items.put(FavoritesStore.wallpaperToJson(wp(i)));
        Files.write(a.favoritesStore.favoritesFile.toPath(),
                new JSONObject().put("version", 1).put("items", items).toString().getBytes(StandardCharsets.UTF_8));
        loaded = a.favoritesStore.loadFavorites();
        assertEquals(500, loaded.size());
        assertEquals(7, loaded.get(0).id);
        assertEquals(1, loaded.get(1).id);
        assertEquals(500, loaded.get(499).id);
    }

    @Test
    public void removingAPlayingFavoriteShowsTheNextAndRemovingTheLastGoesBackToTheYear() {
        MainActivity a = bare();
        a.favoritesStore = new FavoritesStore(a);
        a.statusView = new TextView(a);
        a.contentSource = ContentSource.FAVORITES;
        // Both fields point at one list, as they do while favorites are playing.
        a.favorites = a.wallpapers = Arrays.asList(wp(1), wp(2), wp(3));
        a.currentIndex = 1;
        // Removing wp(2) at index 1 leaves [1, 3] and queues index 1, which is now wp(3).
        a.toggleFavorite();
        assertEquals(Arrays.asList(1L, 3L), Arrays.asList(a.wallpapers.get(0).id, a.wallpapers.get(1).id));
        assertEquals(1, a.pendingIndex);
        a.currentIndex = 1;
        a.pendingIndex = -1;
        // Removing the item at the end (index 1 of [1, 3]) wraps the queued index to 0.
        a.toggleFavorite();
        assertEquals(0, a.pendingIndex);
        a.currentIndex = 0;
        // Removing the last favorite switches the source to YEAR and saves "year" under
        // content_source.
        a.toggleFavorite();
        assertEquals(ContentSource.YEAR, a.contentSource);
        assertEquals("year", prefs(a).getString("content_source", null));
    }
}
