/*
 * Wraps a source as a closeable resource, and opens one from the stored path on first use when no
 * source was given. Reading and closing both lock the instance, and once it is closed any later
 * source request fails the closed check.
 */
package o

import java.io.File

internal class LazyResource(
    private var source: bDu?,
    private var fileProvider: () -> File,
    private val factory: Resource.Factory?,
) : Resource() {
    private var path: bDL? = null
    private var closed = false

    override fun factory(): Resource.Factory? {
        return factory
    }

    val fileSystem: bDz get() = bDz.RemoteActionCompatParcelizer

    override fun source(): bDu {
        synchronized(this) {
            checkNotClosed()
            var s = source
            if (s == null) {
                s = bDG.read(fileSystem.`MediaSessionCompat$ResultReceiverWrapper`(path!!))
                source = s
            }
            return s
        }
    }

    override fun close() {
        synchronized(this) {
            // The flag is set first, so later source calls fail even if the release steps below
            // throw.
            closed = true
            source?.let(column_int::IconCompatParcelizer)
            path?.let { fileSystem.RemoteActionCompatParcelizer(it) }
        }
    }

    private fun checkNotClosed() {
        check(!closed) { "closed" }
    }
}
