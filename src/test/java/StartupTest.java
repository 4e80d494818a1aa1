/*
 * Checks the app's start and first load. Four tests launch MainActivity through the Launch helper:
 * online, offline after a cached run, offline with nothing cached, and with a base URL passed as
 * an intent extra. The rest exercise the pieces under that path directly. Catalog JSON is built by
 * collection and catalog and parsed by DevRenderDump.parseCatalog. Year answers come from
 * yearText, with dates offset from today, so no result depends on the run date. The direct tests
 * cover collection choice, the starting day of a year, the cached-year fallback, HTTP errors and
 * thumbnail URLs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import app.calendar.ApiClient;
import app.dump.Catalog;
import app.dump.ContentLoadResult;
import app.dump.ContentRepository;
import app.dump.DateUtils;
import app.dump.DevRenderDump;
import app.dump.Wallpaper;
import app.image.ImageCache;
import app.image.ThumbnailUrls;
import app.image.WallpaperLoader;
import app.security.AppException;
import cn.zenledor.landpixel.tv.R;
import cn.zenledor.landpixel.tv.MainActivity;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start and first load: the app's own start path against the stub gallery server, and the rules under it. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final Launch app = new Launch();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void firstLoadShowsARenderedWallpaperAndCachesBothAnswers() throws Exception {
        // After 8 s of app time, the stub's five wallpapers are loaded and the first is rendered
        // 1920 px wide.
        MainActivity activity = app.start("wait:8");
        assertEquals(5, activity.wallpapers.size());
        assertNotNull(activity.currentBitmap);
        assertEquals(1920, activity.currentBitmap.getWidth());
        // Both answers reach disk: summary.json and exactly one year file. The year file is named
        // with the collection id, a dash and the version, as the 12-v1.json file below also shows.
        File dir = new File(activity.getFilesDir(), "landpixel");
        assertTrue(new File(dir, "summary.json").length() > 0);
        String[] years = new File(dir, "years").list();
        assertEquals(1, years.length);
        assertTrue(years[0], years[0].startsWith("102-"));
        // Each finished prefetch leaves pending, so its URL can be queued again.
        for (int i = 0; i < 50 && !activity.pipeline.pending.isEmpty(); i++) Thread.sleep(100);
        assertTrue(activity.pipeline.pending.isEmpty());
    }

    @Test
    public void offlineWithACacheShowsTheCachedWallpapersAndTheOfflineStatus() throws Exception {
        // The first run fills the cache, then the server stops and the app relaunches. 12 s later
        // the five cached wallpapers are shown and the status line carries the offline text.
        MainActivity activity = app.start("wait:8 server:stop relaunch wait:12");
        assertFalse(activity.splashActive);
        assertEquals(5, activity.wallpapers.size());
        assertNotNull(activity.currentBitmap);
        assertEquals(View.VISIBLE, activity.statusView.getVisibility());
        assertEquals(activity.getString(R.string.status_offline), activity.statusView.getText().toString());
    }

    @Test
    public void offlineWithNoCacheShowsTheConnectErrorOnTheSplash() throws Exception {
        // Binding port 0 picks a free port. Closing the socket leaves nothing listening there, so
        // the app's requests cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            app.port = socket.getLocalPort();
        }
        app.launch();
        app.steps("wait:7");
        MainActivity activity = app.activity();
        // With no cache, the splash stays up with an empty list, and its error text joins the
        // prefix string with the connect-error string.
        assertTrue(activity.splashActive);
        assertTrue(activity.wallpapers.isEmpty());
        assertEquals(activity.getString(R.string.splash_error_prefix, activity.getString(R.string.splash_error_connect)),
                activity.splashErrorText.getText().toString());
    }

    @Test
    public void baseUrlExtraIsSavedTrimmedAndUsedByALaterLaunchWithoutIt() throws Exception {
        app.startServer();
        String url = app.server.baseUrl();
        // With passBaseUrl off, the only URL the app receives is the extra, padded with spaces on
        // both sides.
        app.passBaseUrl = false;
        app.extras.add("baseUrl= " + url + " ");
        app.launch();
        // The value is saved trimmed under base_url in the landpixel_dev preferences.
        assertEquals(url, app.activity().getSharedPreferences("landpixel_dev", 0).getString("base_url", null));
        app.extras.clear();
        // The relaunch carries no extra, so the client URL, the five wallpapers and freshData all
        // come from the saved value and the live server.
        app.steps("relaunch wait:3");
        MainActivity activity = app.activity();
        assertNull(activity.getIntent().getStringExtra("baseUrl"));
        assertEquals(url, activity.wallpaperRepository.apiClient.baseUrl);
        assertEquals(5, activity.wallpapers.size());
        assertTrue(activity.freshData);
    }

    // ---- rules the start path rests on ----

    private static JSONObject collection(long id, String showName, int type) throws Exception {
        // Every collection gets version v2 and one day. showname carries the year text, and only
        // type 1 counts as a year collection in pickCollection.
        return new JSONObject().put("id", id).put("name", "c" + id).put("showname", showName).put("type", type)
                .put("version", "v2").put("days", 1);
    }

    private static Catalog catalog(JSONObject... collections) throws Exception {
        // All collections go into one series with id 1.
        JSONObject series = new JSONObject().put("id", 1).put("collections", new JSONArray(java.util.Arrays.asList(collections)));
        return DevRenderDump.parseCatalog(new JSONObject().put("series", new JSONArray().put(series)));
    }

    @Test
    public void pickCollectionTakesTheAskedYearElseThisYearElseTheLatestYearCollection() throws Exception {
        // The year is taken from today's date so the cases hold in any year.
        int y = Integer.parseInt(DateUtils.todayDate().substring(0, 4));
        Catalog withThisYear = catalog(collection(1, "" + (y - 1), 1), collection(2, "" + y, 1), collection(3, "" + (y + 5), 2));
        // An asked year must match exactly: y - 1 finds collection 1, and y - 3 gives null with no
        // fallback.
        assertEquals(1, ContentRepository.pickCollection(withThisYear, y - 1).collectionId);
        assertNull(ContentRepository.pickCollection(withThisYear, y - 3));
        // With no year asked, the collection for this year wins.
        assertEquals(2, ContentRepository.pickCollection(withThisYear, null).collectionId);
        // No collection for this year: the latest type-1 year, the first of a tie; type 2 never counts.
        Catalog withoutThisYear = catalog(collection(4, "" + (y - 2), 1), collection(5, "" + (y - 1), 1),
                collection(6, "" + (y - 1), 1), collection(7, "" + (y + 3), 2));
        // Collections 5 and 6 tie on y - 1, so the first one, 5, is picked. Collection 7 has a
        // later year but is type 2.
        assertEquals(5, ContentRepository.pickCollection(withoutThisYear, null).collectionId);
    }

    private static String yearText(int... dayOffsets) throws Exception {
        JSONArray items = new JSONArray();
        for (int d : dayOffsets) {
            // Each id is 1000 plus the offset, and each date is today plus the offset in days.
            items.put(new JSONObject().put("id", 1000 + d).put("url", "http://h/" + d + ".jpg")
                    .put("date", LocalDate.parse(DateUtils.todayDate()).plusDays(d).toString()));
        }
        // The items are wrapped under collection, with id 9, which is the shape parseYearResult
        // reads.
        return new JSONObject().put("collection", new JSONObject().put("id", 9).put("showname", "x").put("items", items)).toString();
    }

    private static String pickedDate(String yearText) throws Exception {
        // The day picked is read back through todayIndex.
        ContentLoadResult r = ContentRepository.parseYearResult(catalog(), null, yearText, true);
        return r.wallpapers.get(r.todayIndex).date;
    }

    @Test
    public void parseYearResultStartsAtTodayElseTheLastEarlierElseTheFirstLaterDate() throws Exception {
        LocalDate today = LocalDate.parse(DateUtils.todayDate());
        // Offsets (3, -2, 0) contain today, so today wins. Offsets (3, -5, -2) have no today, so
        // the latest earlier day, -2, wins. Offsets (4, 1) have nothing earlier, so the earliest
        // later day, +1, wins even though it is listed second.
        assertEquals(today.toString(), pickedDate(yearText(3, -2, 0)));
        assertEquals(today.minusDays(2).toString(), pickedDate(yearText(3, -5, -2)));
        assertEquals(today.plusDays(1).toString(), pickedDate(yearText(4, 1)));
    }

    @Test
    public void loadCachedYearFallsBackToAnotherVersionsFileOfTheSameCollection() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        ContentRepository repo = new ContentRepository(activity, new ApiClient("http://127.0.0.1:1/api"));
        int y = Integer.parseInt(DateUtils.todayDate().substring(0, 4));
        JSONObject summary = new JSONObject().put("series", new JSONArray().put(new JSONObject().put("id", 1)
                .put("collections", new JSONArray().put(collection(12, "" + y, 1)))));
        repo.yearsDir.mkdirs();
        // The summary names only collection 12 for this year.
        Files.write(repo.summaryFile.toPath(), summary.toString().getBytes(StandardCharsets.UTF_8));
        // Only an older version of collection 12 is cached (the summary names v2).
        Files.write(new File(repo.yearsDir, "12-v1.json").toPath(), yearText(0, 1).getBytes(StandardCharsets.UTF_8));
        // null asks for the default year. Both entries of the v1 file come back, and fromNetwork
        // is false.
        ContentLoadResult result = repo.loadCachedYear(null);
        assertNotNull(result);
        assertEquals(2, result.wallpapers.size());
        assertFalse(result.fromNetwork);
    }

    @Test
    public void apiClientThrowsAReadableErrorOnANon2xxAnswer() throws Exception {
        app.startServer();
        try {
            // The base URL ends with a slash and the path starts with one. The stub answers 404
            // for collection 999, and the message starts with the status.
            new ApiClient(app.server.baseUrl() + "/").post("/landpixel/posts/getYearBootstrap", new JSONObject().put("collectionId", 999));
            fail("a 404 answer must throw");
        } catch (AppException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 404"));
        }
    }

    @Test
    public void thumbnailUrlsFollowOrientationTemplateAndExistingThumbnails() throws Exception {
        // The mode part follows the size part in every generated spec.
        String mode = "/quality/90/format/webp/strip";
        // Landscape: screen width; portrait: at least 2560 high; the first imageMogr2 part is replaced, other parts kept.
        assertEquals("u.jpg?imageMogr2/thumbnail/1920x" + mode, ThumbnailUrls.thumbnailUrl("", "u.jpg", false, 1920, 1080));
        // The fragment (#f) moves to the end, after the added query.
        assertEquals("u.jpg?imageMogr2/thumbnail/x2560" + mode + "#f", ThumbnailUrls.thumbnailUrl("", "u.jpg#f", true, 1920, 1080));
        // Parameters after the replaced spec (&v=2) are kept after the new one.
        assertEquals("p.jpg?imageMogr2/thumbnail/1920x" + mode + "&v=2",
                ThumbnailUrls.thumbnailUrl("p.jpg?imageMogr2/thumbnail/480x&v=2", "u.jpg", false, 1920, 1080));
        // A thumbnail at least as wide as needed is kept; a URL with another query gets no spec.
        assertEquals("p.jpg?imageMogr2/thumbnail/1920x", ThumbnailUrls.thumbnailUrl("p.jpg?imageMogr2/thumbnail/1920x", "u.jpg", false, 1280, 720));
        // An empty string means no spec could be added.
        assertEquals("", ThumbnailUrls.withMogrSpec("u.jpg?v=1", "thumbnail/100x"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // The loader assumes a 1920x1080 screen. Its executor is shut down in finally so its
        // threads do not outlive the test.
        WallpaperLoader loader = new WallpaperLoader(activity, new ImageCache(activity), 1920, 1080);
        try {
            Wallpaper portrait = DevRenderDump.parsePhoto(new JSONObject().put("url", "u.jpg").put("vertical", 1)
                    .put("preview", "p.jpg?imageMogr2/thumbnail/1600x"));
            // Template codes 1-3 take the default x2560 thumbnail of a portrait; others keep a wide-enough preview.
            assertEquals("p.jpg?imageMogr2/thumbnail/x2560" + mode, loader.resolveUrl(portrait, 1));
            assertEquals("p.jpg?imageMogr2/thumbnail/1600x", loader.resolveUrl(portrait, 0));
            // An unusable URL falls back to the URL itself.
            Wallpaper queried = DevRenderDump.parsePhoto(new JSONObject().put("url", "u.jpg?v=1"));
            assertEquals("u.jpg?v=1", loader.resolveUrl(queried, 0));
        } finally {
            loader.executor.shutdownNow();
        }
    }
}
