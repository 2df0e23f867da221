/*
 * Accepts a file entry only when its path ends in the .xml suffix.
 */
package o

internal object XmlFileFilter : Function1<FileEntry, Boolean> {
    override fun invoke(entry: FileEntry): Boolean {
        return entry.path().endsWith(".xml")
    }
}
