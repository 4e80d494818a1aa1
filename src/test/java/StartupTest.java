import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.zenledor.landpixel.tv.MainActivity;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue "start, first load": the app's own start path against the stub gallery server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class StartupTest {
    private final Launch app = new Launch();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void firstLoadShowsARenderedWallpaperAndCachesBothAnswers() throws Exception {
        app.startServer();
        app.launch();
        app.steps("wait:8");
        MainActivity activity = app.activity();
        assertEquals(5, activity.wallpapers.size());
        assertNotNull(activity.currentBitmap);
        assertEquals(1920, activity.currentBitmap.getWidth());
        File dir = new File(activity.getFilesDir(), "landpixel");
        assertTrue(new File(dir, "summary.json").length() > 0);
        String[] years = new File(dir, "years").list();
        assertEquals(1, years.length);
        assertTrue(years[0], years[0].startsWith("102-"));
    }
}
