/*
 * Starts MainActivity under Robolectric from an Intent built out of the collected extras,
 * optionally backed by a stub ApiServer, then replays textual steps against it. Waits run the
 * paused main looper in slices. Keys and pointers are built as KeyEvent and MotionEvent and sent
 * through the activity. Shots draw the decor view into a PNG. The fields server, port, extras,
 * passBaseUrl and controller are shared by every step, so launch() must run before any step that
 * calls activity(). close() tears down the activity, then the server; other tests drive the same
 * methods directly through start(), steps() and close().
 */
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import cn.zenledor.landpixel.tv.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import stub.ApiServer;

/**
 * Starts the app on a 1920x1080 Robolectric "TV" and plays the steps of the system property
 * launch.steps (whitespace-separated; see README.md). Run by ./start, not by the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * The stub data file and the default screenshot folder are resolved against this; without the
     * basedir property it is the working directory.
     */
    final String base = System.getProperty("basedir", new File("").getAbsolutePath());
    /**
     * Each entry is "key=value", from an extra: step or added by another test; launch() decides
     * the value's type.
     */
    final List<String> extras = new ArrayList<>();
    /** Cleared by the step "nobaseurl": later launches get no baseUrl extra even with a server. */
    boolean passBaseUrl = true;
    ApiServer server;
    /**
     * Kept after server:stop, so server:start and relaunches reuse the baseUrl the app already
     * holds; 0 until a port is picked.
     */
    int port;
    ActivityController<MainActivity> controller;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        String raw = System.getProperty("launch.steps", "").trim();
        // With the property empty, the run waits 20 s and takes one screenshot named "launch".
        List<String> steps = new ArrayList<>(raw.isEmpty() ? Arrays.asList("wait:20", "shot:launch") : Arrays.asList(raw.split("\\s+")));
        // remove() reports whether "noserver" was present and removes only its first occurrence.
        boolean withServer = !steps.remove("noserver");
        for (String s : steps) if (s.startsWith("extra:")) extras.add(s.substring(6));
        // extra: entries must go before the loop, because step() throws on any command it does not
        // know.
        steps.removeIf(s -> s.startsWith("extra:"));
        if (withServer) {
            startServer();
            System.out.println("[launch] stub server at " + server.baseUrl());
        } else {
            // A free port nobody listens on: the app's default server is never called from here.
            try (java.net.ServerSocket free = new java.net.ServerSocket(0)) { port = free.getLocalPort(); }
        }
        try {
            launch();
            System.out.println("[launch] app files: " + activity().getFilesDir());
            for (String step : steps) {
                System.out.println("[launch] step " + step);
                step(step);
            }
        } finally {
            close();
        }
    }

    /** Starts the stub server on the port it had before, or on a free one. */
    void startServer() throws Exception {
        server = ApiServer.start(port, new File(base, "stubs/gallery.json").toPath());
        port = server.port();
    }

    /** Starts the stub server and the app, plays the steps and returns the activity. */
    MainActivity start(String steps) throws Exception {
        startServer();
        launch();
        steps(steps);
        return activity();
    }

    void close() {
        // The null checks let tearDown call this when launch() never ran or the server was already
        // stopped.
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
    }

    MainActivity activity() { return controller.get(); }

    void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (passBaseUrl && (server != null || port > 0)) intent.putExtra("baseUrl", "http://127.0.0.1:" + port + ApiServer.BASE_PATH);
        for (String e : extras) {
            // The split is at the first '=', so a value may itself contain '='; each entry needs
            // at least one '='.
            String k = e.substring(0, e.indexOf('=')), v = e.substring(e.indexOf('=') + 1);
            // Types are tried in order: "true" is a boolean, "1280" an int, "2.0" or ".5" a float;
            // anything else, such as "1e3", stays a string.
            if (v.equals("true") || v.equals("false")) intent.putExtra(k, Boolean.parseBoolean(v));
            else if (v.matches("-?\\d+")) intent.putExtra(k, Integer.parseInt(v));
            else if (v.matches("-?\\d*\\.\\d+")) intent.putExtra(k, Float.parseFloat(v));
            else intent.putExtra(k, v);
        }
        // Frames wait for idle() like any posted message; unpaused, each vsync advances the clock
        // itself and setup() would run every animation (and ~10 s of app time) to its end.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Plays steps such as "wait:5 key:DPAD_RIGHT shot:x" (see README.md). */
    void steps(String steps) throws Exception {
        for (String step : steps.trim().split("\\s+")) step(step);
    }

    void step(String step) throws Exception {
        int colon = step.indexOf(':');
        // A step without a colon is a bare command with an empty argument, as with "nobaseurl" or
        // "relaunch".
        String cmd = colon < 0 ? step : step.substring(0, colon), arg = colon < 0 ? "" : step.substring(colon + 1);
        String[] a = arg.split(",");
        switch (cmd) {
            // Seconds become milliseconds, so "wait:0.2" idles 200 ms.
            case "wait": idle(Math.round(Double.parseDouble(arg) * 1000)); break;
            case "key": key(keyCode(arg), 100); break;
            // "hold:DPAD_RIGHT" with no duration holds for 1000 ms.
            case "hold": key(keyCode(a[0]), a.length > 1 ? Math.round(Double.parseDouble(a[1]) * 1000) : 1000); break;
            case "tap": touch(f(a[0]), f(a[1]), f(a[0]), f(a[1]), 50, 0); break;
            case "longpress": touch(f(a[0]), f(a[1]), f(a[0]), f(a[1]), 1000, 0); break;
            case "fling": touch(f(a[0]), f(a[1]), f(a[2]), f(a[3]), 100, 0); break;
            case "rightclick": touch(f(a[0]), f(a[1]), f(a[0]), f(a[1]), 50, MotionEvent.BUTTON_SECONDARY); break;
            case "shot": shot(arg.isEmpty() ? "shot" : arg); break;
            case "server":
                // Setting server to null keeps close() from stopping it a second time; port stays
                // as it was for a later server:start.
                if (arg.equals("stop")) { if (server != null) server.stop(); server = null; }
                else if (arg.equals("start")) startServer();
                else throw new IllegalArgumentException("server:stop or server:start, not " + step);
                break;
            case "nobaseurl": passBaseUrl = false; break;
            case "relaunch":
                // The old activity is fully destroyed and its teardown messages drained before a
                // new one is built with the current extras and passBaseUrl.
                controller.pause().stop().destroy();
                idle(100);
                launch();
                break;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Advances virtual time by ms in 100 ms slices, giving the app's real threads 50 ms each. */
    static void idle(long ms) throws InterruptedException {
        // Slices are capped at 100 ms, so 250 ms runs as 100, 100 and 50 ms of looper time with
        // 150 ms of real sleep; 0 ms does nothing.
        for (long done = 0; done < ms; done += 100) {
            // Robolectric's virtual clock does not move the app's background threads, so they get
            // real time here to finish work that the looper then picks up.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(Math.min(100, ms - done), TimeUnit.MILLISECONDS);
        }
    }

    private static int keyCode(String name) throws Exception {
        // Digits are used as a raw key code; otherwise "DPAD_RIGHT" is looked up as
        // KeyEvent.KEYCODE_DPAD_RIGHT, and an unknown name throws NoSuchFieldException.
        return name.matches("\\d+") ? Integer.parseInt(name) : KeyEvent.class.getField("KEYCODE_" + name).getInt(null);
    }

    /** Down, then (as the platform does) repeats every 50 ms from 500 ms on, the first with FLAG_LONG_PRESS, then up. */
    private void key(int code, long holdMs) throws Exception {
        long down = SystemClock.uptimeMillis();
        activity().dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
        int repeat = 0;
        // For holdMs 100 there are two 50 ms idles and no repeats; for 1000 the repeats come at t
        // = 500, 550 … 950, ten in all, and only the first carries FLAG_LONG_PRESS.
        for (long t = 50; t <= holdMs; t += 50) {
            idle(50);
            if (t >= 500 && t < holdMs) {
                repeat++;
                activity().dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, repeat,
                        0, 0, 0, repeat == 1 ? KeyEvent.FLAG_LONG_PRESS : 0));
            }
        }
        activity().dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        // The trailing idle lets handlers posted by the key-up run before the next step.
        idle(100);
    }

    /** A pointer from (x1,y1) to (x2,y2) over ms; buttons != 0 makes it a mouse press with those buttons. */
    private void touch(float x1, float y1, float x2, float y2, long ms, int buttons) throws Exception {
        long down = SystemClock.uptimeMillis();
        dispatch(down, MotionEvent.ACTION_DOWN, x1, y1, buttons);
        // Intermediate moves are sent only when the end point differs, so tap, longpress and
        // rightclick send just down and up.
        int moves = (x1 != x2 || y1 != y2) ? 5 : 0;
        for (int i = 1; i <= moves; i++) {
            // Integer division: a 100 ms fling with 5 moves waits 16 ms per interval, six
            // intervals in all; a tap waits its full 50 ms once before the up.
            idle(ms / (moves + 1));
            // At i == moves the move lands exactly on (x2, y2).
            dispatch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / moves, y1 + (y2 - y1) * i / moves, buttons);
        }
        idle(ms / (moves + 1));
        // The up reports no pressed buttons.
        dispatch(down, MotionEvent.ACTION_UP, x2, y2, 0);
        idle(100);
    }

    private void dispatch(long downTime, int action, float x, float y, int buttons) {
        MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
        pp.id = 0;
        pp.toolType = buttons != 0 ? MotionEvent.TOOL_TYPE_MOUSE : MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        pc.x = x;
        pc.y = y;
        pc.pressure = 1f;
        pc.size = 1f;
        int source = buttons != 0 ? InputDevice.SOURCE_MOUSE : InputDevice.SOURCE_TOUCHSCREEN;
        // One pointer; after the coordinates come metaState 0, the button state, x/y precision 1,
        // device 0, edge flags 0, the source and flags 0.
        MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 1, new MotionEvent.PointerProperties[]{pp},
                new MotionEvent.PointerCoords[]{pc}, 0, buttons, 1f, 1f, 0, 0, source, 0);
        activity().dispatchTouchEvent(ev);
        // The event goes back to MotionEvent's pool once the dispatch has returned.
        ev.recycle();
    }

    private void shot(String name) throws Exception {
        // A name containing '/' is taken as a path; otherwise "x" becomes shots/x.png under the
        // buildDir property, or under base/target without it.
        File file = name.contains("/") ? new File(name) : new File(System.getProperty("buildDir", base + "/target"), "shots/" + name);
        if (!file.getName().contains(".")) file = new File(file.getPath() + ".png");
        file.getAbsoluteFile().getParentFile().mkdirs();
        View root = activity().getWindow().getDecorView();
        // The bitmap is at least 1x1, because createBitmap rejects a zero size when the decor view
        // has no size yet.
        Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launch] screenshot " + file.getAbsolutePath() + " " + bm.getWidth() + "x" + bm.getHeight());
    }

    private static float f(String s) { return Float.parseFloat(s.trim()); }
}
