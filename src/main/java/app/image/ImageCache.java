/*
 * Maps each image URL to a file named by the lowercase hex MD5 of its UTF-8 bytes plus ".img",
 * inside landpixel/images under the app's files directory. The constructor prepares that folder.
 * When the folder is absent but an older copy exists under the cache directory, it first tries to
 * move that copy into place. It then creates the folder if it is still missing. Lookups only build
 * paths and check existing files; nothing here writes image data.
 */
package app.image;

import android.util.Log;

import cn.zenledor.landpixel.tv.MainActivity;

import java.io.File;
import java.security.MessageDigest;

import java.nio.charset.StandardCharsets;

/** 基于 file 的图片缓存，URL → MD5 文件名 */
public final class ImageCache {
    public final File cacheDir;

    public ImageCache(MainActivity context) {
        // 缓存目录放在 filesDir 下
        this.cacheDir = new File(new File(context.getFilesDir(), "landpixel"), "images");

        // 旧缓存目录在 cacheDir 下：存在时整体迁移过来，迁移失败则跳过
        if (!cacheDir.exists()) {
            File legacy = new File(new File(context.getCacheDir(), "landpixel"), "images");
            if (legacy.exists()) {
                File parent = cacheDir.getParentFile();
                // The parent must exist before renameTo, which does not create missing
                // directories.
                if (parent != null) parent.mkdirs();
                if (legacy.renameTo(cacheDir)) {
                    Log.i("ImageCache", "旧图片缓存已迁移到 filesDir");
                } else {
                    Log.w("ImageCache", "旧图片缓存迁移失败，下次浏览会重新下载");
                }
            }
        }

        // Also runs after a skipped or failed move, so an empty folder is made in either case.
        if (!cacheDir.exists()) cacheDir.mkdirs();
    }

    /** 返回缓存文件路径，可能不存在 */
    public final File getCachePath(String url) {
        return new File(cacheDir, md5(url) + ".img");
    }

    /** 如果有非空缓存返回 File，否则 null */
    public final File getCachedFile(String url) {
        File f = getCachePath(url);
        // A zero-length file counts as a miss, the same as no file at all.
        return (f.exists() && f.length() > 0) ? f : null;
    }

    private static String md5(String input) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5")
                    .digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            // %02x pads each byte to two hex digits, and a negative byte is printed as its
            // unsigned value, so the 16 digest bytes always give 32 characters.
            for (byte b : hash) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            // MessageDigest.getInstance declares a checked exception; it is rethrown as-is rather
            // than wrapped.
            throw sneakyThrow(e);
        }
    }

    /** 不包装地重新抛出受检异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
