/*
 * Turns an import item into its URI, for importData's log text.
 */
package o

internal object ImportConfigRead : (ImportItem) -> CharSequence {

    override fun invoke(importItem: ImportItem): CharSequence {
        return importItem.getUri()
    }
}
