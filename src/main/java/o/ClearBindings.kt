package o

import java.io.FileNotFoundException
import java.io.IOException

/**
 * Opens an output for [path] and closes it right away when [path] does not exist yet.
 */
fun FileStore.closeIfNotDirectory(path: FileNode) {
    // Opening and closing an output creates an empty file when none exists.
    if (!exists(path)) {
        CloseHelper.closeQuietly(openOutput(path))
    }
}

/**
 * Deletes everything below [file]; the first failure is rethrown after all children were tried.
 */
fun FileStore.deleteRecursively(file: FileNode) {
    val tree = try {
        list(file)
    } catch (e: FileNotFoundException) {
        // A missing file has nothing to delete.
        return
    }

    var exception: IOException? = null
    for (child in tree) {
        try {
            // A directory's children go first, so it is empty when it is deleted.
            if (metadata(child).isDirectory()) {
                deleteRecursively(child)
            }
            delete(child)
        } catch (e: IOException) {
            // Keeps only the first error and goes on with the remaining children.
            if (exception == null) {
                exception = e
            }
        }
    }
    if (exception != null) throw exception
}
