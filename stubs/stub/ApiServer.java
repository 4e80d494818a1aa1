// Stand-in for the gallery API server (the real one can't be had here): answers the app's two POSTs from stubs/gallery.json and serves generated images.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Run: {@code java -cp ANDROID_ALL_JAR stubs/stub/ApiServer.java PORT [DATA]} (org.json comes from the
 * android-all jar; PORT 0 = any free port; DATA defaults to stubs/gallery.json).
 * In-process: {@code ApiServer s = ApiServer.start(0); s.baseUrl(); s.stop();}.
 * <ul>
 * <li>POST {base}/landpixel/posts/getBootstrap {"mode":"summary"} - the catalog, collections without wallpapers.</li>
 * <li>POST {base}/landpixel/posts/getYearBootstrap {"collectionId":N} - that collection in full; unknown id: 404.</li>
 * <li>GET /img/ID.jpg|png - the wallpaper's picture (honours ?imageMogr2/thumbnail/Wx, xH, WxH); GET /avatar/NAME.png.</li>
 * </ul>
 * Paths in the data that start with "/" are answered as absolute URLs on the host the request came to.
 */
public final class ApiServer {
    public static final String BASE_PATH = "/api";
    private static final Set<String> URL_KEYS = Set.of("url", "thumb", "preview", "avatar", "cover", "background", "depth_url");
    private static final Pattern THUMB = Pattern.compile("thumbnail/(\\d*)x(\\d*)");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Object> data;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private ApiServer(int port, Path dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        try {
            data = obj(plain(new JSONObject(Files.readString(dataFile, StandardCharsets.UTF_8))));
        } catch (JSONException e) {
            throw new IOException(dataFile + ": " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "api-stub"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(int port) throws IOException { return start(port, Path.of("stubs", "gallery.json")); }

    public static ApiServer start(int port, Path dataFile) throws IOException { return new ApiServer(port, dataFile); }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + BASE_PATH; }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, Path.of(args.length > 1 ? args[1] : "stubs/gallery.json"));
        System.out.println("port " + s.port());
        System.out.println("baseUrl " + s.baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        int status;
        try {
            status = route(ex);
        } catch (RuntimeException | IOException e) {
            status = error(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
        System.out.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
    }

    private int route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        String origin = "http://" + (host != null ? host : "127.0.0.1:" + port());
        String posts = BASE_PATH + "/landpixel/posts/";
        if (path.startsWith(posts)) {
            if (!method.equals("POST")) return error(ex, 405, "POST only");
            Object body;
            try {
                body = plain(new JSONTokener(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).nextValue());
            } catch (JSONException e) {
                return error(ex, 400, "bad JSON: " + e.getMessage());
            }
            if (!(body instanceof Map)) return error(ex, 400, "body must be a JSON object");
            switch (path.substring(posts.length())) {
                case "getBootstrap": return bootstrap(ex, obj(body), origin);
                case "getYearBootstrap": return yearBootstrap(ex, obj(body), origin);
                default: return error(ex, 404, "no such call: " + path);
            }
        }
        if (method.equals("GET") && (path.startsWith("/img/") || path.startsWith("/avatar/"))) {
            return image(ex, path, ex.getRequestURI().getRawQuery());
        }
        return error(ex, 404, "not found: " + path);
    }

    private int bootstrap(HttpExchange ex, Map<String, Object> req, String origin) throws IOException {
        Object mode = req.get("mode");
        if (!"summary".equals(mode) && !"full".equals(mode)) return error(ex, 400, "unknown mode: " + mode);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("generatedAt", System.currentTimeMillis());
        out.put("catalogVersion", data.get("catalogVersion"));
        out.put("themes", data.getOrDefault("themes", List.of()));
        List<Object> series = new ArrayList<>();
        for (Object s : list(data.get("series"))) {
            Map<String, Object> so = new LinkedHashMap<>(obj(s));
            List<Object> cols = new ArrayList<>();
            for (Object c : list(so.get("collections"))) cols.add("full".equals(mode) ? obj(c) : summary(obj(c)));
            so.put("collections", cols);
            series.add(so);
        }
        out.put("series", series);
        return json(ex, 200, absolute(out, origin));
    }

    /** The collection with its months' counts and thumbs but no wallpapers, and its day count. */
    private static Map<String, Object> summary(Map<String, Object> c) {
        Map<String, Object> out = new LinkedHashMap<>();
        int total = list(c.get("items")).size();
        for (Map.Entry<String, Object> e : c.entrySet()) if (!e.getKey().equals("months") && !e.getKey().equals("items")) out.put(e.getKey(), e.getValue());
        List<Object> months = new ArrayList<>();
        for (Object m : list(c.get("months"))) {
            Map<String, Object> mo = obj(m);
            List<Object> days = list(mo.get("days"));
            total += days.size();
            Map<String, Object> sm = new LinkedHashMap<>();
            String key = (String) mo.get("key");
            sm.put("key", key);
            sm.put("year", Integer.parseInt(key.substring(0, 4)));
            sm.put("month", Integer.parseInt(key.substring(5, 7)));
            if (!days.isEmpty()) {
                sm.put("firstDate", obj(days.get(0)).get("date"));
                sm.put("thumb", obj(days.get(0)).getOrDefault("thumb", obj(days.get(0)).get("url")));
            }
            sm.put("dayCount", days.size());
            months.add(sm);
        }
        if (!months.isEmpty()) out.put("months", months);
        out.put("days", total);
        return out;
    }

    private int yearBootstrap(HttpExchange ex, Map<String, Object> req, String origin) throws IOException {
        if (!(req.get("collectionId") instanceof Number)) return error(ex, 400, "collectionId missing");
        long id = ((Number) req.get("collectionId")).longValue();
        for (Object s : list(data.get("series"))) {
            for (Object c : list(obj(s).get("collections"))) {
                Map<String, Object> co = obj(c);
                if (co.get("id") instanceof Number && ((Number) co.get("id")).longValue() == id) {
                    Map<String, Object> out = new LinkedHashMap<>();
                    out.put("collectionVersion", co.getOrDefault("version", ""));
                    out.put("collection", co);
                    return json(ex, 200, absolute(out, origin));
                }
            }
        }
        return error(ex, 404, "unknown collectionId " + id);
    }

    /** A copy of v with root-relative URL values made absolute and the stub-only "palette" dropped. */
    private static Object absolute(Object v, String origin) {
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : obj(v).entrySet()) {
                if (e.getKey().equals("palette")) continue;
                Object x = e.getValue();
                out.put(e.getKey(), x instanceof String && URL_KEYS.contains(e.getKey()) && ((String) x).startsWith("/") ? origin + x : absolute(x, origin));
            }
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object x : list(v)) out.add(absolute(x, origin));
            return out;
        }
        return v;
    }

    // ---- images ----

    private int image(HttpExchange ex, String path, String query) throws IOException {
        String file = path.substring(path.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        String name = dot > 0 ? file.substring(0, dot) : file;
        String format = file.endsWith(".png") ? "png" : "jpeg";
        Matcher m = THUMB.matcher(query == null ? "" : query);
        boolean sized = m.find();
        int maxW = sized && !m.group(1).isEmpty() ? Integer.parseInt(m.group(1)) : Integer.MAX_VALUE;
        int maxH = sized && !m.group(2).isEmpty() ? Integer.parseInt(m.group(2)) : Integer.MAX_VALUE;
        String key = path + "|" + maxW + "|" + maxH;
        byte[] encoded = images.get(key);
        if (encoded == null) {
            BufferedImage img;
            if (path.startsWith("/avatar/")) {
                Object colors = obj(data.getOrDefault("avatars", Map.of())).get(name);
                if (colors == null) return error(ex, 404, "no avatar " + name);
                img = avatar(list(colors), name.hashCode());
            } else {
                Map<String, Object> w = wallpaper(name);
                if (w == null) return error(ex, 404, "no wallpaper " + name);
                boolean vertical = w.get("vertical") instanceof Number && ((Number) w.get("vertical")).intValue() == 1;
                int width = vertical ? 900 : 1600, height = vertical ? 1600 : 900;
                double scale = Math.min(1.0, Math.min(maxW / (double) width, maxH / (double) height));
                img = picture(list(w.get("palette")), Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)), name.hashCode());
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, format, bos);
            encoded = bos.toByteArray();
            images.put(key, encoded);
        }
        return send(ex, 200, "image/" + format, encoded);
    }

    private Map<String, Object> wallpaper(String id) {
        for (Object s : list(data.get("series")))
            for (Object c : list(obj(s).get("collections"))) {
                List<Object> all = new ArrayList<>(list(obj(c).get("items")));
                for (Object mo : list(obj(c).get("months"))) all.addAll(list(obj(mo).get("days")));
                for (Object w : all) if (String.valueOf(obj(w).get("id")).equals(id)) return obj(w);
            }
        return null;
    }

    /** Sky gradient in the wallpaper's first two colours, a sun and a mountain ridge in its third. */
    private static BufferedImage picture(List<Object> palette, int w, int h, int seed) {
        Color top = color(palette, 0, "#203040"), bottom = color(palette, 1, "#c08060"), accent = color(palette, 2, "#f0e0a0");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, top, 0, h, bottom));
        g.fillRect(0, 0, w, h);
        Random rnd = new Random(seed);
        int r = Math.min(w, h) / 8;
        g.setColor(accent);
        g.fillOval((int) (w * (0.15 + 0.7 * rnd.nextDouble())) - r, (int) (h * (0.15 + 0.25 * rnd.nextDouble())) - r, 2 * r, 2 * r);
        Polygon ridge = new Polygon();
        ridge.addPoint(0, h);
        for (int i = 0; i <= 8; i++) ridge.addPoint(w * i / 8, (int) (h * (0.55 + 0.3 * rnd.nextDouble())));
        ridge.addPoint(w, h);
        g.setColor(top.darker());
        g.fillPolygon(ridge);
        g.dispose();
        return img;
    }

    private static BufferedImage avatar(List<Object> palette, int seed) {
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color(palette, 0, "#607080"));
        g.fillRect(0, 0, 128, 128);
        g.setColor(color(palette, 1, "#e0e0e0"));
        g.fillOval(40, 20, 48, 48);
        g.fillOval(20, 76, 88, 80);
        g.setStroke(new BasicStroke(6));
        g.drawRect(3 + (seed & 3), 3, 120, 120);
        g.dispose();
        return img;
    }

    private static Color color(List<Object> palette, int i, String fallback) {
        return Color.decode(i < palette.size() ? String.valueOf(palette.get(i)) : fallback);
    }

    // ---- answers ----

    private static int json(HttpExchange ex, int status, Object body) throws IOException {
        return send(ex, status, "application/json; charset=utf-8", bytes(JSONObject.wrap(body).toString()));
    }

    private static int error(HttpExchange ex, int status, String message) {
        try {
            return json(ex, status, Map.of("error", message));
        } catch (IOException | RuntimeException e) {
            return status; // headers already sent or client gone
        }
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        return status;
    }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) { return o instanceof Map ? (Map<String, Object>) o : Map.of(); }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : List.of(); }

    /** org.json's tree as plain maps (in key order) and lists, JSON null as null. */
    private static Object plain(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) v).keys(); keys.hasNext(); ) {
                String k = keys.next();
                m.put(k, plain(((JSONObject) v).get(k)));
            }
            return m;
        }
        if (v instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) l.add(plain(((JSONArray) v).get(i)));
            return l;
        }
        return v == JSONObject.NULL ? null : v;
    }
}
