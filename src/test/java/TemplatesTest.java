/*
 * Renders the card templates and checks the helpers they rest on. The first test starts the app
 * against the stub server and takes a landscape and a portrait wallpaper. For each one it saves
 * every CardKind key as the template preference and calls renderTemplate with a synthetic photo.
 * Each card must be 1920x1080, have more than 100 distinct colors and differ in pixels from every
 * other template for that orientation. The remaining tests call the renderer, layout, lunar
 * calendar and text helpers directly with fixed inputs and compare against worked values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import app.calendar.LunarCalendar;
import app.calendar.LunarDate;
import app.dump.Wallpaper;
import app.image.Photo;
import app.layout.CardKind;
import app.layout.CardRenderer;
import app.layout.GlassOptions;
import app.layout.GlassPhotoRect;
import app.layout.PanelWidths;
import app.layout.PortraitOptions;
import app.layout.PortraitTriptychLayout;
import app.layout.PosterRenderer;
import app.layout.RenderContext;
import app.layout.TextRendererKt;
import cn.zenledor.landpixel.tv.MainActivity;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card templates: the seven cards through MainActivity.renderTemplate, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {
    private final Launch app = new Launch();

    @After
    public void tearDown() {
        app.close();
    }

    private static SharedPreferences prefs() {
        // The renderer reads its template, scale and orientation keys from this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("landpixel_settings", Context.MODE_PRIVATE);
    }

    /** A made-up photo: a vertical gradient with a disc, so every layout has something to show. */
    private static Photo photo(int width, int height) {
        // The gradient plus the disc gives many distinct colors, which the blank-card check
        // counts.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, height, Color.rgb(40, 70, 130), Color.rgb(230, 180, 90), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(null);
        paint.setColor(Color.rgb(250, 240, 200));
        // The disc is centred a quarter of the way along each side, with a radius of a sixth of
        // the shorter side.
        canvas.drawCircle(width / 4f, height / 4f, Math.min(width, height) / 6f, paint);
        return new Photo(bitmap, width, height);
    }

    private static int[] pixels(Bitmap card) {
        int[] px = new int[card.getWidth() * card.getHeight()];
        // The stride equals the width, so px holds the rows back to back.
        card.getPixels(px, 0, card.getWidth(), 0, 0, card.getWidth(), card.getHeight());
        return px;
    }

    @Test
    public void eachTemplateRendersItsOwnFullCardForALandscapeAndAPortraitPhoto() throws Exception {
        MainActivity activity = app.start("wait:8");
        for (boolean vertical : new boolean[]{false, true}) {
            Wallpaper wallpaper = null;
            // Takes the first wallpaper with the wanted orientation.
            for (Wallpaper w : activity.wallpapers) if (w.vertical == vertical && wallpaper == null) wallpaper = w;
            // The photo's shape matches the wallpaper's: 1600x900 for landscape and 900x1600 for
            // portrait.
            Photo photo = vertical ? photo(900, 1600) : photo(1600, 900);
            Set<Integer> seen = new HashSet<>();
            for (CardKind kind : CardKind.entries) {
                prefs().edit().putString("template", kind.key).commit();
                Bitmap card = activity.renderTemplate(wallpaper, photo);
                String what = kind.key + (vertical ? " portrait" : " landscape");
                assertEquals(what, 1920, card.getWidth());
                assertEquals(what, 1080, card.getHeight());
                int[] px = pixels(card);
                // More than 100 distinct colors rules out a blank or single-color card.
                assertTrue(what + " is blank", new HashSet<>(Arrays.asList(Arrays.stream(px).boxed().toArray(Integer[]::new))).size() > 100);
                // A repeated pixel hash means two templates drew the same card. seen is rebuilt
                // for each orientation, so only cards of the same orientation are compared.
                assertTrue(what + " looks like another template", seen.add(Arrays.hashCode(px)));
            }
        }
        // A manual text scale (as the panel saves it) changes the card the classic template draws.
        Wallpaper wallpaper = activity.wallpapers.get(0);
        Photo photo = photo(1600, 900);
        prefs().edit().putString("template", CardKind.CLASSIC_RIGHT.key).commit();
        int autoHash = Arrays.hashCode(pixels(activity.renderTemplate(wallpaper, photo)));
        // The auto-scaled render above is the baseline, and the three keys written here switch to
        // a manual 1.5.
        prefs().edit().putInt("scale_version", 2).putBoolean("scale_auto", false).putFloat("scale", 1.5f).commit();
        assertNotEquals(autoHash, Arrays.hashCode(pixels(activity.renderTemplate(wallpaper, photo))));
    }

    @Test
    public void lunarCalendarGivesKnownDatesLeapMonthsIncluded() {
        // Chinese New Year 2023 is Jan 22; its leap second month starts Mar 22.
        assertEquals(new LunarDate(2023, 1, 1, false, 2), LunarCalendar.fromSolar(2023, 1, 22));
        LunarDate leap = LunarCalendar.fromSolar(2023, 3, 22);
        assertEquals(new LunarDate(2023, 2, 1, true, 2), leap);
        assertEquals("癸卯年 闰二月初一", LunarCalendar.format(leap));
        assertEquals("乙巳年 闰六月初一", LunarCalendar.format(LunarCalendar.fromSolar(2025, 7, 25)));
        // New Year's Eves: the lunar year is still the old one, with 30 and 29 days in the last month.
        assertEquals(new LunarDate(2023, 12, 30, false, 2), LunarCalendar.fromSolar(2024, 2, 9));
        assertEquals("癸卯年 腊月三十", LunarCalendar.format(LunarCalendar.fromSolar(2024, 2, 9)));
        assertEquals("甲辰年 腊月廿九", LunarCalendar.format(LunarCalendar.fromSolar(2025, 1, 28)));
        assertEquals("甲辰年 正月初十", LunarCalendar.format(LunarCalendar.fromSolar(2024, 2, 19)));
        assertEquals("甲辰年 正月二十", LunarCalendar.format(LunarCalendar.fromSolar(2024, 2, 29)));
        assertEquals("丁未年 九月廿一", LunarCalendar.format(LunarCalendar.fromSolar(2027, 10, 20)));
        // A day past the month's end rolls over; a month or day out of range gives null.
        assertEquals(LunarCalendar.fromSolar(2024, 3, 1), LunarCalendar.fromSolar(2024, 2, 30));
        assertNull(LunarCalendar.fromSolar(2024, 13, 1));
        assertNull(LunarCalendar.fromSolar(2024, 0, 1));
        assertNull(LunarCalendar.fromSolar(2024, 5, 0));
    }

    @Test
    public void normalizeScaleRoundsToTenthsWithinHalfToDouble() {
        // Rounds half up to one decimal: 1.234 gives 1.2 and 1.25 gives 1.3. 0.84 / 0.7 is not
        // exactly 1.2 in floating point, yet it still gives 1.2.
        assertEquals(1.2, CardRenderer.normalizeScale(1.234), 0);
        assertEquals(1.3, CardRenderer.normalizeScale(1.25), 0);
        assertEquals(1.2, CardRenderer.normalizeScale(0.84 / 0.7), 0);
        // Results are clamped to 0.5..2.0: 3.0 gives 2.0, 1.96 rounds to 2.0, and 0.3 gives 0.5.
        assertEquals(2.0, CardRenderer.normalizeScale(3.0), 0);
        assertEquals(2.0, CardRenderer.normalizeScale(1.96), 0);
        assertEquals(0.5, CardRenderer.normalizeScale(0.3), 0);
        // Zero, negative, NaN and infinite inputs all give the default 1.0.
        for (double bad : new double[]{0, -2, Double.NaN, Double.POSITIVE_INFINITY}) {
            assertEquals("" + bad, 1.0, CardRenderer.normalizeScale(bad), 0);
        }
    }

    @Test
    public void glassRectAndTriptychPanelsMatchTheirWorkedExamples() {
        // A 3000x2000 photo (3:2) on 1920x1080: width 1305 and height 870 keep 3:2, and x = (1920
        // - 1305) / 2 = 307.5. The top margin 77, the height 870 and marginBottom 133 add up to
        // 1080.
        GlassPhotoRect rect = CardRenderer.resolveDimensions(new GlassOptions(1920, 1080, 3000, 2000, 0.7, null));
        assertEquals(307.5, rect.x, 1e-9);
        assertEquals(77, rect.y, 1e-9);
        assertEquals(1305, rect.width, 1e-9);
        assertEquals(870, rect.height, 1e-9);
        assertEquals(133, rect.marginBottom, 1e-9);
        // A 1080x1920 photo on 3840x2160 gives sides of 1288.5 each and a middle of 1215, which
        // equals 2160 × 1080 / 1920. The three panels sum to 3792.
        PortraitTriptychLayout layout = CardRenderer.buildPanelLayout(new PortraitOptions(3840, 2160, 1080, 1920, null, null, null, null, null));
        PanelWidths widths = layout.panelWidths;
        assertEquals(1288.5, widths.left, 1e-9);
        assertEquals(1215, widths.middle, 1e-9);
        assertEquals(1288.5, widths.right, 1e-9);
        assertEquals(3, layout.panels.size());
        assertNull(layout.logo);
    }

    @Test
    public void normalizeValueTreatsBlanksNoneNaAndDashesAsMissing() {
        // Blank text, whitespace, 无, N/A in either case and runs of dash-like characters all
        // normalize to empty.
        for (String missing : new String[]{"", "   ", "无", " 无 ", "N/A", "n/a", "-", "—–－-"}) {
            assertEquals("[" + missing + "]", "", PosterRenderer.normalizeValue(missing));
        }
        // Other values are only trimmed, so 无线, which just starts with 无, and a signed number such
        // as -5 are kept.
        assertEquals("Sony A7", PosterRenderer.normalizeValue(" Sony A7 "));
        assertEquals("无线", PosterRenderer.normalizeValue("无线"));
        assertEquals("-5", PosterRenderer.normalizeValue("-5"));
    }

    @Test
    public void classicTemplatesFallBackToSimpleOnlyWhenRotated() {
        Context context = RuntimeEnvironment.getApplication();
        // The upright orientation keeps classic_right. A left or right rotation swaps either
        // classic template to SIMPLE and returns true. A non-classic template is left as it is and
        // returns false.
        prefs().edit().putString("screen_orientation", "up").putString("template", "classic_right").commit();
        assertFalse(PosterRenderer.resetClassicTemplate(context));
        assertEquals(CardKind.CLASSIC_RIGHT, PosterRenderer.getTemplate(context));
        prefs().edit().putString("screen_orientation", "left").commit();
        assertTrue(PosterRenderer.resetClassicTemplate(context));
        assertEquals(CardKind.SIMPLE, PosterRenderer.getTemplate(context));
        prefs().edit().putString("screen_orientation", "right").putString("template", "classic_left").commit();
        assertTrue(PosterRenderer.resetClassicTemplate(context));
        assertEquals(CardKind.SIMPLE, PosterRenderer.getTemplate(context));
        prefs().edit().putString("template", "glass_info").commit();
        assertFalse(PosterRenderer.resetClassicTemplate(context));
        assertEquals(CardKind.GLASS_INFO, PosterRenderer.getTemplate(context));
    }

    @Test
    public void lineBreaksKeepSurrogatePairsWhole() {
        // The emoji is one code point stored as two UTF-16 chars, so a break between those chars
        // would split the pair.
        Paint paint = new Paint();
        paint.setTypeface(android.graphics.Typeface.DEFAULT);
        // A 1 px width closes a line before every code point.
        assertEquals(Arrays.asList("a", "\uD83C\uDF04", "b"), TextRendererKt.splitIntoLines(paint, "a\uD83C\uDF04b", 1f, 400, 20f));
    }

    @Test
    public void aRenderContextWithoutAContextHashesLikeAnEqualOne() {
        Canvas canvas = new Canvas();
        Wallpaper wallpaper = new Wallpaper(1L, "2026-01-01", "http://x/1.jpg", "", "", false, "", "", "t", "", "", "", "",
                "", "", "", "", "", "", "", "", "", 1L, "");
        // Both contexts share one Canvas and one Wallpaper instance and pass null for the Context.
        RenderContext a = new RenderContext(null, canvas, wallpaper, null, null, 1920, 1080, null, null, true);
        RenderContext b = new RenderContext(null, canvas, wallpaper, null, null, 1920, 1080, null, null, true);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
    }
}
