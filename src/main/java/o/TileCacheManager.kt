/*
 * Trims the on-disk caches of WMS, WMTS and vector map tiles and of shader output on
 * minimum-priority background threads. schedule allows one run per hour unless forced, posting
 * cleanupRunnable with a 30-second delay. Every cleaner ends in cleanDir, which keeps the newest
 * maxCount files and deletes those older than maxAge. cleanDir stops as soon as the app is no
 * longer active.
 */
package o

import java.io.File
import java.util.Arrays
import java.util.concurrent.TimeUnit
import app.Logger4

object TileCacheManager {

    /**
     * Runs on the app handler and does nothing if the app became inactive while the run was
     * waiting.
     */
    private val cleanupRunnable = Runnable {
        if (!AppState.isActive()) return@Runnable
        cleanWmsAsync()
        cleanWmtsAsync()
        cleanVectorAsync(false)
        cleanShadersAsync()
    }

    private var lastCleanup: Long = 0

    fun schedule(force: Boolean) {
        // Within 60 minutes of the last posted run, only a forced call goes on.
        if (System.currentTimeMillis() - lastCleanup < TimeUnit.MINUTES.toMillis(60)) {
            if (!force) return
        }
        // Without a context, lastCleanup is not updated, so the next call can try again.
        val host = AppContext.current() ?: return
        // Removing the pending run first means repeated calls within the 30-second delay still
        // lead to a single run.
        host.handler.removeCallbacks(cleanupRunnable)
        host.handler.postDelayed(cleanupRunnable, TimeUnit.SECONDS.toMillis(30))
        lastCleanup = System.currentTimeMillis()
    }

    /** Drops the cached tiles drawn from elevation data (the shaded relief), after new data came. */
    fun clearCache() {
        // Passing 0 and 0 takes the age-only path with no age allowance, deleting every file whose
        // modification time is in the past.
        Thread { cleanShaders(0, 0) }.apply { priority = Thread.MIN_PRIORITY }.start()
    }

    /**
     * Runs on the caller's thread and empties all four cache groups in turn.
     */
    fun cleanAll() {
        cleanWms(0, 0)
        cleanWmts(0, 0)
        cleanVector(0, 0)
        cleanShaders(0, 0)
    }

    fun cleanWmsAsync() {
        Thread { cleanWms() }.apply { priority = Thread.MIN_PRIORITY }.start()
    }

    /**
     * Each child of the WMS cache directory is trimmed separately to its newest 1000 files; if the
     * listing returns null, nothing is done.
     */
    private fun cleanWms(maxCount: Int = 1000, maxAge: Long = Long.MAX_VALUE) {
        val file = AppDirs.getDirCache(AppDirs.CacheDir.MAP_TILES_WMS)
        val children = FileUtils2.listFiles(file) ?: return
        for (child in children) {
            cleanDir(child, maxCount, maxAge)
        }
    }

    fun cleanWmtsAsync() {
        Thread { cleanWmts() }.apply { priority = Thread.MIN_PRIORITY }.start()
    }

    private fun cleanWmts(maxCount: Int = 1000, maxAge: Long = Long.MAX_VALUE) {
        val file = AppDirs.getDirCache(AppDirs.CacheDir.MAP_TILES_WMTS)
        val children = FileUtils2.listFiles(file) ?: return
        for (child in children) {
            cleanDir(child, maxCount, maxAge)
        }
    }

    /** Cached vector tiles are dropped, so they are drawn again with the current styling. */
    fun invalidate(immediate: Boolean) = cleanVectorAsync(immediate)

    fun cleanVectorAsync(immediate: Boolean) {
        // An immediate call deletes every aged file; otherwise the newest 500 are kept with no age
        // limit.
        Thread { cleanVector(if (immediate) 0 else 500, if (immediate) 0L else Long.MAX_VALUE) }.apply { priority = Thread.MIN_PRIORITY }.start()
    }

    private fun cleanVector(maxCount: Int = 1000, maxAge: Long = 0L) {
        val dir = AppDirs.getDirCache(AppDirs.CacheDir.MAP_TILES_VECTOR)
        cleanDir(dir, maxCount, maxAge)
    }

    fun cleanShadersAsync() {
        Thread { cleanShaders() }.apply { priority = Thread.MIN_PRIORITY }.start()
    }

    private fun cleanShaders(maxCount: Int = 1000, maxAge: Long = Long.MAX_VALUE) {
        // The four shader directories are trimmed separately, each to its own limit.
        val kinds = arrayOf(
            AppDirs.getDirCache(AppDirs.CacheDir.MAP_SHADER_ASPECT),
            AppDirs.getDirCache(AppDirs.CacheDir.MAP_SHADER_BIL),
            AppDirs.getDirCache(AppDirs.CacheDir.MAP_SHADER_HILL),
            AppDirs.getDirCache(AppDirs.CacheDir.MAP_SHADER_SLOPE),
        )
        for (parent in kinds) {
            cleanDir(parent, maxCount, maxAge)
        }
    }

    private fun cleanDir(parent: File?, maxCount: Int, maxAge: Long) {
        try {
            val files = FileUtils2.filesOf(parent!!)
            if (files.isEmpty()) return
            val size = files.size
            val now = System.currentTimeMillis()
            // A maxCount of zero or less removes by age alone, with no count limit.
            if (maxCount <= 0) {
                for (f in files) {
                    // Checking between files lets a long deletion stop part-way once the app is
                    // inactive; the rest waits for a later run.
                    if (!AppState.isActive()) return
                    if (now - f.lastModified() > maxAge) FileUtils2.removeFile(f)
                }
                return
            }
            // newest first
            Arrays.sort(files) { a, b ->
                b.lastModified().compareTo(a.lastModified())
            }
            // After sorting, i is the file's rank by recency; with maxCount 1000 and 1200 files,
            // ranks 1000 to 1199 are deleted, along with any newer file older than maxAge.
            for (i in 0 until size) {
                if (!AppState.isActive()) return
                val f = files[i]
                val modified = f.lastModified()
                if (i >= maxCount || now - modified > maxAge) {
                    FileUtils2.removeFile(f)
                }
            }
        } catch (e: Exception) {
            // Any failure, including a null parent, ends the pass and is only logged; files
            // already deleted stay deleted.
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.ERROR.priority) {
                val tag = LogFormatter.format(category, null)
                val message = "clearCacheData($parent, $maxCount)"
                Logger4.e(e, tag, message)
            }
        }
    }
}
