package o

import java.io.File
import java.util.zip.ZipInputStream

/** Unpacks a downloaded ZIP archive into a folder. */
object ArchiveExtractor {

    interface Listener {
        /** [currentLocation] bytes of the archive read, [progress] percent of it. */
        fun onProgress(currentLocation: Long, progress: Int)

        /** The entry [file] was unpacked into [finalFile]. */
        fun onFile(file: String, finalFile: LocalFile)

        fun onFinished(success: Boolean, unpackedFiles: List<LocalFile>)
    }

    fun extract(file: LocalFile, targetDir: LocalFile, listener: Listener) {
        val unpacked = ArrayList<LocalFile>()
        val total = file.length().coerceAtLeast(1L)
        val success = try {
            val input = java.io.FileInputStream(file.file())
            val counted = object : java.io.FilterInputStream(input) {
                var read = 0L
                override fun read(b: ByteArray, off: Int, len: Int): Int =
                    super.read(b, off, len).also { if (it > 0) read += it }
            }
            ZipInputStream(counted).use { zip ->
                val root = targetDir.file().canonicalFile
                while (true) {
                    val entry = zip.nextEntry ?: break
                    val target = File(root, entry.name).canonicalFile
                    if (target != root && !target.path.startsWith(root.path + File.separator)) continue
                    if (entry.isDirectory) {
                        target.mkdirs()
                        continue
                    }
                    target.parentFile?.mkdirs()
                    target.outputStream().use { zip.copyTo(it) }
                    val finalFile = LocalFile(target.path)
                    unpacked.add(finalFile)
                    listener.onFile(entry.name, finalFile)
                    listener.onProgress(counted.read, (counted.read * 100 / total).toInt())
                }
            }
            true
        } catch (e: Exception) {
            app.Logger4.e(e, "extract($file, $targetDir)")
            false
        }
        listener.onFinished(success, unpacked)
    }
}
