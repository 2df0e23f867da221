/*
 * Import setup callback that presets the picker with the one URL given at construction, under tag
 * SK_IMPORT.
 */
package o

internal class ImportConfigMediaMetadata(private val url: String) : (ImportConfig) -> Unit {

    override fun invoke(importConfig: ImportConfig) {
        configure(importConfig)
    }

    fun configure(importConfig: ImportConfig) {
        importConfig.setUrl(this.url)
        importConfig.setTag("SK_IMPORT")
    }
}
