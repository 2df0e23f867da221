/*
 * Document settings with defaults. The optional init lambda runs after the defaults during
 * construction and can override any field.
 */
package o

internal class DocumentConfig(
    init: (DocumentConfig.() -> Unit)? = null,
) {
    var enabled: Boolean = false
    var name: String = "Sample Navigator, Android"
    var settings: DocumentOptions.Settings = DocumentOptions.defaultSettings()
    var active: Boolean = true

    init {
        init?.invoke(this)
    }
}
