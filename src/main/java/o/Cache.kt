package o

import android.os.StatFs
import java.io.Closeable
import java.io.File

/** A cache whose entries are read and edited by key. */
interface Cache {
    /** Returns a snapshot of the entry named [key]. */
    operator fun get(key: String): Snapshot?

    /** Returns an editor for the entry named [key]. */
    fun edit(key: String): Editor?

    /** The file system that holds the cached values. */
    val fileSystem: bDz

    /** A snapshot of the values for an entry. */
    interface Snapshot : Closeable {

        val metadata: bDL
        val data: bDL
        fun edit(): Editor?
    }

    /** Edits the values for an entry. */
    interface Editor {
        val metadata: bDL
        val data: bDL
        fun commit()
        fun snapshot(): Snapshot?
    }

    class Builder {
        // This directory option is mandatory.
        private var directory: bDL? = null
        private var maxSize: Long = 0
        /**
         * This is used only while it is above zero; setting maxSize zeroes it.
         */
        private var maxSizePercent = 0.02 // 2% of disk space.

        /** The file system used to retrieve the cached values. */
        private var fileSystem: bDz = bDz.RemoteActionCompatParcelizer

        private var minimumSize = 10L * 1024 * 1024 // 10 MiB

        private var maximumSize = 250L * 1024 * 1024 // 250 MiB

        /** The dispatcher of the file system API. */
        private var dispatcher: btd = btE.`MediaBrowserCompat$CustomActionResultReceiver`()

        fun directory(directory: File) = directory(bDL.IconCompatParcelizer.read(bDL.`MediaBrowserCompat$CustomActionResultReceiver`, directory, false, 1, null))

        fun directory(directory: bDL) =
            apply {
                this.directory = directory
            }

        fun maxSize(size: Long) =
            apply {
                require(size > 0) { "size must be > 0." }
                // With the percent at zero, build uses this fixed size and never measures the
                // disk.
                this.maxSizePercent = 0.0
                this.maxSize = size
            }

        fun build(): Cache {
            val directory = this.directory ?: throw IllegalStateException("directory == null")

            val actualMaxSize =
                if (maxSizePercent > 0.0) {
                    try {
                        val directoryFile = directory.`MediaBrowserCompat$MediaItem`()
                        // The directory must exist before StatFs can measure its volume. Any
                        // exception here falls back to minimumSize.
                        directoryFile.mkdir()

                        val stats = StatFs(directoryFile.absolutePath)
                        // On a 64 GiB volume, 0.02 × 64 GiB ≈ 1.28 GiB, which is passed together
                        // with the 10 MiB and 250 MiB bounds. On a 200 MiB volume the product is
                        // about 4 MiB.
                        bar.`MediaBrowserCompat$CustomActionResultReceiver`(
                            (maxSizePercent * stats.blockCountLong * stats.blockSizeLong).toLong(),
                            minimumSize,
                            maximumSize,
                        )
                    } catch (e: Exception) {
                        // The 10 MiB fallback is used for any failure, including a directory that
                        // cannot be created or measured.
                        minimumSize
                    }
                } else {
                    maxSize
                }

            return RealCache(
                actualMaxSize,
                directory,
                fileSystem,
                dispatcher,
            )
        }
    }
}
