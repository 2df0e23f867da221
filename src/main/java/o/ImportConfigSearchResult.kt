/*
 * Import setup for picking one source: it accepts map and map-data extensions, lets a folder be
 * chosen, skips the confirmation step and passes the map importer's supported extensions
 * separately.
 */
package o

internal object ImportConfigSearchResult : (ImportConfig) -> Unit {

    override fun invoke(importConfig: ImportConfig) {
        configure(importConfig)
    }

    fun configure(importConfig: ImportConfig) {
        val ext = ArrayList<String>()
        ext.addAll(RouteFileMatcher.getMapExtensions())
        ext.addAll(RouteFileMatcher.getMapDataExtensions())
        importConfig.setExtensions(ext.toTypedArray())
        importConfig.setMultiSelect(false)
        importConfig.setSelectFolder(true)
        importConfig.setConfirmSelection(false)
        importConfig.setTag("SK_IMPORT")
        importConfig.setMapExtensions(MapFileImporter.getSupportedExtensions())
    }
}
