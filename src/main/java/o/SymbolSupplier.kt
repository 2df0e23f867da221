/*
 * Supplies the root entry of the current file storage on each call.
 */
package o

internal object SymbolSupplier : Function0<FileEntry> {
    override fun invoke(): FileEntry {
        return FileStorage.current.rootEntry()
    }
}
