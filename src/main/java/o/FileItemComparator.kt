/*
 * Orders file items with every directory ahead of every file, and directories among themselves by
 * name. Files are compared by size when sortKey is 102, by date when it is 101, and by name
 * otherwise. Equal sizes or dates fall back to the name comparison.
 */
package o

import app.FileItem

/**
 * Comparator for FileItem objects.
 *
 */
class FileItemComparator(
    private val descending: Boolean,
    private val sortKey: Long
) : Comparator<FileItem> {

    override
    fun compare(a: FileItem, b: FileItem): Int {
        if (a.isDirectory() && !b.isDirectory()) {
            return -1
        } else if (!a.isDirectory() && b.isDirectory()) {
            return 1
        } else if (a.isDirectory() && b.isDirectory()) {
            return StringUtils.compare(a.name(), b.name(), true)
        }

        // prepare compare
        var sValue = compareBySortKey(a, b)
        if (descending) {
            // Only the file comparison is reversed, so directories stay first and in name order
            // even when descending is set.
            sValue = -sValue
        }
        return sValue
    }

    private fun compareBySortKey(a: FileItem, b: FileItem): Int {
        if (sortKey == 102L) {
            // sort by size
            if (a.size() < b.size()) {
                return -1
            } else if (a.size() > b.size()) {
                return 1
            }
        } else if (sortKey == 101L) {
            // sort by date
            if (a.date() < b.date()) {
                return -1
            } else if (a.date() > b.date()) {
                return 1
            }
        }
        return StringUtils.compare(a.name(), b.name(), true)
    }
}
