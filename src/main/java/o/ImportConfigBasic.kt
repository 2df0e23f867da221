/*
 * Import setup callback that allows selecting several files at once, limited to RouteFileMatcher's
 * data extensions, under tag SK_IMPORT.
 */
package o

internal object ImportConfigBasic : (ImportConfig) -> Unit {

    override fun invoke(importConfig: ImportConfig) {
        configure(importConfig)
    }

    fun configure(importConfig: ImportConfig) {
        importConfig.setExtensions(RouteFileMatcher.getDataExtensions())
        importConfig.setMultiSelect(true)
        importConfig.setTag("SK_IMPORT")
    }
}
