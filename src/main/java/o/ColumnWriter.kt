/*
 * Writes one field-type column element with width -1 for a layer field, hidden only when the field
 * is disabled and its name is unsupported.
 */
package o

class ColumnWriter(private val nodeExtractor: NodeExtractor) : (Int, LayerField) -> Unit {
    override fun invoke(index: Int, capability: LayerField) {
        nodeExtractor.element("column", arrayOf(
            "type" to "field",
            "width" to "-1",
            "hidden" to if (!capability.isEnabled && !capability.name().isSupported) "1" else "0",
            "name" to capability.name()
        ))
    }
}
