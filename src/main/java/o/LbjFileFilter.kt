/*
 * Accepts a file entry only when its path ends in the .lbj suffix.
 */
package o

internal object LbjFileFilter : Function1<FileEntry, Boolean> {
    override fun invoke(entry: FileEntry): Boolean {
        return entry.path().endsWith(".lbj")
    }
}
