package o

import java.io.File
import java.io.InputStream
import java.io.OutputStream

/** File name of the address [url]: its last segment without a query. */
object FileNameUtils {
    fun fileNameOf(url: String?): String = url.orEmpty().substringBefore('?').substringAfterLast('/')
}

/** Creates files to download into. */
object TempFileFactory {
    /** The new empty file [name] in [dir], `null` when it can't be made. */
    fun create(dir: LocalFile, name: String): LocalFile? {
        val file = File(dir.file(), name)
        return try {
            file.parentFile?.mkdirs()
            file.createNewFile()
            LocalFile(file.path)
        } catch (e: Exception) {
            null
        }
    }
}

/** Copies a download's stream, telling [ReadListener] of its progress; it stops when cancelled. */
object StreamCopier {
    fun copy(input: InputStream, output: OutputStream, listener: ReadListener) {
        val buffer = ByteArray(16 * 1024)
        var total = 0L
        var cancelled = false
        try {
            while (true) {
                if (listener.isCancelled()) {
                    cancelled = true
                    break
                }
                val read = input.read(buffer)
                if (read < 0) break
                output.write(buffer, 0, read)
                total += read
                listener.onProgress(read, total)
            }
            output.flush()
        } catch (e: Exception) {
            app.Logger4.e(e, "copy()")
            cancelled = true
        }
        listener.onFinished(cancelled)
    }
}

/** Log of the items downloaded. */
object ItemDownloader {
    fun log(source: String, item: String, bytes: Long) {
        app.Logger4.i("ItemDownloader", "downloaded from $source: item $item, $bytes B")
    }
}

/** A downloaded ".lb" file of the store: an action (an online map's download) packed for the app. */
object MemoryFileHandler {
    fun isMemoryFile(file: StoreItemFile): Boolean = file.url().endsWith(".lb", true)

    /**
     * Runs the action of the LB file [file]. Its reader (the left-out o/ThumbDrawableLoader.kt,
     * whose key is hidden) is not in this build: no action is read and the file is not handled.
     */
    fun handleMemoryFile(item: StoreItem, file: LocalFile): Boolean {
        app.Logger4.w("MemoryFileHandler", "handleMemoryFile($item, $file), no reader of LB files")
        return false
    }
}

/** Tracks bought in the store: downloaded into the store's tracks folder and imported. */
object TrackHandler {
    fun isTrack(path: String): Boolean = path.trimEnd('/').endsWith("tracks")

    /** Imports the track file [file] of [item] into the app's tracks and shows it. */
    fun handleTrack(item: StoreItem, file: LocalFile): Boolean {
        MapImporter.importWithParams(file.path(), ImportContent.DisplayType.SIMPLE, true, false,
            ImportContent.CenterAction.VIEW_AND_CENTER)
        return true
    }
}

/** A screen of the app to open: its [screen] (1: the store) and a [section] of it. */
class ScreenRequest private constructor(val screen: Int, val section: Int) {
    companion object {
        fun create(screen: Int, section: Int): ScreenRequest = ScreenRequest(screen, section)
    }
}

object ScreenNavigator {
    fun open(activity: android.app.Activity, request: ScreenRequest) {
        if (request.screen == 1) {
            AppLauncher.openStore()
        }
    }
}
