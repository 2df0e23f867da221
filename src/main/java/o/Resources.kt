/*
 * Builds resources either from a path on a file system or from a source that is read lazily and
 * tied to a context, with an optional factory.
 */
package o

import android.content.Context
import java.io.Closeable

fun fromPath(
    path: bDL,
    fileSystem: bDz = bDz.RemoteActionCompatParcelizer,
    density: String? = null,
    closeable: Closeable? = null,
): Resource {
    return FileResource(path, fileSystem, density, closeable, null)
}

fun fromContext(
    source: bDu,
    context: Context,
): Resource {
    // The file provider captures the context, and no factory is attached here.
    return LazyResource(source, fileProvider = { column_int.`MediaBrowserCompat$CustomActionResultReceiver`(context) }, null)
}

internal fun fromContextWithFactory(
    source: bDu,
    context: Context,
    factory: Resource.Factory?,
): Resource {
    return LazyResource(source, fileProvider = { column_int.`MediaBrowserCompat$CustomActionResultReceiver`(context) }, factory)
}
