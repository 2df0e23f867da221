package o

import app.Logger4
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.Executors

/**
 * Cache files of the map's item layers (MapItemLayer.setCache / flushCache): a layer hands over
 * its file and the callback that writes its data, and [Tag.store] writes them.
 */
object TileFormatter {

    class Tag private constructor() {

        /** Writes a layer's cached data into the stream of its cache file. */
        fun interface Callback {
            @Throws(IOException::class)
            fun write(out: OutputStream)
        }

        /**
         * Writes [callback]'s data into [file] on a background thread, one file after another:
         * first into a file beside it that then replaces [file], so a failed write keeps the
         * cache written before.
         */
        fun store(file: File, callback: Callback) {
            writer.execute {
                val temp = File(file.path + ".tmp")
                try {
                    file.parentFile?.mkdirs()
                    FileOutputStream(temp).use { callback.write(it) }
                    if (!temp.renameTo(file)) {
                        file.delete()
                        if (!temp.renameTo(file)) throw IOException("unable to replace $file")
                    }
                } catch (e: Exception) {
                    temp.delete()
                    Logger4.e(e, "TileFormatter", "store($file)")
                }
            }
        }

        companion object {
            @JvmField
            val instance = Tag()

            private val writer = Executors.newSingleThreadExecutor()
        }
    }
}
