/*
 * Builds a folder holding one resource-value pair, or the shared empty folder.
 */
package o

fun <T> Pair<Resource<T>, T>.folderOf(): Folder = MutableFolder(first).apply {
    this.set(first, second)
}

fun emptyFolder(): Folder = EmptyFolder
