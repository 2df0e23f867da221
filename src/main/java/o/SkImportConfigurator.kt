/*
 * Import setup for multi-selection that accepts data, map and map-data extensions, joined into one
 * array in that order, under the same SK_IMPORT tag as the other configurators.
 */
package o

internal object SkImportConfigurator : (ImportConfig) -> Unit {

    override fun invoke(importConfig: ImportConfig) {
        configure(importConfig)
    }

    fun configure(importConfig: ImportConfig) {
        val ext = ArrayList<String>()
        ext.addAll(RouteFileMatcher.getDataExtensions())
        ext.addAll(RouteFileMatcher.getMapExtensions())
        ext.addAll(RouteFileMatcher.getMapDataExtensions())
        importConfig.setExtensions(ext.toTypedArray())
        importConfig.setMultiSelect(true)
        importConfig.setTag("SK_IMPORT")
    }
}
