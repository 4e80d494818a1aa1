/*
 * Loads wallpapers as downsampled bitmaps, either from a bundled asset or through a disk cache
 * filled by HTTP downloads. loadWallpaper is the entry point. An asset path decides the result on
 * its own. Otherwise resolveUrl picks a URL, getCachedFile looks for it or a cached variant,
 * download fetches it when nothing usable is cached, and decodeSampled turns the file into a
 * Photo. The volatile width and height are read on every decode and URL choice, so a size set by
 * another thread affects later loads.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import app.dump.Wallpaper
import cn.zenledor.landpixel.tv.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class WallpaperLoader(
    val activity: MainActivity,
    @JvmField val cache: ImageCache,
    @JvmField @Volatile var width: Int,
    @JvmField @Volatile var height: Int,
) {
    // 图片请求池：3 线程
    @JvmField val executor: ExecutorService = Executors.newFixedThreadPool(3)
    @JvmField val pending: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())

    @JvmField @Volatile
    var prefetchGeneration = 0

    // 按 URL hash 分配下载锁
    val locks = Array(16) { Any() }

    // ─── 图片加载 ────────────────────────────────────────────────────────────

    fun loadWallpaper(wallpaper: Wallpaper, templateCode: Int): Photo? {
        // When an asset path is set, a decode failure returns null and never falls back to the
        // network.
        val assetPath = wallpaper.assetPath
        if (assetPath != null && assetPath.isNotEmpty()) {
            return try {
                // This first pass reads only the dimensions. The asset is opened again for the
                // real decode because use closes this stream.
                val boundsOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                activity.assets.open(assetPath).use { stream ->
                    BitmapFactory.decodeStream(stream, null, boundsOptions)
                }
                val rawWidth = boundsOptions.outWidth
                val rawHeight = boundsOptions.outHeight
                if (rawWidth <= 0 || rawHeight <= 0) return null
                // The target is the longer screen side, floored at 1, so a zero screen size still
                // yields a valid sample size.
                val target = maxOf(width, height).coerceAtLeast(1)
                val sampleSize = calculateSampleSize(rawWidth, rawHeight, target)
                val decodeOptions = BitmapFactory.Options().apply {
                    inSampleSize = sampleSize
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                }
                val bitmap = activity.assets.open(assetPath).use { stream ->
                    BitmapFactory.decodeStream(stream, null, decodeOptions)
                } ?: return null
                // The Photo carries the source dimensions, not the smaller dimensions of the
                // downsampled bitmap.
                Photo(bitmap, boundsOptions.outWidth, boundsOptions.outHeight)
            } catch (e: Throwable) {
                Log.w("ImagePipeline", "兜底图解码失败: $assetPath", e)
                null
            }
        }
        val url = resolveUrl(wallpaper, templateCode)
        if (url.isEmpty()) return null
        // A cached file that will not decode is deleted, so the download below writes a fresh copy
        // at that path.
        val cached = getCachedFile(wallpaper, templateCode)
        if (cached != null) {
            val photo = decodeSampled(cached)
            if (photo != null) return photo
            Log.w("ImagePipeline", "缓存图片解码失败，删除后重下：${cached.name}")
            cached.delete()
        }
        val newFile = download(url) ?: return null
        val photo = decodeSampled(newFile)
        // A file that will not decode is deleted, so the next call downloads it again instead of
        // reusing it.
        if (photo == null) {
            Log.w("ImagePipeline", "下载的图片解码失败，删除缓存：${newFile.name}")
            newFile.delete()
        }
        return photo
    }

    /**
     * A positive sampleSizeOverride replaces the screen's long side as the target length. It is
     * not used as the sample size itself.
     */
    fun decodeSampled(file: File, sampleSizeOverride: Int = 0): Photo? {
        return try {
            val boundsOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, boundsOptions)
            val rawWidth = boundsOptions.outWidth
            val rawHeight = boundsOptions.outHeight
            if (rawWidth <= 0 || rawHeight <= 0) return null
            val sampleSize = if (sampleSizeOverride > 0) {
                calculateSampleSize(rawWidth, rawHeight, sampleSizeOverride)
            } else {
                val target = maxOf(width, height).coerceAtLeast(1)
                calculateSampleSize(rawWidth, rawHeight, target)
            }
            val decodeOptions = BitmapFactory.Options().apply {
                inSampleSize = sampleSize
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            val bitmap = BitmapFactory.decodeFile(file.absolutePath, decodeOptions)
                ?: return null
            Photo(bitmap, boundsOptions.outWidth, boundsOptions.outHeight)
        } catch (e: Throwable) {
            Log.w("ImagePipeline", "解码失败: $file", e)
            null
        }
    }

    /**
     * Returns the largest power of two that keeps the long side at or above target. For example,
     * with 3840x2160 and target 1920, 3840/2 = 1920 passes and 3840/4 = 960 fails, giving 2.
     */
    private fun calculateSampleSize(rawWidth: Int, rawHeight: Int, target: Int): Int {
        var sampleSize = 1
        val longSide = maxOf(rawWidth, rawHeight)
        if (longSide <= 0) return 1
        while (longSide / (sampleSize * 2) >= target) sampleSize *= 2
        return sampleSize
    }

    // 缓存文件检查：主 URL 优先，未命中时复用 preview、缩略图或原图的已缓存变体
    fun getCachedFile(wallpaper: Wallpaper, templateCode: Int): File? {
        val primary = resolveUrl(wallpaper, templateCode)
        val hit = cache.getCachedFile(primary)
        if (hit != null) return hit
        // 主 URL 缓存未命中时，按 preview→thumbnail→url 顺序降级复用
        val candidates = ArrayList<String>(4)
        if (wallpaper.preview.isNotEmpty()) candidates += wallpaper.preview
        // Vertical wallpapers also try the default thumbnail, which resolveUrl prefers for
        // template codes 1 to 3.
        if (wallpaper.vertical) {
            val defaultThumb = ThumbnailUrls.defaultThumbnailUrl(wallpaper.preview, wallpaper.url)
            if (defaultThumb.isNotEmpty()) candidates += defaultThumb
        }
        // This candidate depends on the current width and height, so a different screen size may
        // miss a variant cached earlier.
        val thumb = ThumbnailUrls.thumbnailUrl(
            wallpaper.preview,
            wallpaper.url,
            wallpaper.vertical,
            width,
            height
        )
        if (thumb.isNotEmpty()) candidates += thumb
        if (wallpaper.url.isNotEmpty()) candidates += wallpaper.url
        for (c in candidates) {
            // The primary URL was already checked above, so it is skipped if it reappears here.
            if (c == primary) continue
            val cf = cache.getCachedFile(c)
            if (cf != null) {
                Log.i("ImagePipeline", "复用已缓存变体 date=${wallpaper.date} url=${c.take(48)}")
                return cf
            }
        }
        return null
    }

    fun download(url: String): File? {
        if (url.isEmpty()) return null
        val targetFile = cache.getCachePath(url)
        // This fast path takes no lock: any non-empty file at the cache path counts as a finished
        // download.
        if (targetFile.exists() && targetFile.length() > 0) return targetFile

        // Clearing the sign bit keeps the index within 0..15. For example, a hashCode of -5
        // becomes 2147483643, which maps to lock 11. Different URLs may share a lock.
        val lockIndex = ((url.hashCode() and Int.MAX_VALUE) % locks.size)
        return synchronized(locks[lockIndex]) {
            // The check is repeated under the lock because another thread may have finished the
            // same URL while this one waited.
            if (targetFile.exists() && targetFile.length() > 0) {
                targetFile
            } else {
                // Bytes go to a .part file and are renamed only when complete, so a partial
                // transfer never satisfies the existence checks.
                val tmpFile = File(targetFile.absolutePath + ".part")
                var connection: HttpURLConnection? = null
                try {
                    connection = (URL(url).openConnection() as HttpURLConnection).apply {
                        requestMethod = "GET"
                        connectTimeout = 15000
                        readTimeout = 60000
                        instanceFollowRedirects = true
                    }
                    val code = connection.responseCode
                    // A status outside 200..299 returns from download directly, out of the
                    // synchronized block, before any file is created.
                    if (code !in 200..299) {
                        Log.w("ImagePipeline", "下载失败 HTTP $code: $url")
                        return null
                    }
                    connection.inputStream.use { input ->
                        FileOutputStream(tmpFile).use { output ->
                            input.copyTo(output)
                        }
                    }
                    // An empty body or a failed rename discards the temporary file and reports
                    // failure.
                    if (tmpFile.length() == 0L || !tmpFile.renameTo(targetFile)) {
                        tmpFile.delete()
                        return null
                    }
                    targetFile
                } catch (e: Throwable) {
                    Log.w("ImagePipeline", "下载异常: $url", e)
                    tmpFile.delete()
                    null
                } finally {
                    // This runs on every exit, including the early returns inside the try.
                    connection?.disconnect()
                }
            }
        }
    }

    // ─── 降级链 ──────────────────────────────────────────────────────────────

    fun resolveUrl(wallpaper: Wallpaper, templateCode: Int): String {
        val preview = wallpaper.preview
        val raw = wallpaper.url
        val vertical = wallpaper.vertical
        val screenWidth = width
        val screenHeight = height
        // An empty url leaves inner empty. In every other case a thumbnail is preferred, with the
        // raw url as the last resort.
        val inner = when {
            raw.isEmpty() -> ""
            // 模式 1~3 且为竖图时优先使用默认缩略图
            (templateCode == 1 || templateCode == 2 || templateCode == 3) && vertical -> {
                val defaultThumb = ThumbnailUrls.defaultThumbnailUrl(
                    preview,
                    raw
                )
                when {
                    defaultThumb.length > 0 -> defaultThumb
                    else -> {
                        val thumb = ThumbnailUrls.thumbnailUrl(
                            preview,
                            raw,
                            vertical,
                            screenWidth,
                            screenHeight
                        )
                        thumb.ifEmpty { raw }
                    }
                }
            }
            else -> {
                val thumb = ThumbnailUrls.thumbnailUrl(
                    preview,
                    raw,
                    vertical,
                    screenWidth,
                    screenHeight
                )
                thumb.ifEmpty { raw }
            }
        }
        // The result is empty only when both preview and url are empty, which loadWallpaper treats
        // as nothing to load.
        return inner.ifEmpty { wallpaper.preview.ifEmpty { wallpaper.url } }
    }
}
