/*
 * Checks the developer render dump that MainActivity runs when it receives dump extras. A Launch
 * helper provides the intent and the looper stepping; no stub server is started, so no baseUrl
 * extra is sent. The first test writes a synthetic JPEG and expects fifteen 1280x720 PNG cards, a
 * completion toast and a finishing activity. The second feeds bytes that are not an image and
 * expects no output folder, an error toast, display metrics back at 1920x1080 with density 1.0,
 * and keys sent afterwards to have no effect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import cn.zenledor.landpixel.tv.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The developer render dump: MainActivity's dumpDir extras → DevRenderDump.renderAll. */
@RunWith(RobolectricTestRunner.class)
public class RenderDumpTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Used as a helper rather than a runner: its server and port stay unset, so launch() adds only
     * the extras listed by each test.
     */
    private final Launch app = new Launch();

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so the activity is always destroyed.
        app.close();
    }

    @Test
    public void dumpWritesTheFifteenCardsAsPngsAtTheAskedSize() throws Exception {
        // A solid fill plus a circle gives a decodable photo whose 1600x900 size differs from the
        // requested card size.
        Bitmap photo = Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 60, 110));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(240, 200, 120));
        canvas.drawCircle(800, 300, 150, paint);
        File photoFile = tmp.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File dir = new File(tmp.getRoot(), "out");
        // launch() turns dumpWidth and dumpHeight into Integer extras; the paths stay strings.
        app.extras.addAll(Arrays.asList("dumpDir=" + dir, "dumpPhoto=" + photoFile, "dumpWidth=1280", "dumpHeight=720"));
        app.launch();
        // The dump gets 200 ms of looper time, in two 100 ms slices.
        app.steps("wait:0.2");

        String[] names = dir.list();
        // File.list() gives no fixed order, so the names are sorted before the joined comparison.
        Arrays.sort(names);
        assertEquals("classic_left-auto-landscape.png classic_left-s1000-landscape.png classic_right-auto-landscape.png "
                + "classic_right-s0500-landscape.png classic_right-s1000-landscape.png glass-g1000-landscape.png "
                + "glass-g1400-landscape.png glass_frame-g1000-landscape.png glass_frame-g1400-landscape.png "
                + "glass_info-g1000-landscape.png glass_info-g1400-landscape.png pure-auto-landscape.png "
                + "pure-s0500-landscape.png pure-s1000-landscape.png simple-auto-landscape.png", String.join(" ", names));
        for (String name : names) {
            Bitmap card = BitmapFactory.decodeFile(new File(dir, name).getPath());
            assertNotNull(name, card);
            // Every card must be at the requested 1280x720, whatever the photo's own size.
            assertEquals(name, 1280, card.getWidth());
            assertEquals(name, 720, card.getHeight());
        }
        assertEquals("渲染完成 15/15 → " + dir.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertTrue(app.activity().isFinishing());
    }

    @Test
    public void unreadablePhotoFinishesWithoutFilesAndRestoresTheMetrics() throws Exception {
        File bad = tmp.newFile("bad.jpg");
        // These bytes are not an image, so reading the photo fails before any card is rendered.
        Files.write(bad.toPath(), "not an image".getBytes("UTF-8"));
        File dir = new File(tmp.getRoot(), "out");
        // dumpDensity=2.0 becomes a Float extra; the assertions below check that the metrics
        // return to the 1920x1080, density 1.0, 160 dpi screen afterwards.
        app.extras.addAll(Arrays.asList("dumpDir=" + dir, "dumpPhoto=" + bad, "dumpWidth=1280", "dumpHeight=720", "dumpDensity=2.0"));
        app.launch();
        // Keys after the dump reach an activity that built no panel, splash or list.
        app.steps("wait:0.2 key:DPAD_RIGHT key:MENU key:DPAD_CENTER key:BACK");

        MainActivity activity = app.activity();
        assertTrue(activity.isFinishing());
        assertEquals("样张读取失败", ShadowToast.getTextOfLatestToast());
        // The output folder is not created when the photo cannot be read.
        assertFalse(dir.exists());
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        assertEquals(1920, dm.widthPixels);
        assertEquals(1080, dm.heightPixels);
        assertEquals(1.0f, dm.density, 0f);
        assertEquals(160, dm.densityDpi);
    }
}
