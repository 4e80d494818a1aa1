import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import app.layout.ContentSource;
import app.layout.SettingsOverlay;
import cn.zenledor.landpixel.tv.MainActivity;
import cn.zenledor.landpixel.tv.R;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings panel: MainActivity with the real SettingsOverlay, driven by keys against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest {
    private final Launch app = new Launch();

    @After
    public void tearDown() {
        app.close();
    }

    private MainActivity start() throws Exception {
        return app.start("wait:10");
    }

    private SharedPreferences prefs() {
        return app.activity().getSharedPreferences("landpixel_settings", 0);
    }

    @Test
    public void menuOpensAndPausesTheSlideshowBackClosesAndResumesIt() throws Exception {
        MainActivity activity = start();
        SettingsOverlay panel = activity.settingsPanel;
        app.steps("key:MENU wait:1");
        assertTrue(panel.isVisible());
        assertEquals(View.VISIBLE, panel.overlay.getVisibility());
        int index = activity.currentIndex;
        app.steps("wait:14");
        assertEquals(index, activity.currentIndex);
        app.steps("key:BACK wait:1");
        assertFalse(panel.isVisible());
        assertEquals(View.GONE, panel.overlay.getVisibility());
        app.steps("wait:13");
        assertNotEquals(index, activity.currentIndex);
    }

    @Test
    public void templateScaleCacheAndDwellChoicesAreSavedAndApplied() throws Exception {
        MainActivity activity = start();
        // Template: the second preview (pure) is saved and the current card drawn again in it.
        Bitmap before = activity.currentBitmap;
        int index = activity.currentIndex;
        app.steps("key:MENU key:DPAD_CENTER key:DPAD_RIGHT key:DPAD_CENTER wait:2");
        assertEquals("pure", prefs().getString("template", null));
        assertEquals(index, activity.currentIndex);
        assertNotSame(before, activity.currentBitmap);
        // Text scale: auto, 0.5, ... 0.8 is the fourth row below auto.
        app.steps("key:DPAD_DOWN key:DPAD_DOWN key:DPAD_DOWN key:DPAD_CENTER"
                + " key:DPAD_DOWN key:DPAD_DOWN key:DPAD_DOWN key:DPAD_DOWN key:DPAD_CENTER wait:1");
        assertFalse(prefs().getBoolean("scale_auto", true));
        assertEquals(0.8f, prefs().getFloat("scale", 0f), 0.001f);
        // Clear cache: the image files go, and the toast tells their size in MB.
        File[] images = activity.imageCache.cacheDir.listFiles();
        assertTrue(images.length > 0);
        long bytes = 0;
        for (File f : images) bytes += f.length();
        app.steps("key:DPAD_DOWN key:DPAD_DOWN key:DPAD_CENTER key:DPAD_CENTER wait:1");
        assertEquals(0, activity.imageCache.cacheDir.listFiles().length);
        assertEquals(activity.getString(R.string.cache_cleared, bytes / 1024 / 1024), ShadowToast.getTextOfLatestToast());
        // Dwell: 8 s (the row above the default 12 s) is saved and times the next advance after closing.
        app.steps("key:DPAD_UP key:DPAD_UP key:DPAD_UP key:DPAD_CENTER key:DPAD_UP key:DPAD_CENTER key:MENU wait:1");
        assertEquals(8000, prefs().getInt("dwell_ms", 0));
        index = activity.currentIndex;
        app.steps("wait:9");
        assertNotEquals(index, activity.currentIndex);
    }

    @Test
    public void theOtherYearLoadsOnCloseAndAFailedLoadRestoresThePreviousSource() throws Exception {
        MainActivity activity = start();
        assertTrue(activity.wallpapers.get(0).date.startsWith("2026"));
        // Content rows: 2025, 2026 (playing), favorites. Choosing 2025 loads nothing yet.
        app.steps("key:MENU key:DPAD_DOWN key:DPAD_CENTER key:DPAD_UP key:DPAD_CENTER wait:1");
        assertEquals(2025, prefs().getInt("content_year", 0));
        assertTrue(activity.wallpapers.get(0).date.startsWith("2026"));
        // Closing with the server down: 2025 was never cached, so the switch fails and 2026 stays.
        app.steps("server:stop key:MENU wait:3");
        assertEquals(ContentSource.YEAR, activity.contentSource);
        assertEquals(0, activity.contentYear);
        assertTrue(activity.wallpapers.get(0).date.startsWith("2026"));
        String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertTrue(toast, toast.startsWith(activity.getString(R.string.source_switch_failed, "")));
        // The choice is still saved: the next close loads 2025.
        app.steps("server:start key:MENU wait:1 key:MENU wait:3");
        assertEquals(2025, activity.contentYear);
        assertEquals(5, activity.wallpapers.size());
        for (app.dump.Wallpaper w : activity.wallpapers) assertTrue(w.date, w.date.startsWith("2025"));
        assertEquals(activity.getString(R.string.source_year_toast, 2025), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingAnOrientationTurnsTheRootAndResizesPanelLoaderAndCard() throws Exception {
        MainActivity activity = start();
        // Orientation rows: landscape, left, right.
        app.steps("key:MENU key:DPAD_DOWN key:DPAD_DOWN key:DPAD_DOWN key:DPAD_DOWN key:DPAD_CENTER"
                + " key:DPAD_DOWN key:DPAD_CENTER wait:2");
        assertEquals("left", prefs().getString("screen_orientation", null));
        assertEquals(270f, activity.rootView.getRotation(), 0f);
        assertEquals(1080, activity.rootView.getLayoutParams().width);
        assertEquals(1080, activity.pipeline.width);
        assertEquals(1080, activity.currentBitmap.getWidth());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.settingsPanel.detailPanel.getLayoutParams();
        assertTrue(lp.leftMargin + lp.width <= 1080);
    }

    @Test
    public void hiddenPanelIgnoresCloseFavoritesAreRefusedWhenEmptyClassicTemplatesNotWhenRotated() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("landpixel_settings", 0).edit()
                .putString("screen_orientation", "right").commit();
        MainActivity activity = start();
        SettingsOverlay panel = activity.settingsPanel;
        // Closing the hidden panel must not run its close path (which would switch to the changed year).
        prefs().edit().putInt("content_year", 2025).commit();
        int generation = activity.loadGeneration;
        panel.setVisible(false);
        app.steps("wait:1");
        assertFalse(panel.isHiding);
        assertEquals(generation, activity.loadGeneration);
        prefs().edit().remove("content_year").commit();
        // Rotated: both classic previews are unavailable; choosing one keeps the template and shows the hint.
        app.steps("key:MENU key:DPAD_CENTER wait:1");
        for (int i = 0; i < panel.rows.size(); i++) assertEquals("row " + i, i != 2 && i != 3, panel.rows.get(i).enabled);
        app.steps("key:DPAD_RIGHT key:DPAD_RIGHT key:DPAD_CENTER wait:0.5");
        assertNull(prefs().getString("template", null));
        assertEquals(2, panel.panelState);
        assertEquals(View.VISIBLE, panel.hintView.getVisibility());
        assertTrue(panel.hintView.getText().toString().contains("经典（右）"));
        // No favorites saved: the favorites row is refused with its message and the source stays.
        app.steps("key:BACK key:DPAD_DOWN key:DPAD_CENTER key:DPAD_DOWN key:DPAD_CENTER wait:0.5");
        assertEquals("收藏夹为空：主界面长按 OK 收藏当前照片", ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("content_source", null));
        assertEquals(2, panel.panelState);
    }
}
